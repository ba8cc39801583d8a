/*
 * Collects RxJava subscriptions so that one call ends them all. dispose uses clear, so the
 * container stays usable for later add calls.
 */
package com.jalvirex.framework.support.bus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/** The subscriptions of a TkBus user, disposed together. */
public class TkDisposable {
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public void add(Disposable disposable) {
        mDisposables.add(disposable);
    }

    public void dispose() {
        mDisposables.clear();
    }
}
