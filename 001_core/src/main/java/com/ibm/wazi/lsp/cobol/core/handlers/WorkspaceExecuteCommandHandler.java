/*
 * Runs a workspace command by looking up its handler from the command id and passing the request
 * arguments to it, returning null when cancelled or when no handler matches.
 */
package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.wazi.lsp.common.core.ICommand;

import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class WorkspaceExecuteCommandHandler {

  public Object executeCommand(
      ExecuteCommandParams params, CancelChecker cancelChecker) {
    if (cancelChecker.isCanceled()) return null;
    ICommand cmd = CobolCommandHandler.getCommandFromId(params.getCommand());

    if (cmd == null) return null;

    cancelChecker.checkCanceled();
    return cmd.execCommand(params.getArguments());
  }
}
