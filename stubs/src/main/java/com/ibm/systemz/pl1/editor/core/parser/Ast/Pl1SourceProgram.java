/*
 * Stand-in for a node of the PL/I AST (a source program with its block structure); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IAst;
import lpg.runtime.IToken;

public class Pl1SourceProgram extends ASTNode {

	private final IAst structuredAst;

	public Pl1SourceProgram(IToken leftIToken, IToken rightIToken, IAst structuredAst) {
		super(leftIToken, rightIToken);
		this.structuredAst = structuredAst;
	}

	public IAst getStructuredAst() {
		return structuredAst;
	}
}
