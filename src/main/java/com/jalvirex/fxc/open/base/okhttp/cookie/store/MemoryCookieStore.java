package com.jalvirex.fxc.open.base.okhttp.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** Cookies kept in memory by host; a cookie of the same name replaces the old one. */
public class MemoryCookieStore implements CookieStore {

    private final Map<String, List<Cookie>> mCookies = new HashMap<String, List<Cookie>>();

    @Override
    public synchronized void add(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> old = mCookies.get(url.host());
        if (old == null) {
            old = new ArrayList<Cookie>();
            mCookies.put(url.host(), old);
        }
        for (Cookie cookie : cookies) {
            if (cookie == null) {
                continue;
            }
            Iterator<Cookie> it = old.iterator();
            while (it.hasNext()) {
                if (it.next().name().equals(cookie.name())) {
                    it.remove();
                }
            }
            old.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> cookies = mCookies.get(url.host());
        List<Cookie> result = new ArrayList<Cookie>();
        if (cookies == null) {
            return result;
        }
        long now = System.currentTimeMillis();
        Iterator<Cookie> it = cookies.iterator();
        while (it.hasNext()) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() < now) {
                it.remove();
            } else {
                result.add(cookie);
            }
        }
        return result;
    }
}
