package com.ibm.wazi.lsp.rexx.core.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wazi.lsp.rexx.core.RexxLanguageClient;
import com.ibm.wazi.lsp.rexx.core.RexxLanguageServer;
import com.ibm.wazi.lsp.rexx.grammar.RexxLexer;
import com.ibm.wazi.lsp.rexx.grammar.RexxParser;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.junit.jupiter.api.Test;

/** Rules of the REXX grammar as the server's code relies on them. */
class RexxGrammarTest {

	record Parsed(RexxParser.FileContext tree, CommonTokenStream tokens, List<String> errors) {}

	static Parsed parse(String text) {
		CommonTokenStream tokens = new CommonTokenStream(new RexxLexer(CharStreams.fromString(text, "file:///t.rexx")));
		RexxParser parser = new RexxParser(tokens);
		List<String> errors = new ArrayList<>();
		parser.removeErrorListeners();
		parser.addErrorListener(new BaseErrorListener() {
			@Override
			public void syntaxError(Recognizer<?, ?> r, Object o, int line, int col, String msg, RecognitionException e) {
				errors.add(line + ":" + col + " " + msg);
			}
		});
		RexxParser.FileContext tree = parser.file();
		tokens.fill();
		return new Parsed(tree, tokens, errors);
	}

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
	void nestedCommentIsOneHiddenTokenOfType102() {
		Parsed p = parse("/* outer /* inner */ still outer */ say 1\n");
		assertEquals(List.of(), p.errors());
		List<Token> comments = p.tokens().getTokens().stream().filter(t -> t.getType() == 102).toList();
		assertEquals(1, comments.size());
		assertEquals("/* outer /* inner */ still outer */", comments.get(0).getText());
		assertEquals(Token.HIDDEN_CHANNEL, comments.get(0).getChannel());
		assertEquals(1, find(p.tree(), RexxParser.Say_Context.class).size());
	}

	@Test
	void trailingCommaContinuesTheClause() {
		Parsed joined = parse("x = 'a',\n    'b'\n");
		assertEquals(List.of(), joined.errors());
		assertEquals(1, find(joined.tree(), RexxParser.StatementContext.class).stream()
				.filter(s -> s.instruction() != null).count());
		assertEquals("x='a''b'", find(joined.tree(), RexxParser.AssignmentContext.class).get(0).getText());

		Parsed split = parse("x = 'a'\n'b'\n");
		assertEquals(1, find(split.tree(), RexxParser.AssignmentContext.class).size());
		assertEquals(1, find(split.tree(), RexxParser.Command_Context.class).size());
	}

	@Test
	void compoundSymbolsStemsAndConstantsSitAtTheRuleIndexesTheCodeReads() {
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
		Parsed p = parse("do i = 1 to 10 by 2 while i < 5\n  say i\nend i\n"
				+ "select\n  when i = 1 then nop\n  when i = 2 then do; leave; end\n  otherwise\n    say 'x'\nend\n"
				+ "do forever\n  leave\nend\n");
		assertEquals(List.of(), p.errors());
		List<RexxParser.Do_Context> loops = find(p.tree(), RexxParser.Do_Context.class);
		assertEquals(3, loops.size());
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

		assertFalse(parse("do i = 1 to 3\n  say i\n").errors().isEmpty());
	}

	@Test
	void includeDirectives() {
		Parsed p = parse("/*%INCLUDE MYLIB(MEMBER1)*/\n/* %include other */\n/* a comment */\n/*%INCLUDE bad( */\n");
		assertEquals(List.of(), p.errors());
		List<RexxParser.Include_statementContext> includes = find(p.tree(), RexxParser.Include_statementContext.class);
		assertEquals(3, includes.size());
		assertEquals(1, p.tokens().getTokens().stream().filter(t -> t.getType() == 102).count());

		IncludeLocation withLibrary = IncludeDocumentAdapter.createLocation(includes.get(0));
		assertEquals("MEMBER1", withLibrary.getName());
		assertEquals("MYLIB", withLibrary.getLibrary());
		assertEquals(11, withLibrary.getLibraryRange().getStart().getCharacter());
		assertEquals(17, withLibrary.getNameRange().getStart().getCharacter());
		assertEquals(25, withLibrary.getRange().getEnd().getCharacter());

		IncludeLocation memberOnly = IncludeDocumentAdapter.createLocation(includes.get(1));
		assertEquals("other", memberOnly.getName());
		assertNull(memberOnly.getLibrary());

		assertNull(IncludeDocumentAdapter.createLocation(includes.get(2)).getName());
	}

	@Test
	void syntaxErrorsArePublishedAsDiagnosticsAfterTheFullContextRetry() {
		List<PublishDiagnosticsParams> published = new ArrayList<>();
		RexxLanguageServer.getInstance().connect((RexxLanguageClient) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { RexxLanguageClient.class }, (proxy, method, args) -> {
					if (method.getName().equals("publishDiagnostics")) {
						published.add((PublishDiagnosticsParams) args[0]);
					}
					return null;
				}));

		String uri = "file:///bad.rexx";
		RexxParseResult result = RexxParserAdapter.parse(uri, new Document("say 'ok'\nif then\nsay 'still parsed'\n"), () -> {});

		assertNotNull(result.getTree());
		assertEquals(1, published.size());
		assertEquals(uri, published.get(0).getUri());
		assertFalse(published.get(0).getDiagnostics().isEmpty());
		assertEquals(1, published.get(0).getDiagnostics().get(0).getRange().getStart().getLine());
		assertFalse(find(result.getTree(), RexxParser.Say_Context.class).isEmpty());

		RexxParserAdapter.parse(uri, new Document("say 'fixed'\n"), () -> {});
		assertEquals(List.of(), published.get(1).getDiagnostics());
	}
}
