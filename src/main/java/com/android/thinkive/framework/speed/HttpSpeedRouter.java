package com.android.thinkive.framework.speed;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tests several http addresses at once: by ping (machine rooms' main sites) or by an HTTP GET of the
 * speed path, and reports each result and the end of the run to an IOnHttpSpeedResultListener.
 */
class HttpSpeedRouter {

    private final boolean mIsPing;
    private String mSpeedPath = "";

    /**
     * @param isPing true: ping each address (PingSpeedThread); false: GET its speed path
     *               (HttpConnectSpeedThread)
     */
    HttpSpeedRouter(boolean isPing) {
        mIsPing = isPing;
    }

    void setSpeedPath(String speedPath) {
        mSpeedPath = speedPath == null ? "" : speedPath;
    }

    void speedMultiAddress(final IOnHttpSpeedResultListener listener, ArrayList<String> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            listener.onAllFailed();
            return;
        }
        final int total = addresses.size();
        final AtomicInteger done = new AtomicInteger();
        final AtomicInteger succeeded = new AtomicInteger();
        IOnHttpSpeedThreadResponse ok = new IOnHttpSpeedThreadResponse() {
            @Override
            public void onResponse(String address, long spentMillis) {
                succeeded.incrementAndGet();
                listener.onSuccess(address);
                finishOne();
            }

            private void finishOne() {
                if (done.incrementAndGet() == total) {
                    listener.onAllFinish();
                }
            }
        };
        IOnHttpSpeedThreadFailedResponse failed = new IOnHttpSpeedThreadFailedResponse() {
            @Override
            public void onFailed(String address) {
                listener.onFailed(address);
                if (done.incrementAndGet() == total) {
                    if (succeeded.get() == 0) {
                        listener.onAllFailed();
                    } else {
                        listener.onAllFinish();
                    }
                }
            }
        };
        for (String address : new ArrayList<String>(addresses)) {
            BaseSpeedThread thread = mIsPing ? new PingSpeedThread(address, ok, failed)
                    : new HttpConnectSpeedThread(address, mSpeedPath, ok, failed);
            thread.start();
        }
    }
}
