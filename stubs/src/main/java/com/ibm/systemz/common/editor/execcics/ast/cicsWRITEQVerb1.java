/*
 * Stand-in for the EXEC CICS AST: the verb WRITEQ with its WRITEQTS options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsWRITEQVerb1 extends ASTNode {

	private final WRITEQTSOptionsList options;

	public cicsWRITEQVerb1(WRITEQTSOptionsList options) {
		this.options = options;
	}

	public WRITEQTSOptionsList getOptionalWRITEQTSOptions() {
		return options;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
