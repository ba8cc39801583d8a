package com.jalvirex.framework.support.util;

import java.io.BufferedReader;
import java.io.FileReader;

/** Process facts the framework watches. */
public class TKAppUtil {

    /** Number of threads of this process (the "Threads:" line of /proc/self/status), as text. */
    public static String getCurrentThreadCount() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/self/status"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Threads:")) {
                    return line.substring("Threads:".length()).trim();
                }
            }
        } catch (Exception e) {
            // not readable here: count the threads the VM knows
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return String.valueOf(Thread.activeCount());
    }
}
