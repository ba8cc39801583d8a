/*
 * Reacts only to the quote-push address exception broadcast, restarting the socket speed test for
 * the site named in the intent's "name" extra.
 */
package com.android.thinkive.framework.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.thinkive.framework.speed.SpeedHelper;
import com.android.thinkive.framework.util.Log;

/**
 * 广播事件接收器
 */
public class TkFrameBroadcastReceiver extends BroadcastReceiver {

    public TkFrameBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // A null or empty action is ignored, and any action other than the single case passes
        // through the switch without effect.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        switch (action) {
            case "com.android.thinkive.HQ_PUSH_ADDRESS_EXCEPTION":
                String name = intent.getStringExtra("name");
                Log.d("Socket测速:" + "URL_NAME:" + name + ",行情推送的站点触发重新站点测速，并且最终会重新站点选择！！");
                SpeedHelper.startSpeedSocket(name, null, false);
                break;
        }
    }

}
