/*
 * Stand-in for the EXEC CICS AST: the verb READ with its READ options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsREADVerb extends ASTNode {

	public READOptionsList getOptionalREADOptions() {
		return null;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
