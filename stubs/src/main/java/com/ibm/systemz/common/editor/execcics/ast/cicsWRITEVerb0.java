/*
 * Stand-in for the EXEC CICS AST: the verb WRITE with its file specifier keyword (FILE/DATASET),
 * null for the other forms of WRITE, and the value of that option.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class cicsWRITEVerb0 extends ASTNode {

	private final String fileSpecifierKeyword;
	private final ICicsDataValue value;

	public cicsWRITEVerb0(String fileSpecifierKeyword, ICicsDataValue value) {
		this.fileSpecifierKeyword = fileSpecifierKeyword;
		this.value = value;
	}

	public String getCICSFileSpecifierKeyword() {
		return fileSpecifierKeyword;
	}

	public ICicsDataValue getCicsDataValue() {
		return value;
	}

	@Override
	public void accept(AbstractVisitor v) {
		v.visit(this);
	}
}
