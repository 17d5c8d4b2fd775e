/*
 * Iterates the tokens of a COBOL parse stream within an offset range (see CustomTokenIterator);
 * the stand-in lexer's streams hold none.
 */
package com.ibm.systemz.cobol.formatter.parse;

import com.ibm.systemz.cobol.editor.core.parser.CobolPrsStream;
import com.ibm.systemz.common.editor.parse.CustomTokenIterator;

public class CobolCustomTokenIterator extends CustomTokenIterator {

	public CobolCustomTokenIterator(int startOffset, int endOffset, CobolPrsStream stream) {
		super(startOffset, endOffset, stream);
	}
}
