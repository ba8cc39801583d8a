package com.jalvirex.fxc.open.base.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Links the web view hands to the system (phone, mail, SMS). */
public class WebViewUtils {

    /** true when the url was handed to the system app. */
    public static boolean handleOverrideUrlLoading(Context context, String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("tel:") || lower.startsWith("mailto:") || lower.startsWith("sms:")
                || lower.startsWith("smsto:")) {
            try {
                Intent intent = new Intent(lower.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW,
                        Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }
}
