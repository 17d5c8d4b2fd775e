/*
 * Stand-in for a node of the PL/I AST (EXEC CICS statement with its CICS command AST); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IToken;

public class ExecCicsStatement1 extends ASTNode {

	private final Object embeddedLanguageObject;

	public ExecCicsStatement1(IToken leftIToken, IToken rightIToken, Object embeddedLanguageObject) {
		super(leftIToken, rightIToken);
		this.embeddedLanguageObject = embeddedLanguageObject;
	}

	public Object getEmbeddedLanguageObject() {
		return embeddedLanguageObject;
	}
}
