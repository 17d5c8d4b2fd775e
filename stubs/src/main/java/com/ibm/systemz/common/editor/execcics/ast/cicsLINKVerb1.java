/*
 * Stand-in for the EXEC CICS AST: the verb LINK with the value of its resource option.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsLINKVerb1 extends ASTNode {

	private final ICicsDataValue value;

	public cicsLINKVerb1(ICicsDataValue value) {
		this.value = value;
	}

	public ICicsDataValue getCicsDataValue() {
		return value;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
