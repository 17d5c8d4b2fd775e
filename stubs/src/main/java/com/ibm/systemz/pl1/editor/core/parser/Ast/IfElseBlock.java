/*
 * Stand-in for a node of the PL/I AST (IF ... ELSE); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IToken;

public class IfElseBlock extends ASTNode implements IStructureNode {

	private final IfBlock ifBlock;
	private final ElseBlock elseBlock;

	public IfElseBlock(IToken leftIToken, IToken rightIToken, IfBlock ifBlock, ElseBlock elseBlock) {
		super(leftIToken, rightIToken);
		this.ifBlock = ifBlock;
		this.elseBlock = elseBlock;
	}

	public IfBlock getIfBlock() {
		return ifBlock;
	}

	public ElseBlock getElseBlock() {
		return elseBlock;
	}
}
