/*
 * Stand-in for the broker's video-queue SDK (com.example.zxjt108), which no registry serves: the
 * called members only. There is no video queue here: opening the SDK answers H5 at once that the
 * video witness is not available.
 */
package com.example.zxjt108.engine;

import android.content.Context;

import com.example.zxjt108.ui.activity.urlInterface.ISendToH5Listener;

public class SDK {
    private static ISendToH5Listener sListener;

    public static void initCallBack(Context context, ISendToH5Listener listener) {
        sListener = listener;
    }

    public static ISendToH5Listener getCallBack() {
        return sListener;
    }
}
