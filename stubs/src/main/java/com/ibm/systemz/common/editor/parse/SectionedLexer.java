/*
 * Plain stand-in for the base of the sectioned (include aware) lexers: it makes the lex stream of
 * a source. The stand-in lexes nothing and hands no include statement to the include handler.
 */
package com.ibm.systemz.common.editor.parse;

import java.io.IOException;

public abstract class SectionedLexer {

	@SuppressWarnings("rawtypes")
	public <T extends SectionedLexer> SectionedLpgLexStream getSectionedLpgLexStream(char[] inputChars,
			String filename, int tab, BaseIncludeStatementHandler<T, ?> handler) {
		return new SectionedLpgLexStream<T>(inputChars, filename, tab);
	}

	@SuppressWarnings("rawtypes")
	public <T extends SectionedLexer> SectionedLpgLexStream getSectionedLpgLexStream(String filename, int tab,
			BaseIncludeStatementHandler<T, ?> handler) throws IOException {
		return new SectionedLpgLexStream<T>(filename, tab);
	}
}
