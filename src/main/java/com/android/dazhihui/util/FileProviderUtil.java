/*
 * Opens the system installer for an APK file. On Android 7 and later it passes a content URI from
 * the app's FileProvider; on earlier versions it passes a plain file URI.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded APK to the system installer; from Android 7 through the app's FileProvider
 * (authority "&lt;package&gt;.fileprovider", declared in the manifest with res/xml/file_paths).
 */
public class FileProviderUtil {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    public static void installApk(File file, Context context) {
        // A null argument or a missing file does nothing.
        if (file == null || context == null || !file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This flag is needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The file must lie under a path the provider declares, or getUriForFile throws
            // IllegalArgumentException; the read grant lets the installer open the URI.
            uri = FileProvider.getUriForFile(context, getAuthority(context), file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
