/*
 * Loads a program's preprocessor output as a text document. It takes the document from the
 * request-document cache when allowed, or otherwise asks the client through a document request.
 * The constructor derives a member name from the output path and loads at once, so getInputChars
 * and getPreprocessorPath are ready afterwards. Lookups use the fixed PREPROCESSOR_OUTPUT library
 * name, and a static extension set through setExtension goes with every request.
 */
package com.ibm.wazi.lsp.cobol.core.providers;

import com.ibm.ftt.common.tracing.Trace;
import com.ibm.wazi.lsp.cobol.core.CobolLanguageServer;
import com.ibm.wazi.lsp.cobol.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.cobol.core.lsp.RequestDocumentCache;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentCancelChecker;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentParams;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentResponse;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.lsp4j.TextDocumentItem;

/**
 * Preprocessor provider implementation that queries the client via the
 * RequestDocument call.
 */
public class DocumentRequestPreprocessorProvider {

    // For Request Document API
    private static final String PREPROCESSOR_OUTPUT = "${PREPROCESSOR_OUTPUT}";

    protected String preprocessorFileName;
    protected TextDocumentItem preprocessorDoc;
    /**
     * Shared by every instance; once set, it is sent with every later request until reset.
     */
    protected static String extension = null; 

    private final String parentUri;
    public static boolean isUserbuild = false;

    /**
     * A single lock for all instances, so only one preprocessor output request to the client runs
     * at a time.
     */
    private static final Object requestLock = new Object();
    protected IProgressMonitor monitor;
    protected boolean useCache = true;

    /**
     * Constructor for the DocumentRequestPreprocessorProvider class
     * @param monitor progress monitor checked for cancellation
     * @param useCache whether a cached output document may be used
     * @param parentUri URI of the program being preprocessed
     * @param filepath path of the preprocessor output file
     */
    public DocumentRequestPreprocessorProvider(
        IProgressMonitor monitor,
        Boolean useCache,
        String parentUri,
        String filepath) {

        // These fields must be assigned before initialize runs, because it reads all of them;
        // useCache is unboxed here, so a null value throws.
        this.useCache = useCache;
        this.monitor = monitor;
        this.preprocessorFileName = isolateFilename(filepath);
        this.parentUri = parentUri;
        initialize();
    }

    /**
     * Loads the preprocessor output document, from the cache when possible.
     */
    protected void initialize() {
        RequestDocumentCache rdc = RequestDocumentCache.getInstance();
        TextDocumentItem item = rdc.getDocument(preprocessorFileName, PREPROCESSOR_OUTPUT);
        // On cancellation the cached item is dropped and nothing is requested, leaving
        // preprocessorDoc null so getInputChars yields an empty array.
        if (monitor != null && monitor.isCanceled()) {
            LanguageServerPlugin.logInfo("Request document request cancelled");
            return;
        }

        if (useCache && item != null) {
            Trace.trace(this, "com.ibm.systemz.cobol.editor.core", 2,
                "Retrieved preprocessor output file from cache: "
                + preprocessorFileName + " in " + PREPROCESSOR_OUTPUT);
            preprocessorDoc = item;
        } else {
            initInputChars();
        }

        if (parentUri != null && preprocessorDoc != null) {
            rdc.listenForUpdates(parentUri, preprocessorDoc.getUri());
        }
    }

    /**
     * Requests the preprocessor output document from the client.
     */
    protected void initInputChars() {
        String uri = parentUri;
        if (preprocessorFileName != null && DocumentsHandler.getDocumentsHandler().exists(uri)) {
            RequestDocumentResponse rdr = null;
            DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
            Integer currentVersion = dh.getVersion(uri);
            RequestDocumentCache rdc = RequestDocumentCache.getInstance();
            // The key joins the name and the library string, matching the cache's
            // name-plus-library key, so a document already listed as requested is not asked for
            // again.
            if (rdc.getRequestedDocuments().contains(preprocessorFileName + PREPROCESSOR_OUTPUT)) {
                return;
            }
            synchronized (requestLock) {
                // The version read before taking the lock must still match; if the program was
                // edited while waiting, the request is abandoned.
                if (!currentVersion.equals(dh.getVersion(uri))) {
                    return;
                }
                RequestDocumentCancelChecker code = new RequestDocumentCancelChecker();
                // With no extension set, the extensions argument is null; otherwise it is a
                // one-element array such as [".lst"].
                rdr = CobolLanguageServer.getInstance().requestDocument(
                    new RequestDocumentParams(uri, preprocessorFileName, PREPROCESSOR_OUTPUT, extension == null ? null : new String[]{extension}), code);
                code.setResponse(rdr);
            }
            // Only a response carrying a document is kept and stored in the cache; a null response
            // leaves preprocessorDoc unset.
            if (rdr != null && rdr.getTextDocument() != null) {
                preprocessorDoc = rdr.getTextDocument();
                rdc.setDocument(preprocessorFileName, PREPROCESSOR_OUTPUT, preprocessorDoc);
            }
        }
    }

    public char[] getInputChars() {
        if (preprocessorDoc != null && preprocessorDoc.getText() != null) {
            return this.preprocessorDoc.getText().toCharArray();
        } else {
            return new char[0];
        }
    }

    /**
     * Gets the URI of the preprocessor output document.
     *
     * @return the URI of the preprocessor output document, or null if none was loaded.
     */
    public String getPreprocessorPath() {
        if (preprocessorDoc != null) {
            return preprocessorDoc.getUri();
        }
        return null;
    }

    public TextDocumentItem getPreprocessorOutputDoc() {
        return this.preprocessorDoc;
    }

    public static void setExtension(String extension) {
        // Blank input clears the extension, and a missing leading dot is added: "lst" and ".lst"
        // both become ".lst".
        if(extension == null || extension.isBlank()) {
            DocumentRequestPreprocessorProvider.extension = null; 
        }
        else {
            DocumentRequestPreprocessorProvider.extension = extension.startsWith(".") ? extension : "." + extension;
        }
    }

    public void setPreprocessorFileName(String filename) {
        this.preprocessorFileName = filename;
    }

    // Uses the member name in parentheses if present, otherwise the last path segment without its extension.
    public static String isolateFilename(String uri) {
        // For "HLQ.LISTING(PROG1)" the text between the parentheses gives "PROG1"; a closing
        // parenthesis before the opening one falls through to the path rules.
        int openParaIndex = uri.indexOf("(");
        int closeParaIndex = uri.indexOf(")");
    
        if (openParaIndex >= 0 && closeParaIndex > openParaIndex) {
            return uri.substring(openParaIndex + 1, closeParaIndex);
        }
    
        String[] sep = uri.split("/");
        int index = sep.length - 1;
    
        // Only the text before the first dot is kept: "/out/prog.cbl.lst" yields "prog", while a
        // segment without a dot, like "PROG", is returned whole.
        if (sep[index].contains(".")) {
            return sep[index].split("\\.")[0];
        }
    
        return sep[index];
    }
}
