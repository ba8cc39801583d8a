package com.android.thinkive.framework.js;

/** Answer of the H5 page to a native call, matched by flowNo. */
public interface ICallBack {
    void callBack(String result);
}
