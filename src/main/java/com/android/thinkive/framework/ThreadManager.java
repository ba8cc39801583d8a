/*
 * A lazily created singleton around one cached thread pool. Each submit runs its task on an idle
 * pooled thread or a new one, with no upper limit on threads, and returns the Future so callers
 * can cancel or wait.
 */
package com.android.thinkive.framework;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The framework's thread pool. */
public class ThreadManager {

    private static ThreadManager sInstance;

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static synchronized ThreadManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadManager();
        }
        return sInstance;
    }

    public Future<?> submit(Runnable task) {
        return mExecutor.submit(task);
    }
}
