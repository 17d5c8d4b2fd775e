/*
 * Stand-in for a node of the PL/I AST (DECLARE statement); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IToken;

public class DeclareStatement extends ASTNode {

	private final DeclarePartList declarePartRepeatable;

	public DeclareStatement(IToken leftIToken, IToken rightIToken, DeclarePartList declarePartRepeatable) {
		super(leftIToken, rightIToken);
		this.declarePartRepeatable = declarePartRepeatable;
	}

	public DeclarePartList getDeclarePartRepeatable() {
		return declarePartRepeatable;
	}
}
