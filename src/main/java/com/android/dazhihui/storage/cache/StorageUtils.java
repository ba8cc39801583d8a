package com.android.dazhihui.storage.cache;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files: the app-specific external storage when it is there,
 * else the internal files directory.
 */
public class StorageUtils {

    public static File getAppStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
