package com.ibm.wazi.lsp.cobol.core.lsp;

import com.ibm.wazi.lsp.cobol.core.CobolLanguageServer;
import com.ibm.wazi.lsp.cobol.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.common.core.cache.BaseRequestDocumentCache;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentCancelChecker;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentParams;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentResponse;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import org.eclipse.lsp4j.TextDocumentItem;

/**
 * A cache for storing and managing documents requested from clients.
 */
public class RequestDocumentCache extends BaseRequestDocumentCache<COBOLInitializationOptions, TextDocumentItem, RequestDocumentParams, RequestDocumentResponse> {

    /**
     * Single shared cache, created on the first getInstance call.
     */
    private static RequestDocumentCache instance;

    private RequestDocumentCache() {}

    public static synchronized RequestDocumentCache getInstance() {
        if (instance == null) {
            instance = new RequestDocumentCache();
        }
        return instance;
    }

    @Override
    protected RequestDocumentResponse requestDocument(RequestDocumentParams docParams) {
        // Each plain request gets its own checker, which receives the response once it arrives.
        RequestDocumentCancelChecker cc = new RequestDocumentCancelChecker();
        RequestDocumentResponse response = CobolLanguageServer.getInstance().requestDocument(docParams, cc);
        cc.setResponse(response);
        return response;
    }

/**
 * Requests a document from the client using the provided request parameters 
 * and a shared cancel checker.
 *
 * @param docParams The parameters used to request the document.
 * @param sharedChecker The shared cancel checker used to signal the outcome 
 *                      of the request.
 * @return The response received from the CobolLanguageServer.
 */
    @Override
    protected RequestDocumentResponse requestDocument(RequestDocumentParams docParams, RequestDocumentCancelChecker sharedChecker) {
        RequestDocumentResponse response = CobolLanguageServer.getInstance().requestDocument(docParams, sharedChecker);
        // The shared checker always gets the response, even null. Waiters are notified only when
        // the response holds a text document.
        sharedChecker.setResponse(toRequestDocumentResponse(response));
        if (shouldCacheResponse(response)) {
            sharedChecker.notifyResponseReceived();
        }
        return response;
    }

    @Override
    protected String extractDocumentUri(RequestDocumentResponse response) {
        return response.getTextDocument().getUri();
    }

    @Override
    protected String getDocumentUri(TextDocumentItem doc) {
        return doc.getUri();
    }

    @Override
    protected TextDocumentItem extractDocument(RequestDocumentResponse response) {
        return response.getTextDocument();
    }

    @Override
    protected boolean isDefaultDocument(RequestDocumentParams request) {
        // Upper-cases the name before matching against the default copybooks. request.getName()
        // must not be null.
        return Arrays.asList(COBOLInitializationOptions.getDefaultCopybooks()).contains(request.getName().toUpperCase());
    }

    @Override
    protected boolean shouldCacheResponse(RequestDocumentResponse response) {
        // A missing response, or one without a text document, is never cached.
        if(response == null || response.getTextDocument() == null) {
            return false;
        }
        return true;
    }

    @Override
    protected String createCacheKey(String name, String library) {
        // A plain concatenation: "ABC" and "LIB" give "ABCLIB", and a null library gives
        // "ABCnull". The providers build the same string to check requestedDocuments.
        return name + library;
    }

    @Override
    protected boolean isOpenDocument(String uri) {
        return DocumentsHandler.getDocumentsHandler().exists(uri);
    }

    @Override
    protected String getCleanupThreadName() {
        return "COBOLRequestDocumentCache";
    }

    @Override
    protected void updateDocumentText(TextDocumentItem document, String text) {
        document.setText(text);
    }

    @Override
    protected ExecutorService getExecutorService() {
        // Requests and cleanup run on the server's virtual thread executor.
        return CobolLanguageServer.VIRTUAL_THREAD_EXECUTOR;
    }

/**
 * Returns a BooleanSupplier that checks whether the current version of the document
 * with the given parent URI is the same as the version at the time the request was sent.
 * 
 * @param parentUri The URI of the parent document
 * @return The BooleanSupplier that checks for version equality
 */
    protected BooleanSupplier getVersionSupplier(String parentUri) {
        DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
        // Captures the parent's version now. The supplier later compares against it, turning false
        // once the parent has been edited since the request.
        return dh.sameVersion(parentUri, dh.getVersion(parentUri));
    }

    @Override
    protected RequestDocumentParams toTParams(RequestDocumentParams request, String parentUri) {
        // Rebuilds params for the given parent and keeps only name and library, so no include
        // extensions are passed on.
        return new RequestDocumentParams(parentUri, request.getName(), request.getLibrary());
    }

    @Override
    protected RequestDocumentResponse toRequestDocumentResponse(RequestDocumentResponse response) {
        return response;
    }

}
