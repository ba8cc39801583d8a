package com.android.thinkive.framework.network;

/** Answer of a framework request. */
public interface ResponseListener<T> {
    void onResponse(T response);

    void onErrorResponse(Exception error);
}
