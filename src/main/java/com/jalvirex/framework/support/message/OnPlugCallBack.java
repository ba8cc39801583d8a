package com.jalvirex.framework.support.message;

/** Asynchronous answer of a plug-in message. */
public interface OnPlugCallBack<T> {
    void onCallBack(T result);
}
