/*
 * COBOL binding of AbstractPreprocessorHandler. It supplies the hooks the base class uses from
 * doSetInformation: document lookup, settings, error display, executor, fetching preprocessor
 * output, validation and version lookup. setInformation is the entry point; unless the
 * "Preprocessor" feature is enabled in the server's initialization options, it only logs a
 * warning.
 */
package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.wazi.lsp.cobol.core.CobolLanguageServer;
import com.ibm.wazi.lsp.cobol.core.lsp.COBOLInitializationOptions;
import com.ibm.wazi.lsp.cobol.core.providers.DocumentRequestPreprocessorProvider;
import com.ibm.wazi.lsp.common.core.Logger;
import com.ibm.wazi.lsp.common.core.handlers.AbstractPreprocessorHandler;
import com.ibm.wazi.lsp.common.core.lsp.ExtendedInitializationOptions;
import com.ibm.wazi.lsp.common.protocol.SetPreprocessorInformationParams;

import java.util.concurrent.Executor;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.jsonrpc.CompletableFutures;

public class PreprocessorHandler extends AbstractPreprocessorHandler {

  public static void setInformation(SetPreprocessorInformationParams params, COBOLInitializationOptions options) {
    if (!CobolLanguageServer.getInstance().getInitOptions().isFeatureEnabled("Preprocessor")) { //$NON-NLS-1$
      Logger.logWarning("setPreprocessorInformation ignored: Preprocessor feature is not enabled."); //$NON-NLS-1$
      return;
    }

    // A new handler is created for each request, and this class keeps no fields of its own between
    // calls.
    PreprocessorHandler handler = new PreprocessorHandler();
    handler.doSetInformation(params, options);
  }

  @Override
  protected Document getDocument(String parentUri) {
    DocumentsHandler documentsHandler = DocumentsHandler.getDocumentsHandler();
    // Null is returned when no DocumentsHandler exists.
    if (documentsHandler != null) {
      if (CompletableFutures.computeAsync(code -> 
        documentsHandler.awaitCobolParseController(parentUri, code, true)
      ) != null) {
        return documentsHandler.getDocument(parentUri);
      }
    }
    return null;
  }

  @Override
  protected void initializePreprocessorSettings(SetPreprocessorInformationParams params) {
    // The only setting taken from the request is the file extension, handed to
    // DocumentRequestPreprocessorProvider.
    DocumentRequestPreprocessorProvider.setExtension(params.getExtension());
  }

  @Override
  protected void showErrorMessage(String message) {
    CobolLanguageServer.getClient().showMessage(new MessageParams(MessageType.Error, message));
  }

  @Override
  protected Executor getVirtualThreadExecutor() {
    return CobolLanguageServer.VIRTUAL_THREAD_EXECUTOR;
  }

  @Override
  protected TextDocumentItem fetchPreprocessorOutputDoc(String parentUri, String outputFilepath) {
    // Fetches the output document with a NullProgressMonitor, so no progress is reported and the
    // fetch cannot be cancelled through the monitor.
    DocumentRequestPreprocessorProvider preprocProvider = new DocumentRequestPreprocessorProvider(new NullProgressMonitor(), false, parentUri, outputFilepath);
    return preprocProvider.getPreprocessorOutputDoc();
  }

  @Override
  protected void runValidate(String contents, String uri, ExtendedInitializationOptions options, int version) {
    // The options are cast to COBOLInitializationOptions, so this hook expects the COBOL subtype;
    // the given version is passed through to validation.
    Validator.getInstance().validate(contents, uri, (COBOLInitializationOptions) options, version, false);
  }

  @Override
  protected int getDocumentVersion(String uri) {
    // Reports the version currently held by the DocumentsHandler for this URI.
    return DocumentsHandler.getDocumentsHandler().getVersion(uri);
  }

  @Override
  protected String getTracePluginId() {
    return "com.ibm.systemz.cobol.editor.core"; //$NON-NLS-1$
  }
}
