/*
 * Stand-in for a node of the PL/I AST (DECLARE statement); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

public class DeclareStatement extends ASTNode {

	public DeclarePartList getDeclarePartRepeatable() {
		return null;
	}
}
