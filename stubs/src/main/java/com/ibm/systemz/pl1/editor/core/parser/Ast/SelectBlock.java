/*
 * Stand-in for a node of the PL/I AST (SELECT group); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IToken;

public class SelectBlock extends ASTNode implements IStructureNode {

	private final StructureNodeList whenList;
	private final OtherwiseBlock otherwise;

	public SelectBlock(IToken leftIToken, IToken rightIToken, StructureNodeList whenList, OtherwiseBlock otherwise) {
		super(leftIToken, rightIToken);
		this.whenList = whenList;
		this.otherwise = otherwise;
	}

	public StructureNodeList getWhenList() {
		return whenList;
	}

	public OtherwiseBlock getOtherwise() {
		return otherwise;
	}
}
