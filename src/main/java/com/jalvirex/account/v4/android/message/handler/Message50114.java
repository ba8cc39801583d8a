/*
 * Closes the current Activity for one module and optionally releases its WebView from the shared
 * manager first. A message matches when its moduleName is empty or equals the module given to the
 * constructor. On a match it returns code 1; otherwise it returns null.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.view.MyWebView;

import org.json.JSONObject;

/**
 * 关闭当前模块
 */
public class Message50114 implements IMessageHandler {

    /**
     * When true, the message's WebView is marked non-persistent and released before the Activity
     * finishes.
     */
    private boolean disableWebViewCache = false;
    /**
     * This module name is compared against the message's moduleName; an empty moduleName in the
     * message also counts as a match.
     */
    private final String mModuleName;

    public Message50114(String moduleName, boolean disableWebViewCache) {
        this.disableWebViewCache = disableWebViewCache;
        mModuleName = moduleName;
    }

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        JSONObject content = appMessage.getContent();
        String moduleName = content.optString("moduleName");
        if (TextUtils.isEmpty(moduleName) || moduleName.equals(mModuleName)) {
            MyWebView webView = appMessage.getWebView();
            if (webView != null) {
                // Persistence is switched off before release.
                if (disableWebViewCache) {
                    webView.setIsPersistence(false);
                    WebViewManager.getInstance().releaseWebView(webView);
                }
            }
            ((Activity) context).finish();
            // The context must be an Activity, because the cast above throws otherwise.
            return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
        }
        // A null return means the message was for another module and nothing was closed.
        return null;
    }
}
