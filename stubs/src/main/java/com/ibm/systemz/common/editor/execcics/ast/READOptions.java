/*
 * Stand-in for the EXEC CICS AST: one option of READ.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class READOptions extends CicsOption {

	public READOptions(String keyword, ICicsDataValue value) {
		super(keyword, value);
	}

	public String getFILE() {
		return keyword("FILE");
	}
}
