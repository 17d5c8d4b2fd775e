/*
 * Stand-in for the EXEC CICS AST: one option of ENDBR.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class ENDBROptions extends CicsOption {

	public ENDBROptions(String keyword, ICicsDataValue value) {
		super(keyword, value);
	}

	public String getFILE() {
		return keyword("FILE");
	}
}
