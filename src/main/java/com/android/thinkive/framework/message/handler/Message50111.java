/*
 * Handles message 50111, which delivers a business result back to page JavaScript. With no WebView
 * attached, ModuleManager forwards the message to the web module, naming the source module when
 * one is set. With a WebView, the content is passed to the page's callMessage function through the
 * framework handler. Success code 1 is returned at once in both cases, before delivery happens.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.util.Log;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务调用JS回调函数
 */
public class Message50111 implements IMessageHandler{

	@Override
	public String handlerMessage(final Context context, final AppMessage appMessage) {
		final String sourceModuleName = appMessage.getSourceModule();
		final WebView webView = appMessage.getWebView();
		Log.d("50111 sourceModule = " + sourceModuleName + " appMessage content = " + appMessage.getContent());
		if (webView == null) {
			if(TextUtils.isEmpty(sourceModuleName)) {
				ModuleManager.getInstance().sendMessageByWebModule(appMessage);
			} else {
				ModuleManager.getInstance().sendMessageByWebModule(sourceModuleName, appMessage);
			}
		} else {
			JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {

					JSONObject sendJO = appMessage.getContent();
					if (sendJO != null) {
						// 增加业务标识
						try {
							// This adds funcNo to the message's own content object. For example,
							// {"a":1} is sent as javascript:callMessage({"a":1,"funcNo":<message
							// id>}).
							sendJO.put("funcNo", appMessage.getMsgId());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						webView.loadUrl("javascript:callMessage(" + sendJO.toString() + ")");
					}
				}
			});
		}

		return MessageManager.getInstance().buildMessageReturn(1, null, null);
	}
}
