/*
 * Looks up a command by the request's command id and runs it with the request arguments, returning
 * null for unknown ids or canceled requests.
 */
package com.ibm.wazi.lsp.hlasm.core.handlers;

import com.ibm.wazi.lsp.common.core.ICommand;

import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class WorkspaceExecuteCommandHandler {

	public Object executeCommand(ExecuteCommandParams params, CancelChecker code) {

		ICommand cmd = HLASMCommandHandler.getCommandFromId(params.getCommand());

		// Cancellation is checked only once, before the command starts running.
		if (cmd == null || code.isCanceled())
			return null;

		return cmd.execCommand(params.getArguments());
	}

}
