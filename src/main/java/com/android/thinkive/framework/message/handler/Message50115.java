/*
 * Handles message 50115. It builds a URL, optionally inserting extra parameters before the
 * fragment and optionally URL-encoding it, then starts a web activity with the module name, title,
 * background colour and load-bar flag. The activity class is the one given to the constructor, or
 * JalvirexWebActivity when none was given. An empty moduleName or url returns error -5011501.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.activity.JalvirexWebActivity;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 打开Webview页面
 */
public class Message50115 implements IMessageHandler {

	/**
	 * These fields are rewritten on each call and read by the posted Runnable only when it runs,
	 * not at post time.
	 */
	private String moduleName;
	private String url;
	private String openLoadBar;
	private Class<JalvirexWebActivity> tagActivityClass;

	public Message50115() {

	}

	public Message50115(Class<JalvirexWebActivity> clazz) {
		this.tagActivityClass = clazz;
	}

	@Override
	public String handlerMessage(final Context context, final AppMessage appMessage) {
		JSONObject contentJo = appMessage.getContent();
		moduleName = contentJo.optString("moduleName");
		url = contentJo.optString("url", "");
		final String title = contentJo.optString("title");
		final String bgColor = contentJo.optString("bgColor");
		String isEncodeURL = contentJo.optString("isEncodeURL", "0");
		String exParamFlagUrl = contentJo.optString("exParamFlagChars");
		openLoadBar = contentJo.optString("openLoadBar", "0");
		String returnMsg;
		if(!TextUtils.isEmpty(exParamFlagUrl) && url.indexOf("#") > 0) {
			StringBuilder builder = new StringBuilder();
			String leftStr = url.substring(0, url.indexOf("#"));
			String rightStr = url.substring(url.indexOf("#"),url.length());
			builder.append(leftStr);
			if(!leftStr.contains("?")) {
				builder.append("?");
			}
			url = builder.append(exParamFlagUrl).append(rightStr).toString();
		}
		if("1".equals(isEncodeURL)){
			try{
				// Encoding runs after the insertion above, so the whole URL, scheme and fragment
				// included, is percent-encoded. A failure leaves url as it was.
				url =  URLEncoder.encode(url,"utf-8");
			}catch(Exception e){

			}
		}
		if (moduleName.isEmpty() || url.isEmpty()) {
			returnMsg = MessageManager.getInstance(context).buildMessageReturn(-5011501, "链接地址不能为空", null);
		} else {

			JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, getTagActivity());
					intent.putExtra("moduleName", moduleName);
					intent.putExtra("url", url);
					intent.putExtra("title", title);
					intent.putExtra("bgColor", bgColor);
					intent.putExtra("openLoadBar", openLoadBar);

					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});

			returnMsg = MessageManager.getInstance(context).buildMessageReturn(1, null, null);
		}

		return returnMsg;
	}

	private Class<?> getTagActivity() {
		if (tagActivityClass == null) {
			return JalvirexWebActivity.class;
		}

		return tagActivityClass;
	}
}
