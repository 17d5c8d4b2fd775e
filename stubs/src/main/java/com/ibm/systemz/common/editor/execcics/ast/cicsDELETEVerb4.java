/*
 * Stand-in for the EXEC CICS AST: the verb DELETE with the value of its resource option.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsDELETEVerb4 extends ASTNode {

	public ICicsDataValue getCicsDataValue() {
		return null;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
