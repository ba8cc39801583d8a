package com.jalvirex.fxc.open.base.common;

import android.content.Context;

/** Told when H5 reports the login timed out; true = handled. */
public interface TKOpenLoginStateListener {
    boolean onLoginTimeout(Context context, String moduleName);
}
