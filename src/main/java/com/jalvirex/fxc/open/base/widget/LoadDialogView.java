/*
 * Shows one loading dialog whose layout comes from TKOpenPluginConfig.getLoadingViewId(), holding
 * it in a static field. A new showDialog call closes the previous dialog first, and dismssDialog
 * closes it and drops the reference.
 */
package com.jalvirex.fxc.open.base.widget;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.jalvirex.fxc.open.base.common.TKOpenPluginConfig;

public class LoadDialogView {

    private static Dialog dialog;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void showDialog(Context context, String msg) {
        if (dialog != null && dialog.isShowing()) {
            dismssDialog();
        }
        View view = View.inflate(context, TKOpenPluginConfig.getLoadingViewId(), null);

        TextView tvDialogMsg = (TextView) view.findViewById(R.id.tv_dialog_msg);
        // Keeps the layout's own text when msg is empty or the layout has no tv_dialog_msg view.
        if (tvDialogMsg != null && !TextUtils.isEmpty(msg)) {
            tvDialogMsg.setText(msg);
        }

        dialog = new AlertDialog.Builder(context, R.style.FXC_LoadingDialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The content view is set after show() so it replaces the layout that AlertDialog installs
        // when it is first shown.
        dialog.setContentView(view);
    }

    public static void dismssDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cleared even when the dialog was not showing, so a stale dialog is not reused.
            dialog = null;
        }
    }

}
