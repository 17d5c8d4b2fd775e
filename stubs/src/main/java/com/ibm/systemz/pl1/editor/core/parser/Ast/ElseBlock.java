/*
 * Stand-in for a node of the PL/I AST (ELSE unit); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

public class ElseBlock extends ASTNode implements IStructureNode {

	public IStructureNode getElseUnit() {
		return null;
	}
}
