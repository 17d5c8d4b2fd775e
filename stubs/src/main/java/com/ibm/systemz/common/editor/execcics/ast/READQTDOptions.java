/*
 * Stand-in for the EXEC CICS AST: one option of READQTD.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class READQTDOptions extends CicsOption {

	public String getQUEUE() {
		return null;
	}
}
