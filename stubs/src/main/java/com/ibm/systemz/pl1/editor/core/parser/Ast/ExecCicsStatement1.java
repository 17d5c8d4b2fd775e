/*
 * Stand-in for a node of the PL/I AST (EXEC CICS statement with its CICS command AST); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

public class ExecCicsStatement1 extends ASTNode {

	public Object getEmbeddedLanguageObject() {
		return null;
	}
}
