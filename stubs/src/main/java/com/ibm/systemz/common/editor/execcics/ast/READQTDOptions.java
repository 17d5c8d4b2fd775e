/*
 * Stand-in for the EXEC CICS AST: one option of READQTD.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class READQTDOptions extends CicsOption {

	public READQTDOptions(String keyword, ICicsDataValue value) {
		super(keyword, value);
	}

	public String getQUEUE() {
		return keyword("QUEUE");
	}
}
