/*
 * Static helper behind address speed testing, holding state shared across calls. A static map from
 * an original address to a replacement address is filled and cleared by callers and read by
 * SocketSpeedThread's constructors. A manual address mode flag is kept in preferences for each
 * address name, and each change is posted to a single static listener through the initializer's
 * handler. Ping and socket speed tests are started for a named address config, and socket tests
 * are limited to one start per 500 ms and delegated to a route strategy chosen from that config.
 */
package com.android.thinkive.framework.speed;

import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 专门用于socket测速的类
 */
public class SpeedHelper {

    /**
     * Created on the first put; the get and reset methods treat a null map as empty.
     */
    private static HashMap<String, String> offNetworkSiteMap;
    private static OnManualModeChangedListener manualModeChangedListener;
    private static long preTimeMillis;

    /**
     * 将已经断网的服务器地址加入断网站点预留队列中
     *
     * @param originUrl originUrl
     * @param rightUrl  rightUrl
     */
    public static void putToSiteOffQueue(String originUrl, String rightUrl) {
        if (null == offNetworkSiteMap) {
            offNetworkSiteMap = new HashMap<String, String>();
        }
        // A null or empty original or replacement address is ignored, although the map is still
        // created.
        if (!TextUtils.isEmpty(originUrl) && !TextUtils.isEmpty(rightUrl)) {
            offNetworkSiteMap.put(originUrl, rightUrl);
        }
    }

    /**
     * 如果地址存在断开站点队列里，从当前站点队列中删除断开的地址
     *
     * @param originUrl originUrl
     */
    public static void resetSiteOffQueueValue(String originUrl) {
        if (null != offNetworkSiteMap && !TextUtils.isEmpty(originUrl)) {
            offNetworkSiteMap.remove(originUrl);
        }
    }

    /**
     * 从当前站点队列中获取当前地址被替换的地址
     *
     * @param originUrl originUrl
     * @return String 如果地址存在断开站点队列里，返回当前正在使用的站点；否则返回空
     */
    public static String getSiteOffQueueValue(String originUrl) {
        // Returns null when the map was never created, when the key is empty or when it has no
        // entry.
        String rightUrl = null;
        if (null != offNetworkSiteMap && !TextUtils.isEmpty(originUrl)) {
            rightUrl = offNetworkSiteMap.get(originUrl);
        }
        return rightUrl;
    }

    /**
     * 重置断网站点队列
     */
    public static void resetAllSiteOffQueue() {
        if (null != offNetworkSiteMap) {
            offNetworkSiteMap.clear();
        }
    }

    /**
     * 根据地址名称开始ping 测速
     *
     * @param urlName 地址名称
     */
    public static void startSpeedPing(String urlName,
                                      SpeedResponseListener speedResponseListener) {
        // A missing config or an empty address list only logs, and the listener is never called.
        ConfigManager configManager = ConfigManager.getInstance();
        AddressConfigBean addressConfigBean = configManager
                .getAddressConfigBean(urlName);
        if (addressConfigBean == null) {
            Log.w("addressConfigBean == null !!!");
            return;
        }
        ArrayList<String> urlValues = addressConfigBean.getValue();
        if (urlValues == null || urlValues.size() <= 0) {
            Log.w("urlValues is empty !!!");
            return;
        }
        SpeedPingThread speedPingThread = new SpeedPingThread(urlValues, speedResponseListener);
        speedPingThread.start();
    }

    /**
     * 设置是否使用地址手动模式
     *
     * @param value value
     */
    public static void setServerUseAddressManualMode(final String urlName, final boolean value) {
        // The key is suffixed with urlName, so each address name keeps its own flag; a timestamp
        // is saved when the mode is enabled and -1 when it is disabled.
        PreferencesUtil.putBoolean(JalvirexInitializer.getInstance().getContext(), "isServerUseAddressManualMode_" + urlName, value);
        if (value) {
            PreferencesUtil.putLong(JalvirexInitializer.getInstance().getContext(), "openServerUseAddressManualModeTimeMillis_" + urlName, System.currentTimeMillis());
        } else {
            PreferencesUtil.putLong(JalvirexInitializer.getInstance().getContext(), "openServerUseAddressManualModeTimeMillis_" + urlName, -1L);
        }
        // The listener is read when the posted runnable runs, not when this method is called.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getServerUseAddressManualModeListener() != null) {
                    getServerUseAddressManualModeListener().onMode(urlName, value);
                }
            }
        });
    }

    /**
     * 判断是否使用地址手动模式
     *
     * @return true false
     */
    public static boolean isServerUseAddressManualMode(String urlName) {
        // Returns false when the flag was never stored for this name.
        return PreferencesUtil.getBoolean(JalvirexInitializer.getInstance().getContext(), "isServerUseAddressManualMode_" + urlName, false);
    }

    public static OnManualModeChangedListener getServerUseAddressManualModeListener() {
        return manualModeChangedListener;
    }

    public static void setServerUseAddressManualModeListener(OnManualModeChangedListener manualModeChangedListener) {
        SpeedHelper.manualModeChangedListener = manualModeChangedListener;
    }

    /**
     * 根据地址名称开始socket 测速
     *
     * @param urlName 地址名称
     */
    public static void startSpeedSocket(String urlName,
                                        SpeedResponseListener responseListener) {
        // Defaults isOnlySpeed to true.
        startSpeedSocket(urlName, responseListener, true);
    }

    /**
     * 根据地址名称开始socket 测速
     *
     * @param urlName 地址名称
     */
    public static void startSpeedSocket(String urlName,
                                        SpeedResponseListener mResponseListener, boolean isOnlySpeed) {
        ConfigManager configManager = ConfigManager.getInstance();
        AddressConfigBean addressConfigBean = configManager
                .getAddressConfigBean(urlName);
        // Unlike the throttled case below, a missing config returns without calling the listener.
        if (addressConfigBean == null) {
            Log.w("addressConfigBean == null !!!");
            return;
        }
        startSpeedSocket(addressConfigBean, mResponseListener, isOnlySpeed);

    }

    /**
     * 根据地址配置文件对象信息开始socket测速
     *
     * @param addressConfigBean 地址配置文件对象信息
     * @param mResponseListener 测速地址回复监听
     */
    private static void startSpeedSocket(AddressConfigBean addressConfigBean, SpeedResponseListener mResponseListener, boolean isOnlySpeed) {
        // preTimeMillis starts at 0, so the first call always passes. A rejected call leaves the
        // timestamp unchanged: with a start at t=1000, a call at 1300 is rejected with a null
        // callback and a call at 1600 passes.
        if ((System.currentTimeMillis() - preTimeMillis) < 500) {
            Log.d("Socket测速:URL_NAME:" + addressConfigBean.getName() + ",频繁操作测速无效！");
            if (mResponseListener != null) {
                mResponseListener.onResponseSpeedTime(null);
            }
            return;
        }
        // Updated before the router check, so a call that returns early for a missing router still
        // blocks calls in the next 500 ms.
        preTimeMillis = System.currentTimeMillis();

        if (addressConfigBean == null || addressConfigBean.getRouter() == null) {
            return;
        }

        // isOnlySpeed reaches the strategy only through these options.
        SpeedOptions options = new SpeedOptions();
        options.isOnlySpeed = isOnlySpeed;

        RouteStrategyFactory.createRouteStrategy(addressConfigBean.getRouteStrategy()).addOptions(options)
                .route(addressConfigBean, mResponseListener);
    }

}
