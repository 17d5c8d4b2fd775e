/*
 * Stand-in for the EXEC CICS AST: one option of WRITEQTS.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class WRITEQTSOptions extends CicsOption {

	public WRITEQTSOptions(String keyword, ICicsDataValue value) {
		super(keyword, value);
	}

	public String getQNAME() {
		return keyword("QNAME");
	}
}
