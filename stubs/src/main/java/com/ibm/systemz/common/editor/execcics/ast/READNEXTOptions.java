/*
 * Stand-in for the EXEC CICS AST: one option of READNEXT.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class READNEXTOptions extends CicsOption {

	public READNEXTOptions(String keyword, ICicsDataValue value) {
		super(keyword, value);
	}

	public String getFILE() {
		return keyword("FILE");
	}
}
