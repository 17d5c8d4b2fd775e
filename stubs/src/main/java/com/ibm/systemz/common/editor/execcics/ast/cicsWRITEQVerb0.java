/*
 * Stand-in for the EXEC CICS AST: the verb WRITEQ with its WRITEQTD options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsWRITEQVerb0 extends ASTNode {

	private final WRITEQTDOptionsList options;

	public cicsWRITEQVerb0(WRITEQTDOptionsList options) {
		this.options = options;
	}

	public WRITEQTDOptionsList getOptionalWRITEQTDOptions() {
		return options;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
