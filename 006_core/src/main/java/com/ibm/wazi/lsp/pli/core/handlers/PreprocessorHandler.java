/*
 * PL/I binding of the shared preprocessor handler. setInformation checks that the server has the
 * "Preprocessor" feature enabled and then calls the base class's doSetInformation. The base class
 * calls back into the overrides here to get the document and its version, fetch the preprocessor
 * output through DocumentRequestPreprocessorProvider, run the PL/I Validator, show errors to the
 * client and choose the virtual-thread executor.
 */
package com.ibm.wazi.lsp.pli.core.handlers;

import com.ibm.wazi.lsp.common.core.Logger;
import com.ibm.wazi.lsp.common.core.handlers.AbstractPreprocessorHandler;
import com.ibm.wazi.lsp.common.core.lsp.ExtendedInitializationOptions;
import com.ibm.wazi.lsp.common.protocol.SetPreprocessorInformationParams;
import com.ibm.wazi.lsp.pli.core.PLILanguageServer;
import com.ibm.wazi.lsp.pli.core.lsp.PL1InitializationOptions;
import com.ibm.wazi.lsp.pli.core.providers.DocumentRequestPreprocessorProvider;

import java.util.concurrent.Executor;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.jsonrpc.CompletableFutures;

/**
 * Handles the setPreprocessorInformation request from the client
 */
public class PreprocessorHandler extends AbstractPreprocessorHandler {
	/**
	 * Invoked by client to inform server of preprocessor information
	 * 
	 * @param params Parameters carrying preprocessor information
	 */
	public static void setInformation(SetPreprocessorInformationParams params, PL1InitializationOptions options) {
		// The gate reads the server's own initialization options, not the options argument.
		if (!PLILanguageServer.getInstance().getInitOptions().isFeatureEnabled("Preprocessor")) {
			Logger.logWarning("setPreprocessorInformation ignored: Preprocessor feature is not enabled.");
			return;
		}

		PreprocessorHandler handler = new PreprocessorHandler();
		handler.doSetInformation(params, options);
	}

	@Override
	protected Document getDocument(String parentUri) {
		DocumentsHandler documentsHandler = DocumentsHandler.getDocumentsHandler();
		// Returns null when no documents handler exists; otherwise the parse-controller wait is
		// started asynchronously and is not joined before the document is read.
		if (documentsHandler == null
				|| CompletableFutures.computeAsync((code) -> documentsHandler.awaitPl1ParseController(parentUri, code, true)) == null) {
			return null;
		}

		return documentsHandler.getDocument(parentUri);
	}

	@Override
	protected void initializePreprocessorSettings(SetPreprocessorInformationParams params) {
		// The extension is stored statically on the provider and read by later preprocessor
		// requests.
		DocumentRequestPreprocessorProvider.setExtension(params.getExtension());
	}

	@Override
	protected void showErrorMessage(String message) {
		PLILanguageServer.getClient().showMessage(new MessageParams(MessageType.Error, message));
	}

	@Override
	protected Executor getVirtualThreadExecutor() {
		return PLILanguageServer.VIRTUAL_THREAD_EXECUTOR;
	}

	@Override
	protected TextDocumentItem fetchPreprocessorOutputDoc(String parentUri, String outputFilepath) {
		return new DocumentRequestPreprocessorProvider(new NullProgressMonitor(), false, parentUri, outputFilepath).getPreprocessorOutputDoc();
	}

	@Override
	protected void runValidate(String contents, String uri, ExtendedInitializationOptions options, int version) {
		// The cast throws ClassCastException if the base class passes options that are not PL/I
		// options.
		Validator.getInstance().validate(contents, uri, (PL1InitializationOptions) options, version);
	}

	@Override
	protected int getDocumentVersion(String uri) {
		return DocumentsHandler.getDocumentsHandler().getVersion(uri);
	}

	@Override
	protected String getTracePluginId() {
		return "com.ibm.systemz.pl1.editor.core";
	}
}
