package com.ibm.wazi.lsp.rexx.core.parser;

import com.ibm.wazi.lsp.rexx.grammar.RexxParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.TerminalNode;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

/**
 * Utility class for handling compound symbols. Compound symbols in REXX are a
 * period-delimited set of symbols that act as a container for one or many
 * segments.
 *
 */
public class CompoundSymbolUtility {
	// no instances
	private CompoundSymbolUtility() {
		throw new IllegalStateException("Do not create instances.");
	}

	/**
	 * @param ctx Compound_symbolContext to extract from
	 * @param declaration the context of the declaration to compare to
	 * @param cursor the cursor position within the declaration
	 *
	 * @return a list of Locations representing non-declaration references
	 */
	public static List<Location> extractReferences(RexxParser.Compound_symbolContext ctx, TerminalNode declaration, Position cursor) {
		List<Location> references = new ArrayList<>();

		// Stem segments keep their trailing dot on both sides of the comparison, so a declared
		// "A." matches the leading "A." of "A.B" but not a tail segment "A".
		String declarationSegment = declaration.getText();
		// If this is a compound symbol get the segment of compound
		if (TerminalNodeUtility.isCompoundSymbol(declaration)) {
			declarationSegment = extractSegment(declaration, cursor);
		}

		// get offsets for segments,
		// default to 0 replacing missing leading symbol (ie. .BUBBLES.A)
		String text = ctx.getText();
		// For "A.B.C", left is 2 and right is 3. The leading segment is "A." over 0..2, followed
		// by "B" over 2..3 and "C" over 4..5. For ".X", the leading segment is just ".".
		int left = text.indexOf('.') + 1;
		int right = text.indexOf('.', left);

		// Support ending subsequent segments (empty)
		if (right == -1 && left < text.length()) {
			// When no dot follows, the rest of the text is the last segment. A trailing dot, as in
			// "A.", leaves left equal to the length, so the loop is skipped.
			right = text.length();
		}

		// first check leading '.'
		String segment = text.substring(0, left);
		if (segment.equalsIgnoreCase(declarationSegment)) {
			references.add(extractSegmentLocation(ctx, 0, left));
		}
		// For each segment within compound, compare to the declaration segment
		while (right != -1) {
			// Adjacent dots, as in "A..B", yield an empty segment, which is skipped.
			segment = text.substring(left, right);
			// avoid empty segments adjacent to or in-between
			if (!segment.isEmpty()) {
				// Compare segment to the search term
				if (segment.equalsIgnoreCase(declarationSegment)) {
					references.add(extractSegmentLocation(ctx, left, right));
				}
			}
			// next segment offsets
			left = right + 1;
			right = text.indexOf('.', left);
			// Support ending subsequent segments (empty)
			if (right == -1 && left < text.length()) {
				right = text.length();
			}
		}

		return references;
	}

	/**
	 * @param node TerminalNode representing a compound symbol
	 * @param position cursor position
	 *
	 * @return compound segment represented by the cursor
	 *
	 */
	public static String extractSegment(TerminalNode node, Position position) {
		int offset = convertPositionToOffset(node, position);
		String symbol = node.getText();
		return extractSegment(symbol, offset);
	}

	/**
	 * @param symbol text of compound symbol
	 * @param offset offset within string
	 * @return segment of compound symbol relative to offset
	 */
	private static String extractSegment(String symbol, int offset) {
		// leading delim, left starts at zero
		int left = 0;
		int right = symbol.indexOf('.');
		// The first segment includes its dot, so an offset on that dot still selects the stem. For
		// example, offset 1 in "A.B.C" returns "A.".
		if ((left <= offset) && (offset <= right)) {
			return symbol.substring(left, right + 1);
		}
		// initiate index
		left = right + 1;
		right = symbol.indexOf('.', left);
		for (; right != -1; right = symbol.indexOf('.', left)) {
			// Later segments own their trailing dot. Offset 3 in "A.B.C" returns "B", and offset 4
			// falls through to "C". With no dot at all, the whole symbol is returned.
			if ((left <= offset) && (offset <= right)) {
				return symbol.substring(left, right);
			}
			left = right + 1;
		}

		return symbol.substring(left, symbol.length());
	}

	/**
	 * @param node node representing COMPOUND_SYMBOL
	 * @param cursor cursor position
	 *
	 * @return offset position relative to node
	 */
	private static int convertPositionToOffset(TerminalNode node, Position cursor) {
		// This is valid only when the cursor and the token share a line.
		return cursor.getCharacter() - node.getSymbol().getCharPositionInLine();
	}

