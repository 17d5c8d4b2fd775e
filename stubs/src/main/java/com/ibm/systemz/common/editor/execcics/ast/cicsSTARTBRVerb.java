/*
 * Stand-in for the EXEC CICS AST: the verb STARTBR with its STARTBR options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsSTARTBRVerb extends ASTNode {

	private final STARTBROptionsList options;

	public cicsSTARTBRVerb(STARTBROptionsList options) {
		this.options = options;
	}

	public STARTBROptionsList getOptionalSTARTBROptions() {
		return options;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
