package com.ibm.wazi.lsp.cobol.core.providers;

import com.ibm.ftt.common.tracing.Trace;
import com.ibm.systemz.cobol.editor.core.copy.handler.CoreCopybookProvider;
import com.ibm.systemz.cobol.editor.core.copy.parser.Ast.CopyStatement;
import com.ibm.wazi.lsp.cobol.core.CobolLanguageServer;
import com.ibm.wazi.lsp.cobol.core.CobolLanguageServerPlugin;
import com.ibm.wazi.lsp.cobol.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.cobol.core.lsp.COBOLInitializationOptions;
import com.ibm.wazi.lsp.cobol.core.lsp.RequestDocumentCache;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentCancelChecker;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentParams;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentResponse;

import java.util.Arrays;
import java.util.List;

import lpg.runtime.Monitor;

import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.TextDocumentItem;

/**
 * Copybook provider implementation that queries the client via the
 * RequestDocument call.
 */
public class DocumentRequestCopybookProvider extends CoreCopybookProvider {
   protected TextDocumentItem copybookDoc;
   
  /**
   * Per-thread state, because several programs can be parsed at once on different threads. Every
   * set must be paired with its clear, or a pooled thread carries stale values into the next
   * parse.
   */
  private static final ThreadLocal<String> currentProgramUri = new ThreadLocal<>();
  
  private static final ThreadLocal<COBOLInitializationOptions> cobolInitializationOptions= new ThreadLocal<>();
  private static final ThreadLocal<Boolean> isUserbuild = new ThreadLocal<>();

  /**
   * One lock for all instances, so copybook requests to the client are sent one at a time across
   * threads.
   */
  private static final Object requestLock = new Object();

  /**
   * Sets the URI of the current program. This method is called before the start of any parser to capture the URI of the document
   * for which parsing is initiated. By setting this URI, it enables the client to reply back with
   * document requested from it.
   * @param uri - uri of the currently in-process document
   */
  public static void setCurrentProgramUri(String uri) {
      currentProgramUri.set(uri);
  }

  /**
   * Gets the URI of the current program.
   * @return uri of the currently in-process document
   */
  public static String getCurrentProgramUri() {
      return currentProgramUri.get();
  }

  /**
   * Clears the URI of the current program. This method is called once the parser has finished processing the document.
   */
  public static void clearCurrentProgramUri() {
      currentProgramUri.remove();
  }

  /**
   * Sets the COBOLInitializationOptions of the current program. 
   * @param options - cobolInitializationOptions of the currently in-process document
   */
  public static void setCobolInitializationOptions(COBOLInitializationOptions options) {
      cobolInitializationOptions.set(options);
  }

  /**
   * Gets the COBOLInitializationOptions of the current program. 
   * @return cobolInitializationOptions of the currently in-process document
   */
  public static COBOLInitializationOptions getCobolInitializationOptions() {
      return cobolInitializationOptions.get();
  }

  /**
   * Clears the COBOLInitializationOptions of the current program. This method is called once the parser has finished processing the document.
   */
  public static void clearCobolInitializationOptions() {
    cobolInitializationOptions.remove();
  }

    /**
   * Set True when executing userbuild, False otherwise. 
   * @param userbuild - boolean flag indicating when a userbuild is currently in progress
   */
  public static void setIsUserbuild(boolean userbuild) {
    isUserbuild.set(userbuild);
}

  /**
   * Check whether userbuild is currently in progress, using a ThreadLocal.
   * Return true if userbuild is in progress, false otherwise.
   */
  public static boolean getIsUserbuild() {
    // An unset flag reads as false.
    Boolean value = isUserbuild.get();
    if(value != null && value==true)
        return true;
    return false;
  }

  /**
   * Clears the userbuild flag of the current thread.
   */
  public static void clearIsUserbuild() {
    isUserbuild.remove();
  }

  public DocumentRequestCopybookProvider(CopyStatement stmt, Monitor monitor,
                                         Boolean useCache, int marginR) {
    super(stmt, monitor, useCache, marginR);
    // Runs the lookup inside the constructor, so the copybook is fetched before the provider is
    // returned.
    initialize();
  }

/**
 * Checks if a given copybook is a default copybook.
 *
 * @param copybookName The name of the copybook to check.
 * @param defaultCopybooks An array of default copybook names.
 * @return true if the copybook is a default copybook, false otherwise.
 */
  public static boolean isDefaultCopybook(String copybookName, String[] defaultCopybooks) {
    List<String> list = Arrays.asList(defaultCopybooks);
    // copybookName must not be null. Matching uses its upper-cased form.
    return list.contains(copybookName.toUpperCase());
}

