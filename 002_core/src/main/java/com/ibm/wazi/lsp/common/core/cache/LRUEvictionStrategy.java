package com.ibm.wazi.lsp.common.core.cache;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Utility class for LRU (Least Recently Used) eviction from cache
 * @param <K> the key type of the Map
 */
public class LRUEvictionStrategy<K> {

    /**
     * The true flag makes this map access-ordered, so iteration runs from least to most recently
     * touched key. findLRUKey relies on that order, not on the stored timestamps.
     */
    private final Map<K, Long> accessTimes = Collections.synchronizedMap(new LinkedHashMap<>(16, 0.75f, true));
    private final AtomicLong cacheEvictions = new AtomicLong(0);

    /**
     * Record an access to the given key with the current timestamp
     */
    public void recordAccess(K key) {
        accessTimes.put(key, System.nanoTime());
    }

    /**
     * Remove a key from access time tracking
     */
    public void removeAccessTime(K key) {
        accessTimes.remove(key);
    }

    /**
     * Find the key that was least recently used
     * @param cache the cache Map to check for existence
     * @return the key that was least recently used, or null if none of the tracked keys is in the cache
     */
    public K findLRUKey(Map<K, ?> cache) {
        // Iterating a synchronized map's views requires holding its lock; without it a concurrent
        // recordAccess could reorder entries during the scan.
        synchronized (accessTimes) {
            Iterator<Map.Entry<K, Long>> iterator = accessTimes.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<K, Long> entry = iterator.next();
                K key = entry.getKey();

                // Tracked keys that are no longer in the cache are passed over, so the first match
                // is the oldest key that is still cached.
                if (cache.containsKey(key) || entry.getValue() == null) {
                    return key;
                }
            }
            return null;
        }
    }

    /**
     * Evict the least recently used key from the cache
     * @param cache the cache to evict from
     * @return the evicted key, or null if nothing was evicted
     */
    public K evictFromCache(Map<K, ?> cache) {
        K lruKey = findLRUKey(cache);

        if (lruKey != null) {
            // The key is removed from both maps so that tracking stays in step with the cache and
            // getTrackedKeyCount does not keep counting evicted keys.
            cache.remove(lruKey);
            accessTimes.remove(lruKey);
            cacheEvictions.incrementAndGet();
        }

        return lruKey;
    }

    /**
     * Get the total number of LRU evictions performed using this strategy instance
     * @return number of cache evictions
     */
    public long getCacheEvictions() {
        return cacheEvictions.get();
    }

    /**
     * Get count of keys being tracked for LRU purposes
     * @return number of keys being tracked
     */
    public int getTrackedKeyCount() {
        return accessTimes.size();
    }

    /**
     * Clear all tracking information and reset statistics
     */
    public void clear() {
        accessTimes.clear();
        cacheEvictions.set(0);
    }
}
