/*
 * Finds a base directory path for files by trying storage locations in order of preference, and
 * fails only when none of them can be found.
 */
package com.jalvirex.fxc.open.base.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DirectoryLoader {

    public DirectoryLoader() {
    }


    /**
     * Returns the first one available: the external storage root when it is mounted, then the
     * public Documents directory on KitKat and later, then the app's private files directory from
     * the framework's context; throws IOException when all are unavailable.
     */
    public static String getExtSDCardPath() throws IOException {
        File sdDir = null;
        String path = null;

        sdDir = Environment.getExternalStorageDirectory();//获取根目录
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && sdDir != null) {
            path = sdDir.getAbsolutePath();
        }

        // Reached only when external storage is not mounted or has no root directory.
        if(path == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) != null) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        }

        if (path == null) {
            Context context = JalvirexInitializer.getInstance().getContext();
            if (context != null)
                path = context.getFilesDir().getAbsolutePath();
        }

        if (path == null) {
            throw new IOException("can not get external storage directory");
        }
        MyLogger.d("DirectoryLoader.java...getPath()....path = " + path);
        return path;
    }


    /**
     * Wraps the lookup in a list of at most one path; on failure it shows a toast, finishes the
     * context if it is an Activity and returns an empty list, so callers must check for an empty
     * result.
     */
    @Deprecated
    public static List<String> getExtSDCardPaths (Context context) {
        List<String> paths = new ArrayList<>();
        try {
            paths.add(getExtSDCardPath());
        } catch (Exception e) {
            Toast.makeText(context, "启动拍照失败，请检查是否sd卡文件读写权限", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
        return paths;
    }

}
