package com.ibm.wazi.lsp.rexx.core.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.util.Ranges;

/**
 * Utility class for converting a node to a type's start and end offsets.
 *
 */
public class NodeRangeUtility {

	// no instances
	private NodeRangeUtility() {
		throw new IllegalStateException("Do not create instances.");
	}

	/**
	 * @param ParserRuleContext to compare with
	 * @param Position to compare to
	 * @return true if node contains position
	 */
	public static boolean nodeContainsPosition(ParserRuleContext node, Position position) {
		// A null node never contains a position.
		if ((node == null) || (Ranges.containsPosition(getRange(node), position) == false)) {
			return false;
		}
		return true;
	}

	/**
	 * @param TerminalNode to compare with
	 * @param Position to compare to
	 * @return true if node contains position
	 */
	public static boolean nodeContainsPosition(TerminalNode node, Position position) {
		if ((node == null) || (Ranges.containsPosition(getRange(node), position) == false)) {
			return false;
		}
		return true;
	}

	/**
	 * @param ParserRuleContext to get range
	 * @return range of node using lsp4j start(0,0) basis
	 */
	public static Range getRange(ParserRuleContext node) {
		// ANTLR lines are 1-based and its columns 0-based, while LSP uses 0-based for both, so
		// only lines shift. The end is exclusive, just past the stop token. stop must be non-null,
		// or this throws NullPointerException.
		return new Range(
				new Position(node.start.getLine() - 1, node.start.getCharPositionInLine()),
				new Position(node.stop.getLine() - 1, node.stop.getCharPositionInLine() + node.stop.getText().length()));
	}

	/**
	 * @param TerminalNode to get range
	 * @return range of node using lsp4j start(0,0) basis
	 */
	public static Range getRange(TerminalNode node) {
		final Token token = node.getSymbol();
		int line = token.getLine() - 1;
		int character = token.getCharPositionInLine();
		// A token "ABC" at ANTLR line 3, column 4 gives (2,4) to (2,7). The token is treated as
		// lying on one line.
		return new Range(new Position(line, character), new Position(line, character + node.getText().length()));
	}

	/**
	 * @param ParserRuleContext to extract from
	 * @return Location of node
	 */
	public static Location extractLocation(ParserRuleContext ctx) {
		return new Location(extractURI(ctx.start), getRange(ctx));
	}

	/**
	 * @param Token to use as a reference
	 * @return string representing uri of token
	 */
	public static String extractURI(final Token token) {
		// The source name is the filename RexxParserAdapter passes to CharStreams, so Locations
		// carry it as their URI.
		return token.getInputStream().getSourceName();
	}

}
