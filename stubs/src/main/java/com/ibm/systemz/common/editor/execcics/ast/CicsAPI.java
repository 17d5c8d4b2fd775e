/*
 * Stand-in for the EXEC CICS AST: the API part of a CICS command. Nothing builds one, so it has
 * no verb to hand to a visitor.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class CicsAPI extends ASTNode {

	@Override
	public void accept(AbstractVisitor v) {
	}
}
