package com.ibm.wazi.lsp.rexx.core.parser;

import com.ibm.wazi.lsp.rexx.core.LanguageServerActivator;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.RuleNode;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

/**
 * Converts ANTLR parse-tree nodes into LSP4J ranges and source names. ANTLR token lines start at 1
 * and LSP4J lines at 0, while character columns start at 0 in both.
 */
class RexxNodeExtractor {
	
	/**
	 * Returns true if the given ParseTree node's range contains the given position. False otherwise.
	 * @param node - node associated with this query
	 * @param position - cursor position (line, character)
	 * @return boolean indicating if the position is contained within the bounds of the node
	 */
	public static boolean nodeContainsPosition(RuleNode node, Position position) {
		return rangeContainsPosition(extractRange(node), position);
	}
	
	/**
	 * Returns true if the given ParseTree terminal node's range contains the given position. False otherwise.
	 * @param node - node associated with this query
	 * @param position - cursor position (line, character)
	 * @return boolean indicating if the position is contained within the bounds of the node
	 */
	public static boolean nodeContainsPosition(TerminalNode node, Position position) {
		return rangeContainsPosition(extractRange(node), position);
	}
	
	/**
	 * Returns the range associated with the given terminal node
	 * @param node - node of interest
	 * @return range of the given node
	 */
	public static Range extractRange(TerminalNode node) {
		Token nodeToken = node.getSymbol();
		// Only the line is shifted by one, because the column is already 0-based. A token "abc" on
		// ANTLR line 3, column 4 becomes (2,4)-(2,7).
		Position start = new Position(nodeToken.getLine() - 1, nodeToken.getCharPositionInLine());
		// The end is derived from the start column plus the text length, so a token whose text
		// spans several lines gets an end column on its first line.
		Position end = new Position(nodeToken.getLine() - 1, nodeToken.getCharPositionInLine() + node.getText().length());
		return new Range(start, end);
	}
	
	/**
	 * Returns a Range object that is accurate to the node rule passed in 
	 * @param node - node to get range info on
	 * @return Range object that is specific to the node context passed
	 */
	public static Range extractRange(RuleNode node) {
		// This all-zero range is returned as is if the node is not a ParserRuleContext.
		Position start = new Position(0, 0);
		Position stop  = new Position(0, 0);
		Range range    = new Range(start, stop);
		
		// LSP4J Positions are indexed using 0 as origin!!
		String type = node.getClass().getSimpleName();
		try {
			ParserRuleContext castedNode = (ParserRuleContext) node;
			start.setLine(castedNode.getStart().getLine() - 1);
			stop.setLine(castedNode.getStop().getLine() - 1);
			// The match is on the simple class name, so renaming a generated context class
			// silently drops it to the default. For the default case both characters stay 0, so
			// the range covers whole lines from the start line to the stop line.
			switch (type) {
				case "LabelContext":
					// The end column is the start token column plus the node text length, which is
					// only accurate when the node's text lies on a single line.
					start.setCharacter(castedNode.getStart().getCharPositionInLine());
					stop.setCharacter(castedNode.getStart().getCharPositionInLine() + node.getText().length());
					break;
				case "SymbolContext": 
					start.setCharacter(castedNode.getStart().getCharPositionInLine());
					stop.setCharacter(castedNode.getStart().getCharPositionInLine() + node.getText().length());
					break;
				case "Function_nameContext":
					start.setCharacter(castedNode.getStart().getCharPositionInLine());
					stop.setCharacter(castedNode.getStart().getCharPositionInLine() + node.getText().length());
					break;
				case "Var_symbolContext":
					start.setCharacter(castedNode.getStart().getCharPositionInLine());
					stop.setCharacter(castedNode.getStart().getCharPositionInLine() + node.getText().length());
					break;
				default:
			}
			range.setStart(start);
			range.setEnd(stop);
		} catch (ClassCastException e) {
			LanguageServerActivator.logException("Could not cast node to type ParserRuleContext", e);
		}

		return range;
	}
	
	/**
	 * Determines whether or not the given cursor is contained within the specified range
	 * @param cursor - cursor to be tested (line, character)
	 * @return true if the cursor is within the range bounds, false otherwise
	 */
	public static boolean rangeContainsPosition(Range range, Position cursor) {
		// Both bounds are inclusive. A cursor exactly at the end character counts as inside, so
		// (2,7) lies in (2,4)-(2,7).
		Position start = range.getStart();
		Position end = range.getEnd();
		// We know right away that this range cannot contain the cursor if either
		// 1 ) The start is on a later line.
		// 2 ) The end is on an earlier line.
		if (start.getLine() > cursor.getLine()) return false;
		if (end.getLine() < cursor.getLine()) return false;
		// 3 ) Both the start and end are on the same line and the start is on a
		// later character position.
		if (start.getLine() == cursor.getLine() && start.getCharacter() > cursor.getCharacter()) return false;
		// 4 ) Both the start and end are on the same line and the end is on an
		// earlier character position.
		if (end.getLine() == cursor.getLine() && end.getCharacter() < cursor.getCharacter()) return false;
		// If we have not yet reached a definite answer, this cursor must be contained
		// within the provided range.
		return true;
	}
	
	/**
	 * Attempts to find the URI that the given node belongs to
	 * @param node - node (tree structure) to extract a URI from 
	 * @return (likely) valid URI that the node is from
	 */
	public static String extractURI(RuleNode node) {
		// The result stays empty if the cast fails.
		String uri = ""; 
		try {
			ParserRuleContext castedNode = (ParserRuleContext) node;
			// This is the source name of the token's input stream. It is a URI only if the stream
			// was created with one as its name.
			uri = castedNode.getStart().getInputStream().getSourceName();
		} catch (ClassCastException e) {
			LanguageServerActivator.logException("Could not cast node to type ParserRuleContext", e);
		}
		return uri;
	}
	
	/**
	 * Attempts to find the URI that the given node belongs to
	 * @param node - terminal node to extract a URI from 
	 * @return (likely) valid URI that the node is from
	 */
	public static String extractURI(TerminalNode node) {
		return node.getSymbol().getInputStream().getSourceName();
	}
}
