/*
 * Stand-in for the vendor analytics SDK (com.jalvirex.analytics, "TkStatisticAgent"), which no
 * registry serves: the called members only. Events are kept in memory (logged), nothing is sent.
 */
package com.jalvirex.analytics;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps analytics state in static, process-wide fields: setters feed the matching getters, and
 * user attributes merge into one map where a repeated key keeps only the latest value, so login
 * and logout overwrite each other's "login" entry; page visits and events only go to the log.
 */
public class TkStatisticAgent {
    private static final String TAG = "TkStatisticAgent";
    private static Application sApplication;
    private static Activity sActivity;
    private static String sSuid;
    private static String sStampId;
    private static final Map<String, String> sUser = new HashMap<String, String>();

    public static void init(Application application) {
        sApplication = application;
    }

    public static void visitPage(String pageName) {
        Log.d(TAG, "visitPage " + pageName);
    }

    public static void visitPageFinish() {
        Log.d(TAG, "visitPageFinish");
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void setSuid(String suid) {
        sSuid = suid;
    }

    public static String getSuid() {
        return sSuid;
    }

    public static void setStampId(String stampId) {
        sStampId = stampId;
    }

    public static String getStampId() {
        return sStampId;
    }

    public static void setUserLogout() {
        sUser.put("login", "0");
    }

    public static void setUserLogin() {
        sUser.put("login", "1");
    }

    public static void setLoginName() {
    }

    public static void setUserInfo(HashMap<String, String> info) {
        if (info != null) {
            sUser.putAll(info);
        }
    }

    public static void setUserType(String userType) {
        sUser.put("userType", userType);
    }

    public static void changeUserType(String oldUserType, String newUserType) {
        sUser.put("userType", newUserType);
    }

    public static void setClientId(String clientId) {
        sUser.put("clientId", clientId);
    }

    public static void setQQOpenId(String id) {
        sUser.put("qqOpenId", id);
    }

    public static void setWXOPenId(String id) {
        sUser.put("wxOpenId", id);
    }

    public static void setH5Version(String version) {
        sUser.put("h5Version", version);
    }

    public static void onEvent(String eventId, String eventName, String eventLabel, HashMap<String, String> param) {
        Log.d(TAG, "event " + eventId + " " + eventName + " " + eventLabel + " " + param);
    }

    public static void setBackCode(String viewId) {
    }

    public static void onAppExit() {
    }
}
