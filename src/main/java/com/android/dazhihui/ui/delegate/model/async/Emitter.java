package com.android.dazhihui.ui.delegate.model.async;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;

/**
 * Receiver of an AsyncLoader's value (onResult) and of the network outcome of the request that
 * produces it. A released emitter hears nothing more.
 */
public abstract class Emitter<T> implements RequestListener {
    private volatile boolean released;

    /** The loaded value. */
    public abstract void onResult(T result);

    /** Hands a value to onResult unless released. */
    public void emit(T result) {
        if (!released) {
            onResult(result);
        }
    }

    void release() {
        released = true;
    }

    boolean isReleased() {
        return released;
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
    }

    @Override
    public void netException(Request2 request, Exception e) {
    }

    @Override
    public void handleTimeout(Request2 request) {
    }
}
