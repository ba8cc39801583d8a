/*
 * Adapts ChartCallback to a typed callback: onResult hands the response to onSuccess as T, and
 * onError wraps code and message in an ErrorInfo for onFailure.
 */
package com.drateto.core.response;

import com.drateto.a.quote.error.ErrorInfo;

/**
 * A ChartCallback that receives a typed result and the whole ErrorInfo.
 */
public abstract class ChartCallback2<T extends BaseResponse> implements ChartCallback {

    public abstract void onSuccess(T result);

    public abstract void onFailure(ErrorInfo error);

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(BaseResponse response) {
        // The cast is unchecked, so a response of the wrong type fails as a ClassCastException
        // inside the subclass.
        onSuccess((T) response);
    }

    @Override
    public void onError(int code, String message) {
        onFailure(new ErrorInfo(code, message));
    }
}
