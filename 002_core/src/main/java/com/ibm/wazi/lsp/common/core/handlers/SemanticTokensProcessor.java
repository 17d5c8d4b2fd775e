package com.ibm.wazi.lsp.common.core.handlers;

import com.ibm.wazi.lsp.common.core.Logger;
import com.ibm.wazi.lsp.common.core.lsp.SemanticTokenReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.SemanticTokens;
import org.eclipse.lsp4j.SemanticTokensLegend;

/**
 * Provides methods for generating the LSP-conformant semantic tokens, which consists of the tokens themselves and the
 * legend to decode the tokens. This class also provides the legend as public members so that it can be accessed by the
 * server capabilities described in the LSP.
 */
public class SemanticTokensProcessor {

	// maximum length of line
	private static int maxLineLength = 0;

	/**
	 * The order is part of the protocol. A token's type value is its index here, and the client
	 * decodes it through the legend built from this list. Reordering or inserting entries changes
	 * the meaning of every emitted type; appending keeps existing values.
	 */
	private static final List<String> tokenTypesLegend = Arrays.asList(new String[] { "class", // 0
			"comment", // 1
			"decorator", // 2
			"enum", // 3
			"enumMember", // 4
			"event", // 5
			"function", // 6
			"interface", // 7
			"keyword", // 8
			"label", // 9
			"macro", // 10
			"method", // 11
			"namespace", // 12
			"number", // 13
			"operator", // 14
			"parameter", // 15
			"property", // 16
			"regexp", // 17
			"string", // 18
			"struct", // 19
			"type", // 20
			"typeParameter", // 21
			"variable", // 22
			"zFunction", // 23
			"zVariable", // 24
			"zPreprocessor", // 25
			"zLabel", // 26
			"zMacro" }); // 27

	/**
	 * The same index contract applies to modifiers. LSP encodes them as a bit set in which bit i
	 * stands for entry i.
	 */
	private static final List<String> tokenModifiersLegend = Arrays.asList(new String[] { "abstract", // 0
			"async", // 1
			"declaration", // 2
			"defaultLibrary", // 3
			"definition", // 4
			"deprecated", // 5
			"documentation", // 6
			"modification", // 7
			"readonly", // 8
			"static" }); // 9

	/**
	 * This is filled once in the static block and returned as the live map by getTokenTypes.
	 */
	private static final Map<String, Integer> tokenTypes = new HashMap<>();

	private static final Map<String, Integer> tokenModifiers = new HashMap<>();

	private static final SemanticTokensLegend legend = new SemanticTokensLegend();

	// initialize the token(Type/Modifier)s and legend to be provided
	static {
		// Construct the tokenTypes map {tokenTypeName, index}
		for (int i = 0; i < tokenTypesLegend.size(); ++i) {
			tokenTypes.put(tokenTypesLegend.get(i), i);
		}
		legend.setTokenTypes(tokenTypesLegend);

		// Construct the tokenModifiers map {tokenModifierName, index}
		for (int i = 0; i < tokenModifiersLegend.size(); ++i) {
			tokenModifiers.put(tokenModifiersLegend.get(i), i);
		}
		legend.setTokenModifiers(tokenModifiersLegend);
	}

	/**
	 * Provides access to the legend
	 * 
	 * @return the legend in order of index
	 */
	public static SemanticTokensLegend getLegend() {
		return legend;
	}

	/**
	 * Provides access to the token types
	 * 
	 * @return the token types, where the index is the value
	 */
	public static Map<String, Integer> getTokenTypes() {
		return tokenTypes;
	}

	/**
	 * Provides access to the token modifiers
	 * 
	 * @return the token modifiers, where the index is the value
	 */
	public static Map<String, Integer> getTokenModifiers() {
		return tokenModifiers;
	}

	private SemanticTokensProcessor() {
		// do not create instance
	}

	/**
	 * Converts a list of SemanticTokenReferences to a response object according to
	 * LSP
	 * 
	 * @param tokenReferences, references to the SemanticTokens
	 * @param langMaxLineLength the maximum length of a line for this language
	 * @return SemanticTokens object according to LSP
	 */
	public static SemanticTokens processSemanticTokenReferences(final Deque<SemanticTokenReference> tokenReferences,
			final int langMaxLineLength) {
		// This is stored statically because addMultilineData reads it. It must be set before
		// conversion, since multiline segment lengths are derived from it.
		maxLineLength = langMaxLineLength;

		if (tokenReferences == null || tokenReferences.isEmpty()) {
			Logger.logWarning("Could not process semantic tokens because the token references were not found");
			// Returns an empty response rather than null, so the client still gets a valid result.
			return new SemanticTokens();
		}

		final List<Integer> tokensData = convertTokenReferences(tokenReferences);
		return new SemanticTokens(tokensData);
	}

