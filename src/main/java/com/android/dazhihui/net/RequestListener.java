package com.android.dazhihui.net;

/**
 * Told the outcome of a request: one response per reply packet, or a timeout, or a network error.
 */
public interface RequestListener {
    void handleResponse(Request2 request, Response2 response);

    void handleTimeout(Request2 request);

    void netException(Request2 request, Exception e);
}
