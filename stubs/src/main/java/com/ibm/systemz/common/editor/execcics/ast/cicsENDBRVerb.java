/*
 * Stand-in for the EXEC CICS AST: the verb ENDBR with its ENDBR options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsENDBRVerb extends ASTNode {

	private final ENDBROptionsList options;

	public cicsENDBRVerb(ENDBROptionsList options) {
		this.options = options;
	}

	public ENDBROptionsList getOptionalENDBROptions() {
		return options;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
