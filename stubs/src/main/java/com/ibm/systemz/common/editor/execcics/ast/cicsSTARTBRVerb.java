/*
 * Stand-in for the EXEC CICS AST: the verb STARTBR with its STARTBR options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsSTARTBRVerb extends ASTNode {

	public STARTBROptionsList getOptionalSTARTBROptions() {
		return null;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
