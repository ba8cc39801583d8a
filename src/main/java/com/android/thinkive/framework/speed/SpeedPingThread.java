package com.android.thinkive.framework.speed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Pings every address of a server (one PingSpeedThread each) and gives the listener the results,
 * fastest first; an address that did not answer gets SocketSpeedThread.INVALID_URL_SPEED_MILLIS.
 */
class SpeedPingThread extends Thread {

    private final ArrayList<String> mUrlValues;
    private final SpeedResponseListener mListener;
    private final List<SocketSpeedThread.SocketSpeedResponse> mResults = new ArrayList<SocketSpeedThread.SocketSpeedResponse>();

    SpeedPingThread(ArrayList<String> urlValues, SpeedResponseListener listener) {
        mUrlValues = urlValues;
        mListener = listener;
    }

    private synchronized void add(String address, long spentMillis) {
        SocketSpeedThread.SocketSpeedResponse response = new SocketSpeedThread.SocketSpeedResponse();
        response.urlAddress = address;
        response.spentMillis = spentMillis;
        mResults.add(response);
        notifyAll();
    }

    @Override
    public void run() {
        IOnHttpSpeedThreadResponse ok = new IOnHttpSpeedThreadResponse() {
            @Override
            public void onResponse(String address, long spentMillis) {
                add(address, spentMillis);
            }
        };
        IOnHttpSpeedThreadFailedResponse failed = new IOnHttpSpeedThreadFailedResponse() {
            @Override
            public void onFailed(String address) {
                add(address, SocketSpeedThread.INVALID_URL_SPEED_MILLIS);
            }
        };
        for (String address : mUrlValues) {
            new PingSpeedThread(address, ok, failed).start();
        }
        List<SocketSpeedThread.SocketSpeedResponse> results;
        synchronized (this) {
            long end = System.currentTimeMillis() + 5000;
            while (mResults.size() < mUrlValues.size() && System.currentTimeMillis() < end) {
                try {
                    wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
            }
            results = new ArrayList<SocketSpeedThread.SocketSpeedResponse>(mResults);
        }
        Collections.sort(results, new Comparator<SocketSpeedThread.SocketSpeedResponse>() {
            @Override
            public int compare(SocketSpeedThread.SocketSpeedResponse lhs, SocketSpeedThread.SocketSpeedResponse rhs) {
                return Long.compare(lhs.spentMillis, rhs.spentMillis);
            }
        });
        if (mListener != null) {
            mListener.onResponseSpeedTime(results);
        }
    }
}
