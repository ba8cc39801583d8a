/*
 * Bridges two WebView engines, the Android system WebView and the Tencent X5 WebView, by checking
 * at runtime which one MyWebView extends and routing debugging, client setup and cookie reads to
 * that engine's API. isSystemWebView and isTencentX5WebView pick the branch in each of these
 * methods; when neither holds, the setters and the cookie read do nothing and return null.
 * syncCookie reads the engine's cookie for a URL, merges it over the cookie NetWorkService holds
 * for that URL, and stores the result back. formatCookieStrToMap is the parser behind that merge.
 */
package com.jalvirex.fxc.open.base.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.http.CookieUtils;
import com.android.thinkive.framework.view.MyWebView;
import com.jalvirex.fxc.open.base.ErrorPageWebViewClient;
import com.jalvirex.fxc.open.base.OpenWebChromeClientX5;
import com.jalvirex.fxc.open.base.OpenWebViewClient;
import com.jalvirex.fxc.open.base.OpenWebViewClientX5;

import java.util.LinkedHashMap;

public class WebViewCompat {

    private static final String TAG = "WebViewCompat";

    //调试
    public static void setWebContentsDebuggingEnabled(boolean activity) {
        if (isSystemWebView()) {
            // WebView.setWebContentsDebuggingEnabled exists only from API 19, so older system
            // WebViews are left unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(activity);
            }
        } else if (isTencentX5WebView()) {
            com.tencent.smtt.sdk.WebView.setWebContentsDebuggingEnabled(activity);
        }
    }

    //添加webviewclient
    public static ErrorPageWebViewClient setWebViewClient(View aWebView, Activity activity, boolean aScrollHas) {
        // X5 is tested first, and aWebView is cast to the matching engine class, so a view of the
        // other engine throws ClassCastException. Returns null when neither engine is detected.
        ErrorPageWebViewClient webViewClient = null;
        if (isTencentX5WebView()) {
            webViewClient = new OpenWebViewClientX5(activity, aScrollHas);
            ((com.tencent.smtt.sdk.WebView) aWebView).setWebViewClient((OpenWebViewClientX5) webViewClient);
        } else if (isSystemWebView()) {
            webViewClient = new OpenWebViewClient(activity, aScrollHas);
            ((WebView) aWebView).setWebViewClient((OpenWebViewClient) webViewClient);
        }
        return webViewClient;
    }

    public static ErrorPageWebViewClient setWebChromeClient(View aMyWebView, Activity activity) {
        // Only the X5 branch installs a client. On a system WebView this logs and returns null,
        // and aMyWebView must be both a MyWebView and an X5 WebView for the casts to succeed.
        OpenWebChromeClientX5 openWebChromeClientX5 = null;
        if (isTencentX5WebView()) {
            openWebChromeClientX5 = new OpenWebChromeClientX5(activity, (MyWebView) aMyWebView);
            com.tencent.smtt.sdk.WebView x5WebView = (com.tencent.smtt.sdk.WebView) aMyWebView;
            x5WebView.setWebChromeClient(openWebChromeClientX5);
        } else if (isSystemWebView()) {
            //还没有写系统的
            Log.e(TAG, "setWebChromeClient by sysWebView");
        }
        return openWebChromeClientX5;
    }

    //取cookie
    public static String getWebViewCookie(String aServerUrl, Context aContext) {
        // Returns null when neither engine is detected or when that engine's CookieManager holds
        // no cookie for aServerUrl.
        String cookie = null;
        if (WebViewCompat.isSystemWebView()) {
            //同步系统webview cookie
            CookieSyncManager.createInstance(aContext).sync();//把webview cookie同步到全局

            cookie = CookieManager.getInstance().getCookie(aServerUrl);
            Log.e(TAG, "sync cookie from system CookieManager");
        } else if (WebViewCompat.isTencentX5WebView()) {
            //同步腾讯webview cookie
            com.tencent.smtt.sdk.CookieSyncManager.createInstance(aContext).sync();//把webview cookie同步到全局

            cookie = com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(aServerUrl);
            Log.e(TAG, "sync cookie from tencent CookieManager");
        }
        return cookie;
    }

    /**
     * 是否是系统Webview
     *
     * @return true表示MyWebView继承自系统WebView
     */
    public static boolean isSystemWebView() {
        // True when MyWebView is android.webkit.WebView or a subclass of it. The answer is fixed
        // by the class hierarchy, so every call returns the same value.
        return android.webkit.WebView.class.isAssignableFrom(MyWebView.class);
    }

    public static boolean isTencentX5WebView() {
        // Stays false if loading the class fails for any reason, because the catch swallows every
        // Exception.
        boolean isX5WebView = false;
        try {
            // 按类名加载，X5 SDK不存在时不会出错
            isX5WebView = Class.forName("com.tencent.smtt.sdk.WebView").isAssignableFrom(MyWebView.class);
        } catch (Exception aE) {

        }
        return isX5WebView;
    }

    /**
     * 同步webview的cookie到外部
     *
     * @param aContext
     */
    public static void syncCookie(Context aContext, String aServerUrl) {
        // A null URL does nothing. An empty WebView cookie also leaves the NetWorkService cookie
        // untouched.
        if (aServerUrl != null) {
            String webviewCookie = getWebViewCookie(aServerUrl, aContext);
            Log.e(TAG, "serverUrl == " + aServerUrl + "cookie present == " + !TextUtils.isEmpty(webviewCookie));
            if (!TextUtils.isEmpty(webviewCookie)) {
                // If NetWorkService has no cookie for the URL, the WebView cookie is stored as it
                // is, without being merged.
                String nativeCookie = NetWorkService.getInstance().getCookie(aServerUrl);
                if (nativeCookie != null) {
                    // Native pairs go in first and WebView pairs overwrite them, so WebView wins
                    // on shared names and native-only names survive. Example: native "a=1; b=2"
                    // and WebView "b=3; c=4" give a=1, b=3, c=4, with b keeping its place in the
                    // insertion order.
                    LinkedHashMap<String, String> map = formatCookieStrToMap(null, nativeCookie);
                    LinkedHashMap<String, String> embeddedMap = formatCookieStrToMap(null, webviewCookie);
                    map.putAll(embeddedMap);
                    webviewCookie = CookieUtils.formatCookieMapToStr(map);
                }

                NetWorkService.getInstance().setCookie(aServerUrl, webviewCookie);
            }
        }
    }

    /**
     * 格式化字符串为cookieMap
     *
     * @param cookieMap 要填充的map，为null时新建
     * @param cookieStr 以";"分隔的cookie字符串
     * @return 填充后的cookieMap
     */
    public static LinkedHashMap<String, String> formatCookieStrToMap(LinkedHashMap<String, String> cookieMap, String cookieStr) {
        // cookieStr must not be null. Each ";" part yields a trimmed key and the text after its
        // first "=", untrimmed, so "=" inside a value is kept. Example: "a=1; b=x=y; c" gives
        // a→"1", b→"x=y", c→null. "a=" also maps to null, because split drops the trailing empty
        // piece. A later duplicate key overwrites an earlier one.
        String[] eles = cookieStr.split(";");
        if (cookieMap == null) {
            cookieMap = new LinkedHashMap<String, String>();
        }
        for (int i = 0; i < eles.length; i++) {
            String kv = eles[i];
            String[] keyValueArr = kv.split("=");
            if (keyValueArr.length < 2) {
                cookieMap.put(keyValueArr[0].trim(), null);
            } else {
                cookieMap.put(keyValueArr[0].trim(), kv.substring(kv.indexOf("=") + 1));
            }
        }
        return cookieMap;
    }
}
