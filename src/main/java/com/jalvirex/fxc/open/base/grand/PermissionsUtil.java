/*
 * Builds one display string of unique permission names and opens this app's details screen in
 * system settings.
 */
package com.jalvirex.fxc.open.base.grand;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.provider.Settings;

import java.util.LinkedHashSet;
import java.util.List;

/** Permission names for the user and the system settings page of the app. */
public class PermissionsUtil {

    /** Readable names of the permissions, joined with "、". */
    public static String getPermissionsNameStr(Context context, List<String> permissions) {
        // A LinkedHashSet drops repeated names but keeps first-seen order, so two permissions with
        // the same label appear once; an empty list gives "".
        LinkedHashSet<String> names = new LinkedHashSet<String>();
        PackageManager pm = context.getPackageManager();
        for (String permission : permissions) {
            String name = permission;
            try {
                // loadLabel gives the shown label; if it is null the raw identifier is kept.
                PermissionInfo info = pm.getPermissionInfo(permission, 0);
                CharSequence label = info.loadLabel(pm);
                if (label != null) {
                    name = label.toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                // For an unknown permission the text after the last dot is used, e.g. "a.b.FOO"
                // gives "FOO"; with no dot the whole string stays.
                int dot = permission.lastIndexOf('.');
                name = dot >= 0 ? permission.substring(dot + 1) : permission;
            }
            names.add(name);
        }
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(n);
        }
        return sb.toString();
    }

    /** Opens the app's page of the system settings. */
    public static void startSystemPermissionSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Required when context is not an Activity, since other contexts cannot start an activity
        // without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
