/*
 * Stand-in for the EXEC CICS AST: the verb UNLOCK with its UNLOCK options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsUNLOCKVerb extends ASTNode {

	private final UNLOCKOptionsList options;

	public cicsUNLOCKVerb(UNLOCKOptionsList options) {
		this.options = options;
	}

	public UNLOCKOptionsList getOptionalUNLOCKOptions() {
		return options;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
