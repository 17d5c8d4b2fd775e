/*
 * Stand-in for a node of the PL/I AST (an identifier with its declaration); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IAst;

public class Identifiers extends ASTNode {

	public IAst getDeclaration() {
		return null;
	}
}
