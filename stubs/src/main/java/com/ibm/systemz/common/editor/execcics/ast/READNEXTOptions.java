/*
 * Stand-in for the EXEC CICS AST: one option of READNEXT.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class READNEXTOptions extends CicsOption {

	public String getFILE() {
		return null;
	}
}
