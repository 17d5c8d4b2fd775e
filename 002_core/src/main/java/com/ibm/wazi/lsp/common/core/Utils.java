package com.ibm.wazi.lsp.common.core;

import lpg.runtime.IAst;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

public abstract class Utils {

    /**
     * Utility function that converts position information, such as an offset and a
     * length value, to a range.
     * 
     * @param doc The document used to resolve lines and columns.
     * @param offset The position information's offset.
     * @param length The position information's length.
     * @return The range, or <code>null</code> if both offset and length are not positive.
     */
    public static Range toRange(IDocument doc, int offset, int length) {
        Range range = null;
        // Offset 0 with length 0 returns null rather than an empty range. Offset 10 with length 5
        // spans offsets 10 to 15.
        if (offset > 0 || length > 0) {
            int[] loc = null;
            loc = toLineAndColumn(doc, offset);
            int[] endLoc = toLineAndColumn(doc, offset + length);
            // A failed lookup falls back to position (0,0) instead of returning null.
            if (loc == null)
                loc = new int[2];
            if (endLoc == null)
                endLoc = new int[2];
            range = new Range(new Position(loc[0], loc[1]), new Position(endLoc[0], endLoc[1]));
        }
        return range;
    }

    /**
     * Utility function that returns the line and column of a given offset by using
     * the Eclipse IDE Document Model API.
     * 
     * @param document The Eclipse IDE document used in this editing session.
     * @param offset   The selected node's starting offset.
     * @return The line and column of a given offset.
     */
    public static int[] toLineAndColumn(IDocument document, int offset) {

        try {

            int line = document.getLineOfOffset(offset);
            int column = offset - document.getLineOffset(line);

            return new int[] { line, column };

        } catch (BadLocationException e) {

            LanguageServerPlugin.logException(e.getMessage(), e);
            // Null signals a bad offset, and the caller must check for it.
            return null;
        }
    }

    public static Integer toOffset(IDocument document, int line, int column) {
        try {
            int lineOffset = document.getLineOffset(line);
            return lineOffset + column;
        } catch (BadLocationException e) {
            LanguageServerPlugin.logException(e.getMessage(), e);
            // -1 signals a bad line, and the caller must check for it.
            return -1;
        }
    }

    /**
     * Utility function that returns the offset and length from a selected input
     * range from the LSP Client.
     * 
     * @param range The selected input range from the LSP Client.
     * @param document The Eclipse IDE document used in this editing session.
     * @return The offset and length from a selected input range from the LSP
     *         Client.
     */
    public static int[] toOffsetAndLength(Range range, IDocument document) {
        int offset;
        int length;
        try {
            offset = document.getLineOffset(range.getStart().getLine()) + range.getStart().getCharacter();
            // Length is the end offset minus the start offset, so a range on one line from 2 to 7
            // gives length 5.
            length = document.getLineOffset(range.getEnd().getLine()) + range.getEnd().getCharacter() - offset;
            return new int[] { offset, length };
        } catch (BadLocationException e) {
            LanguageServerPlugin.logException(e.getMessage(), e);
            // An empty array signals failure. Callers must check the length before indexing.
            return new int[] {};
        }
    }

    /**
     * Utility function that returns a range based on starting and ending line and
     * column information.
     * 
     * @param startLine The starting line.
     * @param startCol  The starting column.
     * @param endLine   The ending line.
     * @param endCol    The ending column.
     * @return The range based on starting and ending line and column information.
     */
    public static Range toRange(int startLine, int startCol, int endLine, int endCol) {
        // Converts 1-based lines and columns to 0-based. The end column stays as is, because an
        // inclusive 1-based end equals an exclusive 0-based LSP end. (3,5)-(3,9) becomes
        // (2,4)-(2,9).
        return new Range(new Position(startLine - 1, startCol - 1), new Position(endLine - 1, endCol));
    }

