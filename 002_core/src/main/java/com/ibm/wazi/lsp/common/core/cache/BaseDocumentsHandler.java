package com.ibm.wazi.lsp.common.core.cache;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * Abstract base class for document handlers providing common functionality for
 * document and parse controller management with LRU caching.
 * 
 * @param <TDocument>        The type of document object
 * @param <TParseController> The type of parse controller object
 */
public abstract class BaseDocumentsHandler<TDocument, TParseController> {

    /**
     * Poll interval for awaitParseController; 40 ms gives about 25 checks a second.
     */
    protected static final int DEFAULT_AWAIT_SLEEP_MS = 40;
    
    protected final ConcurrentHashMap<String, TDocument> documents = new ConcurrentHashMap<>();
    protected final ConcurrentHashMap<String, String> codePages = new ConcurrentHashMap<>();
    protected final ConcurrentHashMap<String, TParseController> parseControllers = new ConcurrentHashMap<>();
    protected final ConcurrentHashMap<String, Integer> documentVersion = new ConcurrentHashMap<>();
    
    // Soft reference cache with Java garbage collection management
    protected final ConcurrentHashMap<String, SoftReference<TDocument>> softDocuments = new ConcurrentHashMap<>();
    protected final ConcurrentHashMap<String, SoftReference<TParseController>> softParseControllers = new ConcurrentHashMap<>();
    
    protected final LRUEvictionStrategy<String> lruStrategy = new LRUEvictionStrategy<>();
    
    protected int maxCacheSize;
    /**
     * Reported in the startup log in units of 10^6 bytes, so 268_435_456 logs as 268.
     */
    protected long maxMemoryBytes;
    protected final AtomicLong softCacheHits = new AtomicLong(0);
    
    protected final ScheduledExecutorService cleanupExecutor;

    /**
     * configureBasedOnHeapSize must run first, because it sets maxCacheSize, which the log below
     * reads. createConfiguration and getCleanupThreadName run here, before subclass fields are
     * initialised, so overrides must not rely on those fields.
     */
    protected BaseDocumentsHandler() {
        configureBasedOnHeapSize();
        cleanupExecutor = CacheConstants.createCleanupExecutor(getCleanupThreadName());
        startScheduledCleanup();
        
        // Log cache configuration for debugging
        LanguageServerPlugin.logInfo(String.format("%s initialized: maxCacheSize=%d, maxMemoryMB=%d",
                getClass().getSimpleName(), maxCacheSize, maxMemoryBytes / 1_000_000));
    }

    protected abstract int extractRightMargin(TParseController parseController);
    protected abstract boolean isValidParseController(TParseController parseController);
    protected abstract String getCleanupThreadName();
    protected abstract int getDefaultRightMargin();
    protected abstract boolean isSyncing(String uri);

    // ===== PUBLIC API METHODS =====

    public void setDocument(String uri, TDocument content) {
        // Remove from soft cache if present (promoting back to hard cache)
        softDocuments.remove(uri);
        
        // Check if we need to evict before adding to cache
        if (documents.size() >= maxCacheSize) {
            // The check runs even when uri is already cached, so replacing an entry at capacity
            // still demotes an entry.
            evictLRUDocuments(1);
        }
        
        documents.put(uri, content);
        lruStrategy.recordAccess(uri);
    }

    /**
     * A soft-cache hit moves the entry back to the hard cache without checking maxCacheSize.
     */
    public TDocument getDocument(String uri) {
        // Check hard cache first
        TDocument doc = documents.get(uri);
        if (doc != null) {
            lruStrategy.recordAccess(uri);
            return doc;
        }
        
        // Check soft cache
        return checkSoftDocumentCache(uri);
    }

    public Integer getVersion(String uri) {
        return documentVersion.get(uri);
    }

    public Integer getOrInitVersion(String uri) {
        // Atomic: concurrent first callers all see the same stored 0.
        return documentVersion.computeIfAbsent(uri, k -> 0);
    }

    public void setCodePage(String uri, String codePage) {
        // ConcurrentHashMap rejects null keys and values, so a null uri or code page is ignored.
        if (uri != null && codePage != null) {
            codePages.put(uri, codePage);
        }
    }

    public String getCodePage(String uri) {
        return codePages.get(uri);
    }

    public boolean exists(String uri) {
        // Soft entries count even after GC has cleared their referent, until they are removed by a
        // lookup, eviction or cleanup.
        return uri != null && (documents.containsKey(uri) || softDocuments.containsKey(uri));
    }

    public int getRightMargin(String uri) {
        // Without a cancel checker this blocks until a controller is present and syncing has
        // ended, or the thread is interrupted.
        TParseController parseController = awaitParseController(uri, null);
        if (!isValidParseController(parseController)) {
            return getDefaultRightMargin();
        }
        return extractRightMargin(parseController);
    }

