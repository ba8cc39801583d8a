/*
 * Stand-in for the broker's video-queue SDK (com.example.zxjt108), which no registry serves: the
 * called members only. There is no video queue here: opening the SDK answers H5 at once that the
 * video witness is not available.
 */
package com.example.zxjt108.ui.activity.queue;

public class AnychatQueueEntry {
    private boolean mInQueue;

    public void enterQueue() {
        mInQueue = true;
    }

    public void quitQueue() {
        mInQueue = false;
    }

    public boolean isInQueue() {
        return mInQueue;
    }
}
