package com.ibm.wazi.lsp.common.core.cache;

/**
 * Cache tier identifier for tiered caching strategy.
 */
public enum CacheTier {
    /** Hard cache - holds strong references */
    HARD,
    /** Soft cache - holds soft references, can be evicted under memory pressure */
    SOFT
}
