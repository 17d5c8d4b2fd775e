/*
 * Stand-in for the EXEC CICS AST: one option of DELETEQTS.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class DELETEQTSOptions extends CicsOption {

	public String getQUEUE() {
		return null;
	}
}
