/*
 * Creates a centered, cancelable loading dialog whose theme comes from ProgressStyle, with an
 * optional text line.
 */
package com.android.dazhihui.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.dazhihui.R;

public class ProgressDialog extends Dialog {
	public ProgressDialog(Context context) {
        super(context);
    }

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

	/**
	 * DEFAULT and any unmatched style use the platform's default dialog theme, and COMMON and
	 * OVERLAY map to their own styles.
	 */
	public static ProgressDialog create(Context context, ProgressStyle style) {
		ProgressDialog dialog = null;
		switch(style){
		case DEFAULT:
			dialog = new ProgressDialog(context);
			break;
		case COMMON:
			dialog = new ProgressDialog(context, R.style.CommProgressDialog);
			break;
		case OVERLAY:
			dialog = new ProgressDialog(context, R.style.CustomProgressDialog);
			break;
		default:
			dialog = new ProgressDialog(context);
			
		}
		

        dialog.setContentView(R.layout.ui_custom_progress);
		// Edits the window's attribute object in place to center the dialog.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;

        dialog.setCancelable(true);

        return dialog;
    }
	/**
	 * Does nothing when the layout has no dialog_load_info view; otherwise fills it and makes it
	 * visible.
	 */
	public void setLoadInfo(String info) {
		TextView textView = (TextView) findViewById(R.id.dialog_load_info);
		if (textView != null) {
			textView.setText(info);
			textView.setVisibility(View.VISIBLE);
		}
	}
	
	public enum ProgressStyle{
		DEFAULT,COMMON,OVERLAY
	}
}
