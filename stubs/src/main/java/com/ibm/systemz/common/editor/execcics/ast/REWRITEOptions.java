/*
 * Stand-in for the EXEC CICS AST: one option of REWRITE.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class REWRITEOptions extends CicsOption {

	public REWRITEOptions(String keyword, ICicsDataValue value) {
		super(keyword, value);
	}

	public String getFILE() {
		return keyword("FILE");
	}
}
