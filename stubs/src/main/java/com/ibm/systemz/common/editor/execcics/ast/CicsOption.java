/*
 * Stand-in for the EXEC CICS AST: one option of a CICS command, its keyword and its value. A
 * keyword getter of a subclass gives the keyword when the option is that keyword, else null.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public abstract class CicsOption {

	private final String keyword;
	private final ICicsDataValue value;

	protected CicsOption(String keyword, ICicsDataValue value) {
		this.keyword = keyword;
		this.value = value;
	}

	protected String keyword(String name) {
		return name.equalsIgnoreCase(keyword) ? keyword : null;
	}

	public ICicsDataValue getCicsDataValue() {
		return value;
	}
}
