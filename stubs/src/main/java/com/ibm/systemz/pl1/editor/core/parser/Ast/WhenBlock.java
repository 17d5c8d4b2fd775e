/*
 * Stand-in for a node of the PL/I AST (WHEN unit); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

public class WhenBlock extends ASTNode implements IStructureNode {

	public IStructureNode getUnit() {
		return null;
	}
}
