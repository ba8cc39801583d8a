package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.widget.Toast;

/** A short toast; repeated calls replace the one on screen instead of queueing behind it. */
public class ToastMaker {
    private static Toast toast;

    public static void showToast(Context context, String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
