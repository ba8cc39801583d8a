/*
 * Drives a video witness SDK session by action code and sends the SDK's result back as message
 * 60040. All state is static: the module name, the queue entry and the result listener are shared
 * by every instance, so a queue joined through one message is still there for a later one. Each
 * call registers the listener with SDK.initCallBack, then asks for camera and microphone
 * permission. Once they are granted, the action is read from the content and the SDK is opened, or
 * the queue is left, on the shared handler.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.grand.TKPermission;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.example.zxjt108.engine.SDK;
import com.example.zxjt108.ui.activity.OpenWidgetUtils;
import com.example.zxjt108.ui.activity.queue.AnychatQueueEntry;
import com.example.zxjt108.ui.activity.urlInterface.ISendToH5Listener;
import com.jalvirex.account.v4.android.common.AbsPermissionCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频见证，结果通过 60040 消息回传
 *
 */
public class Message60039 implements IMessageHandler {
    /**
     * Static, yet assigned by the constructor, so the most recently built instance decides which
     * module result messages are addressed to.
     */
    private static String sModuleName;
    /**
     * null means no queue has been joined; action "1" creates the entry and action "2" quits and
     * clears it.
     */
    private static AnychatQueueEntry anychatQueueEntry = null;
    /**
     * Single listener passed to the SDK on every call; results come back through returnDate.
     */
    private static ISendToH5Listener listener = new ISendToH5Listener() {
        @Override
        public void returnDate(final String result) {
            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // A null or empty result sends nothing; otherwise it is put under videoResult
                    // and sent as message 60040 for the stored module.
                    JSONObject params = new JSONObject();
                    AppMessage message = new AppMessage(sModuleName, 60040, params);
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            params.put("videoResult", result);
                            MessageManager.getInstance().sendMessage(message);
                        }
                    } catch (JSONException e) {
                        // On a JSON error the trace is printed and no result message is sent.
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    public Message60039(String moduleName) {
        this.sModuleName = moduleName;
    }

    @Override
    public String handlerMessage(final Context context, final AppMessage appMessage) {
        // The listener is registered on every call, before permission is asked.
        SDK.initCallBack(context,listener);
        TKPermission.with((Activity) context).permissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
                .request(new AbsPermissionCallback(context, "视频见证") {
                    @Override
                    public void onGrant() {
                        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject params = appMessage.getContent();
                                // videoAction: 0 打开视频，1 进入队列，2 退出队列
                                String action = params.optString("videoAction", "0");
                                String videoParams = params.optString("videoParams");
                                // Action "0" opens the SDK with whatever entry exists, which is
                                // null if no queue has been joined.
                                if ("0".equals(action)) {
                                    OpenWidgetUtils.openSDK(context, videoParams, anychatQueueEntry);
                                } else if ("1".equals(action)) {
                                    // Repeated "1" actions reuse the existing entry instead of
                                    // creating a new one.
                                    if (anychatQueueEntry == null)
                                        anychatQueueEntry = new AnychatQueueEntry();
                                    OpenWidgetUtils.openSDK(context, videoParams, anychatQueueEntry);
                                } else if ("2".equals(action)) {
                                    // "2" with no entry does nothing; any other action value falls
                                    // through all branches and has no effect.
                                    if (anychatQueueEntry != null) {
                                        anychatQueueEntry.quitQueue();
                                        anychatQueueEntry = null;
                                    }
                                }
                            }
                        });
                    }
                });
        // Code 1 is returned immediately; the SDK result arrives later through the listener.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
