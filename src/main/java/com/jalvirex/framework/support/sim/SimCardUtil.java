/*
 * Reads SIM identifiers from TelephonyManager when READ_PHONE_STATE is granted and derives a SIM
 * card id from them. That id is a JSON string of the serial number and subscriber id, saved under
 * "cur_simCardId" each time it is computed. updateAppSimCardId first copies the stored current
 * value into "pre_simCardId". checkSimCardChanged compares a freshly computed id with
 * "pre_simCardId", so its answer depends on updateAppSimCardId having run, as init() does. The
 * TelephonyManager is fetched once and cached in a static field.
 */
package com.jalvirex.framework.support.sim;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.support.annotation.StringDef;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.android.thinkive.framework.util.DESUtil;
import com.android.thinkive.framework.util.PreferencesUtil;
import com.jalvirex.framework.support.TKFrameworkSupport;
import com.android.thinkive.framework.grand.TKPermission;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

/**
 * <pre>
 *     desc   :  Sim卡相关
 * </pre>
 */
public class SimCardUtil {
    /**
     * Fetched lazily by whichever method runs first and then shared by all methods.
     */
    private static TelephonyManager telephonyManager;

    public static void init() {
        // 首次进来的时候需要初始化有一次simCardId
        updateAppSimCardId();
    }

    /**
     * 返回SIM卡序列号
     */
    @SuppressLint("HardwareIds")
    public static String getSimSerialNumber() {
        Context context = TKFrameworkSupport.getInstance().getApplication();
        if (telephonyManager == null)
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String simSerialNumberStr = null;
        // Without READ_PHONE_STATE, or without a TelephonyManager, this returns null instead of
        // calling the guarded API.
        if (telephonyManager != null) {
            // 有权限的情况下.  // 判断对应手机是否有权限
            if (TKPermission.isGranted(Manifest.permission.READ_PHONE_STATE, context)) {
                simSerialNumberStr = telephonyManager.getSimSerialNumber();
            }
        }
        return simSerialNumberStr;
    }

    /**
     * 获取SIM国际移动用户识别码
     */
    @SuppressLint("HardwareIds")
    public static String getSimSubscriberId() {

        Context context = TKFrameworkSupport.getInstance().getApplication();
        if (telephonyManager == null)
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simSubscriberIdStr = null;

        if (telephonyManager != null) {
            if (TKPermission.isGranted(Manifest.permission.READ_PHONE_STATE, context)) {
                simSubscriberIdStr = telephonyManager.getSubscriberId();
            }
        }
        return simSubscriberIdStr;
    }

    /**
     * 返回与当前SIM卡绑定的手机号
     */
    public static String getSimPhoneNumber() {
        // Returns "" when no SIM is detected; with a SIM but no binding, optSimPhoneNum also
        // returns "".
        if (!checkSimCardIsExist()) return "";
        return SimCardPhoneNumUtil.optSimPhoneNum(getCurrentSimCardId());
    }

    public static boolean checkPhoneNumIsInSimCard(String phoneNum) {
        // True only when a SIM is present and the number bound to its current id equals phoneNum
        // exactly.
        return checkSimCardIsExist() && getSimPhoneNumber().equals(phoneNum);
    }

    /***
     * SIM是否可用
     */
    public static boolean checkSimCardIsExist() {
        if (telephonyManager == null)
            telephonyManager = (TelephonyManager) TKFrameworkSupport.getInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);

        boolean result = false;
        Application application = TKFrameworkSupport.getInstance().getApplication();
        if (telephonyManager != null) {
            // 权限判断
            if (TKPermission.isGranted(Manifest.permission.READ_PHONE_STATE, application)) {
                String simSerialNumberStr = telephonyManager.getSimSerialNumber();
                String subscriberIdStr = telephonyManager.getSubscriberId();

                // A SIM counts as present if either identifier is non-empty; without the
                // permission the result stays false.
                if (!TextUtils.isEmpty(simSerialNumberStr) || !TextUtils.isEmpty(subscriberIdStr)) {
                    result = true;
                }
            }
        }

