/*
 * Handles an app message that asks for a one-way video recording and starts the recording screen.
 * The content's "version" picks one of two paths. For "3.0", fields are copied one by one into
 * extras for an activity named by a class string. Otherwise the content is mapped by Gson into an
 * IntentTransformer and passed as a single extra. Each path checks its required fields, requests
 * storage, camera and microphone permission, and starts the activity only from the grant callback,
 * posted through the JalvirexInitializer handler.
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
import com.jalvirex.account.v4.mobile.account.activitys.OneWayVideoActivity;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;

import org.json.JSONObject;

/**
 * description ： 单向视频
 */

public class Message60006 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage message) {
        JSONObject objContent = message.getContent();
        // A missing "version" defaults to "4.0", so only the exact string "3.0" takes the legacy
        // path; "3" or "3.0.1" go down the main path.
        if ("3.0".equals(objContent.optString("version", "4.0"))) {
            // 3.0版本的实现
            return startOneWayVideo3(context,objContent);
        }
        // The whole content object is re-serialised and mapped by Gson, so the JSON keys must
        // match IntentTransformer's field mapping; keys it does not map are ignored.
        String jsonParams = objContent.toString();
        final IntentTransformer transformer = new Gson().fromJson(jsonParams, IntentTransformer.class);
        // The checks run in a fixed order and only the first empty field is reported, with both a
        // tip on screen and a code from -6000601 to -6000607 that follows that order; if both
        // userName and url are empty, only -6000601 is returned.
        if (TextUtils.isEmpty(transformer.getUserName())) {
            Common.tips(context, "userName不能为空");
            return MessageManager
                    .getInstance(context).buildMessageReturn(-6000601, "userName不能为空", null);
        } else if (TextUtils.isEmpty(transformer.getShortestTime())) {
            Common.tips(context, "shortestTime不能为空");
            return MessageManager
                    .getInstance(context).buildMessageReturn(-6000602, "shortestTime不能为空", null);
        } else if (TextUtils.isEmpty(transformer.getUserId())) {
            Common.tips(context, "userId不能为空");
            return MessageManager
                    .getInstance(context).buildMessageReturn(-6000603, "userId不能为空", null);
        } else if (TextUtils.isEmpty(transformer.getLongestTime())) {
            Common.tips(context, "longestTime不能为空");
            return MessageManager
                    .getInstance(context).buildMessageReturn(-6000604, "longestTime不能为空", null);
        } else if (TextUtils.isEmpty(transformer.getUrl())) {
            Common.tips(context, "url不能为空");
            return MessageManager
                    .getInstance(context).buildMessageReturn(-6000605, "url不能为空", null);
        } else if (TextUtils.isEmpty(transformer.getModuleName())) {
            Common.tips(context, "moduleName不能为空");
            return MessageManager
                    .getInstance(context).buildMessageReturn(-6000606, "moduleName不能为空", null);
        } else if (TextUtils.isEmpty(transformer.getRequestParamVideo())) {
            Common.tips(context, "requestParamVideo不能为空");
            return MessageManager
                    .getInstance(context).buildMessageReturn(-6000607, "requestParamVideo不能为空", null);
        }
        // Reached only after every check passes, so a rejected message never gets here.
        NetWorkRequestCompat.initFromH5Message(message);
        // The context is cast to Activity, so this handler needs an Activity context.
        TKPermission.with((Activity) context).permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO})
                .request(new AbsPermissionCallback(context,"视频认证") {
                    @Override
                    public void onGrant() {
                        // The start is posted through the handler rather than run inside the
                        // permission callback.
                        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The transformer is captured from the enclosing method, so it
                                // must stay final.
                                Intent intent = new Intent(context, OneWayVideoActivity.class);
                                intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
                                context.startActivity(intent);
                            }
                        });
                    }
                });
        // Code 1 is returned at once, before the permission result is known, so it only means the
        // request was accepted, not that the video screen opened.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }

    /**
     * optString returns an empty string for missing keys, so an absent field fails the same
     * emptiness check as an empty one.
     */
    private String startOneWayVideo3(final Context context, JSONObject objContent) {
        final String user_id = objContent.optString("userId");
        final String user_name = objContent.optString("userName");
        final String shortestTime = objContent.optString("shortestTime");
        final String longestTime = objContent.optString("longestTime");
        final String jsessionid = objContent.optString("jsessionId");
        final String url = objContent.optString("url");
        final String autenticationType = objContent.optString("autenticationType");
        final String uploadType = objContent.optString("uploadType");
        final String strContent = objContent.optString("strContent");
        final String mobile_no = objContent.optString("mobile_no");

        // Unlike the main path, these checks show no tip and all return code 0; jsessionId and
        // autenticationType are required here too, while uploadType, strContent and mobile_no are
        // not checked.
        if (TextUtils.isEmpty(user_name)) {
            return MessageManager
                    .getInstance(context).buildMessageReturn(0, "userName不能为空", null);
        } else if (TextUtils.isEmpty(shortestTime)) {
            return MessageManager
                    .getInstance(context).buildMessageReturn(0, "shortestTime不能为空", null);
        } else if (TextUtils.isEmpty(user_id)) {
            return MessageManager
                    .getInstance(context).buildMessageReturn(0, "userId不能为空", null);
        } else if (TextUtils.isEmpty(longestTime)) {
            return MessageManager
                    .getInstance(context).buildMessageReturn(0, "longestTime不能为空", null);
        } else if (TextUtils.isEmpty(jsessionid)) {
            return MessageManager
                    .getInstance(context).buildMessageReturn(0, "jsessionId不能为空", null);
        } else if (TextUtils.isEmpty(url)) {
            return MessageManager
                    .getInstance(context).buildMessageReturn(0, "url不能为空", null);
        } else if (TextUtils.isEmpty(autenticationType)) {
            return MessageManager
                    .getInstance(context).buildMessageReturn(0, "autenticationType不能为空", null);
        }

        // An absent or empty uploadType becomes "0", and any other value passes through as given
        // ("2" stays "2"). The separate final local lets the anonymous Runnable capture it.
        final String finalUploadType;
        if (TextUtils.isEmpty(uploadType)) {
            finalUploadType = "0";
        } else {
            finalUploadType = uploadType;
        }

        TKPermission.with((Activity) context).permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO})
                .request(new AbsPermissionCallback(context,"视频认证") {
                    @Override
                    public void onGrant() {
                        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                // The target is named by a string, so it is resolved only at start
                                // time; if no such activity is declared, startActivity throws
                                // ActivityNotFoundException.
                                intent.setClassName(context, "com.jalvirex.account.support.v3.video.activities.OfflineVideoActivity");
                                // Several extra keys differ from the JSON keys they come from:
                                // userId becomes "user_id", jsessionId becomes "jsessionid" and
                                // autenticationType becomes "autentication_type".
                                intent.putExtra("user_id",user_id);
                                intent.putExtra("longestTime",longestTime);
                                intent.putExtra("shortestTime",shortestTime);
                                intent.putExtra("jsessionid",jsessionid);
                                intent.putExtra("user_name",user_name);
                                intent.putExtra("autentication_type",autenticationType);
                                intent.putExtra("url",url);
                                intent.putExtra("uploadType",finalUploadType);
                                intent.putExtra("strContent", strContent);
                                intent.putExtra("mobile_no", mobile_no);
                                context.startActivity(intent);
                            }
                        });
                    }
                });


        // As on the main path, success is returned before permission is granted.
        return MessageManager.getInstance(context)
                .buildMessageReturn(1, null, null);
    }
}
