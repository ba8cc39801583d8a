/*
 * Handles message 50106. It shows the given content text as a short Toast and returns success code
 * 1, or returns error -5010601 without showing anything when the content is empty.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

import org.json.JSONObject;

/**
 * 豆腐块消息提示
 */
public class Message50106 implements IMessageHandler {

	@Override
	public String handlerMessage(final Context context, final AppMessage appMessage) {
		JSONObject contentJO = appMessage.getContent();
		String content = contentJO.optString("content");
		String returnMsg;
		// optString returns an empty string for a missing key, so an absent content field also
		// takes this error branch.
		if (TextUtils.isEmpty(content)) {
			returnMsg = MessageManager.getInstance().buildMessageReturn(-5010601,
					"提示内容不能为空", null);
		} else {
			Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
			returnMsg = MessageManager.getInstance().buildMessageReturn(1,
					null, null);
		}

		return returnMsg;
	}

}
