/*
 * Singleton that posts Runnables to a Handler on the main Looper, so they run later on the UI
 * thread in the order posted.
 */
package com.drateto.core.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main (UI) thread.
 */
public class MainThreadRunner {
    private static volatile MainThreadRunner instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadRunner() {
    }

    public static MainThreadRunner getInstance() {
        if (instance == null) {
            // Double-checked locking: the volatile field lets other threads see a fully built
            // runner.
            synchronized (MainThreadRunner.class) {
                if (instance == null) {
                    instance = new MainThreadRunner();
                }
            }
        }
        return instance;
    }

    public void post(Runnable task) {
        handler.post(task);
    }
}
