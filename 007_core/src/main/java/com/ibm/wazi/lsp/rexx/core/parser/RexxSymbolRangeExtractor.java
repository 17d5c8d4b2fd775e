package com.ibm.wazi.lsp.rexx.core.parser;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

/**
 * Computes the range of the symbol segment under a cursor, where periods split segments. A first
 * segment that is a compound stem is widened to the whole compound symbol.
 */
public class RexxSymbolRangeExtractor {
	
	private RexxSymbolRangeExtractor() {
		throw new IllegalStateException("Do not create instances.");
	}

	/**
	 * Extract the range containing all characters of the symbol located at the given 
	 * cursor location in the given document, belonging to any non-period REXX symbol 
	 * character. If the segment under the cursor is part of a compound symbol stem, the
	 * range extends to the end of the whole compound symbol.
	 * @param document - document being queried
	 * @param cursor - cursor position (line, character)
	 * @return range of the symbol at the cursor
	 */
	public static Range extractSymbolRange(Document document, Position cursor) {
		String line = RexxSymbolExtractor.getDocumentLine(document, cursor.getLine());
		return new Range(extractSymbolStartPosition(line, cursor), extractSymbolEndPosition(line, cursor));
	}
	
	/**
	 * Find the position of the start of the non-period REXX symbol containing the
	 * character at the initial position.
	 * @param line - line contents
	 * @param initial - cursor position
	 * @return start position of the symbol
	 */
	private static Position extractSymbolStartPosition(String line, Position initial) {
		// The scan starts at the character left of the cursor and also stops at a period, so the
		// start is the current segment's start.
		int offset = initial.getCharacter() - 1;
		for (; offset >= 0; offset--) {
			char character = line.charAt(offset);
			if (!isSymbolCharacterExcludingPeriod(character)) {
				return new Position(initial.getLine(), offset + 1);
			}
		}
		// This is reached only when the scan ran off the line start (offset -1), so the start
		// becomes column 0.
		return new Position(initial.getLine(), Math.max(0, offset + 1));
	}
	
	private static Position extractSymbolEndPosition(String line, Position initial) {
		int offset = initial.getCharacter();
		int length = line.length();
		for (; offset < length; offset++) {
			char character = line.charAt(offset);
			if (!isSymbolCharacterExcludingPeriod(character)) {
				// The stem test passes only for the first segment, because later segments never
				// keep their period. For "say a.b.c" with the cursor at 4, the segment is "a.",
				// and the end becomes 4 + 5 = 9. With the cursor at 6, the segment "b" ends at 7.
				// If the scan reaches the end of the line, this check is never made.
				if (isCompoundSymbolStem(line, initial.getCharacter())) {
					offset = extractCompoundSymbolEndPosition(line, initial);
				}
				break;
			}
		}
		// The end is clamped so it never passes the line length.
		return new Position(initial.getLine(), Math.min(length, offset));
	}
	
	private static int extractCompoundSymbolEndPosition(String line, Position initial) {
		// This holds only because the stem case is limited to the first segment, whose start
		// equals the start of the whole compound symbol.
		return extractSymbolStartPosition(line, initial).getCharacter() + extractCompoundSymbolLength(line, initial.getCharacter());
	}
	
	private static boolean isCompoundSymbolStem(String line, int offset) {
		return RexxSymbolExtractor.isCompoundSymbolStem(RexxSymbolExtractor.extractSymbol(line, offset, true));
	}
	
	private static boolean isSymbolCharacterExcludingPeriod(char character) {
		return RexxSymbolExtractor.isSymbolCharacter(character) && !RexxSymbolExtractor.isPeriod(character);
	}
	
	private static int extractCompoundSymbolLength(String line, int offset) {
		return RexxSymbolExtractor.extractSymbol(line, offset, false).length();
	}
}
