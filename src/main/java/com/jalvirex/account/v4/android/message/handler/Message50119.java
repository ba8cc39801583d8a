/*
 * Forwards status-bar colour and style changes from the H5 page to the status-bar listener of the
 * fragment given to the constructor. Only messages whose moduleName equals
 * BaseConstant.OPEN_MODEL_NAME are handled; others get null. Each change is posted to the
 * initializer's handler, and the reply of code 1 is sent at once.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.account.v4.android.ui.OpenWebFragment;
import com.jalvirex.fxc.open.base.common.BaseConstant;

import org.json.JSONObject;

/**
 * 设置状态栏颜色
 */
public class Message50119 implements IMessageHandler {

    /**
     * The fragment is held for this handler's lifetime, and its listener is looked up again each
     * time a posted task runs.
     */
    private OpenWebFragment webFragment;

    public Message50119(OpenWebFragment fragment) {
        webFragment = fragment;
    }

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        JSONObject content = appMessage.getContent();
        String moduleName = content.optString("moduleName");
        if (BaseConstant.OPEN_MODEL_NAME.equals(moduleName) && context != null) {
            // optString gives "" for a missing key, so both posts run even when color or style is
            // absent, and then pass an empty value.
            final String color = content.optString("color");
            if (color != null) {
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    public void run() {
                        // The listener is checked inside the task because it may be unset when the
                        // task runs; if it is null, the change is dropped.
                        if (webFragment.getStatusBarListener() != null) {
                            webFragment.getStatusBarListener().onStatusColor(color);
                        }
                    }
                });
            }
            final String style = content.optString("style");
            if (style != null) {
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    public void run() {
                        if (webFragment.getStatusBarListener() != null) {
                            // Only style "1" passes true; "0", "" or anything else passes false.
                            webFragment.getStatusBarListener().onStatusStyle("1".equals(style));
                        }
                    }
                });
            }
            return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
        }
        return null;
    }
}
