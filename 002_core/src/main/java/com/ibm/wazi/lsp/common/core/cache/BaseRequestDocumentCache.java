/*
 * Caches documents fetched from a client in two tiers, and tracks which parent documents reference
 * which cached entries. Each entry is keyed by a subclass-built key from name and library. The
 * first tier is a hard map and the second holds soft references. submitParallelDocRequest fans
 * items out to submitDocumentRequest, which calls the subclass's requestDocument and stores
 * cacheable responses through setDocument and addReference. When the hard map is full, setDocument
 * removes unreferenced soft entries first, then demotes least-recent hard entries to the soft
 * tier. A daemon thread prunes collected soft references and links to vanished keys every 120
 * seconds, so the maps it shares with request threads are ConcurrentHashMaps.
 */
package com.ibm.wazi.lsp.common.core.cache;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.feature.FutureTaskExecutor;
import com.ibm.wazi.lsp.common.core.lsp.Cache;
import com.ibm.wazi.lsp.common.core.lsp.ExtendedInitializationOptions;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentCancelChecker;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentParams;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentResponse;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Abstract base class for requested document caches that consolidates common
 * functionality across implementations.
 *
 * @param <TInitOptions> The hosting documentHandler Options type
 * @param <TDocument> The document type to be cached
 */
public abstract class BaseRequestDocumentCache<TInitOptions extends ExtendedInitializationOptions, TDocument, TParams, TResponse> extends Cache {

    /**
     * Entry limit for the hard map, set from the heap size by configureBasedOnHeapSize;
     * setDocument starts evicting once the hard map reaches it.
     */
    protected int maxCacheSize;
    protected long maxMemoryBytes;

    /**
     * Hard tier: cache key to document, strongly held.
     */
    protected final ConcurrentHashMap<String, TDocument> cache = new ConcurrentHashMap<>();
    /**
     * Maps a document's URI, taken from getDocumentUri, to its cache key, so URI-based calls such
     * as getDocument(uri), removeDocument and updateDocument can reach the entry.
     */
    protected final ConcurrentHashMap<String, String> reverseLookup = new ConcurrentHashMap<>();
    /**
     * Soft tier under the same keys; the GC may clear a referent, leaving an entry whose get()
     * returns null until checkSoftCache or cleanupStaleReferences removes it.
     */
    protected final ConcurrentHashMap<String, SoftReference<TDocument>> softCache = new ConcurrentHashMap<>();

    // Reference tracking
    protected final ConcurrentHashMap<String, Set<String>> copybookToDocuments = new ConcurrentHashMap<>();
    /**
     * Inverse of copybookToDocuments: parent document URI to the cache keys it references.
     * addReference and removeReference update both maps in step.
     */
    protected final ConcurrentHashMap<String, Set<String>> documentToCopybooks = new ConcurrentHashMap<>();

    /**
     * Holds access times per cache key; findLRUKey is asked for the eviction candidate among a
     * given map's keys.
     */
    protected final LRUEvictionStrategy<String> lruStrategy = new LRUEvictionStrategy<>();
    /**
     * Plain list handed out by reference from getRequestedDocuments, so callers see and change the
     * live list.
     */
    protected final List<String> requestedDocuments = new ArrayList<>();
    /**
     * Filled with the library of every document stored through setDocument plus any added through
     * addRequestedLibrary; emptied only by clearCaches.
     */
    protected final Set<String> requestedLibraries = Collections.synchronizedSet(new HashSet<>());
    /**
     * Single daemon thread from CacheConstants that runs the periodic cleanup; stopped by
     * shutdown.
     */
    protected final ScheduledExecutorService cleanupExecutor;

    /**
     * Poll document content from client
     */
    protected abstract TResponse requestDocument(TParams params);

    /**
     * Poll document content with cancellation support
     */
    protected TResponse requestDocument(TParams params, RequestDocumentCancelChecker sharedChecker) {
        // The checker always receives the converted response, even one that will not be cached,
        // but notifyResponseReceived is called only for responses that submitDocumentRequest goes
        // on to store.
        TResponse response = requestDocument(params);
        sharedChecker.setResponse(toRequestDocumentResponse(response));
        // Notify the checker only when the response is to be cached
        if (shouldCacheResponse(response)) {
            sharedChecker.notifyResponseReceived();
        }
        return response;
    }

    protected abstract ExecutorService getExecutorService();

