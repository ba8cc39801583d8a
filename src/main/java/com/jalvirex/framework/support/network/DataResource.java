package com.jalvirex.framework.support.network;

/** Where an answer came from: the server or a cached copy. */
public enum DataResource {
    SERVER, CACHE
}
