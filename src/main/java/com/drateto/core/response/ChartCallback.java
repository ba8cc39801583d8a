package com.drateto.core.response;

/**
 * Receives the result of one request, or its error code and message.
 */
public interface ChartCallback {
    void onResult(BaseResponse response);

    void onError(int code, String message);
}
