/*
 * Starts a video witness session. It reads the video server, login and room fields from the
 * message and requires four of them, then maps the whole content onto an IntentTransformer. After
 * camera and microphone permission are granted, videoType picks one of two witness screens by
 * class name, and that screen gets each field as its own extra plus the transformer. The reply is
 * code 1 on success or -60005 on the first failed check; the screen opens later on the shared
 * handler.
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
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;

import org.json.JSONObject;

/**
 * 视频见证
 */
public class Message60034 implements IMessageHandler {
    private final String mModuleName;

    public Message60034(String moduleName) {
        this.mModuleName = moduleName;
    }

    @Override
    public String handlerMessage(final Context context, AppMessage appMessage) {
        JSONObject params = appMessage.getContent();
        // Only checked for presence; the launched screen gets the constructor's mModuleName
        // instead.
        final String moduleName = params.optString("moduleName");
        final String videoType = params.optString("videoType");
        final String videoIp = params.optString("videoIp");
        // -1 marks an absent port, because optInt returns the fallback when the key is missing or
        // not numeric, for example "abc" gives -1 and is rejected below.
        final int videoPort = params.optInt("videoPort", -1);
        final String loginName = params.optString("loginName");
        final String loginPwd = params.optString("loginPwd");
        // roomId defaults to 0 when absent and, unlike the fields above, is not checked.
        final int roomId = params.optInt("roomId");
        final String roomName = params.optString("roomName");
        final String roomPwd = params.optString("roomPwd");
        final String appId = params.optString("appId");
        final String showStaffInfo = params.optString("showStaffInfo");
        String result;

        // Checks run in the order moduleName, videoType, videoIp, videoPort. The first failure
        // shows a toast and returns -60005 with a message naming that field, so callers tell the
        // cases apart by the text, not the code.
        if (TextUtils.isEmpty(moduleName)) {
            Common.tips(context, "moduleName不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-60005, "moduleName不能为空", null);
        }
        if (TextUtils.isEmpty(videoType)) {
            Common.tips(context, "videoType不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-60005, "videoType不能为空", null);
        }
        if (TextUtils.isEmpty(videoIp)) {
            Common.tips(context, "videoIp不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-60005, "videoIp不能为空", null);
        }
        if (videoPort == -1) {
            Common.tips(context, "videoPort不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-60005, "videoPort不能为空", null);
        }
        // Parsed only after all checks pass, so a rejected request never reaches Gson.
        final IntentTransformer transformer = new Gson().fromJson(params.toString(), IntentTransformer.class);

        // Only camera and microphone are requested here, with no storage permission.
        TKPermission.with((Activity) context).permissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
                .request(new AbsPermissionCallback(context, "视频见证") {
                    @Override
                    public void onGrant() {
                        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                String videoWitnessClass;
                                // Only "1" selects the AnyChat witness (its queue comes first).
                                // Any other non-empty videoType, e.g. "2", selects the TChat screen.
                                if ("1".equals(videoType)) {
                                    videoWitnessClass = "com.jalvirex.fxc.anychat.activities.AnyChatApplyWitnessActivityNew";
                                } else {
                                    videoWitnessClass = "com.jalvirex.fxc.tchat.video.witness.TChatVideoWitnessCommonAct";
                                }
                                Intent intent = new Intent();
                                intent.setClassName(context, videoWitnessClass);
                                // Each field goes out under the same key it had in the content,
                                // with videoPort and roomId as int extras and the rest as strings.
                                intent.putExtra("moduleName", mModuleName);
                                intent.putExtra("videoIp", videoIp);
                                intent.putExtra("videoPort", videoPort);
                                intent.putExtra("loginName", loginName);
                                intent.putExtra("loginPwd", loginPwd);
                                intent.putExtra("roomId", roomId);
                                intent.putExtra("roomName", roomName);
                                intent.putExtra("roomPwd", roomPwd);
                                intent.putExtra("appId", appId);
                                intent.putExtra("showStaffInfo", showStaffInfo);
                                // The transformer's module name is overwritten with the
                                // constructor value before it is attached.
                                transformer.setModuleName(mModuleName);
                                intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
                                context.startActivity(intent);
                            }
                        });
                    }
                });
        // Returned before the permission answer arrives, so code 1 does not mean the session
        // started.
        result = MessageManager.getInstance(context).buildMessageReturn(1, null, null);
        return result;
    }
}
