/*
 * Stand-in for a node of the PL/I AST (IF ... THEN unit); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IToken;

public class IfBlock extends ASTNode implements IStructureNode {

	private final IStructureNode thenUnit;

	public IfBlock(IToken leftIToken, IToken rightIToken, IStructureNode thenUnit) {
		super(leftIToken, rightIToken);
		this.thenUnit = thenUnit;
	}

	public IStructureNode getThenUnit() {
		return thenUnit;
	}
}
