package com.android.thinkive.framework.util;

import java.util.concurrent.atomic.AtomicLong;

/** Rising flow numbers of messages and requests. */
public class FlowNoGenerater {

    private static final FlowNoGenerater sInstance = new FlowNoGenerater();

    private final AtomicLong mFlowNo = new AtomicLong(0);

    public static FlowNoGenerater getInstance() {
        return sInstance;
    }

    public long generaterFlowNo() {
        return mFlowNo.incrementAndGet();
    }
}
