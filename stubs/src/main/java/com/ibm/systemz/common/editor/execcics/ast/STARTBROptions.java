/*
 * Stand-in for the EXEC CICS AST: one option of STARTBR.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class STARTBROptions extends CicsOption {

	public String getFILE() {
		return null;
	}
}
