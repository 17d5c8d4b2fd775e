/*
 * Runs a workspace command by finding the registered command with the requested ID and passing it
 * the request's arguments unchanged.
 */
package com.ibm.wazi.lsp.rexx.core.feature;

import com.ibm.wazi.lsp.common.core.ICommand;

import org.eclipse.lsp4j.ExecuteCommandParams;

public class WorkspaceExecuteCommandHandler {
	
	public Object executeCommand(ExecuteCommandParams params) {
        ICommand cmd = RexxCommandHandler.getCommandFromId(params.getCommand());
        // An unknown or null ID yields null.
        if (cmd == null) {
            return null;
        }
        return cmd.execCommand(params.getArguments());
    }
}
