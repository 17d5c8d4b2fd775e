package com.ibm.wazi.lsp.common.core.handlers;

import com.ibm.ftt.common.tracing.Trace;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.lsp.ExtendedInitializationOptions;
import com.ibm.wazi.lsp.common.core.lsp.PreprocessorInformation;
import com.ibm.wazi.lsp.common.core.lsp.PreprocessorInformationCache;
import com.ibm.wazi.lsp.common.core.sync.StatusProvider;
import com.ibm.wazi.lsp.common.protocol.SetPreprocessorInformationParams;

import java.util.concurrent.Executor;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.TextDocumentItem;

/**
 * Handles a set-preprocessor-information request. Inputs are checked on the caller's thread, then
 * the diff and validation run on the executor while the parent URI is marked as syncing.
 */
public abstract class AbstractPreprocessorHandler {

    /**
     * Full document accessor. Implementors should retrieve the document from their TextDocumentService.
     */
    protected abstract Document getDocument(String fileUri);

    /**
     * Initialization for preprocessor settings. Implement to apply language-specific settings.
     */
    protected abstract void initializePreprocessorSettings(SetPreprocessorInformationParams params);

    /**
     * Show or log an error message for missing document or invalid state.
     */
    protected abstract void showErrorMessage(String message);

    /**
     * Accessor for a virtual thread executor. Implementors must provide.
     */
    protected abstract Executor getVirtualThreadExecutor();

    /**
     * Fetch the preprocessor output document (TextDocumentItem or null) for a given file URI and output filepath.
     */
    protected abstract TextDocumentItem fetchPreprocessorOutputDoc(String fileUri, String outPath);

    /**
     * Run the language-specific validation/processing.
     */
    protected abstract void runValidate(String contents, String fileUri, ExtendedInitializationOptions params, int docVersion);

    /**
     * Return the plugin id to be used for tracing.
     */
    protected abstract String getTracePluginId();
    
    /**
     * Return the document's version. Implementors can fetch the version from the
     * document tracker or return a constant value if not provided
     */
    protected abstract int getDocumentVersion(String fileUri);

    /**
     * Main entry point for setting preprocessor information. Controls synchronization state and delegates to subclass hooks.
     */
    public void doSetInformation(SetPreprocessorInformationParams params, ExtendedInitializationOptions options) {
        PreprocessorInformation preprocInfo = new PreprocessorInformation(params.getOutputFilepath(), params.getExtension());
        Document doc = getDocument(params.getParentUri());
        // With no document, nothing is cached or validated. The error is shown only when an output
        // path was given, so a blank request for an unknown file stays silent.
        if (doc == null) {
            if (preprocInfo.getOutputFilepath() != null && !preprocInfo.getOutputFilepath().isBlank()) {
                showErrorMessage(params.getParentUri() + " has not been validated yet.");
            }
            return;
        }
        initializePreprocessorSettings(params);
        
        // Set syncing state and start virtual thread for processing
        StatusProvider.setIsSyncing(params.getParentUri(), true);
        // If execute throws, the worker and its finally never run, so the syncing flag is cleared
        // here instead.
        try {
            Runnable validate = () -> processPreprocessorInformation(params, preprocInfo, doc, options);
            getVirtualThreadExecutor().execute(validate);
        } catch (Exception e) {
            StatusProvider.setIsSyncing(params.getParentUri(), false);
            LanguageServerPlugin.logException("Exception while validating after setting preprocessor information: " + params.getParentUri(), e);
        }
    }
    
    /**
     * Process preprocessor information in a dedicated virtual thread. Manages sync state and delegates work to helper methods.
     */
    private void processPreprocessorInformation(SetPreprocessorInformationParams params,
    		PreprocessorInformation preprocInfo, Document doc, ExtendedInitializationOptions options) {
        // The finally clears the syncing flag on every exit from the worker, including when a
        // handler or runValidate throws.
        try {
        	if (params.getOutputFilepath() != null && !params.getOutputFilepath().isBlank()) {
        		handleNewOutputFilepath(params, preprocInfo, doc);
        	} else {
        		handleBlankOutputFilepath(params, doc, options);
        	}
        	// Run the language-specific validation
			int docVersion = getDocumentVersion(params.getParentUri());
			// The text is read at run time, after the cache update above, so validation sees both
			// the latest contents and the new preprocessor information.
			runValidate(doc.get(), params.getParentUri(), options, docVersion);
        } finally {
            StatusProvider.setIsSyncing(params.getParentUri(), false);
        }
    }

    /**
     * Handle the case where outputFilepath is blank: reuse existing information or remove the cached information.
     */
    private void handleBlankOutputFilepath(SetPreprocessorInformationParams params, Document doc, ExtendedInitializationOptions options) {
        // Cached information is kept only when it still has statements and an output path. Its
        // replacement texts are then recomputed against the current document.
        PreprocessorInformation existingInfo = PreprocessorInformationCache.getInstance().getInformation(params.getParentUri());
        if (hasValidExistingInfo(existingInfo)) {
            recomputeReplacementTexts(existingInfo, doc, params.getParentUri());
        } else {
            PreprocessorInformationCache.getInstance().removeInformation(params.getParentUri(), options);
        }
    }

    /**
     * True only for non-null information with at least one statement and a non-blank output path.
     */
    protected static boolean hasValidExistingInfo(PreprocessorInformation existingInfo) {
        if (existingInfo == null ||
			existingInfo.getStatements() == null || existingInfo.getStatements().isEmpty() ||
			existingInfo.getOutputFilepath() == null || existingInfo.getOutputFilepath().isBlank()) {
            return false;
        }
        return true;
    }

    private void recomputeReplacementTexts(PreprocessorInformation existingInfo, Document doc, String parentUri) {
        TextDocumentItem outputDoc = fetchPreprocessorOutputDoc(parentUri, existingInfo.getOutputFilepath());
        PreprocessorDocumentUtils.recomputeReplacementTexts(existingInfo, doc, outputDoc, getClass(), getTracePluginId());
    }

    /**
     * Handle the case where a new outputFilepath (or updated output) was provided: read output doc and register information.
     */
    private void handleNewOutputFilepath(SetPreprocessorInformationParams params, PreprocessorInformation preprocInfo, Document doc) {
        TextDocumentItem preprocessorDoc = fetchPreprocessorOutputDoc(params.getParentUri(), preprocInfo.getOutputFilepath());
        // With no output document or no text, the cache is left as it was and only a level 2 trace
        // is written. Validation still runs afterwards.
        if (preprocessorDoc != null && preprocessorDoc.getText() != null) {
            preprocInfo.setPreprocessorStatementsAndTexts(doc.get(), preprocessorDoc.getText());
            PreprocessorInformationCache.getInstance().setInformation(params.getParentUri(), preprocInfo);
        } else {
            Trace.trace(getClass(), getTracePluginId(), 2,
                "PreprocessorHandler.setInformation: Preprocessor output document is null or has no text for: " + preprocInfo.getOutputFilepath());
        }
    }
}
