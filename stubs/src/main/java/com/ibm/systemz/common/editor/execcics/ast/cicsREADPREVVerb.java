/*
 * Stand-in for the EXEC CICS AST: the verb READPREV with its READPREV options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsREADPREVVerb extends ASTNode {

	public READPREVOptionsList getOptionalREADPREVOptions() {
		return null;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
