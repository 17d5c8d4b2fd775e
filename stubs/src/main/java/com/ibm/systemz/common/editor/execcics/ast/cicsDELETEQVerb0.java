/*
 * Stand-in for the EXEC CICS AST: the verb DELETEQ with its DELETEQTD options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsDELETEQVerb0 extends ASTNode {

	public DELETEQTDOptionsList getOptionalDELETEQTDOptions() {
		return null;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
