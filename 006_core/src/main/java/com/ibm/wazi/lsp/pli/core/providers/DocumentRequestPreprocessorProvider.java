package com.ibm.wazi.lsp.pli.core.providers;

import com.ibm.ftt.common.tracing.Trace;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentCancelChecker;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentParams;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentResponse;
import com.ibm.wazi.lsp.pli.core.PLILanguageServer;
import com.ibm.wazi.lsp.pli.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.pli.core.lsp.RequestDocumentCache;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.lsp4j.TextDocumentItem;

/**
 * Provider for requesting preprocessor output documents from the client.
 */
public class DocumentRequestPreprocessorProvider {
    /**
     * Pseudo library under which preprocessor output is cached and requested, which keeps it apart
     * from real include libraries.
     */
    private static final String PREPROCESSOR_OUTPUT = "${PREPROCESSOR_OUTPUT}";

    protected String preprocessorFileName;
    protected TextDocumentItem preprocessorDoc;
    /**
     * Static and shared by every provider; setExtension stores it with a leading dot, or null for
     * no filter.
     */
    protected static String extension = null;
    private final String parentUri;
    public static boolean isUserbuild = false;

    private static final Object requestLock = new Object();
    protected IProgressMonitor monitor;
    protected boolean useCache = true;

    /**
     * useCache is unboxed into the field, so it must not be null, and outputFilepath must not be
     * null either.
     */
    public DocumentRequestPreprocessorProvider(IProgressMonitor m, Boolean useCache, String parentUri, String outputFilepath) {
        this.useCache = useCache;
        this.monitor = m;
        this.preprocessorFileName = isolateFilename(outputFilepath);
        this.parentUri = parentUri;
        initialize();
    }
    /**
     * Initializes the preprocessor document. This consists of attempting to
     * retrieve the preprocessed document from the cache, and if that fails, sending
     * a request to the client.
     */
    protected void initialize() {
        RequestDocumentCache rdc = RequestDocumentCache.getInstance();
        TextDocumentItem cachedDoc = rdc.getDocument(preprocessorFileName, PREPROCESSOR_OUTPUT);

        if (monitor != null && monitor.isCanceled()) {
            LanguageServerPlugin.logInfo("Request document request cancelled");
            return;
        }

        if (useCache && cachedDoc != null) {
            Trace.trace(this, "com.ibm.systemz.pl1.editor.core", 2,
                    "Retrieved preprocessor output file from cache: " + preprocessorFileName + " in "
                            + PREPROCESSOR_OUTPUT);

            preprocessorDoc = cachedDoc;
        } else {
            initInputChars();
        }

        // Listening is registered only while caching is on, so uncached output produces no update
        // callbacks.
        if (useCache && parentUri != null && preprocessorDoc != null) {
            rdc.listenForUpdates(parentUri, preprocessorDoc.getUri());
        }
    }

    /**
     * Initializes the preprocessor document via a request to the client and
     * stores the result in the cache.
     */
    protected void initInputChars() {
        final String uri = parentUri;

        if (preprocessorFileName == null || !DocumentsHandler.getDocumentsHandler().exists(uri)) {
            return;
        }

        RequestDocumentResponse rdr = null;
        DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
        Integer currentVersion = dh.getVersion(uri);

        RequestDocumentCache rdc = RequestDocumentCache.getInstance();
        // A name already in the requested list returns without a document.
        if (rdc.getRequestedDocuments().contains(preprocessorFileName + PREPROCESSOR_OUTPUT)) {
            return;
        }

        // Send a request to the client for the preprocessor output
        synchronized (requestLock) {
            // If the parent's version changed while this thread waited for the lock, the request
            // is dropped.
            if (!currentVersion.equals(dh.getVersion(uri))) {
                return;
            }

            RequestDocumentCancelChecker code = new RequestDocumentCancelChecker();

            // Restrict the request to the configured extension, if any
            String[] supportedExtensions = extension == null ? null : new String[]{extension};

            // Unlike the include request, this form sends no encoding.
            rdr = PLILanguageServer.getInstance().requestDocument(
                    new RequestDocumentParams(uri, preprocessorFileName, PREPROCESSOR_OUTPUT, supportedExtensions),
                    code);

            code.setResponse(rdr);
        }

        // The response is checked and cached after the lock has been released.
        if (rdr != null && rdr.getTextDocument() != null) {
            preprocessorDoc = rdr.getTextDocument();
            rdc.setDocument(preprocessorFileName, PREPROCESSOR_OUTPUT, preprocessorDoc);
        }
    }

    /**
     * Gets the input characters of the preprocessor output document.
     *
     * @return the character array of the preprocessor output
     */
    public char[] getInputChars() {
        if (preprocessorDoc != null && preprocessorDoc.getText() != null) {
            return preprocessorDoc.getText().toCharArray();
        }
        return new char[0];
    }

    /**
     * Gets the file path of the preprocessor output document.
     *
     * @return the file path, or null if not available
     */
    public String getPreprocessorPath() {
        if (preprocessorDoc != null) {
            return preprocessorDoc.getUri();
        }
        return null;
    }

    /**
     * Gets the preprocessor output document.
     *
     * @return the TextDocumentItem containing the preprocessor output, or null if
     *         not available
     */
    public TextDocumentItem getPreprocessorOutputDoc() {
        return preprocessorDoc;
    }

    /**
     * Sets the caching extension for preprocessor output documents.
     *
     * @param ext the extension to set (e.g., "cbl", "cpy"), or null/blank to
     *            disable extension filtering
     */
    public static void setExtension(String ext) {
        if (ext == null || ext.isBlank()) {
            extension = null;
        } else {
            // "cbl" becomes ".cbl", and ".cbl" is kept as it is.
            extension = ext.startsWith(".") ? ext : "." + ext;
        }
    }

    public void setPreprocessorFileName(String filename) {
        preprocessorFileName = filename;
    }

    public static String isolateFilename(String uri) {
        // For a data set member path, the member name is taken: "HLQ.SRC(PROG1)" gives "PROG1".
        int openParaIndex = uri.indexOf("(");
        int closeParaIndex = uri.indexOf(")");
        // If a data set member, grab the member name
        if (openParaIndex >= 0 && closeParaIndex > openParaIndex) {
            return uri.substring(openParaIndex + 1, closeParaIndex);
        }

        // "/a/b/prog.v2.pli" gives "prog", because everything from the first dot on is dropped. A
        // trailing "/" yields the segment before it, since split drops trailing empty strings.
        String[] sep = uri.split("/");
        int index = sep.length - 1;
        // If the last segment has an extension, return filename with no extension.
        // Otherwise, return the last segment as is
        if (sep[index].contains(".")) {
            return sep[index].split("\\.")[0];
        } else {
            return sep[index];
        }
    }
}
