/*
 * Stand-in for the EXEC CICS AST: the verb REWRITE with its REWRITE options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsREWRITEVerb extends ASTNode {

	private final REWRITEOptionsList options;

	public cicsREWRITEVerb(REWRITEOptionsList options) {
		this.options = options;
	}

	public REWRITEOptionsList getOptionalREWRITEOptions() {
		return options;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
