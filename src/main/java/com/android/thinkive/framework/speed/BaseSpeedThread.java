package com.android.thinkive.framework.speed;

/**
 * A thread that tests one address: run() marks the start; the subclass then reports
 * onSpeedSuccess (time since the start) or onSpeedFailed, each to its listener.
 */
abstract class BaseSpeedThread extends Thread {

    protected final String mAddress;
    private final IOnHttpSpeedThreadResponse mResponse;
    private final IOnHttpSpeedThreadFailedResponse mFailedResponse;
    private long mStartMillis;

    BaseSpeedThread(String address, IOnHttpSpeedThreadResponse response, IOnHttpSpeedThreadFailedResponse failedResponse) {
        mAddress = address;
        mResponse = response;
        mFailedResponse = failedResponse;
    }

    @Override
    public void run() {
        mStartMillis = System.currentTimeMillis();
    }

    protected void onSpeedSuccess() {
        if (mResponse != null) {
            mResponse.onResponse(mAddress, System.currentTimeMillis() - mStartMillis);
        }
    }

    protected void onSpeedFailed() {
        if (mFailedResponse != null) {
            mFailedResponse.onFailed(mAddress);
        }
    }
}
