/*
 * Stand-in for a node of the PL/I AST (ELSE unit); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IToken;

public class ElseBlock extends ASTNode implements IStructureNode {

	private final IStructureNode elseUnit;

	public ElseBlock(IToken leftIToken, IToken rightIToken, IStructureNode elseUnit) {
		super(leftIToken, rightIToken);
		this.elseUnit = elseUnit;
	}

	public IStructureNode getElseUnit() {
		return elseUnit;
	}
}
