/*
 * Stand-in for the EXEC CICS AST: the verb UNLOCK with its UNLOCK options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsUNLOCKVerb extends ASTNode {

	public UNLOCKOptionsList getOptionalUNLOCKOptions() {
		return null;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
