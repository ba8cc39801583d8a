package com.drateto.core.model;

import java.util.Hashtable;

/**
 * Key/value pairs parsed from a "k=v" list (KeyValueParser).
 */
public class Client {
    public Hashtable<String, String> entries;
}
