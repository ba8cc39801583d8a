package com.jalvirex.fxc.open.base;

/** A web client that reports page events (and error-page back/reload) to a listener. */
public interface ErrorPageWebViewClient {
    void setWebPageEventListener(WebPageEventListener listener);
}
