/*
 * Stand-in for the EXEC CICS AST: one option of REWRITE.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class REWRITEOptions extends CicsOption {

	public String getFILE() {
		return null;
	}
}
