/*
 * Stand-in for the EXEC CICS AST: one option of UNLOCK.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class UNLOCKOptions extends CicsOption {

	public UNLOCKOptions(String keyword, ICicsDataValue value) {
		super(keyword, value);
	}

	public String getFILE() {
		return keyword("FILE");
	}
}