    /**
     * Utility function that removes leading and trailing double quotes
     * from provided string.  If there is not double quotes, return as is.
     * 
     * @param s The string that may have leading and trailing double quotes.
     * @return The provided string with leading and trailing double quotes removed.
     */
    public static String stripQuotes(String s) {
        String result = s;
        String trimmed = s.trim();
        if (s.length() > 1) {
            if (s.startsWith("\"") && s.endsWith("\"")) {
                trimmed = trimmed.substring(1, trimmed.length() - 1);
                result = trimmed;
            }
        }
        return result;
    }

    /**
     * Utility to return a {@link Range} object representing the entire file.
     * 
     * @param doc the {@link Document} object representing the entire file.
     * @return {@link Range} object representing the entirety of document.
     */
    public static Range toRange(Document doc) {
        int lines = doc.getNumberOfLines();
        int lastPosition = 1;
        try {
            lastPosition = doc.getLineLength(lines - 1);
        } catch (BadLocationException e) {
            LanguageServerPlugin.logException("Error during range calculation", e);
        }
        return new Range(new Position(0, 0), new Position(lines - 1, lastPosition));
    }

    /**
     * Convert given IAST to range
     * @param ast the IAST 
     * @return the range
     */
    public static Range toRange(IAst ast) {
        if (isEmpty(ast)) {
            return null;
        }
        return toRange(ast.getLeftIToken().getLine(), ast.getLeftIToken().getColumn(), ast.getRightIToken().getLine(),
                ast.getRightIToken().getEndColumn());
    }

    /**
     * Treats as empty a null node, a node without a left token, or one whose positions are all
     * zero. A non-null left token assumes a non-null right token.
     */
    private static boolean isEmpty(IAst ast) {
        if (ast == null) {
            return true;
        }
        if (ast.getLeftIToken() != null) {
            if (ast.getLeftIToken().getLine() != 0 || ast.getLeftIToken().getColumn() != 0 || ast.getRightIToken().getLine() != 0 || ast.getRightIToken().getEndColumn() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Utility that adds a {@link Location} to a given {@link Range}.
     * 
     * @param ast the given {@link IAst} being converted to {@link Location}.
     * @return A {@link Location} decorated with an {@link Range}.
     */
    public static Location toLocation(IAst ast) {
        Location location = null;
        Range range = toRange(ast);
        if (range != null) {
            // The file name comes from the left token's parse stream.
            location = new Location(ast.getLeftIToken().getIPrsStream().getFileName(), range);
        }
        return location;
    }
    
    public static boolean hasZoweUriSchema(String uri) {
        // Only the "zowe-ds" check ignores case.
        if (uri != null && (
                uri.toLowerCase().startsWith("zowe-ds")
                || uri.startsWith("zowe-uss")
                || uri.startsWith("zowe-jobs")
            )) return true;
        return false;
    }
    
    public static boolean hasDebugUriSchema(String uri) {
        // The match ignores case, so "DEBUG:" also counts.
        if (uri != null && uri.toLowerCase().startsWith("debug:")) return true;
        return false;
    }
    
    public static String normalizeUri(String argument) {
        String argValue = stripQuotes(argument);
        if (!argValue.startsWith("file:/") && !hasZoweUriSchema(argValue)) {
            return "file://".concat(argValue);
        }
        return argValue;
    }
    
    public static String extractFileName(String uri) {
        if (uri == null) return null;
        int lastSlash = uri.lastIndexOf('/');
        // A trailing slash or no slash returns the whole input. "a/b/" stays "a/b/".
        if (lastSlash >= 0 && lastSlash < (uri.length() - 1) ) {
            return uri.substring(lastSlash + 1);
        }
        return uri;
    }
    
    /**
     * Handle debug path
     * @param uri the URI to convert
     * @return the URI rewritten under "debug://./DEBUG/", or the given URI if it is not a debug URI
     */
    public static String handleDebugUri(String uri) {
        if (!hasDebugUriSchema(uri)) return uri;
        
        StringBuilder sb = new StringBuilder();
        sb.append("debug://./DEBUG/").append(uri.substring(6));
        return sb.toString();
    }
    
    /**
     * Check if running on windows system
     * @return true if running on windows system
     */
    public static boolean isWindows() {
        // Case-insensitive substring match on os.name, so any name containing "win" counts.
        return System.getProperty("os.name")
                 .toLowerCase().contains("win");
    }
}
