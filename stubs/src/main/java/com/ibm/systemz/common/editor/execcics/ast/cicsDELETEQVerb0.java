/*
 * Stand-in for the EXEC CICS AST: the verb DELETEQ with its DELETEQTD options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsDELETEQVerb0 extends ASTNode {

	private final DELETEQTDOptionsList options;

	public cicsDELETEQVerb0(DELETEQTDOptionsList options) {
		this.options = options;
	}

	public DELETEQTDOptionsList getOptionalDELETEQTDOptions() {
		return options;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
