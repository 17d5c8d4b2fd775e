/*
 * Stand-in for the EXEC CICS AST: the verb REWRITE with its REWRITE options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsREWRITEVerb extends ASTNode {

	public REWRITEOptionsList getOptionalREWRITEOptions() {
		return null;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
