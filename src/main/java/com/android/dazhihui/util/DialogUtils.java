/*
 * Builds AlertDialogs with a title, an optional message and one or two buttons. Both public
 * methods go through buildDialog with no icon and no neutral button, and differ only in passing a
 * cancel listener. The dialog is created but not shown, so callers must call show() on the result.
 */
package com.android.dazhihui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public final class DialogUtils {

    public static AlertDialog showDialogWithCancel(Context context, String title, String body,
                                         String posStr, String negStr,
                                         final DialogInterface.OnClickListener posOnClickListener,
                                         final DialogInterface.OnClickListener negOnClickListener,
                                         DialogInterface.OnCancelListener cancelListener) {
        return buildDialog(context, title, body, 0,
                posStr, negStr,
                posOnClickListener, negOnClickListener, cancelListener,
                null, null);
    }

    public static AlertDialog showDialog(Context context, String title, String body,
                                         String posStr, String negStr,
                                         final DialogInterface.OnClickListener posOnClickListener,
                                         final DialogInterface.OnClickListener negOnClickListener) {

        return buildDialog(context, title, body, 0,
                posStr, negStr,
                posOnClickListener, negOnClickListener, null,
                null, null);

    }

    /**
     * Buttons depend on which labels are null: a null posStr yields only the negative button, a
     * null negStr only the positive one, and otherwise both appear. The title is always set, and
     * an empty body adds no message.
     */
    private static AlertDialog buildDialog(Context mContext,
                                           String title, String body, int icon,
                                           String posStr, String negStr,
                                           final DialogInterface.OnClickListener posOnClickListener,
                                           final DialogInterface.OnClickListener negOnClickListener,
                                           DialogInterface.OnCancelListener cancelListener,
                                           String neuBtn, DialogInterface.OnClickListener neuBtnListener) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // An icon of 0 means no icon, and both callers pass 0.
        if (icon != 0)
            builder.setIcon(icon);//设置提示框的图标
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }
        // A neutral button is added only for a non-null label, and both callers pass null.
        if (neuBtn != null) {
            builder.setNeutralButton(neuBtn, neuBtnListener);
        }
        if (!TextUtils.isEmpty(body)) {
            builder.setMessage(body);//要显示的信息
        }
        if (posStr == null) {
            builder.setTitle(title)
                    .setNegativeButton(negStr, negOnClickListener);
        } else if (negStr == null) {
            builder.setTitle(title).setPositiveButton(posStr, posOnClickListener);
        } else {
            builder.setTitle(title).setPositiveButton(posStr, posOnClickListener)
                    .setNegativeButton(negStr, negOnClickListener);
        }
        return builder.create();
    }
}