        return result;
    }

    public static String updateAppSimCardId() {
        String currentSimCardIdStr = null;
        if (checkSimCardIsExist()) {
            Application application = TKFrameworkSupport.getInstance().getApplication();
            // 更新上一次的SimCardId
            PreferencesUtil.putString(application, "pre_simCardId", PreferencesUtil.getString(application, "cur_simCardId", ""));
            // 再刷新新的SimCardId
            currentSimCardIdStr = updateCurrentSimCardId();
        }
        return currentSimCardIdStr;
    }

    /**
     * 更新当前SimCardId,直接返回
     */
    private static String updateCurrentSimCardId() {
        return getCurrentSimCardId();
    }

    /**
     * 获取当前SimCardId
     */
    public static String getCurrentSimCardId() {
        Context context = TKFrameworkSupport.getInstance().getApplication();
        String simCardIdStr;
        // With no SIM this returns "" and leaves the stored "cur_simCardId" as it was.
        if (!checkSimCardIsExist()) {
            simCardIdStr = "";
        } else {
            if (telephonyManager == null)
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            JSONObject snIdJsonObject = new JSONObject();
            if (telephonyManager != null) {
                // 有权限的情况下.  // 判断对应手机是否有权限
                if (TKPermission.isGranted(Manifest.permission.READ_PHONE_STATE, context)) {

                    String simSerialNumberStr = telephonyManager.getSimSerialNumber();
                    String subscriberIdStr = telephonyManager.getSubscriberId();
                    try {
                        // Null identifiers are stored as "", so the JSON always has both keys,
                        // simSerialNumber and subscriberId.
                        snIdJsonObject.put("simSerialNumber", simSerialNumberStr != null ? simSerialNumberStr : "");
                        snIdJsonObject.put("subscriberId", subscriberIdStr != null ? subscriberIdStr : "");
                    } catch (Exception e) {
                    }
                }
            }
            simCardIdStr = snIdJsonObject.toString();
            // 临时存储当前simCardInfo
            PreferencesUtil.putString(context, "cur_simCardId", simCardIdStr);
        }
        return simCardIdStr;
    }

    /**
     * 加密
     */
    private static String encrypt(String data, String key) {

        // DES-encrypts the default-charset bytes of data with the key bytes, then Base64-encodes
        // the result; Base64.DEFAULT adds line breaks to the output.
        return Base64.encodeToString(DESUtil.encrypt(data.getBytes(), key.getBytes()), Base64.DEFAULT);
    }


    public static void checkSimCardChanged(OnChangedListener listener) {
        if (!checkSimCardIsExist()) {
            // 无SIM卡
            if (listener != null) listener.onChanged(NO_SIM_CARD);
        } else {
            // 存在SIM卡
            Application application = TKFrameworkSupport.getInstance().getApplication();
            String preSimCardId = PreferencesUtil.getString(application, "pre_simCardId", "");
            // This overwrites "cur_simCardId" but not "pre_simCardId", so repeated checks give the
            // same answer until updateAppSimCardId runs again.
            String curSimCardId = getCurrentSimCardId();

            // Example: after the first init, pre is "" and the current id is JSON, so the first
            // check reports NEW_SIM_CARD.
            if (!curSimCardId.equals(preSimCardId)) {
                // 新SIM卡
                if (listener != null)
                    listener.onChanged(NEW_SIM_CARD);
            } else {
                // 原始SIM卡
                if (listener != null)
                    listener.onChanged(ORIGINAL_SIM_CARD);
            }
        }
    }


    /**
     * StringDef lets lint limit the onChanged argument to these three constants; SOURCE retention
     * keeps the annotation out of the compiled class.
     */
    @StringDef({NEW_SIM_CARD, NO_SIM_CARD, ORIGINAL_SIM_CARD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SimCard {
    }

    public static final String NEW_SIM_CARD = "NEW_SIM_CARD";
    public static final String NO_SIM_CARD = "NO_SIM_CARD";
    public static final String ORIGINAL_SIM_CARD = "ORIGINAL_SIM_CARD";

    public interface OnChangedListener {
        void onChanged(@SimCard String SimCard);
    }
}
