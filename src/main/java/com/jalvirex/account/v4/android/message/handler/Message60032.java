/*
 * Opens the ID card photo screen for the caller. The content is mapped by Gson onto an
 * IntentTransformer, which must have a non-empty image type and module name. A failed check shows
 * a toast through Common.tips and returns code -60013 with the same text, and no permission is
 * requested. When both checks pass, storage and camera permission are requested, and on grant the
 * screen is launched on the shared handler with the transformer as its parameters, while code 1
 * has already been returned.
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
import com.jalvirex.account.v4.mobile.account.activitys.IdentityPhotoActivity;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;

import org.json.JSONObject;

/**
 * 调用对方身份证拍照界面
 *
 */
public class Message60032 implements IMessageHandler {
    private String mModuleName;

    public Message60032(String moduleName) {
        this.mModuleName = moduleName;
    }

    @Override
    public String handlerMessage(final Context context, AppMessage appMessage) {
        JSONObject content = appMessage.getContent();
        String result;
        // One transformer object is used both for the checks below and as the parameters of the
        // launched screen.
        final IntentTransformer transformer = new Gson().fromJson(content.toString(),IntentTransformer.class);
        // TextUtils.isEmpty treats null and "" alike, so a missing imgType key fails this check
        // just like an empty value.
        if (TextUtils.isEmpty(transformer.getImgType())){
            Common.tips(context,"imgType不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-60013, "imgType不能为空", null);
        }
        // The content must name a module to pass this check, even though the constructor's
        // mModuleName replaces it on the transformer before launch.
        if (TextUtils.isEmpty(transformer.getModuleName())) {
            Common.tips(context,"moduleName不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-60013, "moduleName不能为空", null);
        }
        TKPermission.with((Activity) context).permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
                .request(new AbsPermissionCallback(context, "身份证拍照") {
                    @Override
                    public void onGrant() {
                        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                    Intent intent = new Intent();
                                    intent.setClass(context, IdentityPhotoActivity.class);
                                    intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
                                    // isAppUpload is always set to 0, and moduleName is set to the
                                    // constructor value, whatever the content carried.
                                    transformer.setIsAppUpload(0);
                                    transformer.setModuleName(mModuleName);
                                    context.startActivity(intent);
                            }
                        });

                    }
                });
        // Success code 1 means only that validation passed and permission was requested.
        result = MessageManager.getInstance(context).buildMessageReturn(1, null, null);
        return result;
    }
}
