/*
 * Stand-in for the EXEC CICS AST: the statement EXEC CICS command END-EXEC. The stand-in parsers
 * give no EXEC CICS AST, so nothing builds one and it has no command.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class CicsExecCommand {

	public CicsCommand getcicsCommand() {
		return null;
	}
}
