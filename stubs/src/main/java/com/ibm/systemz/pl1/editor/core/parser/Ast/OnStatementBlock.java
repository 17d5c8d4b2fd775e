/*
 * Stand-in for a node of the PL/I AST (ON unit); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IToken;

public class OnStatementBlock extends ASTNode implements IStructureNode {

	private final IStructureNode unit;

	public OnStatementBlock(IToken leftIToken, IToken rightIToken, IStructureNode unit) {
		super(leftIToken, rightIToken);
		this.unit = unit;
	}

	public IStructureNode getUnit() {
		return unit;
	}
}
