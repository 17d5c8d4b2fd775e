/*
 * Stand-in for a node of the PL/I AST (a source program with its block structure); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IAst;

public class Pl1SourceProgram extends ASTNode {

	public IAst getStructuredAst() {
		return null;
	}
}
