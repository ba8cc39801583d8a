/*
 * Base of fluent request builders: each setter stores its value and returns the builder as the
 * subclass type, and build turns the collected state into a RequestCall.
 */
package com.jalvirex.fxc.open.base.okhttp.builder;

import com.jalvirex.fxc.open.base.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/** url, params, headers of a request. */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    /**
     * LinkedHashMap keeps insertion order, so fields and headers go out in the order they were
     * added.
     */
    protected Map<String, String> params = new LinkedHashMap<String, String>();
    protected Map<String, String> headers = new LinkedHashMap<String, String>();
    protected int id;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T params(Map<String, String> params) {
        // null is ignored; repeated calls merge, with a later value replacing an earlier one under
        // the same key.
        if (params != null) {
            this.params.putAll(params);
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addHeader(String key, String value) {
        headers.put(key, value);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T id(int id) {
        this.id = id;
        return (T) this;
    }

    public abstract RequestCall build();
}
