/*
 * Shows a bottom popup with one wheel of strings and hands the chosen string to a listener shortly
 * after OK. setOptions stores the list and sets up the wheel and buttons, so it has to run before
 * show. show refuses a null or empty list with a long toast. setCircleText works only if it is
 * called before setOptions, because initPickers reads circleText when it runs.
 */
package com.android.dazhihui.ui.delegate.helper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.dazhihui.ui.widget.pickerview.LoopView;
import com.android.dazhihui.ui.widget.pickerview.OnItemSelectListener;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class OptionPickerPopup {
	private OptionSelectListener listener;
	private LoopView option;
	private Context context;
	private PopupWindow popupWindow;
	private View contentView;
	/**
	 * selected is the current wheel value; circleText, if not empty, replaces the label of the
	 * btnCircle button.
	 */
	private String selected, circleText;

	private List<String> options;

	public interface OptionSelectListener {
		public void onOptionSelected(String option);
	}

	public OptionPickerPopup(Context context) {
		this.context = context;

		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.picker_one, null);
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);

		setupPopup();
	}

	private void setupPopup() {
		popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * Runs again on each setOptions call, and each run sets new click and wheel listeners in place
	 * of the old ones.
	 */
	private void initPickers() {
		Button cancel = (Button) contentView
				.findViewById(R.id.btnCancel);
		Button ok = (Button) contentView.findViewById(R.id.btnOK);
		Button circle = (Button) contentView
				.findViewById(R.id.btnCircle);
		if (!TextUtils.isEmpty(this.circleText)) {
			circle.setText(this.circleText);
		}

		option = (LoopView) contentView.findViewById(R.id.loopView);

		// A null list becomes an empty one, so the wheel always gets a list.
		if (this.options == null) {
			this.options = new ArrayList<String>();
		}

		option.setList(this.options);
		option.prepare();
		option.setCurrentItem(0);
		// With an empty list nothing can be picked, so selected is null.
		this.selected = this.options.isEmpty() ? null : this.options.get(0);
		this.option.setListener(new OnItemSelectListener() {

			@Override
			public void onItemSelected(int index) {
				// selected starts at the first item and follows the wheel's reported selection.
				OptionPickerPopup.this.selected = OptionPickerPopup.this.options
						.get(index);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// listener is called without a null check 500 ms after dismissal, so it must be set before
		// the popup is shown.
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listener.onOptionSelected(selected);
					}
				}, 500L);
			}
		});

	}

	public void show(View parent) {
		// Only a non-empty list opens the popup, which is why OK never runs with a null selection
		// after a proper setOptions.
		if (options == null || options.size() <= 0) {
			Toast.makeText(this.context, "请初始化您的数据", Toast.LENGTH_LONG).show();
		} else {
			popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
	}

	public void setOptions(List<String> options) {
		this.options = options;
		initPickers();
	}

	public void setCircleText(String text) {
		this.circleText = text;
	}

	public void setListener(OptionSelectListener listener) {
		this.listener = listener;
	}

}
