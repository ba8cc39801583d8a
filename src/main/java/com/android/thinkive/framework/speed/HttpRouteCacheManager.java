/*
 * Keeps route speed-test results in one JSON object, loaded once from shared preferences when the
 * singleton is created. After every successful change the whole object is written back as a single
 * string. Three kinds of entry share the object's keys: a preferred address per name, an enabled
 * flag per room name, and the one preferred-room key. putRoomEnable also clears the preferred room
 * when that room is disabled, so a room just marked unusable stops being returned as preferred.
 */
package com.android.thinkive.framework.speed;

import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.util.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网关配置相关缓存管理类
 */
class HttpRouteCacheManager {
    private static final String SPEED_CACHE = "jalvirex_framework_speed_cache";

    /**
     * These are the three results of isRoomEnable: recorded as usable, recorded as unusable (or an
     * empty name), and never recorded.
     */
    static final int ROOM_ROUTE_ENABLE = 1;

    static final int ROOM_ROUTE_UNABLE = 0;

    static final int ROOM_ROUTE_UNKNOW = -1;

    private static final String PRIORITY_ROOM = "jalvirex_framework_priority_room";

    /**
     * Only replaced in loadCache. All reads are answered from this object rather than from
     * preferences.
     */
    private JSONObject mCacheJsonObject;

    /**
     * The lazy holder creates the instance, and with it the preferences read in loadCache, on the
     * first getInstance call.
     */
    private static class InstanceHolder {
        private static final HttpRouteCacheManager sInstance = new HttpRouteCacheManager();
    }

    public static synchronized HttpRouteCacheManager getInstance() {
        return InstanceHolder.sInstance;
    }

    private HttpRouteCacheManager() {
        mCacheJsonObject = new JSONObject();
        loadCache();
    }

    private void loadCache() {
        String cache = PreferencesUtil.getString(
                JalvirexInitializer.getInstance().getContext(),
                SPEED_CACHE);

        // Missing or malformed stored text starts from an empty object, so the next save
        // overwrites the stored string.
        if (TextUtils.isEmpty(cache)) {
            mCacheJsonObject = new JSONObject();
        } else {
            try {
                mCacheJsonObject = new JSONObject(cache);
            } catch (JSONException e) {
                e.printStackTrace();
                mCacheJsonObject = new JSONObject();
            }
        }
    }

    private void saveCache() {
        PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(),
                SPEED_CACHE, mCacheJsonObject.toString());
    }

    /**
     * 获取优选ip
     */
    public String getCachePriority(String name) {
        // Returns the empty string when the name has no entry.
        return mCacheJsonObject.optString(name);
    }

    /**
     * 更新优选ip
     */
    void putCachePriority(String name, String value) {
        try {
            // A null name makes put throw JSONException, which is logged, and nothing is saved.
            mCacheJsonObject.put(name, value);
            saveCache();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *  更新可用网关
     * @param roomName 网关name
     * @param enable 网关是否可用
     */
    void putRoomEnable(String roomName, boolean enable) {
        try {
            mCacheJsonObject.put(roomName, enable);
            // This runs after the flag is written. Disabling room R while R is preferred stores ""
            // as the preferred room, while disabling any other room leaves the preference as it
            // is.
            if (!enable && getCachePriorityRoom().equals(roomName)) {
                mCacheJsonObject.put(PRIORITY_ROOM, "");
            }
            saveCache();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断网关是否可用
     * @param roomName 网关name
     * @return 是否可用
     */
    int isRoomEnable(String roomName) {
        if (TextUtils.isEmpty(roomName)) return ROOM_ROUTE_UNABLE;
        if (mCacheJsonObject.has(roomName)) {
            // putRoomEnable stores booleans. optBoolean turns any other value into false unless it
            // is the string "true".
            return mCacheJsonObject.optBoolean(roomName) ?
                    ROOM_ROUTE_ENABLE : ROOM_ROUTE_UNABLE;
        }
        return ROOM_ROUTE_UNKNOW;
    }

    /**
     * 获取优选网关
     * @return 网关
     */
    String getCachePriorityRoom() {
        return mCacheJsonObject.optString(PRIORITY_ROOM);
    }

    /**
     * 保存优选网关
     * @param roomName 网关
     */
    void putCachePriorityRoom(String roomName) {
        try {
            // The value is persisted right away through saveCache.
            mCacheJsonObject.put(PRIORITY_ROOM, roomName);
            saveCache();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
