/*
 * Copies the message's copyText to the system clipboard and tells the user. Empty text returns
 * -60018 without touching the clipboard.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.common.Common;

import org.json.JSONObject;

/**
 * 复制文本
 */
public class Message60018 implements IMessageHandler {
    @Override
    public String handlerMessage(Context context, AppMessage message) {

        String copyText;

        JSONObject object = message.getContent();
        // optString gives an empty string for a missing key, so a missing key and empty text both
        // fail the check below.
        copyText = object.optString("copyText");

        if(TextUtils.isEmpty(copyText)){
            Common.tips(context, "复制的文本内容不能为空！");
            return MessageManager.getInstance(context).buildMessageReturn(-60018, "复制的文本内容不能为空！",null);
        }
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever the clipboard held with this plain text.
        clipboardManager.setText(copyText);
        Common.tips(context, "内容已复制到剪贴板");
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);

    }

}
