/*
 * Stand-in for the EXEC CICS AST: one option of READ.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class READOptions extends CicsOption {

	public String getFILE() {
		return null;
	}
}
