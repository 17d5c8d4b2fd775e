/*
 * Stand-in for the EXEC CICS AST: the verb DELETE with the value of its resource option.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsDELETEVerb4 extends ASTNode {

	private final ICicsDataValue value;

	public cicsDELETEVerb4(ICicsDataValue value) {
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
