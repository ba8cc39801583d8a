/*
 * Maps flow numbers to callbacks: register stores one, get looks it up, and remove drops it once
 * answered.
 */
package com.android.thinkive.framework.view;

import com.android.thinkive.framework.js.ICallBack;

import java.util.concurrent.ConcurrentHashMap;

/** Callbacks waiting for the H5 page's answer ("callback" prompt), by flowNo. */
public class H5CallBackManager {

    /**
     * Concurrent, so registration and lookup may run on different threads.
     */
    private final ConcurrentHashMap<String, ICallBack> mCallBacks = new ConcurrentHashMap<String, ICallBack>();

    /**
     * Nulls are skipped because ConcurrentHashMap rejects them; registering a flowNo again
     * replaces the earlier callback.
     */
    public void registerCallBack(String flowNo, ICallBack callBack) {
        if (flowNo != null && callBack != null) {
            mCallBacks.put(flowNo, callBack);
        }
    }

    public ICallBack getH5CallBackByFlowNo(String flowNo) {
        return flowNo == null ? null : mCallBacks.get(flowNo);
    }

    /**
     * Until this is called, the callback stays mapped and reachable.
     */
    public void removeCallback(String flowNo) {
        if (flowNo != null) {
            mCallBacks.remove(flowNo);
        }
    }
}
