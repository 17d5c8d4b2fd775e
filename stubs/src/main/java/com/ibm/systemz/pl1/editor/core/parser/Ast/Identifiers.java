/*
 * Stand-in for a node of the PL/I AST (an identifier with its declaration); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IAst;
import lpg.runtime.IToken;

public class Identifiers extends ASTNode {

	private final IAst declaration;

	public Identifiers(IToken leftIToken, IToken rightIToken, IAst declaration) {
		super(leftIToken, rightIToken);
		this.declaration = declaration;
	}

	public IAst getDeclaration() {
		return declaration;
	}
}
