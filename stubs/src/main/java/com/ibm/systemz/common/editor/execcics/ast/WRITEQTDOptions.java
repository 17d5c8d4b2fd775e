/*
 * Stand-in for the EXEC CICS AST: one option of WRITEQTD.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class WRITEQTDOptions extends CicsOption {

	public WRITEQTDOptions(String keyword, ICicsDataValue value) {
		super(keyword, value);
	}

	public String getQUEUE() {
		return keyword("QUEUE");
	}
}
