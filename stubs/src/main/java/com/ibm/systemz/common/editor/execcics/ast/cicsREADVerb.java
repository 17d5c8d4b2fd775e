/*
 * Stand-in for the EXEC CICS AST: the verb READ with its READ options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsREADVerb extends ASTNode {

	private final READOptionsList options;

	public cicsREADVerb(READOptionsList options) {
		this.options = options;
	}

	public READOptionsList getOptionalREADOptions() {
		return options;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
