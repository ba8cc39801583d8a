/*
 * Opens a bank card scanner screen once storage and camera permissions are granted. The scanner
 * receives the module name fixed at construction plus two display flags taken from the message.
 * The reply is code 1 as soon as the permission request is issued.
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

import org.json.JSONObject;

/**
 * 打开银行卡扫描
 */
public class Message60016 implements IMessageHandler {

    /**
     * Set once per handler instance and forwarded unchanged as the "moduleName" extra.
     */
    private String mModuleName;

    public Message60016(String mModuleName) {
        this.mModuleName = mModuleName;
    }

    @Override
    public String handlerMessage(final Context context, AppMessage message) {
        final JSONObject object = message.getContent();
        // Both flags stay strings, defaulting to "0" when absent, and are passed to the scanner
        // without parsing.
        final String isAlbum = object.optString("isAlbum", "0");//是否显示相册
        final String isTake = object.optString("isTake", "0");//是否显示拍照
        TKPermission.with((Activity) context).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA)
                .request(new AbsPermissionCallback(context,"银行卡拍照"){
            @Override
                public void onGrant() {
            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    // The scanner activity is named by a string, so a missing class fails only
                    // when startActivity runs.
                    intent.setClassName(context, "com.jalvirex.mobile.account.idscaner.activity.TKBankScannerMainActivity");
                    intent.putExtra("moduleName", mModuleName);
                    intent.putExtra("isAlbum",isAlbum);
                    intent.putExtra("isTake",isTake);
                    context.startActivity(intent);
                }
            });
        }


    });
        return MessageManager.getInstance(context).buildMessageReturn(1,null,null);
}
}
