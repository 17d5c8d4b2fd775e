/*
 * Stand-in for the EXEC CICS AST: the verb ENDBR with its ENDBR options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsENDBRVerb extends ASTNode {

	public ENDBROptionsList getOptionalENDBROptions() {
		return null;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
