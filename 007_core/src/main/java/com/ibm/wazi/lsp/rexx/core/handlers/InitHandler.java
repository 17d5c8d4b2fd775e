/*
 * Builds the server's reply to the LSP initialize request and keeps the client's name in a lazily
 * created singleton. initialize records the client name, logs when no root URI is given, and
 * returns fixed server info with a capability set. Completion, document symbols, references and
 * incremental sync are always offered. Hover is withheld when the client name exactly matches one
 * of the two names checked by isIDz and isWD4E. getHoverProvider reads clientName, so the name
 * must be set before getCapabilities runs, which is the order inside initialize.
 */
package com.ibm.wazi.lsp.rexx.core.handlers;

import com.ibm.wazi.lsp.rexx.core.LanguageServerActivator;

import org.eclipse.lsp4j.CompletionOptions;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.SaveOptions;
import org.eclipse.lsp4j.ServerCapabilities;
import org.eclipse.lsp4j.ServerInfo;
import org.eclipse.lsp4j.TextDocumentSyncKind;
import org.eclipse.lsp4j.TextDocumentSyncOptions;

public final class InitHandler {
    
    private static InitHandler instance = null;
    /**
     * Stays null until initialize sees a name. When a later initialize carries no name, the
     * earlier value is kept.
     */
    public String clientName = null;
    
    private InitHandler() {
        // Private constructor
    }
    
    public static InitHandler getInstance() {
        
        if (instance == null) {
            instance = new InitHandler();
        }
        
        return instance;
    }
    
    public InitializeResult initialize(InitializeParams initParams) {

        // Only a null root URI counts as no open workspace, and the result is used for nothing but
        // the log message.
        boolean workspaceOpen = isWorkspaceOpen(initParams.getRootUri());

        // The clientInfo name wins over the older top-level clientName field when both are
        // present.
        if (initParams.getClientInfo() != null && initParams.getClientInfo().getName() != null) {
            clientName = initParams.getClientInfo().getName();
        } else if (initParams.getClientName() != null) {
            clientName = initParams.getClientName();
        }
        
        if (!workspaceOpen) {
        	LanguageServerActivator.logInfo("No workspace is open in the editor.");
        }
        
        InitializeResult result = new InitializeResult();
        result.setServerInfo(getServerInfo());
        result.setCapabilities(getCapabilities());
        
        return result;
    }

    private boolean isWorkspaceOpen(String rootUri) {
        if (rootUri == null) {
            return false;
        }

        return true;
    }

    // Check if our client is IDz
    public boolean isIDz() {
        // The match is exact and case-sensitive, and a null name gives false; isWD4E below works
        // the same way.
        if (clientName != null && clientName.equals("IBM Developer for z/OS")) {
            return true;
        }
        return false;
    }

    // Check if our client is Wazi Developer for Eclipse
    public boolean isWD4E() {
        if (clientName != null && clientName.equals("IBM Wazi Developer for Eclipse")) {
            return true;
        }
        return false;
    }
    
    private ServerInfo getServerInfo() {
        
        ServerInfo serverInfo = new ServerInfo();
        
        serverInfo.setName("REXX Language Server");
        serverInfo.setVersion("1.1.0");
        
        return serverInfo;
    }
    
    private ServerCapabilities getCapabilities() {
        
        ServerCapabilities serverCapabilities = new ServerCapabilities();
        
        serverCapabilities.setCompletionProvider(getCodeCompletionProvider());
        serverCapabilities.setHoverProvider(getHoverProvider());
        serverCapabilities.setDocumentSymbolProvider(getDocumentSymbolProvider());
        serverCapabilities.setReferencesProvider(getReferencesProvider());
        serverCapabilities.setTextDocumentSync(getTextDocumentSync());
        
        return serverCapabilities;
    }
    
    private CompletionOptions getCodeCompletionProvider() {
        // Resolve support is on and no trigger characters are given.
        return new CompletionOptions(true, null);
    }
    
    private boolean getHoverProvider() {
    	// Hover is false for the two clients matched above and true for every other client,
    	// including one with no name.
    	if (isIDz() || isWD4E()) {
            return false;
        }
    	return true;
    }
    
    private boolean getDocumentSymbolProvider() {
        return true;
    }
    
    private boolean getReferencesProvider() {
        return true;
    }
    
    private TextDocumentSyncOptions getTextDocumentSync() {
        
        TextDocumentSyncOptions options = new TextDocumentSyncOptions();
        
        // The client sends open and close notifications but no will-save ones. Save notifications
        // come without the document text, since SaveOptions(false) leaves text out.
        options.setOpenClose(true);
        options.setWillSave(false);
        options.setWillSaveWaitUntil(false);
        
        SaveOptions save = new SaveOptions(false);
        options.setSave(save);
        
        // Incremental sync makes the client send ranged edits, which DocumentSyncHandler.didChange
        // applies one by one.
        options.setChange(TextDocumentSyncKind.Incremental);
        
        return options;
    }
    
}
