/*
 * Stand-in for the EXEC CICS AST: one option of UNLOCK.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class UNLOCKOptions extends CicsOption {

	public String getFILE() {
		return null;
	}
}
