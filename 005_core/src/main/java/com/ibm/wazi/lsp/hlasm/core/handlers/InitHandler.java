/*
 * Builds the reply to the LSP initialize request. It applies the client's initialization options
 * to HLASMSettings, records the client name and logs the resulting settings. It then sets text
 * sync options on the client capabilities before loading them into HLASMClientAbilities, and
 * advertises the server capabilities built by getCapabilities. The class holds only static methods
 * and has a private constructor.
 */
package com.ibm.wazi.lsp.hlasm.core.handlers;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.handlers.SemanticTokensProcessor;
import com.ibm.wazi.lsp.common.core.lsp.ExtendedInitializeResult;
import com.ibm.wazi.lsp.common.core.lsp.ExtendedServerCapabilities;
import com.ibm.wazi.lsp.hlasm.core.HLASMLanguageServer;
import com.ibm.wazi.lsp.hlasm.core.abilities.HLASMClientAbilities;
import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMClientCapabilities;
import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMInitializationOptions;
import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMInitializeParams;
import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMSettings;

import org.eclipse.lsp4j.CompletionOptions;
import org.eclipse.lsp4j.DocumentLinkOptions;
import org.eclipse.lsp4j.ExecuteCommandOptions;
import org.eclipse.lsp4j.SaveOptions;
import org.eclipse.lsp4j.SemanticTokensWithRegistrationOptions;
import org.eclipse.lsp4j.TextDocumentSyncKind;
import org.eclipse.lsp4j.TextDocumentSyncOptions;

public final class InitHandler {

	private InitHandler() {
	}

	/**
	 * When the client sends no parent process ID, exit is requested on the server instance.
	 */
	public static ExtendedInitializeResult initialize(HLASMInitializeParams params) {

		if (params.getProcessId() == null) {
			LanguageServerPlugin.logInfo("The language server parent process ID was null, therefore exiting...");
			HLASMLanguageServer.getInstance().exit();
		}

		// The workspace state is only logged here; it does not change the result.
		boolean workspaceOpen = isWorkspaceOpen(params.getRootUri());

		if (!workspaceOpen) {
			LanguageServerPlugin.logInfo("No workspace is open in the editor.");
		}

		HLASMInitializationOptions hlasmInitializationOptions = params.getInitializationOptions();

		// With no initialization options, HLASMSettings is left untouched, nothing is logged, and
		// folding later defaults to enabled.
		if (hlasmInitializationOptions != null) {
			HLASMSettings.processSettings(hlasmInitializationOptions);
			if (params.getClientInfo() != null) {
				HLASMSettings.setClientName(params.getClientInfo().getName());

				// Custom macros are disabled for IBM Developer for z/OS 0.14 clients.
				if (params.getClientInfo().getVersion() != null
						&& params.getClientInfo().getName().equals("IBM Developer for z/OS")
						&& params.getClientInfo().getVersion().startsWith("0.14")) {
					HLASMSettings.setCustomMacrosEnabled(false);
				}
			}

			// log the instructions file path
			LanguageServerPlugin.logInfo(String.format("HLASM LSP started with the option: %n hlasmInstructionsFilePath: %s",
					HLASMSettings.getInstructionsPath()));
			// log the macros file path
			LanguageServerPlugin.logInfo(String.format("HLASM LSP started with the option: %n macrosFilePath: %s",
					HLASMSettings.getMacrosPath()));

			// log whether macros are resolved
			LanguageServerPlugin.logInfo(String.format("HLASM LSP started with the option: %n resolvingMacrosEnabled: %s",
					HLASMSettings.isResolvingSystemMacrosEnabled()));

			// log whether code folding is enabled
			LanguageServerPlugin.logInfo(String.format("HLASM LSP started with the option: %n enableCodeFolding: %s",
					params.getInitializationOptions().getCodeFoldingSetting()));
		}

		ExtendedInitializeResult result = new ExtendedInitializeResult();
		// The client capabilities receive server-chosen sync settings (open/close, save with text,
		// incremental changes) before HLASMClientAbilities loads them.
		HLASMClientCapabilities clientCapabilities = params.getCapabilities();
		TextDocumentSyncOptions textDocumentSyncOptions = new TextDocumentSyncOptions();
		textDocumentSyncOptions.setOpenClose(Boolean.TRUE);
		textDocumentSyncOptions.setSave(new SaveOptions(Boolean.TRUE));
		textDocumentSyncOptions.setChange(TextDocumentSyncKind.Incremental);
		clientCapabilities.setTextDocumentSync(textDocumentSyncOptions);

		HLASMClientAbilities.loadCapabilities(clientCapabilities);
		result.setCapabilities(getCapabilities(params));
		return result;
	}

	/**
	 * True for any non-null root URI.
	 */
	private static boolean isWorkspaceOpen(String rootUri) {
		boolean value = true;
		if (rootUri == null) {
			value = false;
		}
		return value;
	}

	private static ExtendedServerCapabilities getCapabilities(HLASMInitializeParams params) {
		ExtendedServerCapabilities capabilities = new ExtendedServerCapabilities();
		// resolveProvider is true and no trigger characters are set.
		CompletionOptions completionOptions = new CompletionOptions(true, null);
		capabilities.setCompletionProvider(completionOptions);
		capabilities.setDocumentSymbolProvider(true);
		capabilities.setHoverProvider(true);
		capabilities.setCodeActionProvider(true);
		capabilities.setReferencesProvider(true);
		capabilities.setDefinitionProvider(true);
		// Document links are offered without a resolve step.
		capabilities.setDocumentLinkProvider(new DocumentLinkOptions(false));
		// Folding ranges are offered unless the client's codeFolding option turns them off.
		capabilities.setFoldingRangeProvider(params.getInitializationOptions() == null
				|| params.getInitializationOptions().getCodeFoldingSetting());
		// These are the same sync settings that were placed on the client capabilities in
		// initialize.
		TextDocumentSyncOptions textDocumentSyncOptions = new TextDocumentSyncOptions();
		textDocumentSyncOptions.setOpenClose(Boolean.TRUE);
		textDocumentSyncOptions.setSave(new SaveOptions(Boolean.TRUE));
		textDocumentSyncOptions.setChange(TextDocumentSyncKind.Incremental);
		capabilities.setTextDocumentSync(textDocumentSyncOptions);
		// Fetching the IDs triggers loading of the contributed commands if they have not been
		// loaded yet.
		capabilities.setExecuteCommandProvider(new ExecuteCommandOptions(HLASMCommandHandler.getCommandIds()));
		capabilities
				.setSemanticTokensProvider(new SemanticTokensWithRegistrationOptions(SemanticTokensProcessor.getLegend(), true));
		return capabilities;
	}

}
