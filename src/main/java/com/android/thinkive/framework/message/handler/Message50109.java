/*
 * Handles message 50109. It hands the given url to the system VIEW intent so that whichever app
 * handles the URI shows it, then returns success code 1. An empty or missing url returns error
 * -5010901 and starts nothing.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

import org.json.JSONObject;

/**
 * 打开浏览器
 */
public class Message50109 implements IMessageHandler {

	@Override
	public String handlerMessage(final Context context, final AppMessage appMessage) {
		JSONObject content = appMessage.getContent();
		String url = content.optString("url");
		String returnMsg ;
		if (TextUtils.isEmpty(url)) {
			returnMsg = MessageManager.getInstance().buildMessageReturn(-5010901, "网页地址不能为空", null);
		} else {
			browseUrl(context, url);
			returnMsg = MessageManager.getInstance().buildMessageReturn(1, null, null);
		}

		return returnMsg;
	}

	private void browseUrl(Context context, String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		// Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a Context that
		// is not an Activity, such as the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
