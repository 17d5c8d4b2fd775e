/*
 * Answers the protocol initialize request in three steps: it records the client's name in a static
 * field, asks the server to exit when no parent process ID was sent, and builds the capabilities
 * the server advertises. The recorded name later drives isEclipse, which the server checks before
 * forwarding telemetry. Until initialize has run, both name checks return false. The capabilities
 * are built fresh on each call from small private factory methods.
 */
package com.ibm.wazi.lsp.rexx.core;

import com.ibm.wazi.lsp.common.core.handlers.SemanticTokensProcessor;
import com.ibm.wazi.lsp.rexx.core.feature.RexxCommandHandler;
import com.ibm.wazi.lsp.rexx.core.lsp.REXXInitializeParams;

import java.util.ArrayList;

import org.eclipse.lsp4j.CompletionOptions;
import org.eclipse.lsp4j.DocumentLinkOptions;
import org.eclipse.lsp4j.ExecuteCommandOptions;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.SaveOptions;
import org.eclipse.lsp4j.SemanticTokensWithRegistrationOptions;
import org.eclipse.lsp4j.ServerCapabilities;
import org.eclipse.lsp4j.ServerInfo;
import org.eclipse.lsp4j.TextDocumentSyncKind;
import org.eclipse.lsp4j.TextDocumentSyncOptions;

/**
 * Initialize Handler of the language server
 * 
 *
 */
public class InitializeHandler {
	
	/**
	 * Shared across the process. It stays null until initialize sees a name, and it keeps its
	 * previous value if a later call carries none.
	 */
	private static String clientName = null;

	/**
	 * Only static members are used, so construction is refused at run time.
	 */
	private InitializeHandler() {
		throw new IllegalStateException("Do not create instances.");
	}

	/**
	 * Initializes the server and returns a result
	 * 
	 * @param params - the initialization parameters
	 * @return {@link InitializeResult} - the result of the initialization
	 */
	public static InitializeResult initialize(REXXInitializeParams params) {		
		// Detects whether this is started from IDz or WD4E
		if (params.getClientInfo() != null && params.getClientInfo().getName() != null){
			// The standard clientInfo name takes precedence. The client name field on the
			// parameters is only a fallback when clientInfo or its name is missing.
			clientName = params.getClientInfo().getName();
		} else if (params.getClientName() != null){
			clientName = params.getClientName();
		}
		
		// Without a parent process ID the server asks its application to stop. This method still
		// goes on to build and return the result below.
		if(params.getProcessId() == null) {
			LanguageServerActivator.logInfo("The language server parent process ID was null, therefore exiting...");
			RexxLanguageServer.getInstance().exit();
		}
		
		return new InitializeResult(InitializeHandler.getCapabilities(), getServerInfo());
	}

	private static boolean isIDz() {
		// This is an exact, case-sensitive match. A null name, because initialize has not run or
		// no name was sent, gives false.
		if (clientName == null|| !clientName.equals("IBM Developer for z/OS")) {
			return false;
		}
		return true;
	}
	
	private static boolean isWD4E() {
		if (clientName == null || !clientName.equals("IBM Wazi Developer for Eclipse")) {
			return false;
		}
		return true;
	}
	
	/**
	 * True when either fixed client name matched. The server skips forwarding telemetry for these
	 * clients.
	 */
	public static boolean isEclipse() {
		return isIDz() || isWD4E();
	}

	private static ServerInfo getServerInfo() {
		return new ServerInfo("Wazi REXX Language Server");
	}

	private static ServerCapabilities getCapabilities() {
		ServerCapabilities cc = new ServerCapabilities();
		cc.setCompletionProvider(InitializeHandler.getCompletionProvider());
		cc.setHoverProvider(InitializeHandler.getHoverProvider());
		cc.setDocumentSymbolProvider(InitializeHandler.getDocumentSymbolProvider());
		cc.setReferencesProvider(InitializeHandler.getReferencesProvider());

		cc.setTextDocumentSync(InitializeHandler.getTextDocumentSync());

		cc.setDocumentLinkProvider(InitializeHandler.getDocumentLinkProvider());

		cc.setSemanticTokensProvider(InitializeHandler.getSemanticTokensProvider());
		// The advertised command IDs come from the command handler, so the client sees the same
		// set the handler lists.
		cc.setExecuteCommandProvider(new ExecuteCommandOptions(RexxCommandHandler.getCommandIds()));

		return cc;
	}
	
	private static DocumentLinkOptions getDocumentLinkProvider() {
		return new DocumentLinkOptions(false);
	}

	/**
	 * Uses the shared legend so the token type indexes agree with the processor. The true flag
	 * enables full-document requests, which the text document service answers in
	 * semanticTokensFull.
	 */
	private static SemanticTokensWithRegistrationOptions getSemanticTokensProvider() {
		return new SemanticTokensWithRegistrationOptions(SemanticTokensProcessor.getLegend(), true);
	}

	/**
	 * No resolve step and an empty trigger character list, so no characters are declared to start
	 * completion.
	 */
	private static CompletionOptions getCompletionProvider() {
		return new CompletionOptions(false, new ArrayList<String>());
	}

	private static boolean getHoverProvider() {
		return true;
	}

	private static boolean getDocumentSymbolProvider() {
		return true;
	}

	private static boolean getReferencesProvider() {
		return true;
	}

	private static TextDocumentSyncOptions getTextDocumentSync() {

		TextDocumentSyncOptions textDocumentSync = new TextDocumentSyncOptions();

		textDocumentSync.setOpenClose(true);

		textDocumentSync.setWillSave(false);

		textDocumentSync.setWillSaveWaitUntil(false);

		// Save notifications are requested without the document text. The service's didSave only
		// logs and records telemetry.
		textDocumentSync.setSave(new SaveOptions(false));

		// In incremental mode each didChange carries ranged edits rather than the full document
		// text.
		textDocumentSync.setChange(TextDocumentSyncKind.Incremental);

		return textDocumentSync;
	}
}
