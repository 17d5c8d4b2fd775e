package com.ibm.wazi.lsp.hlasm.core.lsp;

import com.ibm.wazi.lsp.common.core.cache.BaseRequestDocumentCache;
import com.ibm.wazi.lsp.common.core.feature.FutureTaskExecutor;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentCancelChecker;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentParams;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentResponse;
import com.ibm.wazi.lsp.hlasm.core.HLASMLanguageServer;
import com.ibm.wazi.lsp.hlasm.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.hlasm.core.handlers.Validator;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.TextDocumentItem;

/**
 * Singleton cache of member documents fetched from the client, keyed by member name, or by name
 * plus location in IDz mode.
 */
public class RequestDocumentCache
        extends BaseRequestDocumentCache<HLASMInitializationOptions, TextDocumentItem, RequestDocumentParams, RequestDocumentResponse> {

    private static RequestDocumentCache instance;

    private RequestDocumentCache() {
        super();
    }

    public static RequestDocumentCache getInstance() {
        if (instance == null) {
            instance = new RequestDocumentCache();
        }
        return instance;
    }

    /**
     * While non-null, every submitDocumentRequest shares this checker; null gives each request its
     * own.
     */
    private RequestDocumentCancelChecker batchChecker = null;

    @Override
    protected RequestDocumentResponse requestDocument(RequestDocumentParams params) {
        return HLASMLanguageServer.getInstance().requestDocument(params);
    }

    @Override
    protected RequestDocumentResponse requestDocument(RequestDocumentParams params,
            RequestDocumentCancelChecker sharedChecker) {
        RequestDocumentResponse response = HLASMLanguageServer.getInstance().requestDocument(params, sharedChecker);
        // The response is recorded even when null; only a response that carries a document counts
        // as received.
        sharedChecker.setResponse(response);
        if (response != null && response.getTextDocument() != null) {
            sharedChecker.notifyResponseReceived();
        }
        return response;
    }

    /**
     * Begin a batch of document requests that share a single cancellation checker
     */
    public void beginBatch() {
        // Replaces any checker from an unfinished batch; pair each call with endBatch.
        this.batchChecker = new RequestDocumentCancelChecker();
    }

    /**
     * End the current batch of document requests
     */
    public void endBatch() {
        this.batchChecker = null;
    }

    protected ExecutorService getExecutorService() {
        return HLASMLanguageServer.VIRTUAL_THREAD_EXECUTOR;
    }

    @Override
    protected RequestDocumentParams toTParams(RequestDocumentParams request, String parentUri) {
        return new RequestDocumentParams(parentUri, request.getName(), request.getLibrary());
    }

    @Override
    protected RequestDocumentResponse toRequestDocumentResponse(RequestDocumentResponse response) {
        return response;
    }

    @Override
    protected String extractDocumentUri(RequestDocumentResponse response) {
        return response.getTextDocument().getUri();
    }

    @Override
    protected String getDocumentUri(TextDocumentItem document) {
        return document.getUri();
    }

    @Override
    protected TextDocumentItem extractDocument(RequestDocumentResponse response) {
        return response.getTextDocument();
    }

    @Override
    protected boolean isDefaultDocument(RequestDocumentParams params) {
        return false;
    }

    @Override
    protected boolean shouldCacheResponse(RequestDocumentResponse response) {
        // A canceled request still returns a document whose text is the cancellation marker, so a
        // non-null check alone would cache that marker as member content.
        if (response != null && response.getTextDocument() != null && !isDocRequestCanceled(response)) {
            return true;
        }
        return false;
    }

    protected String createCacheKey(String name, String library) {
        String uri = name + library;
        // Outside IDz mode only the name is used, so "MAC1" from "LIB.A" and "LIB.B" share one
        // entry; in IDz mode the key is "MAC1LIB.A".
        return HLASMSettings.isIDz() ? uri : name;
    }

    protected boolean isOpenDocument(String uri) {
        return DocumentsHandler.getDocumentsHandler().exists(uri);
    }

    protected String getCleanupThreadName() {
        return "HLASMRequestDocumentCache";
    }

    @Override
    protected void updateDocumentText(TextDocumentItem document, String text) {
        document.setText(text);
    }

    /**
     * This method returns a list of keys for the RequestDocument cache
     */
    public List<String> getRequestedDocuments() {
        return requestedDocuments;
    }

    public void clearRequestedDocuments() {
        requestedDocuments.clear();
    }

    /**
     * Requests the document from the given datasets unless it is already cached.
     * 
     * @param name
     * @param datasets
     * @param parentUri
     * @return always true
     */
    public boolean getDocument(String name, String[] datasets, String parentUri) {
        // Only the first dataset forms the key, so datasets must hold at least one entry; "MAC1"
        // with "SYS1.MACLIB" gives "MAC1SYS1.MACLIB", plus parentUri in IDz mode.
        String uri = name + datasets[0];
        String key = HLASMSettings.isIDz() ? uri + parentUri : uri;
        RequestDocumentParams params = new RequestDocumentParams(parentUri, name, datasets);
        TextDocumentItem item = cache.get(key);
        if (item == null) {
            submitDocumentRequest(params, parentUri, key);
        }
        return true;
    }

    /**
     * The key is used as given, so it must match the key later passed to get for this macro.
     */
    public boolean getRemoteMacro(String name, String[] datasets, String parentUri, String key) {
        RequestDocumentParams params = new RequestDocumentParams(parentUri, name, datasets);
        TextDocumentItem item = cache.get(key);
        if (item == null) {
            submitDocumentRequest(params, parentUri, key);
        }
        return true;
    }

    /**
     * Requests the document unless it is already cached under its key.
     * 
     * @param name
     * @param parentUri
     * @param uri
     * @return always true
     */
    public boolean getDocument(String name, String parentUri, String uri) {
        // In IDz mode the key is name plus uri; parentUri is never part of it.
        String key = HLASMSettings.isIDz() ? name + uri : name;
        RequestDocumentParams params = new RequestDocumentParams(parentUri, name);
        TextDocumentItem item = cache.get(key);
        if (item == null) {
            submitDocumentRequest(params, parentUri, key);
        }
        return true;
    }

    public boolean getDocument(String name, String parentUri, String uri, String library) {
        String key = HLASMSettings.isIDz() ? name + uri : name;
        RequestDocumentParams params = new RequestDocumentParams(parentUri, name, library);
        TextDocumentItem item = cache.get(key);
        if (item == null) {
            submitDocumentRequest(params, parentUri, key);
        }
        return true;
    }

    /**
     * Submits a RequestDocumentParams to the client via a request. Once we receive the
     * response, create an entry for it in the cache that contains the parsed
     * response.
     * 
     * @param params
     * @param parentUri
     * @param key
     */
    public void submitDocumentRequest(RequestDocumentParams params, String parentUri, String key) {
        DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();

        IProgressMonitor monitor = new NullProgressMonitor();
        // The supplier is bound to the parent document's version at the time of the request.
        BooleanSupplier supplier = dh.sameVersion(parentUri, dh.getVersion(parentUri));

        Validator.notifyProgress(50, "Requesting Member: " + params.getName());

        // Use the batch checker if available, otherwise create a new one for this
        // request
        RequestDocumentCancelChecker checker = batchChecker != null ? batchChecker
                : new RequestDocumentCancelChecker();
        RequestDocumentResponse include = FutureTaskExecutor.supply(
                () -> HLASMLanguageServer.getInstance().requestDocument(params, checker),
                monitor, supplier);

        if (include != null) {
            // Update checker with response for monitoring
            checker.setResponse(include);

            // Canceled requests get no cache entry
            if (!isDocRequestCanceled(include)) {
                TextDocumentItem item = include.getTextDocument();
                if (item != null) {
                    // Notify the checker that we received a valid response
                    checker.notifyResponseReceived();

                    String includeUri = item.getUri();

                    // If the returned uri is already a cache key, the existing entry is kept and
                    // this response is not stored.
                    boolean isIncludeOpen = cache.containsKey(includeUri);

                    if (!isIncludeOpen) {
                        setDocument(key, item);
                    }
                }
            } else {
                // A canceled request leaves no entry, and its key is dropped from
                // requestedDocuments.
                requestedDocuments.remove(key);
            }
        }
    }

    public TextDocumentItem getFromURI(String uri) {
        // Looks up by document uri through the base class, whereas get takes a cache key.
        return super.getDocument(uri);
    }

    /**
     * Get a document from the request cache.
     * 
     * @param key A key value string that is either the include/member name or the
     *            document URI
     * @return the cached document, or null
     */
    public TextDocumentItem get(String key) {
        if (key != null) {
            return cache.get(key);
        } else {
            return null;
        }
    }

    /**
     * Set a document entry in the cache, this method is to be called when wanting
     * to eliminate the need to requesting for document content (think about
     * scenarios where a document is already open).
     * 
     * @param key
     * @param document
     */
    public void setDocument(String key, TextDocumentItem document) {
        // A null key is ignored without storing anything; document must be non-null.
        if (key == null) {
            return;
        }
        String uri = document.getUri();
        cache.put(key, document);
        // Maps the uri back to its cache key, since keys are usually member names rather than
        // uris.
        reverseLookup.put(uri, key);

        // Add to DocumentsHandler IDs to have reverse lookup of uri -> parsed item
        DocumentsHandler.getDocumentsHandler().setDocument(uri, new Document(document.getText()));
    }

    private boolean isDocRequestCanceled(RequestDocumentResponse include) {
        if (include.getTextDocument() != null) {
            // Cancellation is recognised only by an exact match on this text.
            return include.getTextDocument().getText().equals("document/request has been canceled");
        }
        return false;
    }

    public void clearCache() {
        super.clearCaches();
    }

    public void updateDocument(String uri, String text) {
        super.updateDocument(uri, text, null);
    }

    public void removeDocument(String uri) {
        super.removeDocument(uri, null);
    }
}
