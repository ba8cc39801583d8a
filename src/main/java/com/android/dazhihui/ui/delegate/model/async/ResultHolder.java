package com.android.dazhihui.ui.delegate.model.async;

/**
 * Holds the emitter that will receive a query's result once it arrives.
 */
public class ResultHolder<T> {
    private Emitter<T> listener;

    public void setCallback(Emitter<T> emitter) {
        this.listener = emitter;
    }

    /** The receiver, or null once released. */
    public Emitter<T> getListener() {
        return this.listener;
    }

    void release() {
        this.listener = null;
    }
}
