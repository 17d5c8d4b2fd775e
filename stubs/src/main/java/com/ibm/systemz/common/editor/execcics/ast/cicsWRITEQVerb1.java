/*
 * Stand-in for the EXEC CICS AST: the verb WRITEQ with its WRITEQTS options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsWRITEQVerb1 extends ASTNode {

	public WRITEQTSOptionsList getOptionalWRITEQTSOptions() {
		return null;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
