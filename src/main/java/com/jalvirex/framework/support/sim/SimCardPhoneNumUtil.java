/*
 * Stores a two-way mapping between a phone number and the current SIM card id in preferences, and
 * looks up either side from the other. Binding writes both directions, so optSimCardId and
 * optSimPhoneNum each need one read.
 */
package com.jalvirex.framework.support.sim;

import android.app.Application;
import android.text.TextUtils;

import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.PreferencesUtil;
import com.jalvirex.framework.support.TKFrameworkSupport;

/**
 * <pre>
 *     desc   :  Sim卡及手机号绑定
 * </pre>
 */

public class SimCardPhoneNumUtil {

    /***
     * 绑定手机号与SimCardId
     */
    public static String bindingPhoneNumSimCardId(String phoneNum) {
        Application application = TKFrameworkSupport.getInstance().getApplication();
        String curSimCardIdStr = SimCardUtil.getCurrentSimCardId();
        // Returns null and writes nothing when either the SIM id or the number is empty.
        if (TextUtils.isEmpty(curSimCardIdStr) || TextUtils.isEmpty(phoneNum))
            curSimCardIdStr = null;
        else {
            // 绑定PhoneNumAndSimCardId
            PreferencesUtil.putString(application, phoneNum, curSimCardIdStr);
            // Reverse entry keyed by the SIM id string, read back by optSimPhoneNum.
            PreferencesUtil.putString(application, curSimCardIdStr, phoneNum);
        }
        return curSimCardIdStr;
    }

    /**
     * 获取Sim卡ID
     */
    public static String optSimCardId(String phoneNum) {
        // An empty number returns null, while a number that was never bound returns "" after the
        // warning.
        if (TextUtils.isEmpty(phoneNum))return null;

        Application application = TKFrameworkSupport.getInstance().getApplication();
        String simCardIdStr = PreferencesUtil.getString(application, phoneNum, "");
        if (TextUtils.isEmpty(simCardIdStr)) {
            Log.w("手机号未与SIM卡ID绑定，请先绑定！");
        }
        return simCardIdStr;
    }



    public static String optSimPhoneNum(String simCardId) {
        // Same pattern as optSimCardId: empty input gives null, and an unbound id gives "".
        if (TextUtils.isEmpty(simCardId))return null;

        Application application = TKFrameworkSupport.getInstance().getApplication();

        String phoneNumStr = PreferencesUtil.getString(application, simCardId, "");
        if (TextUtils.isEmpty(phoneNumStr)) {
            Log.w("SIM卡ID未与手机号绑定，请先绑定！");
        }
        return phoneNumStr;
    }
}
