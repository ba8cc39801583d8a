package com.drateto.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the HTTP requests in flight per quote host (HttpGetTask begins and ends one around each
 * connection).
 */
public class ConnectionTracker {
    private static final Map<String, Integer> active = new HashMap<String, Integer>();

    private ConnectionTracker() {
    }

    public static synchronized void beginRequest(String host) {
        Integer n = active.get(host);
        active.put(host, n == null ? 1 : n + 1);
    }

    public static synchronized void endRequest(String host) {
        Integer n = active.get(host);
        if (n == null || n <= 1) {
            active.remove(host);
        } else {
            active.put(host, n - 1);
        }
    }

    /** Requests now in flight to the host. */
    public static synchronized int getActiveCount(String host) {
        Integer n = active.get(host);
        return n == null ? 0 : n;
    }
}
