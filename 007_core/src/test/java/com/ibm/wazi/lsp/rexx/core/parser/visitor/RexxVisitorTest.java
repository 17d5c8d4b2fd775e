/*
 * Parses one fixed REXX source once and runs PositionVisitor, ReferenceVisitor and
 * CompletionVisitor over it. PositionVisitor finds the terminal under a position, and that node is
 * passed to the other two visitors. The checks cover references to stems and compound-symbol
 * segments, and the range of completion edits inside a compound symbol.
 */
package com.ibm.wazi.lsp.rexx.core.parser.visitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wazi.lsp.rexx.grammar.RexxLexer;
import com.ibm.wazi.lsp.rexx.grammar.RexxParser;

import java.util.List;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ReferenceParams;
import org.junit.jupiter.api.Test;

/** Rules of the tree visitors behind references and completion that the server tests leave out. */
class RexxVisitorTest {

	private static final String SOURCE = String.join("\n",
			"call sub1 total",
			"x = sub1(5) + length(name)",
			"s.total.x = total",
			"exit",
			"sub1: procedure expose total",
			"  do i = 1 to 2",
			"  inner: say i",
			"  end",
			"  return total",
			"sub2:",
			"  return s.",
			"");

	/**
	 * Parsed once and shared by every test. No listener is replaced, so any syntax error goes to
	 * ANTLR's default console listener.
	 */
	private static final ParseTree TREE = new RexxParser(
			new CommonTokenStream(new RexxLexer(CharStreams.fromString(SOURCE, "file:///v.rexx")))).file();

	/**
	 * Each location becomes "line:start-end". These are sorted as strings, so "10:..." comes
	 * before "2:...".
	 */
	private static List<String> references(int line, int character) {
		Position position = new Position(line, character);
		TerminalNode declaration = new PositionVisitor(position).visit(TREE);
		ReferenceParams params = new ReferenceParams();
		params.setPosition(position);
		return new ReferenceVisitor(params, declaration).visit(TREE).stream().map(Location::getRange)
				.map(r -> r.getStart().getLine() + ":" + r.getStart().getCharacter() + "-" + r.getEnd().getCharacter())
				.sorted().toList();
	}

	@Test
	void referencesOfStemsAndCompoundSegments() {
		// a stem, also as the head of a compound symbol
		assertEquals(List.of("10:9-11", "2:0-2"), references(10, 9));
		// the segment of a compound symbol under the cursor
		assertEquals(List.of("1:0-1", "2:8-9"), references(2, 8));
		// not on a symbol
		assertNull(new PositionVisitor(new Position(3, 1)).visit(TREE));
	}

	@Test
	void completionInsideACompoundSymbolReplacesTheSegmentUnderTheCursor() {
		// The cursor is on the x segment of s.total.x, so each item's edit must replace only
		// columns 8-9.
		CompletionParams params = new CompletionParams();
		params.setPosition(new Position(2, 8));
		TerminalNode cursorNode = new PositionVisitor(params.getPosition()).visit(TREE);
		List<CompletionItem> items = new CompletionVisitor(params, cursorNode).visit(TREE).getLeft();
		assertTrue(items.stream().allMatch(i -> i.getTextEdit().getLeft().getRange()
				.equals(new Range(new Position(2, 8), new Position(2, 9)))));
	}
}
