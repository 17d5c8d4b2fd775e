/*
 * Plain stand-in for the COBOL lexer: it makes the lex stream of a source (see SectionedLexer)
 * and keeps the last one made.
 */
package com.ibm.systemz.cobol.editor.core.parser;

import com.ibm.systemz.common.editor.parse.BaseIncludeStatementHandler;
import com.ibm.systemz.common.editor.parse.SectionedLexer;
import com.ibm.systemz.common.editor.parse.SectionedLpgLexStream;

import java.io.IOException;

import lpg.runtime.ILexStream;

/**
 * Both overloads delegate to SectionedLexer and keep the stream returned; getILexStream gives the
 * latest, or null before any call.
 */
@SuppressWarnings("rawtypes")
public class CobolLexerImpl extends SectionedLexer {

	private ILexStream lexStream;

	@Override
	public <T extends SectionedLexer> SectionedLpgLexStream getSectionedLpgLexStream(char[] inputChars,
			String filename, int tab, BaseIncludeStatementHandler<T, ?> handler) {
		SectionedLpgLexStream stream = super.getSectionedLpgLexStream(inputChars, filename, tab, handler);
		lexStream = stream;
		return stream;
	}

	@Override
	public <T extends SectionedLexer> SectionedLpgLexStream getSectionedLpgLexStream(String filename, int tab,
			BaseIncludeStatementHandler<T, ?> handler) throws IOException {
		SectionedLpgLexStream stream = super.getSectionedLpgLexStream(filename, tab, handler);
		lexStream = stream;
		return stream;
	}

	public ILexStream getILexStream() {
		return lexStream;
	}
}
