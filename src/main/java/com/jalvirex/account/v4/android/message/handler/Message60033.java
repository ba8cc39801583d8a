/*
 * Opens the ID card scanning screen, named by class name, after checking the request. The content
 * is mapped onto an IntentTransformer, and empty module name or image type values are rejected
 * with their own codes, without a toast. If both are present, storage and camera permission are
 * requested, and on grant the transformer is adjusted and passed to the scanner. Code 1 is
 * returned straight away, before permission is answered.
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

import org.json.JSONObject;

/**
 *  调用对方拍摄身份证
 *
 */
public class Message60033 implements IMessageHandler {
    private final String mModuleName;

    public Message60033(String moduleName) {
        this.mModuleName = moduleName;
    }

    @Override
    public String handlerMessage(final Context context, AppMessage appMessage) {
        JSONObject content = appMessage.getContent();
        String result;
        final IntentTransformer transformer = new Gson().fromJson(content.toString(), IntentTransformer.class);

        // moduleName is checked first, so content missing both fields gets -6001404, not -6001402.
        if (TextUtils.isEmpty(transformer.getModuleName())) {
            return MessageManager.getInstance(context).buildMessageReturn(-6001404, "moduleName不能为空", null);
        }
        if (TextUtils.isEmpty(transformer.getImgType())) {
            return MessageManager.getInstance(context).buildMessageReturn(-6001402, "imgType不能为空", null);
        }
        TKPermission.with((Activity) context).permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
                .request(new AbsPermissionCallback(context, "身份证拍照") {
                    @Override
                    public void onGrant() {
                        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                // Named by string, so an absent scanner activity only fails when
                                // startActivity throws ActivityNotFoundException.
                                intent.setClassName(context, "com.jalvirex.mobile.account.idscaner.activity.TKIDScannerMainActivity");
                                // The upload flag is forced to 0 and the module name to the
                                // constructor value before the transformer is attached to the
                                // intent.
                                transformer.setIsAppUpload(0);
                                transformer.setModuleName(mModuleName);
                                intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
                                context.startActivity(intent);
                            }
                        });
                    }
                });
        // Code 1 is returned whether permission is granted or denied.
        result = MessageManager.getInstance(context).buildMessageReturn(1, null, null);
        return result;
    }
}
