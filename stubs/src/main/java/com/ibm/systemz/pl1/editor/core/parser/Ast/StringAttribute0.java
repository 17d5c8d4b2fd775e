/*
 * Stand-in for a node of the PL/I AST (CHARACTER attribute); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IToken;

public class StringAttribute0 extends ASTNode implements IAttributes {

	public StringAttribute0(IToken leftIToken, IToken rightIToken) {
		super(leftIToken, rightIToken);
	}
}
