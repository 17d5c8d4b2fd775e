/*
 * Chooses a hard-cache entry limit and a byte budget from the JVM's maximum heap size in four
 * tiers, with a smaller set of limits for document handlers.
 */
package com.ibm.wazi.lsp.common.core.cache;

public class CacheConfiguration {
    /**
     * The thresholds are decimal: a heap of 512 MiB (536,870,912 bytes) exceeds this value and
     * lands in the second tier.
     */
    private static final long HEAP_SIZE_SMALL = 512_000_000L;  // 512MB
    private static final long HEAP_SIZE_MEDIUM = 1024_000_000L;  // 1GB
    private static final long HEAP_SIZE_LARGE = 2048_000_000L; // 2GB

    public final int maxCacheSize;
    public final long maxMemoryBytes;

    public CacheConfiguration(int maxCacheSize, long maxMemoryBytes) {
        this.maxCacheSize = maxCacheSize;
        this.maxMemoryBytes = maxMemoryBytes;
    }

    /**
     * Each threshold is an exclusive upper bound, so exactly 1,024,000,000 bytes gives 5000
     * entries.
     */
    public static CacheConfiguration forHeapSize(long maxMemory) {
        if (maxMemory < HEAP_SIZE_SMALL) {
            return new CacheConfiguration(1000, 100_000_000L); // 100MB, 1000 entries
        } else if (maxMemory < HEAP_SIZE_MEDIUM) {
            return new CacheConfiguration(2500, 200_000_000L); // 200MB, 2500 entries
        } else if (maxMemory <  HEAP_SIZE_LARGE) {
            return new CacheConfiguration(5000, 500_000_000L); // 500MB, 5000 entries
        } else {
            return new CacheConfiguration(10000, 1_000_000_000L); // 1GB, 10000 entries
        }
    }

    /**
     * Alternative configuration for document handlers, with smaller limits
     */
    public static CacheConfiguration forDocumentHandlerHeapSize(long maxMemory) {
        if (maxMemory < HEAP_SIZE_SMALL) {
            return new CacheConfiguration(50, 50_000_000L); // 50MB, 50 entries
        } else if (maxMemory < HEAP_SIZE_MEDIUM) {
            return new CacheConfiguration(100, 100_000_000L); // 100MB, 100 entries
        } else if (maxMemory < HEAP_SIZE_LARGE) {
            return new CacheConfiguration(250, 200_000_000L); // 200MB, 250 entries
        } else {
            return new CacheConfiguration(500, 500_000_000L); // 500MB, 500 entries
        }
    }

    @Override
    public String toString() {
        // Memory is printed in millions of bytes, though the label says bytes: 500,000,000 prints
        // as 500.
        return String.format("CacheConfiguration[maxCacheSize=%d, maxMemoryBytes=%d]",
                           maxCacheSize, maxMemoryBytes / 1_000_000L);
    }
}
