/*
 * Handles a request to take a portrait photo: it asks for storage and camera permission and, once
 * both are granted, opens the head-shot capture screen. The message content is mapped by Gson onto
 * an IntentTransformer and handed to that screen together with the module name fixed at
 * construction. The reply is built and returned at once with code 1, before the user has answered
 * the permission prompt, so it only says the request was accepted.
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
import com.jalvirex.account.v4.mobile.account.activitys.HeadShotActivity;
import com.google.gson.Gson;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.BaseConstant;

/**
 * 调用对方摄像头
 */
public class Message60028 implements IMessageHandler {
    /**
     * Set once by the constructor; it replaces any moduleName carried in the message content when
     * the screen is launched.
     */
    private String mModuleName;

    public Message60028(String moduleName) {
        this.mModuleName = moduleName;
    }

    @Override
    public String handlerMessage(final Context context, final AppMessage appMessage) {
        // The context is cast to Activity, so this handler must be called with an Activity context
        // or the cast throws ClassCastException.
        TKPermission.with((Activity) context).permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
                .request(new AbsPermissionCallback(context, "人像拍照") {
                    @Override
                    public void onGrant() {
                        // The launch is posted to the shared handler, so it runs later on that
                        // handler's thread rather than inside the permission callback.
                        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(context, HeadShotActivity.class);
                                intent.putExtra("moduleName", mModuleName);
                                // The content is turned back into JSON text and mapped onto
                                // IntentTransformer; Gson skips keys that have no matching field.
                                IntentTransformer transformer = new Gson().fromJson(appMessage.getContent().toString(), IntentTransformer.class);
                                transformer.setModuleName(mModuleName);
                                intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
                                context.startActivity(intent);
                            }
                        });
                    }
                });

        // Code 1 is returned whether or not permission is later granted.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
