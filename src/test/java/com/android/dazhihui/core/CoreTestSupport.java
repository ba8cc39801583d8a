package com.android.dazhihui.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Waits for the app's background work (stand-in replies) by idling the main looper with short polls. */
final class CoreTestSupport {
    private CoreTestSupport() {
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, condition, 0);
    }

    /** As waitFor, letting stepMillis of looper time pass each poll (for work the app posts delayed). */
    static void waitFor(String what, Callable<Boolean> condition, long stepMillis) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (stepMillis > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
