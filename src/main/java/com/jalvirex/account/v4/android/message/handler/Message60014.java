package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

/**
 * H5 message 60014: OpenWebFragment routes it here, but nothing in the tree tells what it does (the
 * vendor's handler is not part of the tree); answers H5 that this build does not support it.
 */
public class Message60014 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        return MessageManager.getInstance(context).buildMessageReturn(-60014, "不支持的功能号 60014", null);
    }
}
