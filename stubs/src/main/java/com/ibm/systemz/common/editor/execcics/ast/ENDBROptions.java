/*
 * Stand-in for the EXEC CICS AST: one option of ENDBR.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class ENDBROptions extends CicsOption {

	public String getFILE() {
		return null;
	}
}
