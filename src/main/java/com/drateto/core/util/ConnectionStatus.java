package com.drateto.core.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts results against an expected number. isReady() counts one result and tells whether the
 * expected number has been reached; the pending count tracks the groups of one batch still in
 * flight (setPending, then finishOne per finished group).
 */
public class ConnectionStatus {
    private volatile int count;
    private final AtomicInteger done = new AtomicInteger();
    private final AtomicInteger pending = new AtomicInteger();

    public ConnectionStatus() {
    }

    public ConnectionStatus(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    /** Sets the expected number and starts counting anew. */
    public void setCount(int count) {
        this.count = count;
        done.set(0);
    }

    /** Counts one result; true once the expected number has been reached. */
    public boolean isReady() {
        return done.incrementAndGet() >= count;
    }

    /** True when more results were counted than expected. */
    public boolean isStale() {
        return done.get() > count;
    }

    /** Starts counting anew with the same expected number. */
    public void prepare() {
        done.set(0);
    }

    public int getPending() {
        return pending.get();
    }

    public void setPending(int pending) {
        this.pending.set(pending);
    }

    /** Marks one group finished; true for the call that finishes the last one. */
    public boolean finishOne() {
        return pending.decrementAndGet() == 0;
    }
}
