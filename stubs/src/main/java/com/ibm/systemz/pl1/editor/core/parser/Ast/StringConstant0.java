/*
 * Stand-in for a node of the PL/I AST (a string constant); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IAst;
import lpg.runtime.IToken;

public class StringConstant0 extends ASTNode implements IItem {

	private final IAst sTRING_LITERAL;

	public StringConstant0(IToken leftIToken, IToken rightIToken, IAst sTRING_LITERAL) {
		super(leftIToken, rightIToken);
		this.sTRING_LITERAL = sTRING_LITERAL;
	}

	public IAst getSTRING_LITERAL() {
		return sTRING_LITERAL;
	}
}
