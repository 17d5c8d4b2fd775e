/*
 * Stand-in for the EXEC CICS AST: the verb WRITE with its file specifier keyword (FILE/DATASET)
 * and the value of that option. Nothing builds one, so both are null.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsWRITEVerb0 extends ASTNode {

	public String getCICSFileSpecifierKeyword() {
		return null;
	}

	public ICicsDataValue getCicsDataValue() {
		return null;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
