/*
 * Plain stand-in for the table of statement types: a type's text is its number.
 */
package com.ibm.dmh.programModel.statement;

public final class DmhStmtType {

	private DmhStmtType() {
	}

	public static String getText(int stmtTypeId) {
		return Integer.toString(stmtTypeId);
	}
}