  protected void initialize() {
	  RequestDocumentCache rdc = RequestDocumentCache.getInstance();
	  // Reset per lookup. With a null copy statement nothing is loaded, and getInputChars returns
	  // an empty array.
	  copybookFileName = null;

	  replacementStrings.clear();
      leadingReplacementStrings.clear();
      trailingReplacementStrings.clear();
      if (copyStatement != null) {
         // Must run before the cache lookup, which reads copybookFileName and library.
         copyStatement.accept(new CopyStatementVisitor(this));
         TextDocumentItem item = rdc.getDocument(copybookFileName, library);
         // Checked after the cache lookup. A cancel leaves copybookDoc unset and registers no
         // update listener.
         if (monitor != null && monitor.isCancelled()) {
            CobolLanguageServerPlugin.logInfo("Request document request cancelled");
            return;
         }

         // With useCache false, any cached copy is ignored and the client is asked instead.
         if (useCache && item != null) {
            Trace.trace(this, "com.ibm.systemz.cobol.editor.core", 2,
                        "Retrieved copybook from cache: "
                              + (library == null ? copybookFileName : copybookFileName + " in " + library));
            copybookDoc = item;
         } else {
            initInputChars();
         }
         String programUri = getCurrentProgramUri();
         // Registers the copybook against the program parsed on this thread. This is skipped when
         // nothing loaded or no program URI is set.
         if (programUri != null && copybookDoc != null) {
            rdc.listenForUpdates(programUri, copybookDoc.getUri());
         }
      }
   }

  protected void initInputChars() {
        String programUri = getCurrentProgramUri();
        // Asks the client only for named, non-default copybooks whose program is open in the
        // documents handler.
        if(copybookFileName != null && !isDefaultCopybook(copybookFileName, COBOLInitializationOptions.getDefaultCopybooks()) && programUri != null && DocumentsHandler.getDocumentsHandler().exists(programUri)) {
            RequestDocumentResponse rdr = null;
            DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
            Integer currentVersion = dh.getVersion(programUri);
            RequestDocumentCache rdc = RequestDocumentCache.getInstance();
            // The reference is recorded even when the request below is skipped.
            rdc.addReference(getCurrentProgramUri(), copybookFileName);
            // Same key form as createCacheKey, for example "ABC" + "LIB". If the key is already
            // listed, this returns without a document rather than waiting.
            if(rdc.getRequestedDocuments().contains(copybookFileName + library)) {
                return;
            }
            synchronized(requestLock){
                // The version was captured before waiting for the lock. If the program changed
                // meanwhile, this parse is stale and no request is sent.
                if(!currentVersion.equals(dh.getVersion(programUri))) {
                    return;
                }
                TextDocumentItem item = rdc.getDocument(copybookFileName, library);
                if (useCache && item != null) {
                    // Checked again inside the lock: when the cache may be used, a thread that
                    // waited here reads the copybook another thread already cached instead of
                    // requesting it again.
                    copybookDoc = item;
                    return;
                }
                RequestDocumentCancelChecker code = new RequestDocumentCancelChecker();
                // Options come from this thread. When present, their include file extensions go to
                // the client as well.
                COBOLInitializationOptions options = getCobolInitializationOptions();
                if(options != null) {
                    rdr = CobolLanguageServer.getInstance()
                    .requestDocument(new RequestDocumentParams(programUri, copybookFileName, library, options.getIncludeFileExtensions()), code);
                }
                else {
                    rdr = CobolLanguageServer.getInstance().requestDocument(new RequestDocumentParams(programUri, copybookFileName, library), code);
                }
                // The checker receives the response even when it is null.
                code.setResponse(rdr);
            }
            // Stored outside the lock, and only when the response carries a text document.
            if(rdr != null && rdr.getTextDocument() != null) {
                copybookDoc = rdr.getTextDocument();
                rdc.setDocument(copybookFileName, library, copybookDoc);
            }
        }
    }

  @Override
	public void setSourceProject(IProject project) {
	}

  @Override
  public char[] getInputChars() {
      // A missing document or missing text gives an empty array, never null.
      if(copybookDoc != null && copybookDoc.getText() != null) {
    	    return this.copybookDoc.getText().toCharArray();
      }
      else {
        return new char[0];
      }
  }

  public String getCopybookPath() {
      if(copybookDoc != null) {
    	    return this.copybookDoc.getUri();
      }
      return null;
  }
}
