/*
 * Answers the LSP initialize request by recording the client's capabilities in ClientAbilities and
 * building the set of features the server advertises. Document-request and preprocessor support
 * follow what the client declared, while the other providers are switched on as fixed values.
 * Command IDs are listed statically only when the client will not register executeCommand
 * dynamically. A missing root URI and a supplied root path are only logged.
 */
package com.ibm.wazi.lsp.pli.core.handlers;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.abilities.ClientAbilities;
import com.ibm.wazi.lsp.common.core.handlers.SemanticTokensProcessor;
import com.ibm.wazi.lsp.common.core.lsp.ExtendedClientCapabilities;
import com.ibm.wazi.lsp.common.core.lsp.ExtendedInitializeResult;
import com.ibm.wazi.lsp.common.core.lsp.ExtendedServerCapabilities;
import com.ibm.wazi.lsp.pli.core.lsp.PL1InitializeParams;

import org.eclipse.lsp4j.CodeLensOptions;
import org.eclipse.lsp4j.CompletionOptions;
import org.eclipse.lsp4j.DocumentLinkOptions;
import org.eclipse.lsp4j.ExecuteCommandOptions;
import org.eclipse.lsp4j.SaveOptions;
import org.eclipse.lsp4j.SemanticTokensWithRegistrationOptions;
import org.eclipse.lsp4j.TextDocumentSyncKind;
import org.eclipse.lsp4j.TextDocumentSyncOptions;

public class InitHandler {
	
	public ExtendedInitializeResult initialize(PL1InitializeParams params) {
		params.getProcessId();
		params.getInitializationOptions();

		// Reading both root URI and root path to log through message
		String rootUri = params.getRootUri();
		String rootPath = params.getRootPath();

		if (rootUri == null) {
			LanguageServerPlugin.logInfo("No root URI was defined.");
		}
		if (rootPath != null) {
			LanguageServerPlugin.logInfo("In LSP 3.0, InitializeParams.rootPath is deprecated in favour of "
					+ "InitializeParams.rootUri!");
		}

		ExtendedInitializeResult result = new ExtendedInitializeResult();

		ExtendedServerCapabilities capabilities = new ExtendedServerCapabilities();

		ExtendedClientCapabilities clientCapabilities = params.getCapabilities();
		// This must run before the ClientAbilities reads below, since isDocumentRequestEnabled and
		// isPreprocessorEnabled read the state loaded here.
		ClientAbilities.loadCapabilities(clientCapabilities);
		
		capabilities.setDocumentHighlightProvider(true);
		
		capabilities.setDocumentRequestSupport(ClientAbilities.isDocumentRequestEnabled());
		capabilities.setPreprocessorSupport(ClientAbilities.isPreprocessorEnabled());

		capabilities.setDefinitionProvider(true);
		capabilities.setHoverProvider(true);
		capabilities.setFoldingRangeProvider(true);
		// The false flag means the server does not resolve document links in a second request.
		capabilities.setDocumentLinkProvider(new DocumentLinkOptions(false));
		capabilities.setReferencesProvider(true);
		capabilities.setRenameProvider(true);
		capabilities.setDocumentSymbolProvider(true);

		capabilities.setCodeActionProvider(true);
		// Completion items can be resolved lazily, and no trigger characters are declared.
		CompletionOptions compl = new CompletionOptions(true, null);

		capabilities.setCompletionProvider(compl);

		// Handle commands
		boolean dynamicExecuteCommandReg = 
				clientCapabilities.getWorkspace() != null &&
				clientCapabilities.getWorkspace().getExecuteCommand() != null &&
				Boolean.TRUE.equals(clientCapabilities.getWorkspace().getExecuteCommand().getDynamicRegistration());

		// A missing workspace or executeCommand section counts as no dynamic registration. In that
		// case the command IDs from the extension registry are advertised here.
		if (dynamicExecuteCommandReg == false) {
			capabilities.setExecuteCommandProvider(new ExecuteCommandOptions(PLICommandHandler.getCommandIds()));
		}

		TextDocumentSyncOptions textDocumentSyncOptions = new TextDocumentSyncOptions();
		textDocumentSyncOptions.setOpenClose(Boolean.TRUE);
		textDocumentSyncOptions.setSave(new SaveOptions(Boolean.TRUE));
		// Incremental sync means the client sends only the changed ranges; open, close and save
		// notifications are also requested, and saves include the text.
		textDocumentSyncOptions.setChange(TextDocumentSyncKind.Incremental);
		capabilities.setTextDocumentSync(textDocumentSyncOptions);

		// Uses the shared legend, and the second argument enables full-document semantic token
		// requests.
		capabilities.setSemanticTokensProvider(
				new SemanticTokensWithRegistrationOptions(SemanticTokensProcessor.getLegend(), true));

		// The true flag asks the client to resolve code lenses in a separate request.
		capabilities.setCodeLensProvider(new CodeLensOptions(true));

		result.setCapabilities(capabilities);

		return result;
	}


}
