/*
 * Stand-in for the EXEC CICS AST: one option of WRITEQTD.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class WRITEQTDOptions extends CicsOption {

	public String getQUEUE() {
		return null;
	}
}
