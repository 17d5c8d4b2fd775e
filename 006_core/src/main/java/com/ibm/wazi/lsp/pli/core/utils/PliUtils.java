package com.ibm.wazi.lsp.pli.core.utils;

import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentParams;
import com.ibm.wazi.lsp.pli.core.lsp.RequestDocumentCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public abstract class PliUtils extends Utils {

    private static final String[] INCLUDE_COMMANDS = { "%INCLUDE", "%XINCLUDE", "++INCLUDE", "-INC", "INCLUDE" };

    /**
     * Strips out comments from the token list
     * 
     * @param text - text to strip comments from
     * 
     * @return formatted text
     */
    public static String stripComments(String text) {
        String[] tokens = text.split("\\s+");
        List<String> tokenList = new ArrayList<String>(Arrays.asList(tokens));
        tokenList.removeIf(t -> t.isEmpty());

        List<String> editedTokenList = new ArrayList<String>();

        // strip PL1 comments
        boolean inComment = false;
        for (String token : tokenList) {
            if (!(token.contains("/*") || token.contains("*/")) && !inComment) {
                editedTokenList.add(token);
            } else {
                inComment = true;
                if (token.contains("*/")) {
                    inComment = false;
                }
            }

        }

        return editedTokenList.stream().collect(Collectors.joining(" "));
    }

    public static String stripCompilerStatements(String text) {
        String[] tokens = text.split("\\s+");
        List<String> tokenList = Arrays.asList(tokens);

        List<String> editedTokenList = new ArrayList<String>();

        // strip compiler statements
        boolean inCompilerStatement = false;
        for (final var token : tokenList) {
            // The match is case-insensitive on %PROCESS or *PROCESS. Tokens are skipped up to and
            // including the first token that contains ";".
            if (!token.isEmpty() && !(token.toUpperCase().contains("%PROCESS") || (token.toUpperCase().contains("*PROCESS"))) && !inCompilerStatement) {
                editedTokenList.add(token);
            } else {
                inCompilerStatement = true;
                if (token.contains(";")) {
                    inCompilerStatement = false;
                }
            }
        }

        return editedTokenList.stream().collect(Collectors.joining(" "));
    }

    /**
     * Formats an include name by removing a trailing delimiter and the
     * library wrapper
     *
     * @param include - include statement to format
     *
     * @return include name
     */
    public static String formatIncludeName(String include) {
        // strip trailing delimiter
        if (include.endsWith(";") || include.endsWith(","))
            include = include.substring(0, include.length() - 1);

        // remove the entity wrapper
        if (include.endsWith(")")) {
            // The name is cut from the first "(" up to the last character. For example "LIB(MEM);"
            // becomes "LIB(MEM)" and then "MEM".
            include = include.substring(include.indexOf("(") + 1, include.length() - 1);
        }

        return include;
    }

    /**
     * Returns the library of the include
     *
     * @param include - include statement to extract library from
     *
     * @return library of the include statement
     */
    public static String extractLibrary(String include) {
        // A library needs the trailing ");". "LIB(MEM);" gives "LIB", while "LIB(MEM)" gives "".
        if (include.endsWith(");") && include.contains("(")) {
            return include.substring(0, include.indexOf("(")).trim();
        }
        return "";
    }

    public static boolean isIncludeCommand(String command) {
        // The match is exact after upper-casing, so "%include" matches but "%INCLUDEX" does not.
        // INCLUDE_COMMANDS entries must stay upper case.
        return Arrays.asList(INCLUDE_COMMANDS).contains(command.toUpperCase());
    }

    /**
     * Split comma separated includes
     * 
     * @param includes - includes to split
     * 
     * @return individual includes
     */
    public static List<String> splitIncludes(List<String> includes) {
        List<String> splitIncludes = new ArrayList<String>();

        for (String include : includes) {
            // Entries with a library keep their commas, so "LIB(A,B)" stays whole while "A,B"
            // becomes "A" and "B". A trailing comma adds no empty entry.
            if (include.contains(",") && !includeHasLibrary(include)) {
                splitIncludes.addAll(Arrays.asList(include.split(",")));
            } else {
                splitIncludes.add(include);
            }
        }

        return splitIncludes;
    }

    /**
     * Checks if the include has a library
     *
     * @param include - include to look for library in
     *
     * @return true if the library is there, false otherwise
     */
    private static boolean includeHasLibrary(String include) {
        // determine if they have a library provided
        if (include.contains("(") && include.contains(")")) {
            return true;
        }

        return false;
    }

    /**
     * Tokenizes a given string of PL/I after removing comments and compiler
     * statements
     *
     * @param text - text to tokenize
     *
     * @return tokens of PL/I
     */
    public static String[] tokenize(String text) {
        // Comments go first, so a %PROCESS inside a comment does not start a skipped statement.
        // This step also leaves text with single spaces.
        text = PliUtils.stripComments(text);
        text = PliUtils.stripCompilerStatements(text);
        // Empty text gives one empty token, not an empty array.
        return text.split("\\s+");
    }

    /**
     * Adds requests for the given includes of a library that are neither
     * cached nor already requested
     *
     * @param requestList - list to add the requests to
     * @param rdc - cache containing the requested document information
     * @param includesString - comma separated includes to request
     * @param library - library to be included
     * @param uri - uri of the referencing document
     * @param encoding - encoding for the requested documents
     */
    public static void addMultipleLibraryRequests(List<RequestDocumentParams> requestList,
            RequestDocumentCache rdc, String includesString, String library, String uri, String encoding) {
        List<String> includes = Arrays.asList(includesString.split(","));

        for (String include : includes) {
            // The key is include and library joined together, e.g. "MEM" and "LIB" give "MEMLIB".
            // The reference is recorded even when the document is already cached or requested.
            rdc.addReference(uri, include + library);

            // Marking the key as requested before adding the request means a name listed twice is
            // requested only once. Names are not trimmed, so "A, B" requests " B".
            if ((rdc.getDocument(include, library) == null) &&
                    (!rdc.getRequestedDocuments().contains(include + library))) {
                rdc.getRequestedDocuments().add(include + library);
                requestList.add(new RequestDocumentParams(uri, include, library, null, null, encoding));
            }
        }
    }

    /**
     * Checks if a token is a sequence number
     * 
     * @param token - token to check
     * 
     * @return true if it is a sequence number, false otherwise
     */
    public static boolean isSequenceNumber(String token) {
        if (token != null && !token.isEmpty() && token.chars().allMatch(Character::isDigit)) {
            return true;
        }

        return false;
    }

    /**
     * Detects whether a token is a marker at the end of a line of PL/I.
     * @param token - token to check
     * @return true if it is an end of line marker, false otherwise
     */
    public static boolean isLineEndMarker(String token) {
        // One or more '%' characters count as a marker, and nothing else does.
        if (token != null && !token.isEmpty() && token.chars().allMatch(c -> c == '%')) {
            return true;
        }
        return false;
    }

    /**
     * Combines the include segments into a single segment
     * 
     * @param includes - include segments to reduce
     * 
     * @return List containing the combined segment
     */
    public static List<String> stripWhitespace(List<String> includes) {
        // This always returns exactly one element, and "" for an empty list. Segments are joined
        // with no separator.
        List<String> retList = new ArrayList<String>();
        StringBuilder bld = new StringBuilder();

        for (String segment : includes) {
            bld.append(segment);
        }

        retList.add(bld.toString());
        return retList;
    }
}
