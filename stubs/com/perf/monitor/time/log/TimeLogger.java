/*
 * Stand-in for the performance-monitor SDK's TimeLogger (com.perf.monitor), which no registry
 * serves: the timing marks the app sets (a tag and a point such as "start"/"end") go to logcat
 * with the elapsed time since the tag's last mark.
 */
package com.perf.monitor.time.log;

import java.util.HashMap;
import java.util.Map;

public final class TimeLogger {
    private static final Map<String, Long> MARKS = new HashMap<String, Long>();

    private TimeLogger() {
    }

    public static synchronized void log(String tag, String point) {
        long now = System.currentTimeMillis();
        Long last = MARKS.put(tag, now);
        android.util.Log.d("TimeLogger", tag + " " + point + (last == null ? "" : " +" + (now - last) + "ms"));
    }
}
