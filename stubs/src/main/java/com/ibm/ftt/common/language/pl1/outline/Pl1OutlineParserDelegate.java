/*
 * Plain stand-in for the PL/I outline parser (procedures, blocks and declarations from the tokens
 * of a source): the stand-in lexer makes no PL/I token, so there is no outline node.
 */
package com.ibm.ftt.common.language.pl1.outline;

import lpg.runtime.IPrsStream;

public class Pl1OutlineParserDelegate {

	public Pl1ParseNode[] parse(IPrsStream stream) {
		return new Pl1ParseNode[0];
	}
}
