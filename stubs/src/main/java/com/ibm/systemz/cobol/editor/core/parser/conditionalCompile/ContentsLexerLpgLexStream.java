/*
 * Plain stand-in for the lex stream of conditionally compiled contents; the stand-in lexer makes
 * none.
 */
package com.ibm.systemz.cobol.editor.core.parser.conditionalCompile;

import com.ibm.systemz.common.editor.parse.SectionedLpgLexStream;

public class ContentsLexerLpgLexStream extends SectionedLpgLexStream<Object> {

	public ContentsLexerLpgLexStream(char[] inputChars, String filename, int tab) {
		super(inputChars, filename, tab);
	}
}
