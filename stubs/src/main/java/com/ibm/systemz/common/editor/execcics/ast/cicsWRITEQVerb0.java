/*
 * Stand-in for the EXEC CICS AST: the verb WRITEQ with its WRITEQTD options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsWRITEQVerb0 extends ASTNode {

	public WRITEQTDOptionsList getOptionalWRITEQTDOptions() {
		return null;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
