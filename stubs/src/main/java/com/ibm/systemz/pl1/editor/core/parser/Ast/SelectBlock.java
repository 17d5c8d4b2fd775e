/*
 * Stand-in for a node of the PL/I AST (SELECT group); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

public class SelectBlock extends ASTNode implements IStructureNode {

	public StructureNodeList getWhenList() {
		return null;
	}

	public OtherwiseBlock getOtherwise() {
		return null;
	}
}
