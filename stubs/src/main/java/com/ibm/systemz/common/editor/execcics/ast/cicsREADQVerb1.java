/*
 * Stand-in for the EXEC CICS AST: the verb READQ with its READQTS options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsREADQVerb1 extends ASTNode {

	private final READQTSOptionsList options;

	public cicsREADQVerb1(READQTSOptionsList options) {
		this.options = options;
	}

	public READQTSOptionsList getOptionalREADQTSOptions() {
		return options;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
