/*
 * Stand-in for the EXEC CICS AST: the statement EXEC CICS command END-EXEC.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class CicsExecCommand {

	private final CicsCommand command;

	public CicsExecCommand(CicsCommand command) {
		this.command = command;
	}

	public CicsCommand getcicsCommand() {
		return command;
	}
}
