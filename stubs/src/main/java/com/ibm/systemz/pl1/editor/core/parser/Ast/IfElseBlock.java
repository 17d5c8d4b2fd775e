/*
 * Stand-in for a node of the PL/I AST (IF ... ELSE); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

public class IfElseBlock extends ASTNode implements IStructureNode {

	public IfBlock getIfBlock() {
		return null;
	}

	public ElseBlock getElseBlock() {
		return null;
	}
}