    /**
     * Called once when filtering defaults in submitParallelDocRequest and again in
     * submitDocumentRequest, so an override should return equivalent params for the same item each
     * time.
     */
    protected TParams buildBatchRequestParams(RequestDocumentParams params, String parentURI) {
        // Default implementation - can be overridden
        return toTParams(params, parentURI);
    }

    /**
     * Order matters: heap-based limits are set first, and the final executor field must be
     * assigned before startScheduledCleanup schedules on it. These overridable calls run inside
     * the superclass constructor, so an override of createConfiguration or getCleanupThreadName
     * sees the subclass's own fields still at their default values.
     */
    protected BaseRequestDocumentCache() {
        configureBasedOnHeapSize();
        this.cleanupExecutor = CacheConstants.createCleanupExecutor(getCleanupThreadName());
        startScheduledCleanup();
        // Log cache configuration
        LanguageServerPlugin.logInfo(String.format("%s initialized: maxCacheSize=%d, maxMemoryMB=%d",
                getClass().getSimpleName(), maxCacheSize, maxMemoryBytes / 1_000_000L));
    }

    // Abstract methods that subclasses must implement
    protected abstract TParams toTParams(RequestDocumentParams params, String parentURI);
    protected abstract RequestDocumentResponse toRequestDocumentResponse(TResponse response);

    protected abstract String extractDocumentUri(TResponse response);
    protected abstract String getDocumentUri(TDocument document);
    protected abstract TDocument extractDocument(TResponse response);
    protected abstract boolean isDefaultDocument(TParams params);
    protected abstract boolean shouldCacheResponse(TResponse response);
    protected abstract String createCacheKey(String name, String library);
    protected abstract boolean isOpenDocument(String uri);
    protected abstract String getCleanupThreadName();

    // Public API methods
    public TDocument getDocument(String uri) {
        if (uri == null) {
            return null;
        }

        // Known URIs map to their cache key; an unknown URI is tried as a cache key itself, so a
        // key passed here also resolves.
        String cacheKey = reverseLookup.get(uri);
        if (cacheKey == null) {
            return getDocumentFromCache(uri, uri);
        }
        return getDocumentFromCache(cacheKey, uri);
    }

    public TDocument getDocument(String name, String library) {
        if (name == null) {
            return null;
        }
        // The second argument is only a log label, formed as library/name.
        return getDocumentFromCache(createCacheKey(name, library), library +"/" + name);
    }

    public List<String> getRequestedDocuments() {
        return requestedDocuments;
    }

    public void clearRequestedDocuments() {
        requestedDocuments.clear();
    }

    public Set<String> getRequestedLibraries() {
        return requestedLibraries;
    }

    public void setDocument(String name, String library, TDocument document) {
        LanguageServerPlugin.logInfo("Caching document: " + library +"/" + name + " " + getDocumentUri(document));
        if (name == null) {
            return;
        }

        String key = createCacheKey(name, library);

        // One slot is freed before the put when the hard map is at its limit; with a limit of 1000
        // and 1000 entries, evictLRUCopybooks(1) runs first.
        if (cache.size() >= maxCacheSize) {
            evictLRUCopybooks(1);
        }

        cache.put(key, document);
        // Keyed by the document's own URI, so a later getDocument(uri) or removeDocument(uri)
        // reaches this key.
        reverseLookup.put(getDocumentUri(document), key);
        requestedLibraries.add(library);
        // Marks the key most recent, making it the last candidate for eviction.
        lruStrategy.recordAccess(key);
    }

    protected void cacheDocumentFromResponse(String name, String library, String parentURI, TResponse response) {
        TDocument item = extractDocument(response);
        String cacheKey = createCacheKey(name, library);
        // Only the first stored response for a key is kept; if another request stored the key
        // meanwhile, this response is dropped and no reference from parentURI is added.
        if (!cache.containsKey(cacheKey)) {
            setDocument(name, library, item);
            addReference(parentURI, cacheKey);
        }
    }

    /**
     * Returns false without any request only when the key is in the hard map; a document held only
     * in the soft tier is requested again. Returns true after a request whether or not the
     * response was cached.
     */
    public boolean submitDocumentRequest(RequestDocumentParams item, String parentURI, RequestDocumentCancelChecker sharedChecker) {
        String name = item.getName();
        String library = item.getLibrary();
        String cacheKey = createCacheKey(name,library);

        // Check if document already exists in cache
        if (cache.containsKey(cacheKey)) {
            return false;
        }

        // The batch item itself is converted, so what it carries beyond name and library (such as
        // the encoding) reaches the request.
        TParams params = buildBatchRequestParams(item, parentURI);

        TResponse response = requestDocument(params, sharedChecker);
        // A response that should not be cached is discarded, and the method still returns true.
        if (shouldCacheResponse(response)) {
            cacheDocumentFromResponse(name, library, parentURI, response);
        }
        return true;
    }

