/*
 * Stand-in for the EXEC CICS AST: the verb DELETEQ with its DELETEQTS options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsDELETEQVerb1 extends ASTNode {

	public DELETEQTSOptionsList getOptionalDELETEQTSOptions() {
		return null;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
