/*
 * Stand-in for the EXEC CICS AST: a CICS command.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class CicsCommand {

	public CicsAPI getcicsAPI() {
		return null;
	}
}
