package com.ibm.wazi.lsp.common.core.cache;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Common constants used across cache implementations.
 */
public final class CacheConstants {

    /** Cleanup interval in seconds */
    public static final long CLEANUP_INTERVAL_SECONDS = 120;

    /** Cleanup thread name prefix */
    public static final String CLEANUP_THREAD_NAME = "Cache-Cleanup";

    // Private constructor to prevent instantiation
    private CacheConstants() {
        // Throwing here makes even reflective instantiation fail.
        throw new UnsupportedOperationException("Utility class should not be instantiated");
    }

    /**
     * Create a scheduled executor service for cache cleanup operations.
     */
    public static ScheduledExecutorService createCleanupExecutor(String threadNameSuffix) {
        // One thread, so cleanup runs never overlap. Daemon, so it never keeps the JVM from
        // exiting.
        return Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, CLEANUP_THREAD_NAME + "-" + threadNameSuffix);
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Schedule a cleanup task at the standard interval.
     */
    public static void scheduleCleanup(ScheduledExecutorService executor, Runnable cleanupTask) {
        // The first run comes 120 s after scheduling, then one every 120 s. A run that overruns
        // delays the next instead of overlapping it.
        executor.scheduleAtFixedRate(cleanupTask, CLEANUP_INTERVAL_SECONDS, CLEANUP_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }
}
