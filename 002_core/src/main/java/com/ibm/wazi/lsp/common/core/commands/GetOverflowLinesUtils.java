package com.ibm.wazi.lsp.common.core.commands;

import com.ibm.systemz.common.editor.cache.CharsetEncoding;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.protocol.OverflowLinesResponse;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;

/**
 * Language-agnostic utility class for overflow lines detection.
 * Handles line length validation and truncation range calculation for multibyte encodings.
 */
public class GetOverflowLinesUtils {

    // Private constructor to prevent instantiation
    private GetOverflowLinesUtils() {
        // Utility class - no instances
    }

    /**
     * Gets overflow lines for the given document and maximum length.
     *
     * A line overflows when its length in bytes of the given code page, without
     * the line delimiter, exceeds the maximum. For each such line the range of
     * characters past the byte limit is reported for truncation.
     *
     * @param document The document to analyze
     * @param maxLineLength The maximum allowed line length in bytes
     * @param codePage The code page identifier (e.g., "IBM01140")
     * @return OverflowLinesResponse containing overflow line information
     */
    public static OverflowLinesResponse getOverflowLines(Document document, int maxLineLength, String codePage) {
        OverflowLinesResponse rangeResponse = new OverflowLinesResponse();
        CharsetEncoding cs = new CharsetEncoding(codePage);
        // Line numbers are 0-based. A final empty line after the last delimiter is counted as
        // well, but with length 0 it never overflows.
        int numOfLines = document.getNumberOfLines();

        for (int lineNumber = 0; lineNumber < numOfLines; lineNumber++) {
            int sourceLength = 0;

            try {
                // offsets are character offsets, not byte offsets
                int lineStartOffset = document.getLineOffset(lineNumber);

                // In multibyte code pages the byte count differs from the character count, so the
                // line is encoded. Single-byte pages use the character count directly.
                if (cs.containsMultipleByteCharacters()) {
                    // multiple byte support
                    int endOffset = document.getLineLength(lineNumber) + lineStartOffset;
                    String line = document.get().substring(lineStartOffset, endOffset);
                    // calculate bytes using provided code page
                    sourceLength = cs.getByteLength(line);
                } else {
                    // only single byte support
                    sourceLength = document.getLineLength(lineNumber);
                }

                // get new line delimiter for current line
                String lineDelimiter = document.getLineDelimiter(lineNumber);

                // remove length used for new line character
                if (lineDelimiter != null) {
                    // Each delimiter character is counted as one byte; for example, CRLF subtracts
                    // 2.
                    int delBytesLen = lineDelimiter.length();
                    sourceLength -= delBytesLen;
                }

                // check if line is an overflow line
                if (sourceLength > maxLineLength) {
                    // add line number to response object
                    rangeResponse.addOverflowLineNumber(lineNumber);

                    // calculate new length for highlighting
                    int characterLengthForDocumentModification = document.getLineLength(lineNumber);

                    // calculate the number of characters to remove and where to start from
                    int charOffsetForDocModRangeEnd = cs.calculateCharOffsetForByteLimit(document, lineNumber,
                            maxLineLength);
                    // The offset is relative to the line start. The range runs from the byte-limit
                    // character to the end of the line, minus the delimiter, so only content is
                    // truncated. For example, "ABCDEFG\n" with max 5 on a single-byte page gives
                    // offset 5 and length 8-5-1 = 2, covering "FG".
                    int charLengthForDocModRange = characterLengthForDocumentModification - charOffsetForDocModRangeEnd;
                    if (lineDelimiter != null) {
                        charLengthForDocModRange -= lineDelimiter.length();
                    }
                    // This is the absolute document offset of the first character past the byte
                    // limit.
                    int docOffsetForDocModRangeStart = lineStartOffset + charOffsetForDocModRangeEnd;

                    // add the range to range response object (it will contain the overflow lines
                    // and their ranges for truncation)
                    rangeResponse.addTruncationRange(Utils.toRange(document, docOffsetForDocModRangeStart,
                            charLengthForDocModRange));
                }
            } catch (BadLocationException e) {
                // log unexpected condition indicating a problem with line offset and
                // character/byte mappings
                LanguageServerPlugin.logException(e.getMessage(), e);
            }
        }
        // A BadLocationException skips only that line. Overflow lines and their ranges are added
        // in ascending line order, one range per line.
        return rangeResponse;
    }
}
