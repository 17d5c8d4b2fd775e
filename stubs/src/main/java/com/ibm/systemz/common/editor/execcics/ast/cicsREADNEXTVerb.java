/*
 * Stand-in for the EXEC CICS AST: the verb READNEXT with its READNEXT options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsREADNEXTVerb extends ASTNode {

	private final READNEXTOptionsList options;

	public cicsREADNEXTVerb(READNEXTOptionsList options) {
		this.options = options;
	}

	public READNEXTOptionsList getOptionalREADNEXTOptions() {
		return options;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