	/**
	 * @param ctx context of compound symbol
	 * @param left offset of segment
	 * @param right offset of segment
	 *
	 * @return Location of compound symbol segment
	 */
	private static Location extractSegmentLocation(RexxParser.Compound_symbolContext ctx, int left, int right) {
		return new Location(NodeRangeUtility.extractURI(ctx.start),
				extractSegmentRange(ctx, left, right));
	}

	/**
	 * @param ctx context of compound symbol
	 * @param left offset of segment
	 * @param right offset of segment
	 *
	 * @return Range of compound symbol segment
	 */
	private static Range extractSegmentRange(RexxParser.Compound_symbolContext ctx, int left, int right) {
		// ANTLR lines are 1-based and LSP lines are 0-based. Both ends use the start token's line.
		return new Range(new Position(ctx.start.getLine() - 1, ctx.start.getCharPositionInLine() + left),
				new Position(ctx.start.getLine() - 1, ctx.start.getCharPositionInLine() + right));
	}

	/**
	 * @param ctx Compound_symbolContext
	 * @param cursor cursor position
	 *
	 * @return Range representing location of compound symbol segment
	 */
	public static Range extractCursorSegmentRange(RexxParser.Compound_symbolContext ctx, Position cursor) {
		int offset = convertPositionToOffset(ctx.COMPOUND_SYMBOL(), cursor);
		String symbol = ctx.getText();
		// leading delim, left starts at zero
		int left = 0;
		int right = symbol.indexOf('.');
		if ((left <= offset) && (offset <= right)) {
			// A cursor on the stem selects the whole compound symbol, while a cursor on a later
			// segment selects only that segment.
			return extractSegmentRange(ctx, left, symbol.length());
		}
		// initiate index
		left = right + 1;
		right = symbol.indexOf('.', left);
		for (; right != -1; right = symbol.indexOf('.', left)) {
			if ((left <= offset) && (offset <= right)) {
				return extractSegmentRange(ctx, left, right);
			}
			left = right + 1;
		}

		return extractSegmentRange(ctx, left, symbol.length());
	}

	/**
	 * @param ctx context to extract completions for
	 *
	 * @return a list of completion items for the following forms
	 *         i.   . or  b. or .b or b.c
	 *         ii.  .1 or 1.   or 1.2 0r .1
	 *         iii. .b.1.c.2  or .1.b.3
	 *         iv.  .a.b.c    or .b.c.d
	 *         v.   .BUBBLES. or .1.
	 */
	public static List<CompletionItem> extractCompletions(RexxParser.Compound_symbolContext ctx) {
		// The whole symbol always comes first, followed by each non-empty segment after the first
		// dot, with duplicates kept. For example, "A.B.1" yields "A.B.1", "B" and "1".
		List<CompletionItem> completions = new ArrayList<>();

		// get text
		String text = ctx.getText();
		// add compound completion
		completions.add(createCompletion(text));
		// add segment completions
		// default to 0 replacing missing leading symbol (ie. .BUBBLES.A)
		int left = text.indexOf('.') + 1;
		int right = text.indexOf('.', left);
		// Support ending subsequent segments (empty)
		if (right == -1 && left < text.length()) {
			right = text.length();
		}
		// For each segment within compound
		while (right != -1) {
			String segment = text.substring(left, right);
			// avoid empty segments adjacent to or in-between
			if (!segment.isEmpty()) {
				completions.add(createCompletion(text.substring(left, right)));
			}

			// assign next segment offsets
			left = right + 1;
			right = text.indexOf('.', left);
			// Support ending subsequent segments (empty)
			if (right == -1 && left < text.length()) {
				right = text.length();
			}
		}

		return completions;
	}

	//
	// Helper methods
	//

	private static CompletionItem createCompletion(String text) {
		// charAt(0) needs non-empty text, and callers pass only non-empty segments or the full
		// symbol.
		CompletionItem completion = new CompletionItem(text);
		// segments starting with a digit are constants
		CompletionItemKind kind = isDigit(text.charAt(0)) ?
				CompletionItemKind.Constant : CompletionItemKind.Variable;
		completion.setKind(kind);
		return completion;
	}

	private static boolean isDigit(char c) {
		return Character.isDigit(c);
	}
}
