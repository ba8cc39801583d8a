/*
 * Replies with success code 1 without reading the message or doing any other work.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

/**
 * 直接返回成功
 *
 */
public class Message60026 implements IMessageHandler {
	@Override
	public String handlerMessage(Context context, AppMessage message) {
		// The context is used only to reach MessageManager for building the reply.
		return MessageManager.getInstance(context).buildMessageReturn(1,null,null);
	}
}
