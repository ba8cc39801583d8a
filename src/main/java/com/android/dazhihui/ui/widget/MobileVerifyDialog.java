/*
 * Shows a dialog fragment for phone verification with a title, a tip, a formatted phone number, a
 * code input field, a get-code link and up to two buttons. Callers set texts and listeners through
 * the setters before calling showDialog. onCreateView then inflates the layout and runs bindViews,
 * bindListeners and fillViews in that order, reading those fields once. One click listener type
 * routes each click by view id to the matching OnActionListener, and getInput returns the text
 * last typed into the field.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

public class MobileVerifyDialog extends DialogFragment {
    
	/**
	 * 取消按钮的点击事件监听器
	 */
	private OnActionListener cancelListener;
	/**
	 * 确认按钮的点击事件监听器
	 */
	private OnActionListener confirmListener;
	/**
	 * 获取验证码监听器
	 */
	private OnActionListener getCodeListener;
	// 标题栏文字
	private String title;
	// 提示内容文字
	private String tipText;
	/**
	 * 电话号码
	 */
	private String phoneNumber;
	// 取消按钮的文字
	private String cancelText;
	// 确认按钮的文字
	private String confirmText;
	// 是否显示取消文字的按钮
	private boolean cancelEnabled;
	// 是否显示确认文字的按钮
	private boolean confirmEnabled;
	// 是否显示标题
	private boolean titleVisible;
	// 标题视图
	private TextView titleView;
	private TextView tipView;
	/**
	 * 密码输入框
	 */
	private EditText passwordEdit;
	/**
	 * 获取验证码
	 */
	private TextView getCodeView;
	/**
	 * 电话号码
	 */
	private TextView phoneView;
	/**
	 * 输入的密码
	 */
	private String inputText;
	// 取消按钮的字体颜色
	private int cancelTextColor = Color.WHITE;
	// 确认按钮视图
	private Button confirmButton;
	// 取消按钮视图
	private Button cancelButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Removes the window title bar; the dialog's own title view is used instead.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.mobileverify_dialog, null);
		// The three steps must run in this order, because listeners and texts are applied to the
		// views that bindViews has just found.
		bindViews(view);
		bindListeners();
		fillViews();
		return view;
	}
	
	private void bindViews(View view) {
		titleView = (TextView) view.findViewById(R.id.title);
		confirmButton = (Button) view.findViewById(R.id.btn_confirm);
		cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		tipView = (TextView) view.findViewById(R.id.tv_tip);
		passwordEdit = (EditText) view.findViewById(R.id.et_passwords);
		getCodeView = (TextView) view.findViewById(R.id.tv_get_yzm);
		phoneView = (TextView) view.findViewById(R.id.tv_phone_num);
		// The code only ever makes these views VISIBLE; when a flag is false the view keeps the
		// visibility set in the layout.
		if (titleVisible) {
			titleView.setVisibility(View.VISIBLE);
		}
		if (cancelEnabled && confirmEnabled) {
			confirmButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
		} else if (cancelEnabled) {
			cancelButton.setVisibility(View.VISIBLE);
		} else if (confirmEnabled) {
			confirmButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void fillViews() {
		titleView.setText(title);
		confirmButton.setText(confirmText);
		cancelButton.setText(cancelText);
		tipView.setText(tipText);
		// Shown through Functions.formatPhoneNumber rather than exactly as passed to
		// setPhoneNumber.
		phoneView.setText(Functions.formatPhoneNumber(phoneNumber));
		if (cancelTextColor != Color.WHITE) {
			cancelButton.setTextColor(cancelTextColor);
		}
	}
	
	private void bindListeners() {
		confirmButton.setOnClickListener(new ButtonClickListener());
		cancelButton.setOnClickListener(new ButtonClickListener());
		getCodeView.setOnClickListener(new ButtonClickListener());
		passwordEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text is not stored, so after the field is cleared getInput still returns
				// the last non-empty input. It returns null until something is typed.
				if (s.length() != 0)
					inputText = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private class ButtonClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			// A listener left null makes its button do nothing.
			if (v.getId() == R.id.btn_confirm) {
				if (confirmListener != null) {
					confirmListener.onAction();
				}
			} else if (v.getId() == R.id.btn_cancel){
				if (cancelListener != null) {
					cancelListener.onAction();
				}
			} else if (v.getId() == R.id.tv_get_yzm){
				if (getCodeListener != null) {
					getCodeListener.onAction();
				}
			}
		}
	}
	
	/**
	 * 改变获取验证码按钮的状态
	 * @param color
	 * @param enabled
	 * @param text
	 */
	public void updateGetCodeButton(int color,boolean enabled,String text){
		// getCodeView is found in onCreateView, so this method works only after the dialog's view
		// has been created.
		getCodeView.setTextColor(color);//字体颜色
		getCodeView.setEnabled(enabled); // 生成验证码的按钮是否可以点击
		getCodeView.setText(text);
	}
	
	/**
	 * 设置“关闭”按钮
	 * @param cancelText
	 */
	public void setCancelButton(String cancelText, OnActionListener cancelListener) {
		this.cancelText = cancelText;
		// Setters only record state; calling one after the dialog is shown does not change the
		// views already on screen.
		this.cancelEnabled = true;
		this.cancelListener = cancelListener;
	}
	
	/**
	 * 获取用户输入
	 */
	public String getInput() {
		return inputText;
	}
	
	/**
	 * 设置确认按钮
	 * @param confirmText
	 */
	public void setConfirmButton(String confirmText, OnActionListener confirmListener) {
		this.confirmText = confirmText;
		this.confirmEnabled = true;
		this.confirmListener = confirmListener;
	}
	
	/**
	 * 设置获取验证码监听器
	 * @param listener
	 */
	public void setGetCodeListener(OnActionListener listener){
		this.getCodeListener = listener;
	}
	
	/**
	 * 设置提示文字
	 * @param text
	 */
	public void setTipText(String text){
		this.tipText = text;
	}

	/**
	 * 设置电话号码
	 * @param number
	 */
	public void setPhoneNumber(String number){
		this.phoneNumber = number;
	}
	
	/**
	 * 显示dialog视图
	 * @param activity
	 */
	public void showDialog(Activity activity){
		// Returns early so that nothing is shown for a missing or finishing activity.
		if (activity == null || activity.isFinishing())
			return;
		super.show(activity.getFragmentManager(), "");
	}
	
	public interface OnActionListener {
		void onAction();
	}
}
