/*
 * Holds one process-wide Client, parsed by KeyValueParser from the string passed to setCurrent;
 * getCurrent returns null until the first set.
 */
package com.drateto.core;

import com.drateto.core.model.Client;
import com.drateto.quote2.KeyValueParser;

public class ServerHolder {
    private static Client current;

    public static void setCurrent(String hostPort) {
        current = KeyValueParser.parseKeyValues(hostPort);
    }

    public static Client getCurrent() {
        return current;
    }
}