    // ===== PARSE CONTROLLER METHODS =====

    public void setParseController(String uri, TParseController controller) {
        // Remove from soft cache if present
        softParseControllers.remove(uri);
        
        // Check if we need to evict before adding to cache
        if (parseControllers.size() >= maxCacheSize) {
            // Eviction picks keys only from softDocuments and documents. Demotion moves a uri's
            // document and controller together.
            evictLRUDocuments(1);
        }
        
        parseControllers.put(uri, controller);
        lruStrategy.recordAccess(uri);
    }

    public TParseController getParseController(String uri) {
        // Check hard cache first
        TParseController controller = parseControllers.get(uri);
        if (controller != null) {
            lruStrategy.recordAccess(uri);
            return controller;
        }
        
        // Check soft cache
        return checkSoftParseControllerCache(uri);
    }

    public TParseController awaitParseController(String uri, CancelChecker cancelChecker) {
        return awaitParseController(uri, cancelChecker, DEFAULT_AWAIT_SLEEP_MS, false);
    }

    public TParseController awaitParseController(String uri, CancelChecker cancelChecker, int sleepTime) {
        return awaitParseController(uri, cancelChecker, sleepTime, false);
    }

    public TParseController awaitParseController(String uri, CancelChecker cancelChecker, boolean nullOnVersionChange) {
        return awaitParseController(uri, cancelChecker, DEFAULT_AWAIT_SLEEP_MS, nullOnVersionChange);
    }

