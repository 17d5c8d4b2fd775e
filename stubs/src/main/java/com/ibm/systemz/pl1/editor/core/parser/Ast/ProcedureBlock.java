/*
 * Stand-in for a node of the PL/I AST (PROCEDURE); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IToken;

public class ProcedureBlock extends ASTNode implements IStructureNode {

	private final StructureNodeList contents;

	public ProcedureBlock(IToken leftIToken, IToken rightIToken, StructureNodeList contents) {
		super(leftIToken, rightIToken);
		this.contents = contents;
	}

	public StructureNodeList getContents() {
		return contents;
	}
}
