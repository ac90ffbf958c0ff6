/*
 * Holds one process-wide ThreadPoolExecutor sized to the device's processor count, created lazily
 * on the first getInstance call. Callers fetch the pool through getInstance().getExecutor(). The
 * field initializers build the pool and a MainThreadExecutor when the single instance is
 * constructed.
 */
package com.pelverio.goCatch.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile TaskExecutor instance;

    public static final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors();

    private final ThreadPoolExecutor executor = createExecutor();
    private final MainThreadExecutor mainThreadExecutor = createMainThreadExecutor();

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    private TaskExecutor() {

    }

    private ThreadPoolExecutor createExecutor() {
        // Core and maximum sizes are equal and the LinkedBlockingQueue is unbounded, so extra
        // tasks wait in the queue instead of adding threads. The pool never grows past
        // CORE_POOL_SIZE, which leaves the 60-second keep-alive with no threads above the core
        // count to retire.
        return new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    private MainThreadExecutor createMainThreadExecutor() {
        return new MainThreadExecutor();
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

}
