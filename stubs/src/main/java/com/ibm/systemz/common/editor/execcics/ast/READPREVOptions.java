/*
 * Stand-in for the EXEC CICS AST: one option of READPREV.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class READPREVOptions extends CicsOption {

	public String getFILE() {
		return null;
	}
}
