package com.android.thinkive.framework.network;

import android.net.Uri;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The framework's network client. Keeps the session cookies of the business servers by host
 * (the H5 page's cookies are copied in by OpenMainActivity/WebViewCompat).
 */
public class NetWorkService {

    private static NetWorkService sInstance;

    private final ConcurrentHashMap<String, String> mCookies = new ConcurrentHashMap<String, String>();

    public static synchronized NetWorkService getInstance() {
        if (sInstance == null) {
            sInstance = new NetWorkService();
        }
        return sInstance;
    }

    private static String hostOf(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) {
            return url;
        }
        return uri.getPort() > 0 ? host + ":" + uri.getPort() : host;
    }

    public void setCookie(String url, String cookie) {
        if (url != null && cookie != null) {
            mCookies.put(hostOf(url), cookie);
        }
    }

    public String getCookie(String url) {
        return url == null ? null : mCookies.get(hostOf(url));
    }
}
