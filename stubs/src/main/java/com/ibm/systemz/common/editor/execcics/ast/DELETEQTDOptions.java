/*
 * Stand-in for the EXEC CICS AST: one option of DELETEQTD.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class DELETEQTDOptions extends CicsOption {

	public String getQUEUE() {
		return null;
	}
}
