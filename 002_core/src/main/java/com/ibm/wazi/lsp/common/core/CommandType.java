package com.ibm.wazi.lsp.common.core;

/**
 * Type used by {@link ICommand} to associate workspace command with LSP 
 * protocol.</BR>
 * 
 * {@link CommandType#CODEACTION} - sends command to client through 
 * codeActionProvider. See 
 * {@link org.eclipse.lsp4j.ServerCapabilities#setCodeActionProvider(org.eclipse.lsp4j.jsonrpc.messages.Either)}
 * </br>
 * {@link CommandType#BOTH} - sends command to client through both codeActionProvider
 * and executeCommandProvider
 *
 */
public enum CommandType {
    /**
     * ICommand.getType returns one of these to choose which LSP provider advertises the command.
     */
    CODEACTION, BOTH, NONE
}
