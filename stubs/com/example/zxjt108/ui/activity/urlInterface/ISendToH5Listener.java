/*
 * Stand-in for the broker's video-queue SDK (com.example.zxjt108), which no registry serves: the
 * called members only. There is no video queue here: opening the SDK answers H5 at once that the
 * video witness is not available.
 */
package com.example.zxjt108.ui.activity.urlInterface;

public interface ISendToH5Listener {
    void returnDate(String result);
}
