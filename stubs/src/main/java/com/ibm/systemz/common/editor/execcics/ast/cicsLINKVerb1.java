/*
 * Stand-in for the EXEC CICS AST: the verb LINK with the value of its resource option.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsLINKVerb1 extends ASTNode {

	public ICicsDataValue getCicsDataValue() {
		return null;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
