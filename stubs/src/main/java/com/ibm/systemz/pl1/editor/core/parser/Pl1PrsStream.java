/*
 * Stand-in for the PL/I token stream.
 */
package com.ibm.systemz.pl1.editor.core.parser;

import com.ibm.systemz.common.editor.parse.SectionedPrsStream;

import lpg.runtime.ILexStream;

public class Pl1PrsStream extends SectionedPrsStream<Pl1LexerImpl> {

	public Pl1PrsStream(ILexStream lexStream) {
		super(lexStream);
	}
}
