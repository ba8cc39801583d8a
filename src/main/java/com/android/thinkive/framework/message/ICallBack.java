package com.android.thinkive.framework.message;

/** Asynchronous answer of a message (JSONObject or String). */
public interface ICallBack {
    void callback(Object data);
}
