/*
 * Stand-in for the EXEC CICS AST: one option of READQTS.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class READQTSOptions extends CicsOption {

	public String getQNAME() {
		return null;
	}
}
