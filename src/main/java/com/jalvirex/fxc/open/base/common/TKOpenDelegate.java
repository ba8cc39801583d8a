package com.jalvirex.fxc.open.base.common;

import android.content.Context;

import org.json.JSONObject;

/** The host app's side of the plug-in's business results (actionType + params from H5). */
public interface TKOpenDelegate {
    void onStartAction(Context context, String actionType, JSONObject params);
}
