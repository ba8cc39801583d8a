package com.android.thinkive.framework.hybrid;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/** Answers a web view request (thinkivenative:// or file://) from local H5 files. */
public interface IDispatch {
    WebResourceResponse dispatchUrl(String url);
}
