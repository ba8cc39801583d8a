/*
 * Holds one request's settings as a mutable bean; NetWorkService reads its urlName, param, header
 * and protocol, and when a plain bean is sent over a socket only urlName, param and header are
 * carried over.
 */
package com.android.thinkive.framework.network;

import java.util.HashMap;

/**
 * One framework request: the server's name (http_address.xml / socket_address.xml), its form
 * parameters and header fields, the protocol and cache settings.
 */
public class RequestBean {

    private String urlName;
    /**
     * Starts as an empty map and getParam returns this same map, so callers may add entries
     * directly; a setter may replace it with null, which NetWorkService and RequestPacket check
     * for.
     */
    private HashMap<String, String> param = new HashMap<String, String>();
    private HashMap<String, String> header = new HashMap<String, String>();
    /**
     * Defaults to HTTP; only SOCKET makes NetWorkService use a framework socket.
     */
    private ProtocolType protocolType = ProtocolType.HTTP;
    private boolean shouldCache;
    private long cacheTimeout;
    private CacheType cacheType = CacheType.NONE;

    public String getUrlName() {
        return urlName;
    }

    public void setUrlName(String urlName) {
        this.urlName = urlName;
    }

    public HashMap<String, String> getParam() {
        return param;
    }

    public void setParam(HashMap<String, String> param) {
        this.param = param;
    }

    public HashMap<String, String> getHeader() {
        return header;
    }

    public void setHeader(HashMap<String, String> header) {
        this.header = header;
    }

    public ProtocolType getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(ProtocolType protocolType) {
        this.protocolType = protocolType;
    }

    public boolean shouldCache() {
        return shouldCache;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public long getCacheTimeout() {
        return cacheTimeout;
    }

    public void setCacheTimeout(long cacheTimeout) {
        this.cacheTimeout = cacheTimeout;
    }

    public CacheType getCacheType() {
        return cacheType;
    }

    public void setCacheType(CacheType cacheType) {
        this.cacheType = cacheType;
    }
}
