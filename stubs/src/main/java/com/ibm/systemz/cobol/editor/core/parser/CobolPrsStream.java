/*
 * Plain stand-in for the COBOL parse stream (see SectionedPrsStream); the stand-in lexer puts no
 * token in it.
 */
package com.ibm.systemz.cobol.editor.core.parser;

import com.ibm.systemz.common.editor.parse.SectionedPrsStream;

import lpg.runtime.ILexStream;

public class CobolPrsStream extends SectionedPrsStream<Object> {

	public CobolPrsStream(ILexStream lexStream) {
		super(lexStream);
	}
}
