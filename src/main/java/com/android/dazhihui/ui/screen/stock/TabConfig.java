package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.dazhihui.DzhApplication;

import java.util.Calendar;

/**
 * The default start tab chosen in SettingDefaultScreen (prefs "DefaultScreen"): the tab
 * "Page_Switch_Tag" is used between Begin_Hour/Minute_Tag and End_Hour/Minute_Tag, home
 * otherwise.
 */
public class TabConfig {

    private static SharedPreferences prefs() {
        return DzhApplication.getInstance().getSharedPreferences("DefaultScreen", Context.MODE_PRIVATE);
    }

    /** True once a default screen was saved. */
    public static boolean isTabEnabled() {
        return prefs().contains("Page_Switch_Tag");
    }

    public static int getDefaultTab() {
        SharedPreferences prefs = prefs();
        int tab = prefs.getInt("Page_Switch_Tag", 0x10000000);
        int begin = prefs.getInt("Begin_Hour_Tag", 9) * 60 + prefs.getInt("Begin_Minute_Tag", 0);
        int end = prefs.getInt("End_Hour_Tag", 16) * 60 + prefs.getInt("End_Minute_Tag", 0);
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return minute >= begin && minute <= end ? tab : MainContainer.TAB_HOME;
    }
}
