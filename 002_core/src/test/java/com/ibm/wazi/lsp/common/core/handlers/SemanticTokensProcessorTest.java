package com.ibm.wazi.lsp.common.core.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.wazi.lsp.common.core.lsp.SemanticTokenReference;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.eclipse.lsp4j.Position;
import org.junit.jupiter.api.Test;

class SemanticTokensProcessorTest {

	private static SemanticTokenReference token(int startLine, int startChar, int endLine, int endChar, int type) {
		return new SemanticTokenReference(new Position(startLine, startChar), new Position(endLine, endChar), type, 0);
	}

	/**
	 * Each token is relative to the start of the entry before it; a multiline token is split into
	 * one entry per line, the later ones starting at column 0, so a token on the last line of a
	 * multiline token is relative to column 0.
	 */
	@Test
	void encodesDeltasAcrossMultilineTokens() {
		Deque<SemanticTokenReference> refs = new ArrayDeque<>(List.of(
				token(0, 5, 0, 9, 8),     // single line
				token(0, 12, 2, 8, 1),    // multiline, starts on the line of the token before
				token(2, 10, 4, 3, 18),   // multiline, starts on the last line of the one before
				token(4, 6, 4, 9, 22),    // single line after a multiline token
				token(6, 2, 6, 4, 13)));  // on a later line: absolute column

		List<Integer> data = SemanticTokensProcessor.processSemanticTokenReferences(refs, 72).getData();

		assertEquals(List.of(
				0, 5, 4, 8, 0,
				0, 7, 60, 1, 0,
				1, 0, 72, 1, 0,
				1, 0, 8, 1, 0,
				0, 10, 62, 18, 0,
				1, 0, 72, 18, 0,
				1, 0, 3, 18, 0,
				0, 6, 3, 22, 0,
				2, 2, 2, 13, 0), data);
	}
}
