/*
 * Stand-in for the broker's video-queue SDK (com.example.zxjt108), which no registry serves: the
 * called members only. There is no video queue here: opening the SDK answers H5 at once that the
 * video witness is not available.
 */
package com.example.zxjt108.ui.activity;

import android.content.Context;

import com.example.zxjt108.engine.SDK;
import com.example.zxjt108.ui.activity.queue.AnychatQueueEntry;

public class OpenWidgetUtils {
    public static void openSDK(Context context, String videoParams, AnychatQueueEntry entry) {
        if (entry != null) {
            entry.enterQueue();
            entry.quitQueue();
        }
        if (SDK.getCallBack() != null) {
            SDK.getCallBack().returnDate("{\"error_no\":\"-1\",\"error_info\":\"视频见证不可用\"}");
        }
    }
}
