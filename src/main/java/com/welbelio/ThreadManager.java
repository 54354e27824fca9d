package com.welbelio;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker that writes reported events and exceptions off the caller's thread. It is created
 * again after shutdown.
 */
final class ThreadManager {
    private static ExecutorService pool;

    static synchronized ExecutorService getPool() {
        if (pool == null || pool.isShutdown()) {
            pool = Executors.newSingleThreadExecutor();
        }
        return pool;
    }

    /** Lets the queued writes finish and takes no more. */
    static synchronized void shutdown() {
        if (pool != null) {
            pool.shutdown();
        }
    }
}
