package com.ibm.wazi.lsp.common.core.commands;

import com.ibm.systemz.common.editor.cache.ByteCharMappings;
import com.ibm.systemz.common.editor.cache.CharsetEncoding;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;

/**
 * Language-agnostic utility class for cursor position operations.
 * Handles position conversion between character and byte positions for multibyte encodings.
 */
public class CursorPositionUtils {

	// Private constructor to prevent instantiation
	private CursorPositionUtils() {
		// Utility class - no instances
	}

	/**
	 * Converts a cursor column position to byte position for state mapping.
	 *
	 * Note: This method does not perform any validation on the line number or cursor
	 * position.
	 * All specified positions are presumed valid.
	 *
	 * @param lineNumber The line number
	 * @param characterColumnOfCursorPosition The character column position in the text file
	 * @param document The document to map from character to bytes
	 * @param codePage The code page identifier (e.g., "IBM01140")
	 * @return adjustedCursorPosition The byte position within the line, or the
	 *         given column if the code page has no multiple byte characters
	 */
	public static int getCursorPosition(int lineNumber, int characterColumnOfCursorPosition, Document document, String codePage) {

		// This is the default result: for single-byte code pages, or when a location lookup fails,
		// the character column is returned unchanged as the byte position.
		int adjustedCursorPosition = characterColumnOfCursorPosition;

		/* Characters before 1st character produce nothing.  It is also not possible to dereference the before-first character. */
		if (characterColumnOfCursorPosition < 1) {
			// Columns of 0 or less always give 0.
			return 0;
		}

		CharsetEncoding cs = new CharsetEncoding(codePage);
		/* If only single byte characters exist in the encoding, then direct character position mapping to byte length is possible. */
		if (cs.containsMultipleByteCharacters()) {
			try {
				// lineNumber is the document's 0-based line index, while the column is 1-based,
				// hence the -1 below.
				int startOffset = document.getLineOffset(lineNumber);
				int endOffset = document.getLineLength(lineNumber) + startOffset;
				// getLineLength includes the delimiter, so the encoded line and its mapping
				// include the delimiter bytes too.
				String line = document.get().substring(startOffset, endOffset);
				ByteCharMappings charByteMappings = ByteCharMappings.create(cs, line,
						cs.encodeStringToBytes(line));
				int[] charToBytes = charByteMappings.getCharToBytes()[characterColumnOfCursorPosition - 1];
				// The last entry is the character's highest byte; adding 1 turns that 0-based
				// index into a 1-based position. For example, if the first character takes bytes 0
				// and 1, column 1 maps to 2 and column 2 maps to 3.
				int highByteNumForCharacter = charToBytes[charToBytes.length - 1];
				/* Translate byte number to position number (using cursor position 1-based index) for the current line of text (before code page conversion) */
				adjustedCursorPosition = highByteNumForCharacter + 1;
			} catch (BadLocationException e) {
				// After logging, the unadjusted column is returned.
				LanguageServerPlugin.logException(e.getMessage(), e);
			}
		}
		return adjustedCursorPosition;
	}
}
