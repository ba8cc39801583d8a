/*
 * Builds and shows a styled dialog with one or two buttons, keeping all callback state in static
 * fields. Callers register listeners through the static setters before calling showDialog. Shared
 * wrapper listeners forward click, cancel, key and dismiss events to those listeners, and the
 * click, cancel and dismiss ones are cleared after they are used. A managed dialog is stored in
 * messageDialog, and its dismissal resets that state. Unmanaged dialogs get the user's dismiss and
 * key listeners directly and are not tracked.
 */
package com.jalvirex.fxc.open.base.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * 通用的Dialog
 *
 */
public class CommonAlertDialog {
    private static final String TAG = "CommonDialog";

    /**
     * Width cap in dp; showDialog multiplies it by the screen density.
     */
    private static final int MAX_WIDTH = 320;

    /**
     * The managed dialog currently shown, or null. It is set after show() and cleared by
     * onDismissListener or by the toggle branch in showDialog.
     */
    private static Dialog messageDialog;
    /**
     * 通用点击事件
     */
    public static View.OnClickListener commonListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // The tag is the Integer btnConfirmId or btnCancelId set in showDialog, so only views
            // tagged there should use this listener; a view without a tag throws
            // NullPointerException.
            int id = Integer.parseInt(arg0.getTag().toString());

