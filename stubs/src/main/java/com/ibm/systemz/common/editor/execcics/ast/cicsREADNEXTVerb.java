/*
 * Stand-in for the EXEC CICS AST: the verb READNEXT with its READNEXT options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsREADNEXTVerb extends ASTNode {

	public READNEXTOptionsList getOptionalREADNEXTOptions() {
		return null;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
