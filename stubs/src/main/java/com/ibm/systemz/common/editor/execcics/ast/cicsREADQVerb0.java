/*
 * Stand-in for the EXEC CICS AST: the verb READQ with its READQTD options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsREADQVerb0 extends ASTNode {

	private final READQTDOptionsList options;

	public cicsREADQVerb0(READQTDOptionsList options) {
		this.options = options;
	}

	public READQTDOptionsList getOptionalREADQTDOptions() {
		return options;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
