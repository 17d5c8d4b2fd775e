/*
 * Stand-in for a node of the PL/I AST (BEGIN block); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

public class BeginBlock extends ASTNode implements IStructureNode {

	public StructureNodeList getContents() {
		return null;
	}
}
