/*
 * Stand-in for the EXEC CICS AST: one option of WRITEQTS.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class WRITEQTSOptions extends CicsOption {

	public String getQNAME() {
		return null;
	}
}
