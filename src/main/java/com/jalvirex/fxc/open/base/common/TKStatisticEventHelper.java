/*
 * One shared instance, created at class load, forwards events to TkStatisticAgentHelper.
 */
package com.jalvirex.fxc.open.base.common;

import com.jalvirex.account.v4.android.common.TkStatisticAgentHelper;

import java.util.HashMap;
import java.util.Map;

/** Sends the plug-in's events to the analytics agent (when it is there). */
public class TKStatisticEventHelper {

    private static final TKStatisticEventHelper sInstance = new TKStatisticEventHelper();

    public static TKStatisticEventHelper getInstance() {
        return sInstance;
    }

    public void onEvent(String event, Map<String, String> params) {
        // event fills the first two arguments and null the third. params is copied, or an empty
        // map is used when it is null, so the caller's map is never passed on.
        TkStatisticAgentHelper.onEvent(event, event, null,
                params == null ? new HashMap<String, String>() : new HashMap<String, String>(params));
    }
}