    public void submitParallelDocRequest(RequestDocumentParams[] items, String parentURI) {
        List<Callable<Object>> executions = new ArrayList<>();
        final RequestDocumentCancelChecker sharedChecker = new RequestDocumentCancelChecker();

        for (RequestDocumentParams item : items) {
            TParams params = buildBatchRequestParams(item, parentURI);

            // Items whose params count as default documents are never submitted. Each task wraps
            // submitDocumentRequest in FutureTaskExecutor.supply with its own NullProgressMonitor
            // and the supplier for parentURI, and all tasks share one cancel checker.
            if (!isDefaultDocument(params)) {
                final IProgressMonitor monitor = new NullProgressMonitor();
                final BooleanSupplier versionSupplier = getVersionSupplier(parentURI);

                executions.add(() -> FutureTaskExecutor.supply(
                    () -> submitDocumentRequest(item, parentURI, sharedChecker),
                    monitor, versionSupplier));
            }
        }

        // With nothing to submit, the executor is not touched.
        if (executions.isEmpty()) {
            return;
        }

        try {
            // invokeAll blocks until every task has finished; the returned futures, with their
            // results and exceptions, are not inspected.
            getExecutorService().invokeAll(executions);
        } catch (InterruptedException | CancellationException e) {
            // Restores the interrupt flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Get version supplier for parallel requests - can be overridden
     */
    protected BooleanSupplier getVersionSupplier(String parentURI) {
        // The default supplier always returns true; subclasses can return one tied to parentURI.
        return () -> true;
    }

    // Reference management
    public void addReference(String documentName, String copybookName) {
        // documentName is a parent document URI and copybookName a cache key, as
        // cacheDocumentFromResponse passes them. Both directions are recorded so a link can be
        // removed from either side, and the sets come from ConcurrentHashMap.newKeySet so parallel
        // requests can add to the same set.
        copybookToDocuments.computeIfAbsent(copybookName, k -> ConcurrentHashMap.newKeySet())
                  .add(documentName);
        documentToCopybooks.computeIfAbsent(documentName, k -> ConcurrentHashMap.newKeySet())
                       .add(copybookName);
        LanguageServerPlugin.logInfo("Added reference: document=" + documentName +
                                " -> copybook=" + copybookName +
                                " (copybook now has " + getReferenceCount(copybookName) + " references)");
    }

    public void addRequestedLibrary(String library) {
        requestedLibraries.add(library);
    }

    // Document lifecycle management
    public void removeDocument(String uri, TInitOptions prefs) {
        if (uri == null) {
            return;
        }

        if (isFolderDeletion(uri)) {
            removeFolderDocuments(uri, prefs);
            return;
        }

        String cacheKey = reverseLookup.get(uri);
        if (cacheKey == null) {
            return;
        }

        LanguageServerPlugin.logInfo("Removing document from cache: " + uri);

        // The document may be in either tier. If its soft referent was already collected, nothing
        // is removed here and the reverse-lookup entry is left for cleanupStaleReferences.
        TDocument item = findDocumentInCaches(cacheKey);
        if (item == null) {
            return;
        }

        // Drops this key from every parent's reference set before the entry itself is removed, so
        // no document still lists it.
        cleanupDocumentReferences(cacheKey);
        removeDocumentFromAllCaches(cacheKey, item);
    }

    /**
    * Remove document and cleanup references
    */
    public void removeReferences(String uri, TInitOptions prefs) {
        // Here the uri is the referencing document: its links are dropped, and any copybook left
        // with zero references moves to the soft tier before listeners are notified.
        LanguageServerPlugin.logInfo("Removing document and cleaning up references: " + uri);
        removeDocumentAndReferences(uri);
        notifyListeners(uri, prefs);
    }

    /**
     * Update document
     */
    public void updateDocument(String uri, String text, TInitOptions prefs) {
        LanguageServerPlugin.logInfo("Updating document in cache: " + uri);
        if (uri == null) return;

        String cacheKey = reverseLookup.get(uri);
        // Only hard-tier documents are updated; a document found only in the soft tier, or not at
        // all, is left alone and listeners are not notified.
        if (cacheKey != null) {
            TDocument doc = cache.get(cacheKey);
            if (doc != null) {
                // Subclasses can override updateDocumentText for custom text update logic
                updateDocumentText(doc, text);
                notifyListeners(uri, prefs);
            }
        }
    }

    /**
     * Update document text - can be overridden by subclasses
     */
    protected void updateDocumentText(TDocument document, String text) {
        // Default implementation - subclasses should override if they need text updates
    }

    /**
     * Clear all caches
     */
    public void clearCaches() {
        // Also empties the requested documents and libraries; the cleanup executor keeps running.
        cache.clear();
        softCache.clear();
        reverseLookup.clear();
        copybookToDocuments.clear();
        documentToCopybooks.clear();
        lruStrategy.clear();
        clearRequestedDocuments();
        requestedLibraries.clear();
    }

    /**
     * Shutdown cleanup executor
     */
    public void shutdown() {
        LanguageServerPlugin.logInfo("Shutting down cache and cleanup executor");
        // Waits up to 5 seconds for a running cleanup pass before forcing the executor down; the
        // caches are cleared only after that.
        cleanupExecutor.shutdown();
        try {
            if (!cleanupExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                cleanupExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            cleanupExecutor.shutdownNow();
            Thread.currentThread().interrupt();
        }
        clearCaches();
    }

    // Helper methods
    protected void configureBasedOnHeapSize() {
        // A heap maximum of 1,500,000,000 bytes falls in the third tier of
        // CacheConfiguration.forHeapSize, giving 5000 entries and 500,000,000 bytes.
        long maxMemory = Runtime.getRuntime().maxMemory();
        CacheConfiguration config = createConfiguration(maxMemory);
        this.maxCacheSize = config.maxCacheSize;
        this.maxMemoryBytes = config.maxMemoryBytes;
    }

    /**
     * Override point for other limits, such as forDocumentHandlerHeapSize; it runs during
     * construction.
     */
    protected CacheConfiguration createConfiguration(long maxMemory) {
        return CacheConfiguration.forHeapSize(maxMemory);
    }

    protected TDocument getDocumentFromCache(String cacheKey, String filename) {
        LanguageServerPlugin.logInfo("Getting document from cache: "+ filename);
        if (cacheKey == null) {
            return null;
        }

        // A hard-tier hit does not call recordAccess, so reads do not change eviction order; only
        // stores and soft-tier promotions do.
        TDocument doc = cache.get(cacheKey);
        if (doc != null) {
            return doc;
        }

        // Check soft cache and promote if found
        return checkSoftCache(doc, cacheKey);
    }

    /**
     * Callers pass a null doc. The method returns the promoted document, or null when the key has
     * no soft entry or its referent was collected.
     */
    protected TDocument checkSoftCache(TDocument doc, String cacheKey) {
        SoftReference<TDocument> softRef = softCache.get(cacheKey);
        if (softRef != null) {
            doc = softRef.get();
            if (doc != null) {
                // Promote back to main cache
                cache.put(cacheKey, doc);
                softCache.remove(cacheKey);
                lruStrategy.recordAccess(cacheKey);
                LanguageServerPlugin.logInfo("Promoted document from soft cache to hard cache: " + cacheKey);
            } else {
                // Cleanup stale soft cache entry and its reverse lookup
                softCache.remove(cacheKey);
                // A collected referent leaves the key unusable, so every URI mapped to it is
                // dropped too; this scans the whole reverse map.
                reverseLookup.entrySet().removeIf(entry -> cacheKey.equals(entry.getValue()));
            }
        }
        return doc;
    }

    // Internal methods for reference management
    protected int getReferenceCount(String copybookKey) {
        Set<String> docs = copybookToDocuments.get(copybookKey);
        return docs != null ? docs.size() : 0;
    }

    /**
     * Frees up to count slots. Unreferenced soft entries are removed outright first, and only the
     * shortfall is met by demoting hard entries. For count 1 with a still-referenced oldest soft
     * entry, evictFromSoftCache returns 0 and one hard entry is demoted.
     */
    protected void evictLRUCopybooks(int count) {
        int evicted = evictFromSoftCache(count);

        if (evicted < count) {
            evicted += moveHardCacheToSoft(count - evicted);
        }

        if (evicted > 0) {
            LanguageServerPlugin.logInfo("Eviction complete: " + evicted + " items processed");
        }
    }

    protected int evictFromSoftCache(int target) {
        int evicted = 0;
        // Stops at the first candidate that cannot go instead of trying the next, so one
        // referenced or open entry at the head blocks soft eviction for this call.
        while (evicted < target) {
            String evictKey = lruStrategy.findLRUKey(softCache);
            if (evictKey == null || !canEvictFromSoftCache(evictKey)) {
                break;
            }
            if (!evictSoftCacheEntry(evictKey)) {
                break;
            }
            evicted++;
        }
        return evicted;
    }

    protected boolean canEvictFromSoftCache(String evictKey) {
        // Entries still referenced by any parent document stay.
        return softCache.containsKey(evictKey) && getReferenceCount(evictKey) == 0;
    }

    protected boolean evictSoftCacheEntry(String evictKey) {
        SoftReference<TDocument> softRef = softCache.get(evictKey);
        if (softRef != null) {
            TDocument item = softRef.get();
            // A collected referent or an open document makes this return false, which ends the
            // eviction loop.
            if (item != null && !isOpenDocument(getDocumentUri(item))) {
                removeCacheEntry(evictKey, item);
                lruStrategy.evictFromCache(softCache);
                LanguageServerPlugin.logInfo("Evicted from soft cache: " + evictKey);
                return true;
            }
        }
        return false;
    }

    /**
     * Demotion keeps the document reachable through the soft tier, so memory is freed only once
     * the GC clears the referent. Like the soft loop, this stops at the first open document.
     */
    protected int moveHardCacheToSoft(int target) {
        int moved = 0;
        while (moved < target) {
            String evictKey = lruStrategy.findLRUKey(cache);
            if (evictKey == null || !canMoveToSoftCache(evictKey)) {
                break;
            }
            if (!moveToSoftCacheIfEligible(evictKey)) {
                break;
            }
            moved++;
        }
        return moved;
    }

    protected boolean canMoveToSoftCache(String evictKey) {
        return cache.containsKey(evictKey);
    }

    protected boolean moveToSoftCacheIfEligible(String evictKey) {
        TDocument item = cache.get(evictKey);
        if (item != null && !isOpenDocument(getDocumentUri(item))) {
            moveToSoftCache(evictKey);
            LanguageServerPlugin.logInfo("Moved to soft cache during eviction: " + evictKey);
            return true;
        }
        return false;
    }

    /**
     * Only soft-tier state is touched, since moveToSoftCache already took demoted keys out of the
     * hard map.
     */
    protected void removeCacheEntry(String evictKey, TDocument item) {
        softCache.remove(evictKey);
        reverseLookup.remove(getDocumentUri(item));
        lruStrategy.removeAccessTime(evictKey);
    }

    protected void startScheduledCleanup() {
        // The first run comes after 120 seconds, then every 120 seconds. Every Exception is caught
        // because a task that throws is not run again by scheduleAtFixedRate. Collected soft
        // entries are pruned first, so the reference pass then sees their keys as gone.
        CacheConstants.scheduleCleanup(cleanupExecutor,
            () -> {
                try {
                    cleanupStaleReferences();
                    cleanupOrphanedReferences();
                } catch (Exception e) {
                    LanguageServerPlugin.logException("Error during scheduled cleanup", e);
                }
            });
    }

    /**
     * Cleanup stale soft references from the cache
     */
    public void cleanupStaleReferences() {
        int cleaned = 0;

        // Clean up stale entries from soft cache
        List<String> keysToRemove = new ArrayList<>();
        // Finds referents already cleared by the GC in one pass; their soft entries, access times
        // and reverse-lookup entries are removed afterwards.
        softCache.forEach((cacheKey, softRef) -> {
            if (softRef.get() == null) {
                keysToRemove.add(cacheKey);
            }
        });

        for (String key : keysToRemove) {
            softCache.remove(key);
            lruStrategy.removeAccessTime(key);
            // Also clean up the reverse lookup map
            reverseLookup.entrySet().removeIf(entry -> key.equals(entry.getValue()));
            cleaned++;
        }

        if (cleaned > 0) {
            LanguageServerPlugin.logInfo("Cleaned up " + cleaned + " stale soft references");
        }
    }

    /**
     * Cleanup orphaned references
     */
    public void cleanupOrphanedReferences() {
        // A key counts as existing if it is in either tier, so a reference survives demotion and
        // is dropped only once the key leaves both maps.
        int copybooksCleaned = cleanupOrphanedCopybooks();
        int documentsCleaned = cleanupOrphanedDocumentReferences();

        int totalCleaned = copybooksCleaned + documentsCleaned;
        if (totalCleaned > 0) {
            LanguageServerPlugin.logInfo("Cleaned up " + totalCleaned + " orphaned reference entries");
        }
    }

    private int cleanupOrphanedCopybooks() {
        List<String> orphanedCopybooks = new ArrayList<>();
        // The count is of document links dropped: a vanished key referenced by three documents
        // adds 3.
        copybookToDocuments.forEach((copybookKey, docSet) -> {
            if (!existsInCache(copybookKey)) {
                orphanedCopybooks.add(copybookKey);
            }
        });

        int cleaned = 0;
        for (String copybookKey : orphanedCopybooks) {
            Set<String> docs = copybookToDocuments.remove(copybookKey);
            if (docs != null) {
                cleaned += docs.size();
            }
        }
        return cleaned;
    }

    private int cleanupOrphanedDocumentReferences() {
        List<String> docsToClean = new ArrayList<>();
        AtomicInteger cleaned = new AtomicInteger(0);

        // AtomicInteger is used because the lambda cannot assign a local counter. Each parent's
        // set loses keys absent from both tiers, and a parent left with an empty set is removed.
        documentToCopybooks.forEach((docUri, copybookSet) -> {
            int removedCount = removeInvalidCopybooks(copybookSet);
            cleaned.addAndGet(removedCount);
            if (copybookSet.isEmpty()) {
                docsToClean.add(docUri);
            }
        });

        docsToClean.forEach(documentToCopybooks::remove);
        return cleaned.get();
    }

    private int removeInvalidCopybooks(Set<String> copybookSet) {
        List<String> invalidCopybooks = new ArrayList<>();
        for (String copybookKey : copybookSet) {
            if (!existsInCache(copybookKey)) {
                invalidCopybooks.add(copybookKey);
            }
        }
        copybookSet.removeAll(invalidCopybooks);
        return invalidCopybooks.size();
    }

    private boolean existsInCache(String key) {
        return cache.containsKey(key) || softCache.containsKey(key);
    }

    // Document removal helpers
    protected boolean isFolderDeletion(String decodedUri) {
        return !decodedUri.matches(".*\\.[^/]+$");
    }

    protected void removeFolderDocuments(String decodedUri, TInitOptions prefs) {
        // The trailing slash keeps folder /src/cob from matching /src/cobol/X.cbl.
        String folderPrefix = decodedUri.endsWith("/") ? decodedUri : decodedUri + "/";
        List<String> toRemove = new ArrayList<>();

        for (Map.Entry<String, String> entry : reverseLookup.entrySet()) {
            if (entry.getKey().startsWith(folderPrefix)) {
                toRemove.add(entry.getKey());
            }
        }

        // Each match goes through removeDocument, so its references are cleaned as for a single
        // file.
        for (String docUri : toRemove) {
            removeDocument(docUri, prefs);
        }
    }

    protected TDocument findDocumentInCaches(String cacheKey) {
        // Unlike getDocumentFromCache, a soft-tier hit is not promoted.
        TDocument item = cache.get(cacheKey);
        if (item != null) {
            return item;
        }

        SoftReference<TDocument> softRef = softCache.get(cacheKey);
        return softRef != null ? softRef.get() : null;
    }

    /**
     * Treats cacheKey as a referenced entry: it is removed from each referencing document's set,
     * documents left empty are dropped, and then the key's own set goes. Returns the number of
     * documents that referenced it.
     */
    protected int cleanupDocumentReferences(String cacheKey) {
        Set<String> referencingDocuments = copybookToDocuments.get(cacheKey);
        if (referencingDocuments == null) {
            return 0;
        }

        List<String> docUrisCopy = new ArrayList<>(referencingDocuments);

        // Remove this copybook from each referencing document's mapping
        for (String docUri : docUrisCopy) {
            removeDocumentFromCopybookMapping(docUri, cacheKey);
        }

        copybookToDocuments.remove(cacheKey);
        return docUrisCopy.size();
    }

    protected void removeDocumentFromCopybookMapping(String docUri, String cacheKey) {
        Set<String> copybooks = documentToCopybooks.get(docUri);
        if (copybooks == null) {
            return;
        }

        copybooks.remove(cacheKey);
        if (copybooks.isEmpty()) {
            documentToCopybooks.remove(docUri);
        }
    }

    /**
     * Then scans for any other URI still mapped to this key, since several URIs can point to one
     * key when different documents are stored under the same name and library.
     */
    public void removeDocumentFromAllCaches(String cacheKey, TDocument item) {
        cache.remove(cacheKey);
        softCache.remove(cacheKey);
        reverseLookup.remove(getDocumentUri(item));
        lruStrategy.removeAccessTime(cacheKey);
        cleanupReverseLookup(cacheKey);
    }

    protected void removeDocumentAndReferences(String decodedUri) {
        Set<String> referencedCopybooks = documentToCopybooks.get(decodedUri);
        if (referencedCopybooks != null) {
            cleanupCopybookReferences(decodedUri, referencedCopybooks);
        }
    }

    protected void cleanupCopybookReferences(String decodedUri, Set<String> referencedCopybooks) {
        // Iterates a copy because removeReference removes from referencedCopybooks itself.
        for (String copybookKey : new HashSet<>(referencedCopybooks)) {
            removeReference(decodedUri, copybookKey);

            int refCount = getReferenceCount(copybookKey);
            if (refCount == 0) {
                // An entry that no parent references is demoted rather than removed, so the next
                // lookup can promote it unless the GC clears it first.
                moveToSoftCache(copybookKey);
            }
        }
    }

    /**
     * Each direction is removed separately, and either mapping may already be missing.
     */
    protected void removeReference(String documentUri, String copybookKeyFromDoc) {
        // Remove the reference mapping:
        // 1. Remove from copybook->documents mapping (using copybookKeyFromDoc as the key)
        removeCopybookToDocumentMapping(documentUri, copybookKeyFromDoc);

        // 2. Remove from document->copybooks mapping
        removeDocumentToCopybookMapping(documentUri, copybookKeyFromDoc);
    }

    protected void removeCopybookToDocumentMapping(String documentUri, String copybookKey) {
        // Remove document from the copybook's references using the specific copybook key
        // (don't assume all keys in the document's reference set are the same as copybookKey)
        Set<String> docs = copybookToDocuments.get(copybookKey);
        if (docs != null) {
            docs.remove(documentUri);
            if (docs.isEmpty()) {
                copybookToDocuments.remove(copybookKey);
            }
        }
    }

    protected void removeDocumentToCopybookMapping(String documentUri, String copybookKey) {
        // Remove the copybook key from the document's mapping
        Set<String> copybooks = documentToCopybooks.get(documentUri);
        if (copybooks != null) {
            copybooks.remove(copybookKey);
            if (copybooks.isEmpty()) {
                documentToCopybooks.remove(documentUri);
            }
        }
    }

    protected void cleanupReverseLookup(String cacheKey) {
        // Removing from a ConcurrentHashMap during its forEach is allowed; iteration is weakly
        // consistent.
        reverseLookup.forEach((uri, key) -> {
            if (cacheKey.equals(key)) {
                reverseLookup.remove(uri);
                lruStrategy.removeAccessTime(key);
            }
        });
    }

    protected void moveToSoftCache(String copybookKey) {
        TDocument item = cache.get(copybookKey);
        // Open documents, and keys not in the hard map, are left untouched.
        if (item != null && !isOpenDocument(getDocumentUri(item))) {
            cache.remove(copybookKey);
            softCache.put(copybookKey, new SoftReference<>(item));
            LanguageServerPlugin.logInfo("Moved zero-reference copybook to soft cache: " + copybookKey);
        }
    }

    /**
     * Nullify all soft reference entries in the soft cache
     */
    public void nullSoftCacheEntries() {
        // Replaces every live referent with an empty SoftReference, so the entries look collected;
        // the next lookup or cleanupStaleReferences removes them along with their reverse-lookup
        // entries.
        softCache.forEach((key, softRef) -> {
            if (softRef.get() != null) {
                softCache.put(key, new SoftReference<>(null));
            }
        });
    }

    public int getSoftCacheSize() {
        // Counts entries whose referent was already collected too.
        return softCache.size();
    }

	public Object getTotalNumberOfReferences() {
		// Counts map keys on both sides, not links: one document referencing two copybooks gives 1
		// + 2 = 3.
		return documentToCopybooks.size() + copybookToDocuments.size();

	}
}
