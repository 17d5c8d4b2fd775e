/*
 * Stand-in for the EXEC CICS AST: the verb DELETEQ with its DELETEQTS options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsDELETEQVerb1 extends ASTNode {

	private final DELETEQTSOptionsList options;

	public cicsDELETEQVerb1(DELETEQTSOptionsList options) {
		this.options = options;
	}

	public DELETEQTSOptionsList getOptionalDELETEQTSOptions() {
		return options;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
