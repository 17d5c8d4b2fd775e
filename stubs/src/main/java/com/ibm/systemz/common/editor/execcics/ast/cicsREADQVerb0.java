/*
 * Stand-in for the EXEC CICS AST: the verb READQ with its READQTD options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsREADQVerb0 extends ASTNode {

	public READQTDOptionsList getOptionalREADQTDOptions() {
		return null;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
