/*
 * Handles a request to open the camera screen. The content is checked field by field in a fixed
 * order, and the first missing or invalid value returns code 0 with its message. Once every check
 * passes, storage and camera permissions are requested. Only on grant is a runnable posted to the
 * framework handler, which starts the camera activity with the whole content as a JSON string.
 * Code 1 is returned as soon as the request is made, so success means neither that permission was
 * granted nor that the camera opened.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.grand.TKPermission;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.account.v4.android.common.AbsPermissionCallback;

import org.json.JSONObject;

/**
 * 调用相机
 */
public class Message60002 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        String resultMessage;

        // Declared final so the anonymous runnable can send this same object to the camera
        // activity.
        final JSONObject params = appMessage.getContent();
        String uuid = params.optString("uuid");
        if (TextUtils.isEmpty(uuid)) {
            resultMessage = MessageManager.getInstance(context).buildMessageReturn(0, "uuid不能为空", null);
            return resultMessage;
        }
        String userId = params.optString("userId");
        if (TextUtils.isEmpty(userId)) {
            resultMessage = MessageManager.getInstance(context).buildMessageReturn(0, "userId不能为空", null);
            return resultMessage;
        }
        String rondam = params.optString("r");
        if (TextUtils.isEmpty(rondam)) {
            resultMessage = MessageManager.getInstance(context).buildMessageReturn(0, "rodam不能为空", null);
            return resultMessage;
        }
        String imgType = params.optString("imgType");
        if (TextUtils.isEmpty(imgType)) {
            resultMessage = MessageManager.getInstance(context).buildMessageReturn(0, "imgType不能为空", null);
            return resultMessage;
        }
        // The value is read from the key funcNum, while the error text names funcNo.
        String funcNo = params.optString("funcNum");
        if (TextUtils.isEmpty(funcNo)) {
            resultMessage = MessageManager.getInstance(context).buildMessageReturn(0, "funcNo不能为空", null);
            return resultMessage;
        }
        String phototype = params.optString("photoType");
        if (TextUtils.isEmpty(phototype)) {
            resultMessage = MessageManager.getInstance(context).buildMessageReturn(0, "phototype不能为空", null);
            return resultMessage;
        }
        String action = params.optString("action");
        if (TextUtils.isEmpty(action)) {
            resultMessage = MessageManager.getInstance(context).buildMessageReturn(0, "action不能为空", null);
            return resultMessage;
        }

        String url = params.optString("url");
        if (TextUtils.isEmpty(url)) {
            resultMessage = MessageManager.getInstance(context).buildMessageReturn(0, "url不能为空", null);
            return resultMessage;
        }

        //action 用于区分当前行为
        if(!(action.equals("pai") || action.equals("phone"))) {
            // Reached when action is anything other than exactly "pai" or "phone"; equals is
            // case-sensitive, so "Pai" ends here.
            resultMessage = MessageManager.getInstance(context).buildMessageReturn(0, "选择照片选项不能为空", null);
            return resultMessage;
        }

        // The context must be an Activity for this cast. The permission result arrives later
        // through the callback, after this method has already returned.
        TKPermission.with((Activity) context)
                .permissions(new String[]{
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.CAMERA"})
                .request(new AbsPermissionCallback(context, "身份认证") {
                    @Override
                    public void onGrant() {
                        // Posting hands the startActivity call to the framework's handler instead
                        // of running it inside the permission callback.
                        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setClassName(context, "com.jalvirex.account.support.v3.account.activitys.CameraActivity");
                                // The camera activity receives every content field, including ones
                                // not checked above, in a single string extra.
                                intent.putExtra("intent_trans_params", params.toString());
                                context.startActivity(intent);
                            }
                        });
                    }
                });

        // Built without waiting for onGrant, so a denied permission still leaves the caller with
        // code 1.
        resultMessage = MessageManager.getInstance(context).buildMessageReturn(1, null, null);
        return resultMessage;
    }
}
