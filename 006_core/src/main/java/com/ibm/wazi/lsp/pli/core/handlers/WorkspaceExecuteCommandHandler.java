/*
 * Looks up the command by id and runs it with the request arguments, returning null if the id is
 * unknown or the request was cancelled.
 */
package com.ibm.wazi.lsp.pli.core.handlers;

import com.ibm.wazi.lsp.common.core.ICommand;

import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class WorkspaceExecuteCommandHandler
{
  public Object executeCommand(ExecuteCommandParams params, CancelChecker code)
  {
    ICommand cmd = PLICommandHandler.getCommandFromId(params.getCommand());
    if(cmd != null && !code.isCanceled())
    {
      return cmd.execCommand(params.getArguments());
    }
    return null;
  }
}
