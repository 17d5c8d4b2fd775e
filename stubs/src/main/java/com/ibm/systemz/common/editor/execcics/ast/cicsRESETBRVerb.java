/*
 * Stand-in for the EXEC CICS AST: the verb RESETBR with its RESETBR options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsRESETBRVerb extends ASTNode {

	public RESETBROptionsList getOptionalRESETBROptions() {
		return null;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