    /**
     * Returns once a controller is cached and isSyncing is false. Returns null if the thread is
     * interrupted, or, with nullOnVersionChange, if the version differs from the one read on
     * entry. Cancellation surfaces as the exception thrown by checkCanceled.
     */
    public TParseController awaitParseController(String uri, CancelChecker cancelChecker, int sleepTime, boolean nullOnVersionChange) {
        TParseController localController = getParseController(uri);
        // Read before waiting. close removes the version, so closing the document also counts as a
        // change.
        Integer initialVersion = getVersion(uri);
        
        while (localController == null || isSyncing(uri)) {
            // Re-check if still in cache (might have been promoted from soft cache)
            localController = getParseController(uri);
            
            if (cancelChecker != null) {
                cancelChecker.checkCanceled();
            }
            
            // Check for version change if required
            if (nullOnVersionChange) {
                Integer currentVersion = getVersion(uri);
                if (!Objects.equals(initialVersion, currentVersion)) {
                    LanguageServerPlugin.logInfo("Version changed during await for " + uri + 
                        ": " + initialVersion + " -> " + currentVersion);
                    return null;
                }
            }
            
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                LanguageServerPlugin.logException("Request interrupted while waiting on parse controller for " + uri, e);
                // Restores the interrupt flag cleared by the catch so that callers can still see
                // it.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        
        return localController;
    }

    // ===== LIFECYCLE MANAGEMENT METHODS =====

    public void close(String uri) {
        // Move open files to soft cache for potential reuse
        moveToSoftCache(uri);
        // Versions and code pages are not kept for soft entries; they must be set again when the
        // document reopens.
        documentVersion.remove(uri);
        codePages.remove(uri);
        
        LanguageServerPlugin.logInfo("Closed document and moved to soft cache: " + uri);
    }

    /**
     * document and version must be non-null, since ConcurrentHashMap rejects nulls. Stale soft
     * copies are dropped, not promoted, because the new content replaces them.
     */
    public void openOrChange(String uri, TDocument document, Integer version) {
        // Remove from soft cache if present (promoting back to hard cache)
        softDocuments.remove(uri);
        softParseControllers.remove(uri);
        
        // Check if we need to evict before adding to cache
        if (documents.size() >= maxCacheSize) {
            evictLRUDocuments(1);
        }
        
        documents.put(uri, document);
        documentVersion.put(uri, version);
        lruStrategy.recordAccess(uri);
    }

    public BooleanSupplier sameVersion(String uri, Integer version) {
        // Reads the map at each call, so the supplier tracks later changes. A null version matches
        // only while no version is stored.
        return () -> Objects.equals(version, documentVersion.get(uri));
    }

    // ===== SHUTDOWN AND CLEANUP METHODS =====

    public void shutdown() {
        LanguageServerPlugin.logInfo("Shutting down " + getClass().getSimpleName() + " and cleanup executor");
        
        // Shutdown executor gracefully
        if (cleanupExecutor != null && !cleanupExecutor.isShutdown()) {
            cleanupExecutor.shutdown();
            try {
                // Wait for existing tasks to complete
                if (!cleanupExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                    LanguageServerPlugin.logInfo("Executor did not terminate in time, forcing shutdown");
                    cleanupExecutor.shutdownNow();
                    
                    // Wait again after forced shutdown
                    if (!cleanupExecutor.awaitTermination(2, TimeUnit.SECONDS)) {
                        LanguageServerPlugin.logException("Executor did not terminate after forced shutdown", 
                            new IllegalStateException("Cleanup executor failed to terminate"));
                    }
                }
            } catch (InterruptedException ie) {
                // If interrupted while waiting, force shutdown and preserve interrupt status
                LanguageServerPlugin.logException("Interrupted during executor shutdown", ie);
                cleanupExecutor.shutdownNow();
                Thread.currentThread().interrupt();
            } finally {
                // Always clear cache, even if shutdown failed
                clear();
            }
        } else {
            // Executor already shut down, just clear cache
            clear();
        }
    }

    /**
     * softCacheHits is not reset here.
     */
    public void clear() {
        documents.clear();
        softDocuments.clear();
        parseControllers.clear();
        softParseControllers.clear();
        codePages.clear();
        documentVersion.clear();
        lruStrategy.clear();
    }

    // ===== CACHE MONITORING METHODS =====

    public long getEvictionCount() {
        return lruStrategy.getCacheEvictions();
    }

    public long getSoftCacheHits() {
        return softCacheHits.get();
    }

    public int getHardCacheSize() {
        // A uri with both a document and a controller counts twice.
        return documents.size() + parseControllers.size();
    }

    public int getSoftCacheSize() {
        return softDocuments.size() + softParseControllers.size();
    }

    // ===== MEMORY AND CACHE CONFIGURATION =====

    protected void configureBasedOnHeapSize() {
        // Long.MAX_VALUE when the JVM has no heap limit.
        long maxMemory = Runtime.getRuntime().maxMemory();
        CacheConfiguration config = createConfiguration(maxMemory);
        
        maxCacheSize = config.maxCacheSize;
        maxMemoryBytes = config.maxMemoryBytes;
    }

    /**
     * Creates appropriate CacheConfiguration for this handler.
     * Subclasses can override to provide specific configurations.
     */
    protected CacheConfiguration createConfiguration(long maxMemory) {
        // Use centralized configuration by default
        return CacheConfiguration.forDocumentHandlerHeapSize(maxMemory);
    }

    // ===== SOFT CACHE MANAGEMENT =====

    protected TDocument checkSoftDocumentCache(String decodedUri) {
        return promoteFromSoftCache(decodedUri, softDocuments, documents, "document");
    }

    protected TParseController checkSoftParseControllerCache(String decodedUri) {
        return promoteFromSoftCache(decodedUri, softParseControllers, parseControllers, "parse controller");
    }

    protected <T> T promoteFromSoftCache(String decodedUri, 
                                       ConcurrentHashMap<String, java.lang.ref.SoftReference<T>> softCache,
                                       ConcurrentHashMap<String, T> hardCache, 
                                       String itemType) {
        SoftReference<T> softRef = softCache.get(decodedUri);
        if (softRef != null) {
            // Held in a local so that the referent cannot be cleared between the null check and
            // the put.
            T item = softRef.get();
            if (item != null) {
                // Promote back to hard cache
                hardCache.put(decodedUri, item);
                softCache.remove(decodedUri);
                lruStrategy.recordAccess(decodedUri);
                softCacheHits.incrementAndGet();
                
                LanguageServerPlugin.logInfo("Promoted " + itemType + " from soft cache to hard cache: " + decodedUri);
                return item;
            } else {
                // Reference was cleared by GC, remove from soft cache
                softCache.remove(decodedUri);
            }
        }
        return null;
    }

    protected void evictLRUDocuments(int minToEvict) {
        // Only soft entries whose referent GC has already cleared are removed. A live soft entry
        // ends that pass. Hard entries are then demoted to make room in the hard cache.
        int evicted = evictFromSoftCache(minToEvict);
        
        // Move from hard cache to soft cache so the hard cache gets room
        // Rather than remove completely, demote to soft cache (graceful degradation)
        evicted += moveHardCacheToSoft(minToEvict);
        
        if (evicted > 0) {
            LanguageServerPlugin.logInfo("Eviction complete: " + evicted + " items processed");
        }
    }

    protected int evictFromSoftCache(int maxToEvict) {
        int evicted = 0;
        while (evicted < maxToEvict) {
            String lruKey = lruStrategy.findLRUKey(softDocuments);
            // Stops at the first key that cannot be evicted, so fewer than maxToEvict entries may
            // be removed.
            if (lruKey == null || !canEvictFromSoftCache(lruKey) || !evictSoftCacheEntry(lruKey)) {
                break;
            }
            evicted++;
        }
        return evicted;
    }

    protected boolean canEvictFromSoftCache(String lruKey) {
        return softDocuments.containsKey(lruKey);
    }

    protected boolean evictSoftCacheEntry(String lruKey) {
        SoftReference<TDocument> softDocRef = softDocuments.get(lruKey);
        SoftReference<TParseController> softControllerRef = softParseControllers.get(lruKey);
        
        boolean evicted = false;
        
        // A key counts as evicted if either its document reference or its controller reference was
        // already cleared.
        if (softDocRef != null) {
            if (softDocRef.get() == null) {
                // Reference already cleared by GC, remove from cache
                softDocuments.remove(lruKey);
                evicted = true;
            }
        }
        
        if (softControllerRef != null) {
            if (softControllerRef.get() == null) {
                // Reference already cleared by GC, remove from cache
                softParseControllers.remove(lruKey);
                evicted = true;
            }
        }
        
        if (evicted) {
            lruStrategy.removeAccessTime(lruKey);
            lruStrategy.evictFromCache(softDocuments);
            LanguageServerPlugin.logInfo("Evicted from soft cache: " + lruKey);
        }
        
        return evicted;
    }

    /**
     * Move items from hard cache to soft cache when eviction is needed.
     * This provides graceful degradation - items can still be retrieved if GC hasn't collected them.
     */
    protected int moveHardCacheToSoft(int maxToMove) {
        int moved = 0;
        while (moved < maxToMove) {
            String lruKey = lruStrategy.findLRUKey(documents);
            // moveToSoftCacheIfEligible always returns true, so only a null key or a key absent
            // from documents ends the loop early.
            if (lruKey == null || !canMoveToSoftCache(lruKey) || !moveToSoftCacheIfEligible(lruKey)) {
                break;
            }
            moved++;
        }
        return moved;
    }
    
    protected boolean canMoveToSoftCache(String lruKey) {
        return documents.containsKey(lruKey);
    }
    
    protected boolean moveToSoftCacheIfEligible(String lruKey) {
        moveToSoftCache(lruKey);
        LanguageServerPlugin.logInfo("Moved to soft cache during eviction: " + lruKey);
        return true;
    }
    
    /**
     * Move a single entry from hard cache to soft cache.
     */
    protected void moveToSoftCache(String key) {
        // Between remove and put, a concurrent reader sees neither copy and gets null.
        TDocument doc = documents.get(key);
        if (doc != null) {
            documents.remove(key);
            softDocuments.put(key, new SoftReference<>(doc));
        }
        
        TParseController controller = parseControllers.get(key);
        if (controller != null) {
            parseControllers.remove(key);
            softParseControllers.put(key, new SoftReference<>(controller));
        }
    }

    // ===== PERIODIC CLEANUP =====

    protected void startScheduledCleanup() {
        CacheConstants.scheduleCleanup(cleanupExecutor, () -> {
            try {
                // Caught and logged so that an error does not escape the scheduled task.
                cleanupStaleReferences();
            } catch (Exception e) {
                LanguageServerPlugin.logException("Error during scheduled cleanup", e);
            }
        });
    }

    public void cleanupStaleReferences() {
        int cleaned = 0;
        
        // Clean up stale document references
        List<String> docKeysToRemove = new ArrayList<>();
        // Keys are gathered first and removed afterwards, in one pass per map.
        softDocuments.forEach((key, softRef) -> {
            if (softRef.get() == null) {
                docKeysToRemove.add(key);
            }
        });
        
        for (String key : docKeysToRemove) {
            softDocuments.remove(key);
            dropAccessTimeIfUnused(key);
            // Don't increment softCacheHits here - this is cleanup, not a hit
            cleaned++;
        }
        
        // Clean up stale parse controller references
        List<String> controllerKeysToRemove = new ArrayList<>();
        softParseControllers.forEach((key, softRef) -> {
            if (softRef.get() == null) {
                controllerKeysToRemove.add(key);
            }
        });
        
        for (String key : controllerKeysToRemove) {
            softParseControllers.remove(key);
            dropAccessTimeIfUnused(key);
            cleaned++;
        }
        
        if (cleaned > 0) {
            LanguageServerPlugin.logInfo("Cleaned up " + cleaned + " stale soft references");
        }
    }

    private void dropAccessTimeIfUnused(String key) {
        if (!documents.containsKey(key) && !softDocuments.containsKey(key)
                && !parseControllers.containsKey(key) && !softParseControllers.containsKey(key)) {
            lruStrategy.removeAccessTime(key);
        }
    }

    /**
     * Replaces every live soft document reference with an empty one.
     * This simulates what happens when the JVM garbage collector clears soft references.
     */
    public void nullSoftCacheEntries() {
        // Only document references are replaced; controller references stay live. new
        // SoftReference<>(null).get() always returns null, so each replaced entry looks like a
        // GC-cleared one to every lookup.
        softDocuments.forEach((key, softRef) -> {
            if (softRef.get() != null) {
                // Replace the SoftReference with one that will return null
                softDocuments.put(key, new SoftReference<>(null));
            }
        });
    }
}
