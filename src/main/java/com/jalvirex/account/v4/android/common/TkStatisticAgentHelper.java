/*
 * Lets the app call the TkStatisticAgent analytics library whether or not it is present at
 * runtime. init probes for the class by name, stores the outcome in available, and initializes the
 * agent only when the class is found. Each other method checks that flag and either forwards to
 * TkStatisticAgent or does nothing, and the getters return null when it is false. Until init runs,
 * available is false, so every call is dropped. getMessageHandler maps a message id to a new
 * handler object from the analytics package.
 */
package com.jalvirex.account.v4.android.common;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.android.thinkive.framework.message.IMessageHandler;
import com.jalvirex.analytics.TkStatisticAgent;
import com.jalvirex.analytics.message.Message50400;
import com.jalvirex.analytics.message.Message50401;
import com.jalvirex.analytics.message.Message50402;
import com.jalvirex.analytics.message.Message50403;
import com.jalvirex.analytics.message.Message50404;
import com.jalvirex.analytics.message.Message50405;
import com.jalvirex.analytics.message.Message50407;
import com.jalvirex.analytics.message.Message50408;

import java.util.HashMap;

public class TkStatisticAgentHelper {
    private static final String TAG = "TkStatisticAgentHelper";

    /**
     * Written only by init and read by every other method.
     */
    private static boolean available = false;

    public static boolean checkTkStatisticAgentAvailable() {
        // This local shadows the field, so calling the probe alone never updates the cached flag.
        boolean available = false;
        try {
            // Class.forName also loads and initializes the class when it is found; only
            // ClassNotFoundException is caught, so any other error thrown while loading reaches
            // the caller.
            Class.forName("com.jalvirex.analytics.TkStatisticAgent");
            available = true;
        } catch (ClassNotFoundException e) {
        }

        return available;
    }

    public static boolean isAvailable() {
        return available;
    }

    public static void init(Application application) {
        // Each call probes again and, when the class is found, calls TkStatisticAgent.init again.
        available = checkTkStatisticAgentAvailable();
        if(!available) {
            Log.e(TAG, "TkStatisticAgent is not available");
        } else {
            // Reached only after the probe found the class, so the library is called only when
            // present.
            TkStatisticAgent.init(application);
        }
    }

    /**
     * 统计页面访问
     */
    public static void visitPage(String pageName) {
        if(available) {
            // Every forwarding method below follows this pattern and is skipped without notice
            // while the flag is false.
            TkStatisticAgent.visitPage(pageName);
        }
    }

    /**
     * 统计页面结束访问
     */
    public static void visitPageFinish() {
        if(available) {
            TkStatisticAgent.visitPageFinish();
        }
    }

    public static Activity getActivity() {
        if(!available) {
            // Returns null when analytics is absent, so callers must check for null.
            return null;
        }

        return TkStatisticAgent.getActivity();
    }

    /**
     * 设置suid
     * @param suid suid
     */
    public static void setSuid(String suid) {
        if(available) {
            TkStatisticAgent.setSuid(suid);
        }
    }

    /**
     * 设置stampId
     *
     * @param stampId stampId
     */
    public static void setStampId(String stampId) {
        if(available) {
            TkStatisticAgent.setStampId(stampId);
        }
    }

    /**
     * 获取设置的stampId
     *
     * @return stampId
     */
    public static String getStampId() {
        if(!available) {
            // Returns null when analytics is absent or init has not run.
            return null;
        }

        return TkStatisticAgent.getStampId();
    }

    public static String getSuid() {
        if(!available) {
            // Same null rule as getStampId.
            return null;
        }

        return TkStatisticAgent.getSuid();
    }

    /**
     * 用户登出
     */
    public static void setUserLogout() {
        if(available) {
            TkStatisticAgent.setUserLogout();
        }
    }

    /**
     * 用户登录
     */
    public static void setUserLogin() {
        if(available) {
            TkStatisticAgent.setUserLogin();
        }
    }

    /**
     * 用户登录名
     */
    public static void setLoginName() {
        if(available) {
            TkStatisticAgent.setLoginName();
        }
    }

    @Deprecated
    public static void setUserInfo(HashMap<String, String> paramUserInfos) {
        if(available) {
            TkStatisticAgent.setUserInfo(paramUserInfos);
        }
    }

    /**
     * 设置用户类型
     *
     * @param userType 用户类型
     */
    public static void setUserType(String userType) {
        if(available) {
            TkStatisticAgent.setUserType(userType);
        }
    }

    /**
     * 设置clientId
     *
     * @param clientId clientId
     */
    public static void setClientId(String clientId) {
        if(available) {
            TkStatisticAgent.setClientId(clientId);
        }
    }

    /**
     * 设置qqOpenId
     *
     * @param qqOpenId qqOpenId
     */
    public static void setQQOpenId(String qqOpenId) {
        if(available) {
            TkStatisticAgent.setQQOpenId(qqOpenId);
        }
    }

    /**
     * 设置微信OpenId
     *
     * @param wxOpenId wxOpenId
     */
    public static void setWXOPenId(String wxOpenId) {
        if(available) {
            TkStatisticAgent.setWXOPenId(wxOpenId);
        }
    }

    /**
     * 设置前端页面的版本
     *
     * @param h5Version h5Version
     */
    public static void setH5Version(String h5Version) {
        if(available) {
            TkStatisticAgent.setH5Version(h5Version);
        }
    }

    /**
     * 自定义事件
     *
     * @param eventId    自定义事件Id
     * @param eventName  事件名称
     * @param eventLabel 事件标签
     * @param param      事件参数
     */
    public static void onEvent(String eventId, String eventName, String eventLabel, HashMap<String, String> param) {
        if(available) {
            // param is handed on unchanged; no null check is made here.
            TkStatisticAgent.onEvent(eventId, eventName, eventLabel, param);
        }
    }

    /**
     * 切换用户类型
     *
     * @param oldUserType 旧用户类型
     * @param newUserType 新用户类型
     */
    public static void changeUserType(String oldUserType, String newUserType) {
        if(available) {
            TkStatisticAgent.changeUserType(oldUserType, newUserType);
        }
    }

    /**
     * 设置返回跳转按钮的id
     */
    public static void setBackCode(String viewId) {
        if(available) {
            TkStatisticAgent.setBackCode(viewId);
        }
    }

    public static void onAppExit() {
        if(available) {
            TkStatisticAgent.onAppExit();
        }
    }

    public static IMessageHandler getMessageHandler(int messageHandlerId) {
        // Stays null when analytics is unavailable or the id has no case, so 50406 and any id
        // outside 50400 to 50408 give null. Each call builds a new handler; none is cached.
        IMessageHandler messageHandler = null;
        if(available) {
            switch (messageHandlerId) {
                case 50400:
                    messageHandler = new Message50400();
                    break;
                case 50401:
                    messageHandler = new Message50401();
                    break;
                case 50402:
                    messageHandler = new Message50402();
                    break;
                case 50403:
                    messageHandler = new Message50403();
                    break;
                case 50404:
                    messageHandler = new Message50404();
                    break;
                case 50405:
                    messageHandler = new Message50405();
                    break;
                case 50407:
                    messageHandler = new Message50407();
                    break;
                case 50408:
                    messageHandler = new Message50408();
                    break;
                default:
                    break;
            }
        }

        return messageHandler;
    }
}
