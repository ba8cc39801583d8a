/*
 * Handles the exit request by passing it on only when moduleName is "exit_open", and otherwise
 * rejects it with code -1.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

/**
 * 退出
 */
public class Message50101 implements IMessageHandler {
    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        String exitModel = appMessage.getContent().optString("moduleName");
        if ("exit_open".equals(exitModel)) {
            // This builds a closing handler for "exit_open" with the WebView cache disabled, and
            // returns whatever that handler returns.
            return new Message50114(exitModel, true).handlerMessage(context, appMessage);
        }
        return MessageManager.getInstance(context).buildMessageReturn(-1, null, null);
    }
}
