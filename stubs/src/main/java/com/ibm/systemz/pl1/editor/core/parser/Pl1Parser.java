/*
 * Plain stand-in for the PL/I parser: it holds the token stream it was given and builds nothing.
 */
package com.ibm.systemz.pl1.editor.core.parser;

import lpg.runtime.IPrsStream;

public class Pl1Parser {

	private final IPrsStream prsStream;

	public Pl1Parser(IPrsStream prsStream) {
		this.prsStream = prsStream;
	}

	public IPrsStream getIPrsStream() {
		return prsStream;
	}
}
