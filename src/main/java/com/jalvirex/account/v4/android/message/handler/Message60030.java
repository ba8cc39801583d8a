/*
 * Starts video recording: it reads the recording limits, the text to read aloud and the module
 * name from the message, then asks for camera, microphone and storage permission. Once they are
 * granted it opens the recording screen by class name and passes those values as extras. Every
 * value is read into a final local before the request, so the callback can still use it after
 * handlerMessage has returned code 1.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.grand.TKPermission;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.account.v4.android.common.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.common.BaseConstant;

import org.json.JSONObject;

/**
 * 启动录制视频界面
 */
public class Message60030 implements IMessageHandler {

    @Override
    public String handlerMessage(final Context context, AppMessage appMessage) {
        JSONObject content = appMessage.getContent();
        // optInt falls back to 10 seconds for shortestTime and 20 for longestTime when a key is
        // absent or not numeric; a numeric string such as "15" is read as 15.
        final int shortestTime = content.optInt("shortestTime", 10);
        final int longestTime = content.optInt("longestTime", 20);
        // With no readString key, optString gives an empty string, and that empty string is what
        // the screen receives.
        final String readString = content.optString("readString");
        // The module name comes from the content rather than a constructor, and
        // BaseConstant.OPEN_MODEL_NAME is used when the key is absent.
        final String moduleName = content.optString("moduleName", BaseConstant.OPEN_MODEL_NAME);
        TKPermission.with((Activity) context).permissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .request(new AbsPermissionCallback(context, "视频录制") {
                    @Override
                    public void onGrant() {
                        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                // The activity is named by a string, so a wrong name only shows up
                                // when startActivity throws ActivityNotFoundException.
                                intent.setClassName(context, "com.jalvirex.account.v4.mobile.account.activitys.RecordVideoActivity");
                                intent.putExtra("moduleName", moduleName);
                                intent.putExtra("longestTime", longestTime);
                                intent.putExtra("shortestTime", shortestTime);
                                intent.putExtra("readString", readString);
                                context.startActivity(intent);
                            }
                        });
                    }
                });

        // Returned at once; the recording screen opens later on the handler thread.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
