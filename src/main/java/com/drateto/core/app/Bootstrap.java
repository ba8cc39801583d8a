package com.drateto.core.app;

import android.text.TextUtils;

import com.drateto.a.storage.AppSettings;
import com.drateto.core.tcp.ServerIpManager;

/**
 * First step of the library's start (ClientInitializer.initialize): the server address lists
 * saved in the settings are loaded, so requests have sites before the server list is fetched again.
 */
public class Bootstrap {
    private Bootstrap() {
    }

    public static void init() {
        String saved = AppSettings.getInstance().getAllServerIp();
        if (!TextUtils.isEmpty(saved)) {
            ServerIpManager.getInstance().restoreServerIps(saved, false);
        }
    }
}
