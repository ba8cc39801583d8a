/*
 * Asks for storage and camera permissions and, when they are granted, opens the QR scanner
 * Activity with the module name, title, colours and paramExt taken from the message. The Activity
 * is started from a task posted to the initializer's handler inside the grant callback. The reply
 * of code 1 is returned right away, before the permission outcome is known.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.grand.TKPermission;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.account.v4.android.common.AbsPermissionCallback;

import org.json.JSONObject;

/**
 * 二维码扫描
 */
public class Message50271 implements IMessageHandler {

    @Override
    public String handlerMessage(final Context context, AppMessage appMessage) {
        JSONObject content = appMessage.getContent();
        // Missing keys become empty strings and are still put into the Intent as extras.
        final String moduleName = content.optString("moduleName");
        final String title = content.optString("title");
        final String titleColor = content.optString("titleColor");
        final String statusColor = content.optString("statusColor");
        final String paramExt = content.optString("paramExt");

        // The context is cast to Activity for the permission request, so a non-Activity context
        // throws here.
        TKPermission.with((Activity)context)
                .permissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"})// 指定需要的权限
                .request(new AbsPermissionCallback(context, "二维码扫描"){
                    @Override
                    public void onGrant() {
                        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                            public void run() {
                                Intent intent = new Intent();
                                // The scanner Activity is named by string, and no
                                // FLAG_ACTIVITY_NEW_TASK is set, so the call relies on context
                                // being an Activity.
                                intent.setClassName(context, "com.jalvirex.qrcode.QRMainActivity");
                                intent.putExtra("moduleName", moduleName);
                                intent.putExtra("title", title);
                                intent.putExtra("titleColor", titleColor);
                                intent.putExtra("statusColor", statusColor);
                                intent.putExtra("paramExt", paramExt);
                                context.startActivity(intent);
                            }
                        });
                    }
                });

        // This reply does not reflect whether permission was granted or the scanner opened.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
