package com.jalvirex.framework.support.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.android.thinkive.framework.JalvirexInitializer;

import java.util.HashMap;

/**
 * Parameters of a request to the upgrade / command servers: the given pair plus what the server
 * needs for gray (staged) release: the app's package, version name and code, and the platform
 * ("1" = Android).
 */
public class TKNetReqParams {

    private static final TKNetReqParams sInstance = new TKNetReqParams();

    private HashMap<String, String> mParams = new HashMap<String, String>();

    public static TKNetReqParams getInstance() {
        return sInstance;
    }

    public synchronized TKNetReqParams initGrayControlParam(String key, String value) {
        mParams = new HashMap<String, String>();
        mParams.put(key, value);
        Context context = JalvirexInitializer.getInstance().getContext();
        if (context != null) {
            mParams.put("package_name", context.getPackageName());
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                mParams.put("version_name", info.versionName == null ? "" : info.versionName);
                mParams.put("version_code", String.valueOf(info.versionCode));
            } catch (Exception e) {
                // package not found: no version
            }
        }
        mParams.put("channel", "1");
        return this;
    }

    public synchronized HashMap<String, String> get() {
        return mParams;
    }
}
