/*
 * Checks that overflow-line detection reports each line longer than the record length, with the
 * range past the limit, and that a whole-document range ends at the end of the last line.
 */
package com.ibm.wazi.lsp.common.core.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.protocol.OverflowLinesResponse;

import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.junit.jupiter.api.Test;

class GetOverflowLinesUtilsTest {

	private static Range range(int line, int start, int end) {
		return new Range(new Position(line, start), new Position(line, end));
	}

	@Test
	void countsSingleByteCodePageInCharacters() {
		// At limit 5, "ABCDE" fits exactly even with its "\r\n", "ABCDEFG" overflows, and "AB"
		// fits.
		OverflowLinesResponse response = GetOverflowLinesUtils
				.getOverflowLines(new Document("ABCDE\r\nABCDEFG\nAB"), 5, "IBM-1047");

		assertEquals(List.of(1), response.getOverflowLineNumbers());
		assertEquals(List.of(range(1, 5, 7)), response.getTruncationRanges());
	}

	@Test
	void wholeDocumentRangeEndsOnTheLastLine() {
		// The end is the length of the last line, "cde", which is 3.
		assertEquals(new Range(new Position(0, 0), new Position(1, 3)), Utils.toRange(new Document("ab\ncde")));
	}
}
