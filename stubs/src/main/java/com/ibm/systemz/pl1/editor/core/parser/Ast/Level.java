/*
 * Stand-in for a node of the PL/I AST (the level number of a declaration); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IAst;

public class Level extends ASTNode {

	public IAst getINTEGER_LITERAL() {
		return null;
	}
}
