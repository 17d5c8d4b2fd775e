package com.ibm.wazi.lsp.pli.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules by which the include pre-fetch of a validation reads include names and libraries from
 * the source text.
 */
class PliUtilsTest {

	@Test
	void includeStatementsInCommentsAndProcessStatementsAreNotSeen() {
		String[] tokens = PliUtils.tokenize(
				"*PROCESS MARGINS(2,72) ;\n /* %INCLUDE A; */ %include B;\n %PROCESS X; -INC C");
		assertEquals(List.of("%include", "B;", "-INC", "C"), Arrays.asList(tokens));
		assertTrue(PliUtils.isIncludeCommand("%include"));
		assertTrue(PliUtils.isIncludeCommand("++INCLUDE"));
		assertFalse(PliUtils.isIncludeCommand("%INCLUDEX"));
	}

	@Test
	void namesAndLibrariesOfIncludes() {
		// the words of one statement are joined, then split at commas outside a library
		List<String> split = PliUtils.splitIncludes(PliUtils.stripWhitespace(List.of("A,", "B;")));
		assertEquals(List.of("A", "B;"), split);
		assertEquals(List.of("LIB(A,B);"), PliUtils.splitIncludes(PliUtils.stripWhitespace(List.of("LIB(A,", "B);"))));

		assertEquals("LIB", PliUtils.extractLibrary("LIB(MEM);"));
		assertEquals("MEM", PliUtils.formatIncludeName("LIB(MEM);"));
		// without the closing ");" there is no library
		assertEquals("", PliUtils.extractLibrary("LIB(MEM)"));
		assertEquals("B", PliUtils.formatIncludeName("B;"));
		assertEquals("A,B", PliUtils.formatIncludeName("LIB(A,B);"));
	}

	@Test
	void sequenceNumbersAndLineEndMarkersEndAnInclude() {
		assertTrue(PliUtils.isSequenceNumber("00010000"));
		assertFalse(PliUtils.isSequenceNumber("A0010"));
		assertTrue(PliUtils.isLineEndMarker("%%"));
		assertFalse(PliUtils.isLineEndMarker("%X"));
	}
}
