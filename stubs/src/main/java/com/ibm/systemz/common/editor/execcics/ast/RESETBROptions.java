/*
 * Stand-in for the EXEC CICS AST: one option of RESETBR.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class RESETBROptions extends CicsOption {

	public RESETBROptions(String keyword, ICicsDataValue value) {
		super(keyword, value);
	}

	public String getFILE() {
		return keyword("FILE");
	}
}
