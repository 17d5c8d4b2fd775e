/*
 * Answers the LSP initialize request for the COBOL server. It sets default preferences, records
 * the client capabilities in ClientAbilities, and applies folding and formatter settings from
 * COBOL-specific initialization options. It then fills an ExtendedServerCapabilities with the
 * features the server advertises and returns it inside the result. ClientAbilities is loaded
 * before the document request and preprocessor flags are read from it.
 */
package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.wazi.lsp.cobol.core.PreferenceImporter;
import com.ibm.wazi.lsp.cobol.core.PreferenceInitializer;
import com.ibm.wazi.lsp.cobol.core.lsp.COBOLInitializationOptions;
import com.ibm.wazi.lsp.cobol.core.lsp.COBOLInitializeParams;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.abilities.ClientAbilities;
import com.ibm.wazi.lsp.common.core.handlers.SemanticTokensProcessor;
import com.ibm.wazi.lsp.common.core.lsp.ExtendedClientCapabilities;
import com.ibm.wazi.lsp.common.core.lsp.ExtendedInitializeResult;
import com.ibm.wazi.lsp.common.core.lsp.ExtendedServerCapabilities;
import com.ibm.wazi.zcodeformat.schema.ZCodeFormatSettings;

import org.eclipse.lsp4j.CodeLensOptions;
import org.eclipse.lsp4j.CompletionOptions;
import org.eclipse.lsp4j.DocumentLinkOptions;
import org.eclipse.lsp4j.ExecuteCommandOptions;
import org.eclipse.lsp4j.SaveOptions;
import org.eclipse.lsp4j.SemanticTokensWithRegistrationOptions;
import org.eclipse.lsp4j.TextDocumentSyncKind;
import org.eclipse.lsp4j.TextDocumentSyncOptions;

public class InitHandler {

  public ExtendedInitializeResult initialize(COBOLInitializeParams params) {
    params.getProcessId();
    // Runs before the formatter settings below are imported, so imported preferences are applied
    // on top of the defaults.
    PreferenceInitializer.initializeDefaultPreferences();
    String rootUri = params.getRootUri();
    // A missing root URI is only logged; initialization carries on.
    if (rootUri == null) {
      LanguageServerPlugin.logInfo("No root URI was defined."); //$NON-NLS-1$
    }
    if (params.getRootPath() != null) {
      LanguageServerPlugin.logInfo("In LSP 3.0, InitializeParams.rootPath is deprecated in favour of InitializeParams.rootUri!"); //$NON-NLS-1$
    }
    final ExtendedInitializeResult result = new ExtendedInitializeResult();
    final ExtendedServerCapabilities capabilities =
        new ExtendedServerCapabilities();
    final ExtendedClientCapabilities clientCapabilities =
        params.getCapabilities();
    // Must come before isDocumentRequestEnabled and isPreprocessorEnabled are queried below.
    ClientAbilities.loadCapabilities(clientCapabilities);
    // Folding and formatter settings are applied only for COBOL-specific options; with other
    // options the folding range provider is left unset.
    if (params.getInitializationOptions() instanceof COBOLInitializationOptions) {
      capabilities.setFoldingRangeProvider(
          params.getInitializationOptions()
              .getCodeFoldingSetting());
      // set Preferences
      String zcodeformatSettings = params.getInitializationOptions().getZCodeFormatSettings();
      if (zcodeformatSettings != null) {
        ZCodeFormatSettings setings =
                PreferenceImporter.getSettingsObject(zcodeformatSettings);
        // When the settings string yields no settings object, the preferences stay at their
        // defaults.
        if (setings != null) {
          PreferenceImporter.setPreferences(setings);
        }
      }      
    }
    capabilities.setDocumentHighlightProvider(true);
    
    capabilities.setDocumentRequestSupport(ClientAbilities.isDocumentRequestEnabled());
    capabilities.setPreprocessorSupport(ClientAbilities.isPreprocessorEnabled());

    // Send server capabilities to client
    capabilities.setDefinitionProvider(true);

    capabilities.setHoverProvider(true);

    // The false argument advertises document links without a separate resolve step.
    capabilities
        .setDocumentLinkProvider(new DocumentLinkOptions(false));
    
    capabilities.setReferencesProvider(true);
    capabilities.setRenameProvider(true);
    capabilities.setDocumentSymbolProvider(true);
    capabilities.setCodeActionProvider(true);

    // Completion items can be resolved later (true), and no trigger characters are declared
    // (null).
    CompletionOptions completionOpts = new CompletionOptions(true, null);
    capabilities.setCompletionProvider(completionOpts);
    capabilities.setDocumentFormattingProvider(true);

    capabilities.setDocumentRangeFormattingProvider(true);

    // Code lenses are advertised with resolve support.
    capabilities.setCodeLensProvider(new CodeLensOptions(true));

    // True only when every level of the workspace executeCommand capability is present and
    // dynamicRegistration is true; a null anywhere in the chain gives false.
    boolean dynamicExecuteCommandReg = clientCapabilities.getWorkspace() != null &&
        clientCapabilities.getWorkspace().getExecuteCommand() != null &&
        clientCapabilities.getWorkspace().getExecuteCommand().getDynamicRegistration() != null &&
        clientCapabilities.getWorkspace().getExecuteCommand().getDynamicRegistration();

    // The static list of command IDs is advertised only when the client cannot register
    // executeCommand dynamically.
    if (!dynamicExecuteCommandReg) {
      capabilities.setExecuteCommandProvider(new ExecuteCommandOptions(CobolCommandHandler.getCommandIds()));
    }

    TextDocumentSyncOptions textDocumentSyncOptions =
        new TextDocumentSyncOptions();

    textDocumentSyncOptions.setOpenClose(Boolean.TRUE);

    textDocumentSyncOptions.setSave(new SaveOptions(Boolean.TRUE));

    // After open, the client sends only the changed ranges, not the whole text.
    textDocumentSyncOptions.setChange(TextDocumentSyncKind.Incremental);
    capabilities.setTextDocumentSync(textDocumentSyncOptions);

    // Semantic tokens use the shared legend, and the true argument declares support for
    // full-document token requests.
    capabilities.setSemanticTokensProvider(new SemanticTokensWithRegistrationOptions(SemanticTokensProcessor.getLegend(), true));

    result.setCapabilities(capabilities);
    return result;
  }

}
