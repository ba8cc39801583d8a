/*
 * Handles the request to open face verification. The message content's "version" field picks the
 * path: exactly "3.0" runs startFaceVerify3, which reads single fields and launches an activity
 * named by a string; any other value maps the whole JSON onto an IntentTransformer and checks six
 * required fields. In both paths camera and storage permissions are requested, and only on grant
 * is the activity launch posted to the framework handler. The reply is built right after the
 * permission request is issued, so code 1 means the request started, not that verification ran.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.grand.TKPermission;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.google.gson.Gson;
import com.jalvirex.account.v4.android.common.AbsPermissionCallback;
import com.jalvirex.account.v4.mobile.account.activitys.FaceVerifyActivity;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;

import org.json.JSONObject;

/**
 * 打开人脸识别
 *
 */
public class Message60008 implements IMessageHandler {

    @Override
    public String handlerMessage(final Context context, final AppMessage message) {
        JSONObject object = message.getContent();
        // A missing "version" defaults to "4.0", so absent or unrecognised versions take the
        // IntentTransformer path; only the exact string "3.0" takes the older one.
        String versionValue = object.optString("version", "4.0");
        if ("3.0".equals(versionValue)) {
            return startFaceVerify3(context,object);
        }
        // Gson fills IntentTransformer fields from matching JSON keys; this same object is later
        // handed whole to FaceVerifyActivity.
        final IntentTransformer transformer =  new Gson().fromJson(object.toString(), IntentTransformer.class);
        // Checks run in a fixed order and the first empty field decides the reply, with codes
        // -6000801 to -6000806 in this order; for example, content missing both requestParam and
        // url returns only -6000801.
        if(TextUtils.isEmpty(transformer.getRequestParam())){
            Common.tips(context, "requestParam不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000801, "requestParam不能为空", null);
        }
        if(TextUtils.isEmpty(transformer.getRequestParamFace())){
            Common.tips(context, "requestParamFace不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000802, "requestParamFace不能为空", null);
        }
        if(TextUtils.isEmpty(transformer.getRequestParamVideo())){
            Common.tips(context, "requestParamVideo不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000803, "requestParamVideo不能为空", null);
        }
        if(TextUtils.isEmpty(transformer.getRequestParamSingle())){
            Common.tips(context, "requestParamSingle不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000804, "requestParamSingle不能为空", null);
        }
        if(TextUtils.isEmpty(transformer.getUrl())){
            Common.tips(context, "url不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000805, "url不能为空", null);
        }
        if(TextUtils.isEmpty(transformer.getModuleName())){
            Common.tips(context, "moduleName不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000806, "moduleName不能为空", null);
        }
        // Runs after validation but before the permission request, so it happens even if the user
        // then denies permission.
        NetWorkRequestCompat.initFromH5Message(message);
        // The cast requires the caller's context to be an Activity; any other Context throws
        // ClassCastException here.
        TKPermission.with((Activity) context).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA).request(new AbsPermissionCallback(context,"身份认证") {
            @Override
            public void onGrant() {
                // The launch is posted to the framework handler instead of being started directly
                // inside the permission callback.
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, FaceVerifyActivity.class);
                        // The entire parsed transformer travels as one extra under
                        // BaseConstant.INTENT_TRANS_PARAMS.
                        intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
                        context.startActivity(intent);
                    }
                });
            }
        });
        // Returned without waiting for the grant; a denial is handled by the callback, not
        // reported here.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }

    /**
     * Uses optString throughout, so absent keys become empty strings. Validation stops at the
     * first failure and returns code 0 with a message, unlike the negative codes of the other
     * path.
     */
    private String startFaceVerify3(Context context, JSONObject object) {
            String photoType = object.optString("photoType");
            String action = object.optString("action");
            String uuid = object.optString("uuid");
            String userId = object.optString("userId");
            String rodam = object.optString("r");
            String md5 = object.optString("key");
            String imgType = object.optString("imgType");
            String url = object.optString("url");
            String funcNo = object.optString("funcNum");
            String jsessionId = object.optString("jsessionId");
            String clientInfo = object.optString("clientInfo");
            String idNo = object.optString("idNo");
            String mobile_no = object.optString("mobile_no");
            String compressSize = object.optString("compressSize");
            // The messages call photoType "type" and action "source".
            if (TextUtils.isEmpty(photoType)) {
                return MessageManager.getInstance(context).buildMessageReturn(0, "type不能为空", null);
            } else if (TextUtils.isEmpty(action)) {
                return MessageManager.getInstance(context).buildMessageReturn(0, "source不能为空", null);
            } else if (TextUtils.isEmpty(url)) {
                return MessageManager.getInstance(context).buildMessageReturn(0, "url不能为空", null);
            } else if (!action.equals("pai") && !action.equals("phone")) {
                return MessageManager.getInstance(context).buildMessageReturn(0, "pai或者phone不能为空", null);
            } else if (TextUtils.isEmpty(idNo)) {
                return MessageManager.getInstance(context).buildMessageReturn(0, "idNo不能为空", null);
            } else {
                TKPermission.with((Activity) context).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).request(new AbsPermissionCallback(context, "身份认证") {
                    @Override
                    public void onGrant() {
                        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                // The target is named by a string, so no compile-time link exists;
                                // if that class is not in the app, startActivity fails at runtime.
                                intent.setClassName(context, "com.jalvirex.account.support.v3.account.activitys.FacePhotographActivity");
                                // Several extra keys differ from the JSON keys: "r" is sent as
                                // "rodam", "key" as "md5", "funcNum" as "funcNo", "userId" as
                                // "user_id".
                                intent.putExtra("uuid", uuid);
                                intent.putExtra("user_id", userId);
                                intent.putExtra("rodam", rodam);
                                intent.putExtra("md5", md5);
                                intent.putExtra("img_type", imgType);
                                intent.putExtra("url", url);
                                intent.putExtra("jsessionid", jsessionId);
                                intent.putExtra("clientinfo", clientInfo);
                                intent.putExtra("funcNo", funcNo);
                                intent.putExtra("id_no", idNo);
                                intent.putExtra("mobile_no", mobile_no);
                                intent.putExtra("compressSize", compressSize);
                                context.startActivity(intent);

                            }
                        });
                    }
                });
                // As in the main path, code 1 is returned before the permission result is known.
                return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
            }
        }
}
