/*
 * Plain stand-in for the PL/I parse controller. A parse lexes the source with the stand-in lexer
 * (an empty token stream over the source's characters) and builds no tree: the AST is null and no
 * message goes to the message handler.
 */
package com.ibm.systemz.pl1.editor.core.parser;

import com.ibm.systemz.common.editor.parse.SectionedLpgLexStream;
import com.ibm.systemz.common.editor.parse.SectionedParseController;
import com.ibm.systemz.common.editor.parse.SectionedPrsStream;

import java.util.Map;
import java.util.SortedMap;

import lpg.runtime.IMessageHandler;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IRegion;

/**
 * Each parse makes a new lexer, token stream and parser, replacing those of the previous call;
 * setMarginR's value (73 by default) reaches the lex stream only when it is sectioned, and the
 * other setters ignore their arguments.
 */
public class Pl1ParseController implements SectionedParseController<Pl1LexerImpl> {

	private String fileName;
	private int marginR = 73;
	private Pl1LexerImpl lexer;
	private Pl1Parser parser;
	private SectionedPrsStream<?> lastGoodLexResults;
	private Object currentAst;

	public Pl1ParseController() {
	}

	protected Pl1LexerImpl createNewLexer() {
		return new Pl1LexerImpl();
	}

	public void initialize(String fileName, IMessageHandler handler) {
		this.fileName = fileName;
	}

	public void setIncludeFile(boolean includeFile) {
	}

	public void setResolve(boolean resolve) {
	}

	public void setMarginR(int marginR) {
		this.marginR = marginR;
	}

	public void setSourceCodepage(String codepage, String fallback) {
	}

	public void setRefreshFullParse(boolean refreshFullParse) {
	}

	public void setPreparseMarkerReplaceMap(Map<Integer, String> replaceMap) {
	}

	public void setPropertyGroupCompilerOptions(String compilerOptions) {
	}

	public Object parse(String contents, IProgressMonitor monitor) {
		lexer = createNewLexer();
		lexer.reset(contents.toCharArray(), fileName);
		if (lexer.getILexStream() instanceof SectionedLpgLexStream<?> lexStream) {
			lexStream.setMarginR(marginR);
		}
		Pl1PrsStream prsStream = new Pl1PrsStream(lexer.getILexStream());
		lexer.lexer(prsStream);
		parser = new Pl1Parser(prsStream);
		lastGoodLexResults = prsStream;
		currentAst = null;
		return currentAst;
	}

	public Object parse(String contents, IProgressMonitor monitor, SortedMap<IRegion, String> statements) {
		return parse(contents, monitor);
	}

	public Object getCurrentAst() {
		return currentAst;
	}

	public Object getAst() {
		return currentAst;
	}

	public Pl1Parser getParser() {
		return parser;
	}

	public Pl1LexerImpl getLexer() {
		return lexer;
	}

	public SectionedPrsStream<?> getLastGoodLexResults() {
		return lastGoodLexResults;
	}
}
