/*
 * Reports whether the current activity's OTCMenu string array contains the HZ_OTCKH string,
 * scanning items in order and returning true at the first match.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.R;

public class OtcMenuUtils {
    public static boolean hasOtcMenu() {
        for (String item : ActivityTracker.getInstance().getCurrentActivity().getResources().getStringArray(R.array.OTCMenu)) {
            if (item.equals(ActivityTracker.getInstance().getCurrentActivity().getResources().getString(R.string.HZ_OTCKH))) {
                return true;
            }
        }
        return false;
    }
}
