/*
 * Plain stand-in for the PL/I lexer: it makes the lex stream of a source and, when asked to lex,
 * gives an empty token stream (only the leading bad token and the end-of-file token, as every lpg
 * token stream has). It reads no tokens and no include statements.
 */
package com.ibm.systemz.pl1.editor.core.parser;

import com.ibm.systemz.common.editor.parse.SectionedLexer;

import lpg.runtime.ILexStream;
import lpg.runtime.PrsStream;

public class Pl1LexerImpl extends SectionedLexer {

	private ILexStream lexStream;

	public Pl1LexerImpl() {
	}

	public Pl1LexerImpl(char[] inputChars, String filename) {
		reset(inputChars, filename);
	}

	/**
	 * Makes the lex stream of the given source through getSectionedLpgLexStream.
	 */
	public void reset(char[] inputChars, String filename) {
		lexStream = getSectionedLpgLexStream(inputChars, filename, 1, null);
	}

	public ILexStream getILexStream() {
		return lexStream;
	}

	public void setUseCache(boolean useCache) {
	}

	public void setBackgroundCopybook(boolean backgroundCopybook) {
	}

	public void lexer(PrsStream prsStream) {
		int end = lexStream.getStreamLength();
		prsStream.resetTokenStream();
		prsStream.makeToken(0, 0, 0);
		prsStream.makeToken(end, end, 0);
		prsStream.setStreamLength(prsStream.getSize());
	}
}
