/*
 * Stand-in for a node of the PL/I AST (IF ... THEN unit); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

public class IfBlock extends ASTNode implements IStructureNode {

	public IStructureNode getThenUnit() {
		return null;
	}
}
