/*
 * Stand-in for the EXEC CICS AST: one option of DELETEQTD.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class DELETEQTDOptions extends CicsOption {

	public DELETEQTDOptions(String keyword, ICicsDataValue value) {
		super(keyword, value);
	}

	public String getQUEUE() {
		return keyword("QUEUE");
	}
}
