/*
 * Stand-in for the EXEC CICS AST: one option of RESETBR.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class RESETBROptions extends CicsOption {

	public String getFILE() {
		return null;
	}
}
