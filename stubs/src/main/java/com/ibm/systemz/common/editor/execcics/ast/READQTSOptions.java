/*
 * Stand-in for the EXEC CICS AST: one option of READQTS.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class READQTSOptions extends CicsOption {

	public READQTSOptions(String keyword, ICicsDataValue value) {
		super(keyword, value);
	}

	public String getQNAME() {
		return keyword("QNAME");
	}
}
