/*
 * Stand-in for the EXEC CICS AST: a CICS command.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class CicsCommand {

	private final CicsAPI api;

	public CicsCommand(CicsAPI api) {
		this.api = api;
	}

	public CicsAPI getcicsAPI() {
		return api;
	}
}
