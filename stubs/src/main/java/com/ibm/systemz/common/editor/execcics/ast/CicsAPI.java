/*
 * Stand-in for the EXEC CICS AST: the API part of a CICS command, which hands its verb to a visitor.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class CicsAPI extends ASTNode {

	private final ASTNode verb;

	public CicsAPI(ASTNode verb) {
		this.verb = verb;
	}

	@Override
	public void accept(AbstractVisitor v) {
		verb.accept(v);
	}
}
