/*
 * Stand-in for the EXEC CICS AST: the verb READQ with its READQTS options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsREADQVerb1 extends ASTNode {

	public READQTSOptionsList getOptionalREADQTSOptions() {
		return null;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
