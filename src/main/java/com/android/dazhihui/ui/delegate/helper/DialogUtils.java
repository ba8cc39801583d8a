/*
 * Wraps the app's progress dialog, Android toasts and the shared CommonDialog so a screen can show
 * a loading spinner, a message, an alert or a confirmation with one call.
 */
package com.android.dazhihui.ui.delegate.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.ProgressDialog;
import com.android.dazhihui.R;

/**
 * Dialog Utility class.
 */
public final class DialogUtils {


    /**
     * Delegates with cancelable true, so the back key can close the loading dialog.
     */
    public static Dialog showLoadingDialog(Activity activity) {
        return showLoadingDialog(true, activity);
    }

    /**
     * The dialog is created and returned even when the activity is finishing, in which case it is
     * never shown; the returned dialog is the caller's handle for dismissing it later.
     */
    public static Dialog showLoadingDialog(boolean cancelable, Activity activity) {
        Dialog progressDialog = ProgressDialog.create(activity, ProgressDialog.ProgressStyle.COMMON);
        progressDialog.setCancelable(cancelable);
        if (!activity.isFinishing()) {
            progressDialog.show();
        }
        return progressDialog;
    }

    public static void showToast(String msg, Context context) {
        showToast(msg, Gravity.NO_GRAVITY, context);
    }

    /**
     * Toasts always last Toast.LENGTH_LONG, the gravity is applied with zero offsets, and the
     * two-argument form passes Gravity.NO_GRAVITY.
     */
    public static void showToast(String msg, int gravity, Context context) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * A single-button alert: the title comes from the warn string and the one confirm button has a
     * null listener.
     */
    public static void showAlert(String content, Activity activity) {
        CommonDialog mCommonDialog = new CommonDialog();
        mCommonDialog.setMessage(activity.getResources().getString(R.string.warn));
        mCommonDialog.setContentText(content);
        mCommonDialog.setConfirmButton(activity.getResources().getString(R.string.confirm), null);
        mCommonDialog.showDialog(activity);
    }

    /**
     * A null or empty title, confirm label or cancel label skips its setter, so that part is never
     * configured. Each listener is attached only together with its button, and dismissListener
     * only when it is non-null.
     */
    public static void showConfirm(String title, String content, String btnConfirm, String btnCancel,
                                   CommonDialog.DialogListener confirmListener, CommonDialog.DialogListener cancelListener, CommonDialog.DialogListener dismissListener,
                                   Activity activity) {
        CommonDialog mCommonDialog = new CommonDialog();
        if (!TextUtils.isEmpty(title)) mCommonDialog.setMessage(title);
        mCommonDialog.setContentText(content);
        if (!TextUtils.isEmpty(btnConfirm)) mCommonDialog.setConfirmButton(btnConfirm, confirmListener);
        if (!TextUtils.isEmpty(btnCancel)) mCommonDialog.setCancelButton(btnCancel, cancelListener);
        if (dismissListener != null) mCommonDialog.setDismissListener(dismissListener);
        mCommonDialog.showDialog(activity);
    }
}
