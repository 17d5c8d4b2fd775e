/*
 * Stand-in for the EXEC CICS AST: the verb RESETBR with its RESETBR options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsRESETBRVerb extends ASTNode {

	private final RESETBROptionsList options;

	public cicsRESETBRVerb(RESETBROptionsList options) {
		this.options = options;
	}

	public RESETBROptionsList getOptionalRESETBROptions() {
		return options;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
