/*
 * Handles message 50100, which is sent when a framework WebView has finished loading a page. It
 * marks that WebView as load-complete and notifies its listeners through the framework handler. It
 * returns null in every case, including when the message carries no WebView.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.util.Log;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * WebView加载完毕
 */
public class Message50100 implements IMessageHandler {

	@Override
	public String handlerMessage(final Context context, final AppMessage appMessage) {
		final WebView webView = appMessage.getWebView();

		if (webView == null) {
			Log.w("appMessage.getWebView() == null");
			return null;
		}

		JSONObject contentJO = appMessage.getContent();
		String moduleName = contentJO.optString("moduleName");
		if (TextUtils.isEmpty(appMessage.getWebView().getWebViewName())) {
		}

		// The flag is set before the notification is posted, so repeated 50100 messages for the
		// same WebView notify its listeners only once.
		if (!appMessage.getWebView().isLoadComplete()) {
			appMessage.getWebView().setIsLoadComplete(true);
			JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
			@Override
				public void run() {
					appMessage.getWebView().notifyAllListener();
				}
			});
		}

		return null;
	}
}
