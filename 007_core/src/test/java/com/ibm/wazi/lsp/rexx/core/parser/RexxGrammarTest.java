/*
 * Parses short REXX texts with the generated RexxLexer and RexxParser and checks the tree shapes
 * and rule accessors that the server's code reads. The checks cover clause continuation, symbol
 * kinds seen through TerminalNodeUtility and CompoundSymbolUtility, and DO and SELECT blocks.
 * parse collects syntax errors as strings instead of printing them, and find gathers every node of
 * a context type from a tree.
 */
package com.ibm.wazi.lsp.rexx.core.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wazi.lsp.rexx.grammar.RexxLexer;
import com.ibm.wazi.lsp.rexx.grammar.RexxParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.junit.jupiter.api.Test;

/** Rules of the REXX grammar as the server's code relies on them. */
class RexxGrammarTest {

	record Parsed(RexxParser.FileContext tree, List<String> errors) {}

	static Parsed parse(String text) {
		CommonTokenStream tokens = new CommonTokenStream(new RexxLexer(CharStreams.fromString(text, "file:///t.rexx")));
		RexxParser parser = new RexxParser(tokens);
		List<String> errors = new ArrayList<>();
		// Without this line, the default console listener would also report each error. The
		// collecting listener records each error as "line:col message".
		parser.removeErrorListeners();
		parser.addErrorListener(new BaseErrorListener() {
			@Override
			public void syntaxError(Recognizer<?, ?> r, Object o, int line, int col, String msg, RecognitionException e) {
				errors.add(line + ":" + col + " " + msg);
			}
		});
		RexxParser.FileContext tree = parser.file();
		return new Parsed(tree, errors);
	}

	/**
	 * Walks depth-first in pre-order and includes the root itself, so the nodes come back in
	 * document order.
	 */
	static <T> List<T> find(ParseTree tree, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(tree)) {
			found.add(type.cast(tree));
		}
		for (int i = 0; i < tree.getChildCount(); i++) {
			found.addAll(find(tree.getChild(i), type));
		}
		return found;
	}

	@Test
	void trailingCommaContinuesTheClause() {
		// The trailing comma joins the next line into one clause. getText drops whitespace, which
		// gives x='a''b'.
		Parsed joined = parse("x = 'a',\n    'b'\n");
		assertEquals(List.of(), joined.errors());
		assertEquals(1, find(joined.tree(), RexxParser.StatementContext.class).stream()
				.filter(s -> s.instruction() != null).count());
		assertEquals("x='a''b'", find(joined.tree(), RexxParser.AssignmentContext.class).get(0).getText());

		// Without the comma, the lone 'b' on the next line becomes a separate command.
		Parsed split = parse("x = 'a'\n'b'\n");
		assertEquals(1, find(split.tree(), RexxParser.AssignmentContext.class).size());
		assertEquals(1, find(split.tree(), RexxParser.Command_Context.class).size());
	}

	@Test
	void compoundSymbolsStemsAndConstantsSitAtTheRuleIndexesTheCodeReads() {
		// The text holds a compound symbol s.i.j, a stem s. in the DROP, the string 'x', and rc,
		// which is read through SPECIAL_VAR.
		Parsed p = parse("s.i.j = 1\ndrop s.\nsay 'x' rc\n");
		assertEquals(List.of(), p.errors());
		TerminalNode compound = find(p.tree(), RexxParser.Compound_symbolContext.class).get(0).COMPOUND_SYMBOL();
		TerminalNode stem = find(p.tree(), RexxParser.StemContext.class).get(0).STEM();
		TerminalNode constant = find(p.tree(), RexxParser.Constant_symbolContext.class).get(0).CONSTANT_SYMBOL();
		TerminalNode string = find(p.tree(), RexxParser.StringContext.class).get(0).STRING();
		TerminalNode special = find(p.tree(), RexxParser.VariableContext.class).stream()
				.filter(v -> v.SPECIAL_VAR() != null).findFirst().get().SPECIAL_VAR();
		assertEquals("s.i.j", compound.getText());
		assertTrue(TerminalNodeUtility.isCompoundSymbol(compound) && TerminalNodeUtility.isVariable(compound));
		assertEquals("s.", stem.getText());
		assertTrue(TerminalNodeUtility.isStem(stem));
		assertTrue(TerminalNodeUtility.isConstant(constant));
		assertTrue(TerminalNodeUtility.isString(string));
		assertTrue(TerminalNodeUtility.isVariable(special));
		assertEquals("j", CompoundSymbolUtility.extractSegment(compound, new org.eclipse.lsp4j.Position(0, 4)));
	}

	@Test
	void doAndSelectBlocks() {
		// There are three DO loops: the counted loop, the "do; leave; end" inside the second WHEN,
		// and DO FOREVER.
		Parsed p = parse("do i = 1 to 10 by 2 while i < 5\n  say i\nend i\n"
				+ "select\n  when i = 1 then nop\n  when i = 2 then do; leave; end\n  otherwise\n    say 'x'\nend\n"
				+ "do forever\n  leave\nend\n");
		assertEquals(List.of(), p.errors());
		List<RexxParser.Do_Context> loops = find(p.tree(), RexxParser.Do_Context.class);
		assertEquals(3, loops.size());
		// TO 10 and BY 2 give one dot and one dob each, and i = 1 is the assignment.
		RexxParser.Do_repContext rep = loops.get(0).do_rep();
		assertNotNull(rep.assignment());
		assertEquals(1, rep.dot().size());
		assertEquals(1, rep.dob().size());
		assertNotNull(loops.get(0).do_cond().KWD_WHILE());
		assertEquals("i", loops.get(0).variable().getText());
		assertNotNull(loops.get(2).do_rep().KWD_FOREVER());
		RexxParser.Select_Context select = find(p.tree(), RexxParser.Select_Context.class).get(0);
		assertEquals(2, select.when_().size());
		assertNotNull(select.otherwise_());
		assertNotNull(select.KWD_END());

		// A DO without END is a syntax error.
		assertFalse(parse("do i = 1 to 3\n  say i\n").errors().isEmpty());
	}
}