	/**
	 * Converts tokenReferences to a list of Integers, wherein each token is
	 * determined by 5 integers (LSP conformant)
	 * 
	 * @param tokenReferences
	 * @return List<Integer> length is a multiple of 5
	 */
	private static List<Integer> convertTokenReferences(final Deque<SemanticTokenReference> tokenReferences) {
		final List<Integer> tokensData = new ArrayList<>();

		SemanticTokenReference lastRef = null;
		// poll consumes the deque, so the caller's deque is empty afterwards.
		while (!tokenReferences.isEmpty()) {
			final SemanticTokenReference currentRef = tokenReferences.poll();

			// A length of -1 marks a token spanning several lines, which is split into one entry
			// per line.
			if (currentRef.getLength() == -1) {
				processMultilineData(tokensData, lastRef, currentRef);

			} else if (lastRef == null) { // first ref
				addData(tokensData, currentRef.getStart().getLine(), currentRef.getStart().getCharacter(),
						currentRef.getLength(), currentRef.getType(), currentRef.getModifier());

			} else { // not first ref
				// The line delta is measured from the previous token's end line. For example, a
				// previous token at (4,10) and this one at (4,15) give delta 0 and 5; this one at
				// (6,3) gives delta 2 and 3.
				final int line = currentRef.getStart().getLine() - lastRef.getEnd().getLine();
				// if same line, offset char (a multiline token's last entry starts at column 0)
				int column;
				if (line == 0) {
					column = currentRef.getStart().getCharacter() - (lastRef.getLength() == -1 ? 0 : lastRef.getStart().getCharacter());
				} else { // else, absolute char
					column = currentRef.getStart().getCharacter();
				}
				addData(tokensData, line, column, currentRef.getLength(), currentRef.getType(),
					currentRef.getModifier());
			}
			// This is also updated after multiline tokens, so the next delta starts from the
			// multiline token's end line.
			lastRef = currentRef;
		}
		return tokensData;
	}

	/**
	 * Process the data from a SemanticTokenReference that has length of -1
	 * (multiline) and add the data to the list of tokens according to LSP
	 * 
	 * @param tokensData list of tokens
	 * @param lastRef    the previous reference
	 * @param currentRef the current reference
	 */
	private static void processMultilineData(List<Integer> tokensData, SemanticTokenReference lastRef,
			SemanticTokenReference currentRef) {
		final Position start = currentRef.getStart();
		final Position end = currentRef.getEnd();

		// The count is inclusive, so lines 3 to 5 give 3.
		final int numLines = end.getLine() - start.getLine() + 1;

		if (numLines == 1) {
			// A -1 length on a single line emits nothing and leaves lastRef to be updated by the
			// caller.
			Logger.logError("SemanticTokenReferences were malformed, length of -1 assigned to a non-multiline token");
			return;
		}
		int lineOffset;
		int columnOffset;
		if (lastRef == null) { // first ref
			// The first token is encoded with absolute line and character.
			lineOffset = start.getLine();
			columnOffset = start.getCharacter();
		} else { // not first ref
			lineOffset = start.getLine() - lastRef.getEnd().getLine();
			// if same line, offset char
			if (lineOffset == 0) {
				columnOffset = start.getCharacter() - (lastRef.getLength() == -1 ? 0 : lastRef.getStart().getCharacter());
			} else { // else absolute
				columnOffset = start.getCharacter();
			}
		}
		addMultilineData(tokensData, currentRef, start, end, numLines, lineOffset, columnOffset);
	}

	/**
	 * Adds the multiline data to the list of tokens according to LSP
	 * 
	 * @param tokensData
	 * @param reference       the reference for which to add multiline data
	 * @param start           the position of the beginning of the token
	 * @param end             the position of the end of the token
	 * @param numMultiSplices the number of lines to add for the multi-line token
	 *                        (start->end.. inclusive)
	 * @param lineOffset      the offset from the last reference
	 * @param columnOffset    the offset from the last reference
	 */
    private static void addMultilineData(List<Integer> tokensData, SemanticTokenReference reference, Position start,
            Position end, int numMultiSplices, int lineOffset, int columnOffset) {
        // for the first line, length is the maxLineLength-start.Char
        addData(tokensData, lineOffset, columnOffset, maxLineLength - start.getCharacter(), reference.getType(), 0);

        // Each further segment is one line below the previous one at column 0, and modifiers are
        // always 0. For example, with maxLineLength 72, a token from (3,10) to (5,8) emits lengths
        // 62, 72 and 8.
        for (int i = 1; i < numMultiSplices; i++) {
            if (i == numMultiSplices - 1) {
                // for the last line, length is end.Char
                addData(tokensData, 1, 0, end.getCharacter(), reference.getType(), 0);
            } else {
                // for the rest of the lines length is maxLineLength
                addData(tokensData, 1, 0, maxLineLength, reference.getType(), 0);
            }
        }
    }

	/**
	 * Add data to list of tokens in LSP-conform manner. Should be called 5 times at
	 * once to represent a token
	 * 
	 * @param line
	 * @param column
	 * @param length
	 * @param type
	 * @param modifier
	 */
	private static void addData(final List<Integer> tokensData, final int line, final int column, final int length,
			final int type, final int modifier) {
		// LSP needs exactly five ints per token in this order: deltaLine, deltaStart, length,
		// type, modifiers.
		tokensData.add(Integer.valueOf(line));
		tokensData.add(Integer.valueOf(column));
		tokensData.add(Integer.valueOf(length));
		tokensData.add(Integer.valueOf(type));
		tokensData.add(Integer.valueOf(modifier));
	}
}