            // With no user listener the dialog always closes. If the listener returns false, the
            // dialog stays open and the listener is kept for the next click; true clears it so it
            // cannot fire for a later dialog.
            boolean result = true;
            if (userListener != null) {
                result = userListener.onClick(messageDialog, id);
                if (result == true) {
                    userListener = null;
                }
            }
            // This closes messageDialog, the tracked managed dialog, and not the clicked view's
            // own dialog.
            if (!(messageDialog == null) && result) {
                messageDialog.dismiss();
            }
        }
    };
    /**
     * 接确认按钮的id 为24
     */
    public static final int btnConfirmId = 24;
    /**
     * 左边按钮为取消的常量
     */
    public static final int btnCancelId = 19;

    /**
     * Shared by every dialog. For unmanaged dialogs the dismiss and key listeners are read when
     * showDialog builds the dialog, so they must be set before that call.
     */
    private static OnUserClickListener userListener;
    private static DialogInterface.OnCancelListener userOnCancelListener;
    private static DialogInterface.OnDismissListener userOnDismissListener;
    private static DialogInterface.OnKeyListener userOnKeyListener;


    public static void setOnClickListener(OnUserClickListener listener) {
        userListener = listener;
    }

    public static void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        userOnCancelListener = listener;
    }

    public static void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        userOnDismissListener = listener;
    }

    public static void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        userOnKeyListener = listener;
    }

    public interface OnUserClickListener {

        /**
         * This method will be invoked when a button in the dialog is clicked.
         *
         * @param dialog the dialog that received the click
         * @param which  the button that was clicked ({@link #btnConfirmId} or {@link #btnCancelId})
         * @return true表示执行统一处理（关闭对话框），false表示不关闭对话框
         */
        public boolean onClick(DialogInterface dialog, int which);
    }

    public interface OnUserClickListener2 {

        /**
         * This method will be invoked when a button in the dialog is clicked.
         *
         * @param dialog the dialog that received the click
         * @param which  the button that was clicked
         * @param view   view which has clicked
         * @return 是否需统一的点击事件
         */
        public boolean onClick(DialogInterface dialog, int which, View view);
    }

    private static DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            // Fires once, then clears. Since showDialog makes dialogs non-cancelable, this runs
            // only when code calls cancel() on the dialog.
            if (userOnCancelListener != null) {
                userOnCancelListener.onCancel(dialog);
                userOnCancelListener = null;
            }
        }
    };
    private static DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Resets the tracked dialog, the click listener and the cancel listener so the next
            // managed dialog starts clean; userOnKeyListener is kept until it is replaced.
            messageDialog = null;
            userListener = null;
            userOnCancelListener = null;
            if (userOnDismissListener != null) {
                userOnDismissListener.onDismiss(dialog);
                userOnDismissListener = null;
            }
        }
    };
    private static DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            // Returning false when no user listener is set lets the dialog handle the key
            // normally.
            if (userOnKeyListener != null) {
                return userOnKeyListener.onKey(dialog, keyCode, event);
            }
            return false;
        }
    };

    public static Dialog showDialog(Context context, String text, String rightBtnText, String leftBtnText) {
        // No title, and managed, so this call follows the one-at-a-time toggle rule.
        return showDialog(context, null, text, rightBtnText, leftBtnText, true);
    }

    /**
     * 显示Dialog
     *
     * @param context      上下文
     * @param text         提示文本
     * @param rightBtnText 右边按钮的可见文本
     * @param leftBtnText  左边按钮的可见文本
     * @param managed      是否由该Dialog统一控制；true统一，即一次调用只显示一个，false 可多次调用，且不由本类管理
     * @return 创建的Dialog，context为null时返回null
     */
    public static Dialog showDialog(Context context, String title, String text, String rightBtnText,
                                    String leftBtnText, boolean managed) {
        // Stays null when context is null. The text is passed through Html.fromHtml, so markup in
        // it is rendered.
        Dialog dialog = null;
        if (context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.common_dialog_custom_view, null);

            TextView titleView = (TextView) contentView.findViewById(R.id.dialog_title);
            if (!TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }

            TextView contentTextView = (TextView) contentView.findViewById(R.id.dialog_content);

            contentTextView.setText(Html.fromHtml(text));

            dialog = showDialog(context, contentView, title, rightBtnText, leftBtnText, managed, false, null);
        }
        return dialog;
    }

    /**
     * @param context          Activity的Context
     * @param messageView      放入对话框中部的内容view
     * @param title            标题
     * @param rightBtnText     右边按钮的可见文本
     * @param leftBtnText      左边按钮的可见文本，为空时只显示右边按钮
     * @param managed          是否由该Dialog统一控制
     * @param systemAlert      是否显示在系统级别
     * @param backgroundParams 背景灰色遮罩的参数设定，此处用法参照LayoutParams，可设定dimAmount
     * @return 创建的Dialog；context为null或关闭了已显示的统一控制Dialog时返回null
     */
    public static Dialog showDialog(Context context, View messageView, String title, String rightBtnText,
                                    String leftBtnText, boolean managed, boolean systemAlert,
                                    WindowManager.LayoutParams backgroundParams) {
        if (context == null) {
            return null;
        }

        // Acts as a toggle: a managed call while a managed dialog is showing only closes that
        // dialog and returns null. A second call then shows the new one.
        if (managed && messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = null;
            return null;
        }

        Dialog dialog = new Dialog(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View contentView;
        contentView = inflater.inflate(R.layout.common_dialog, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button cancelBtn = (Button) contentView.findViewById(R.id.btn_left);
        Button contextBtn = (Button) contentView.findViewById(R.id.btn_right);
        TextView verticalLine = (TextView) contentView.findViewById(R.id.dialog_common_line);
        if (!TextUtils.isEmpty(rightBtnText)) {
            contextBtn.setTag(btnConfirmId);
            contextBtn.setText(rightBtnText);
            contextBtn.setOnClickListener(commonListener);
            contextBtn.setVisibility(View.VISIBLE);
        }
        // With no left text, the left button and divider are hidden and the right button gets the
        // single-button background.
        if (!TextUtils.isEmpty(leftBtnText)) {
            cancelBtn.setTag(btnCancelId);
            cancelBtn.setText(leftBtnText);
            cancelBtn.setOnClickListener(commonListener);
            cancelBtn.setVisibility(View.VISIBLE);
        } else {
            verticalLine.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
            contextBtn.setBackgroundResource(R.drawable.dialog_singlebtn_normal_bg);
        }
        LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.linear_dialog_panel);
        // messageView must not already have a parent, or addView throws IllegalStateException.
        ll.addView(messageView);
        dialog.setContentView(contentView);
        // Cancel always goes through the wrapper. Managed dialogs route dismiss and key events
        // through wrappers that consult the static fields at event time, while unmanaged ones
        // capture the user listeners as they are now.
        dialog.setOnCancelListener(onCancelListener);
        if (managed) {
            dialog.setOnDismissListener(onDismissListener);
        } else {
            dialog.setOnDismissListener(userOnDismissListener);
        }

        if (managed) {
            dialog.setOnKeyListener(onKeyListener);
        } else {
            dialog.setOnKeyListener(userOnKeyListener);
        }


        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Width is 8/9 of the shorter screen side, capped at MAX_WIDTH dp. Example: 1440x2560 at
        // density 3.5 gives w=1280 and max=1120, so the width is 1120.
        int windowsWidth = dm.widthPixels < dm.heightPixels ? dm.widthPixels
                : dm.heightPixels;
        int max = (int) (dm.density * MAX_WIDTH);
        int w = (windowsWidth * 8 / 9);
        Log.i(TAG, " dm.density:" + dm.density + " dm.widthPixels:" + dm.widthPixels +
                " dm.heightPixels:" + dm.heightPixels + " max:" + max + " w:" + w);
        if (w >= max) {
            w = max;
        }
        dialog.getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().getDecorView().requestLayout();

        if (systemAlert) {
            // This window type needs the system-alert-window permission to be shown.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);//系统级别
        }

        // Only dimAmount and alpha are copied from backgroundParams; its other fields are ignored.
        if (backgroundParams != null) {
            WindowManager.LayoutParams currentParams = dialog.getWindow().getAttributes();
            currentParams.dimAmount = backgroundParams.dimAmount;
            currentParams.alpha = backgroundParams.alpha;
            dialog.getWindow().setAttributes(currentParams);
        }

        // For a finishing Activity, the built dialog is returned without being shown or recorded
        // in messageDialog.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing() || dialog.isShowing()) {
                return dialog;
            }
        }
        // Neither an outside touch nor the back key cancels the dialog; it closes through a
        // button, dismissDialog, or the key listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.show();
        if (managed) {
            messageDialog = dialog;
        }

        return dialog;

    }

    public static void dismissDialog() {
        // Affects only the managed dialog. Its dismissal triggers onDismissListener, which clears
        // messageDialog and the listeners.
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }
}
