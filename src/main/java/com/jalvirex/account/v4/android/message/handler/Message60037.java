/*
 * Opens the bank card photo screen once storage and camera permission are granted. It passes the
 * constructor's module name, a main colour and an album flag read from the message. Code 1 is
 * returned at once and the screen opens later on the shared handler.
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
import com.jalvirex.account.v4.mobile.account.activitys.TKBankPhotoActivity;

import org.json.JSONObject;

/**
 * 银行卡拍照
 *
 */
public class Message60037 implements IMessageHandler {
    private final String mModuleName;

    public Message60037(String moduleName) {
        this.mModuleName = moduleName;
    }

    @Override
    public String handlerMessage(final Context context, AppMessage appMessage) {
        JSONObject params = appMessage.getContent();
        // With no mainColor key the string "#2F85FF" is used; the value is passed on as text and
        // never parsed here.
        final String mainColor = params.optString("mainColor", "#2F85FF");
        // The album flag stays a string, "1" by default, and is passed as a string extra.
        final String isAlbum = params.optString("isAlbum", "1");

        TKPermission.with((Activity) context).permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
                .request(new AbsPermissionCallback(context, "银行卡拍照") {
                    @Override
                    public void onGrant() {
                        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(context, TKBankPhotoActivity.class);
                                // The content's own moduleName, if any, is ignored; the
                                // constructor value is used.
                                intent.putExtra("moduleName", mModuleName);
                                intent.putExtra("mainColor", mainColor);
                                intent.putExtra("isAlbum", isAlbum);
                                context.startActivity(intent);
                            }
                        });
                    }
                });
        // Code 1 is returned whether or not permission is later granted.
        String result = MessageManager.getInstance(context).buildMessageReturn(1, null, null);
        return result;
    }
}
