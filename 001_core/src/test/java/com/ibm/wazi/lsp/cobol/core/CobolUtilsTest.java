package com.ibm.wazi.lsp.cobol.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The rules of the COPY pre-scan that validation runs before parsing: which text is scanned, what
 * is a COPY statement and how a member name is written.
 */
class CobolUtilsTest {

	@Test
	void commentLinesAreDroppedAndInlineCommentsCutBeforeTheScan() {
		String text = String.join("\n",
				"       COPY A1.",
				"      *    COPY NOTME.",
				"      /    COPY NORME.",
				"           MOVE 1 TO X. *> COPY INLINE.",
				"           COPY",
				"           B2.");
		assertEquals("       COPY A1.            MOVE 1 TO X.             COPY            B2.",
				CobolUtils.stripComments(text));
	}

	@Test
	void copyCommandsAreKnownInAnyCaseAndNeedAMemberName() {
		for (String command : new String[] { "COPY", "copy", "++INCLUDE", "-INC", "Include" }) {
			assertTrue(CobolUtils.isCopyCommand(command, "MEMBER."), command);
		}
		assertFalse(CobolUtils.isCopyCommand("MOVE", "MEMBER."));
		// a period alone, or one character and a period, is no member name
		assertFalse(CobolUtils.isCopyCommand("COPY", "."));
		assertFalse(CobolUtils.isCopyCommand("COPY", "A."));
		assertTrue(CobolUtils.isCopyCommand("COPY", "AB."));
	}

	@Test
	void memberNamesLoseTheirPeriodThenTheirQuotes() {
		assertEquals("ABC", CobolUtils.formatCopyBook("ABC."));
		assertEquals("ABC", CobolUtils.formatCopyBook("'ABC'."));
		assertEquals("ABC.", CobolUtils.formatCopyBook("'ABC.'"));
		assertEquals("ABC", CobolUtils.formatCopyBook("ABC"));
	}

	@Test
	void ofAndInIntroduceTheLibrary() {
		assertTrue(CobolUtils.isLibraryKeyword("OF"));
		assertTrue(CobolUtils.isLibraryKeyword("in"));
		assertFalse(CobolUtils.isLibraryKeyword("FROM"));
	}
}
