package com.ibm.wazi.lsp.pli.core.lsp;

import com.ibm.ftt.common.tracing.Trace;
import com.ibm.wazi.lsp.common.core.cache.BaseRequestDocumentCache;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentCancelChecker;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentParams;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentResponse;
import com.ibm.wazi.lsp.pli.core.PLILanguageServer;
import com.ibm.wazi.lsp.pli.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.pli.core.handlers.Validator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import org.eclipse.lsp4j.TextDocumentItem;

/**
 * Shared cache of documents fetched from the client by document request, both include files and
 * preprocessor output, keyed by name plus library. It also records which programs use each cached
 * document and notifies them when that document's text changes.
 */
public class RequestDocumentCache extends
        BaseRequestDocumentCache<PL1InitializationOptions, TextDocumentItem, RequestDocumentParams, RequestDocumentResponse> {

    private static RequestDocumentCache instance;

    private RequestDocumentCache() {}

    /**
     * Created lazily on first use; every provider works through this one instance.
     */
    public static synchronized RequestDocumentCache getInstance() {
        if (instance == null) {
            instance = new RequestDocumentCache();
        }
        return instance;
    }

    @Override
    protected RequestDocumentResponse requestDocument(RequestDocumentParams params) {
        // A standalone request gets its own checker, and the response is stored on it once the
        // call returns.
        RequestDocumentCancelChecker code = new RequestDocumentCancelChecker();
        RequestDocumentResponse res = PLILanguageServer.getInstance().requestDocument(params, code);
        code.setResponse(res);
        return res;
    }

    @Override
    protected RequestDocumentResponse requestDocument(RequestDocumentParams params,
            RequestDocumentCancelChecker sharedChecker) {
        // The response is stored on the shared checker in every case, but notifyResponseReceived
        // fires only for responses that shouldCacheResponse accepts, meaning non-null with a text
        // document.
        RequestDocumentResponse res = PLILanguageServer.getInstance().requestDocument(params, sharedChecker);
        sharedChecker.setResponse(toRequestDocumentResponse(res));
        if (shouldCacheResponse(res)) {
            sharedChecker.notifyResponseReceived();
        }
        return res;
    }

    @Override
    protected String extractDocumentUri(RequestDocumentResponse res) {
        return res.getTextDocument().getUri();
    }

    @Override
    protected String getDocumentUri(TextDocumentItem document) {
        return document.getUri();
    }

    @Override
    protected TextDocumentItem extractDocument(RequestDocumentResponse res) {
        return res.getTextDocument();
    }

    @Override
    protected boolean isDefaultDocument(RequestDocumentParams params) {
        // Only the requested name is uppercased, so a default entry matches only if it is stored
        // in uppercase.
        return Arrays.asList(PL1InitializationOptions.getDefaultIncludeFiles()).contains(params.getName().toUpperCase());
    }

    @Override
    protected boolean shouldCacheResponse(RequestDocumentResponse res) {
        if (res == null || res.getTextDocument() == null) {
            return false;
        }
        return true;
    }

    protected String createCacheKey(String name, String library) {
        // Plain concatenation with no separator: name "AB" in library "C" and name "A" in library
        // "BC" both give "ABC". The include provider builds the same key inline.
        return name + library;
    }

    @Override
    protected boolean isOpenDocument(String uri) {
        return DocumentsHandler.getDocumentsHandler().exists(uri);
    }

    @Override
    protected String getCleanupThreadName() {
        return "PLIRequestDocumentCache"; //$NON-NLS-1$
    }

    @Override
    protected void updateDocumentText(TextDocumentItem document, String newText) {
        document.setText(newText);
    }

    @Override
    protected ExecutorService getExecutorService() {
        return PLILanguageServer.VIRTUAL_THREAD_EXECUTOR;
    }

    @Override
    protected BooleanSupplier getVersionSupplier(String parentUri) {
        DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
        // Pairs the parent URI with its version as of this call, for later comparison through
        // sameVersion.
        return dh.sameVersion(parentUri, dh.getVersion(parentUri));
    }

    @Override
    protected RequestDocumentParams toTParams(RequestDocumentParams value, String parentUri) {
        // Rebuilds the params with parentUri as the parent and keeps the name, library and
        // encoding; the include-extension list and the argument before it are cleared.
        return new RequestDocumentParams(parentUri, value.getName(), value.getLibrary(), null, null,
                value.getEncoding());
    }

    @Override
    protected RequestDocumentResponse toRequestDocumentResponse(RequestDocumentResponse res) {
        return res;
    }

    public List<String> getRequestedDocuments() {
        // Returns the live collection rather than a copy, so clearRequestedDocuments also empties
        // what earlier callers hold.
        return requestedDocuments;
    }

    public void clearRequestedDocuments() {
        requestedDocuments.clear();
    }

    public Set<String> getRequestedLibraries() {
        return requestedLibraries;
    }

    /**
     * Caches a document and records its library in the requested libraries set.
     */
    @Override
    public void setDocument(String fileName, String libraryName, TextDocumentItem document) {
        Trace.trace(RequestDocumentCache.class, "com.ibm.systemz.pl1.editor.core", 2, //$NON-NLS-1$
                "Caching document: " + libraryName + "/" + fileName //$NON-NLS-1$ //$NON-NLS-2$
                        + " " + document.getUri()); //$NON-NLS-1$
        super.setDocument(fileName, libraryName, document);
        // The library is recorded after the base class has stored the document; pseudo libraries
        // such as the preprocessor output name are recorded too.
        requestedLibraries.add(libraryName);
    }

    /**
     * Updates a document in the cache with the new text. Overrides the base
     * implementation to skip the update and the notification when the text is
     * unchanged.
     */
    @Override
    public void updateDocument(String filePath, String newText, PL1InitializationOptions options) {
        Trace.trace(RequestDocumentCache.class, "com.ibm.systemz.pl1.editor.core", 2, //$NON-NLS-1$
                "Updating document in cache: " + filePath); //$NON-NLS-1$
        // Skip the update and notification if the text hasn't changed.
        if (filePath != null) {
            // filePath is a document URI; reverseLookup maps it back to the cache key that cache
            // is indexed by.
            String fileName = reverseLookup.get(filePath);
            if (fileName != null) {
                TextDocumentItem doc = cache.get(fileName);
                if (doc != null) {
                    String currentText = doc.getText();
                    // Unchanged text returns early, so listeners get no documentUpdated call. Null
                    // cached text always takes the update path.
                    if (currentText != null && currentText.equals(newText)) {
                        Trace.trace(RequestDocumentCache.class, "com.ibm.systemz.pl1.editor.core", 2, //$NON-NLS-1$
                                "Document text did not change in cache, skipping notification: " + filePath); //$NON-NLS-1$
                        return;
                    }
                }
            }
        }
        // The base update notifies the listeners once it has stored the new text.
        super.updateDocument(filePath, newText, options);
    }

    /**
     * Notifies the listeners registered for the given cached document.
     *
     * @param cachedUri
     * @param initOptions
     */
    protected void notifyListeners(String cachedUri, PL1InitializationOptions initOptions) {
        for (Map.Entry<String, HashSet<String>> entry : listenerUriToCacheDocUri.entrySet()) {
            String listenerUri = entry.getKey();
            HashSet<String> cacheDocUris = listenerUriToCacheDocUri.get(listenerUri);
            // Listeners are matched on the exact URI string passed in, not case-insensitively.
            if (cacheDocUris != null && cacheDocUris.contains(cachedUri)) {
                // This listener is interested in this document
                if (listeners.get(listenerUri) != null) {
                    Trace.trace(RequestDocumentCache.class, "com.ibm.systemz.pl1.editor.core", 2, //$NON-NLS-1$
                            "Notifying cache listener " + listenerUri + " for document " + cachedUri);
                    listeners.get(listenerUri).documentUpdated(cachedUri, initOptions);
                }
            }
        }
    }

    /**
     * Finds the root program URI that ultimately includes the given include file
     * URI. Traverses up the parent chain until a file with an open
     * ParseController is found. Uses the singleton PLILanguageServer's init
     * options, if the server is available.
     *
     * @param includeUri The URI of the include file
     * @param dh         The DocumentsHandler instance
     * @return The URI of the first open parent encountered, or null if the root
     *         has no ParseController
     */
    public String findOpenParentUri(String includeUri, DocumentsHandler dh) {
        // With no server instance the options are null, and isParentAnInclude then falls back to
        // the cache-only check.
        PL1InitializationOptions initOptions = PLILanguageServer.getInstance() != null
                ? PLILanguageServer.getInstance().getInitOptions()
                : null;
        return findOpenParentUri(includeUri, dh, initOptions);
    }

    /**
     * Finds the root program URI that ultimately includes the given include file
     * URI, using the supplied initialization options to classify parents as
     * "include" vs "program".
     *
     * <p>Behavior:</p>
     * <ul>
     *   <li>If the immediate parent is open AND is itself an include (per
     *       {@link #isParentAnInclude}), recurse to its parent.</li>
     *   <li>If the immediate parent is open AND is a program, return it.</li>
     *   <li>Closed parents are skipped.</li>
     *   <li>If at any level no parents are recorded, or no open program parent
     *       is found, return null.</li>
     * </ul>
     *
     * @param includeUri The URI of the include file
     * @param dh         The DocumentsHandler instance
     * @param initOptions The initialization options used to classify parents
     * @return The URI of the first open program parent encountered, or null
     */
    private String findOpenParentUri(String includeUri, DocumentsHandler dh, PL1InitializationOptions initOptions) {
        String cacheKey = getCacheKey(includeUri);

        if (cacheKey == null) {
            return null;
        }

        // These are the documents recorded as including this key. When several open programs
        // qualify, the set's iteration order decides which one is returned.
        Set<String> parentUris = copybookToDocuments.get(cacheKey);
        if (parentUris == null || parentUris.isEmpty()) {
            return null;
        }

        // Check each parent to see if any are open
        for (String parentUri : parentUris) {
            // Check if this parent is open (has a ParseController)
            if (dh.exists(parentUri) && dh.getParseController(parentUri) != null) {
                if (!isParentAnInclude(parentUri, initOptions)) {
                    // Base case: top-most open parent that is not itself an include
                    return parentUri;
                }
                // The parent is an open include — recurse to its parent
                String ancestor = findOpenParentUri(parentUri, dh, initOptions);
                if (ancestor != null) {
                    return ancestor;
                }
                // Otherwise, fall through and try the next sibling parent
            }
        }

        return null;
    }

    /**
     * Resolves a uri to a candidate cache key (copybook filename without
     * extension), used to look up the copybook's parents in
     * {@link #copybookToDocuments}. Resolution order:
     * <ol>
     *   <li>Reverse lookup hit: the uri was already resolved once.</li>
     *   <li>Case-insensitive equality with a reverse-lookup key.</li>
     *   <li>Filename strip-and-match: derive the bare copybook name from the
     *       uri's last path segment (stripping the extension), then look for
     *       a case-insensitive match against any key in
     *       {@link #copybookToDocuments}.</li>
     * </ol>
     *
     * @param uri The URI to find cache key for
     * @return The cache key, or null if not found
     */
    private String getCacheKey(String uri) {
        if (uri == null) {
            return null;
        }

        String cacheKey = reverseLookup.get(uri);
        if (cacheKey != null) {
            return cacheKey;
        }

        //  Case-insensitive search through reverse lookup
        // Handles case where URIs differ only by case on filesystem that is case-insensitive
        for (Map.Entry<String, String> entry : reverseLookup.entrySet()) {
            // Linear scan over every reverse-lookup entry; it is reached only when the exact
            // lookup misses.
            if (uri.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }

        // Filename strip-and-match against copybookToDocuments keys, compared
        // case-insensitively. The matched cache key is registered in the reverse
        // lookup so subsequent calls short-circuit.
        String derivedName = uri;
        int slash = derivedName.lastIndexOf('/');
        if (slash != -1) {
            derivedName = derivedName.substring(slash + 1);
        }
        int dot = derivedName.lastIndexOf('.');
        if (dot != -1) {
            derivedName = derivedName.substring(0, dot);
        }
        for (String key : copybookToDocuments.keySet()) {
            if (derivedName.equalsIgnoreCase(key)) {
                reverseLookup.put(uri, key);
                return key;
            }
        }

        return null;
    }

    /**
     * Checks if a parent URI is an include file (as opposed to a program).
     *
     * <p>When {@code initOptions} is supplied, a parent whose URI matches any of
     * the configured include-file extensions is treated as an include. Otherwise
     * the check falls back to whether the parent itself appears as a key in
     * {@link #copybookToDocuments} with recorded parents (i.e., it is itself an
     * include registered in the cache).
     *
     * @param parentUri   The URI of the parent to check
     * @param initOptions The initialization options used for include extension
     *                    matching, or {@code null} to use the cache-only check
     * @return true if the parent is an include, false if it's a program
     */
    private boolean isParentAnInclude(String parentUri, PL1InitializationOptions initOptions) {
        // only if initOptions are specified, use the include extensions to determine if it's an include file
        if (initOptions != null && Validator.isIncludeFile(parentUri, initOptions.getIncludeFileExtensions())) {
            // When options are given, a matching include extension alone decides, even if no
            // parents are recorded for that URI.
            return true;
        }
        // Check if it's in the cache as a key (meaning it has its own parents)
        String parentCacheKey = getCacheKey(parentUri);
        if (parentCacheKey != null) {
            Set<String> grandParents = copybookToDocuments.get(parentCacheKey);
            if (grandParents != null && !grandParents.isEmpty()) {
                return true;
            }
        }

        return false;
    }

}
