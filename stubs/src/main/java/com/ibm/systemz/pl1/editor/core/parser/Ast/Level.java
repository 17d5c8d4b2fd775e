/*
 * Stand-in for a node of the PL/I AST (the level number of a declaration); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IAst;
import lpg.runtime.IToken;

public class Level extends ASTNode {

	private final IAst iNTEGER_LITERAL;

	public Level(IToken leftIToken, IToken rightIToken, IAst iNTEGER_LITERAL) {
		super(leftIToken, rightIToken);
		this.iNTEGER_LITERAL = iNTEGER_LITERAL;
	}

	public IAst getINTEGER_LITERAL() {
		return iNTEGER_LITERAL;
	}
}
