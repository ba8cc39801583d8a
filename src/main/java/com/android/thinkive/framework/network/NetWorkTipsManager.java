/*
 * Holds tip texts by name in an eagerly created singleton map; a null name or value is ignored on
 * set, and getTip returns null for a null or unknown name.
 */
package com.android.thinkive.framework.network;

import java.util.concurrent.ConcurrentHashMap;

/** Network error tips by name (network_tips.xml). */
public class NetWorkTipsManager {

    private static final NetWorkTipsManager sInstance = new NetWorkTipsManager();

    private final ConcurrentHashMap<String, String> mTips = new ConcurrentHashMap<String, String>();

    public static NetWorkTipsManager getInstance() {
        return sInstance;
    }

    public void setTip(String name, String value) {
        if (name != null && value != null) {
            mTips.put(name, value);
        }
    }

    public String getTip(String name) {
        return name == null ? null : mTips.get(name);
    }
}
