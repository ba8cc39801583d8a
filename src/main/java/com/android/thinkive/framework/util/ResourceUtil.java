package com.android.thinkive.framework.util;

import android.content.Context;

/** Resource id by type and name (0 when absent). */
public class ResourceUtil {

    public static int getResourceID(Context context, String type, String name) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
