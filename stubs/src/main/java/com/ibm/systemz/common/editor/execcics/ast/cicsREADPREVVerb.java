/*
 * Stand-in for the EXEC CICS AST: the verb READPREV with its READPREV options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsREADPREVVerb extends ASTNode {

	private final READPREVOptionsList options;

	public cicsREADPREVVerb(READPREVOptionsList options) {
		this.options = options;
	}

	public READPREVOptionsList getOptionalREADPREVOptions() {
		return options;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
