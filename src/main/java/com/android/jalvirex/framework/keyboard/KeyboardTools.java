/*
 * Attaches a custom KeyboardManager to an EditText and keeps the system soft keyboard from opening
 * for it on focus. Gaining focus or a click shows the custom keyboard, and losing focus dismisses
 * it. Optional callbacks run before each show or dismiss step. Other static helpers estimate, hide
 * or request the system keyboard from the activity's window.
 */
package com.android.jalvirex.framework.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.thinkive.framework.keyboard.KeyboardManager;
import com.android.thinkive.framework.util.ScreenUtil;

import java.lang.reflect.Method;

public class KeyboardTools {
	/**
	 * 初始化键盘
	 * @param activity
	 * @param input
	 * @param mType
	 * @param mStyle
	 * @param focusChangeWithKeyboard
	 * @param clickWithKeyboard
	 * @return
	 */
	public static KeyboardManager initKeyBoard(final Activity activity, final EditText input, short mType, short mStyle, final OnFocusChangeWithKeyboard focusChangeWithKeyboard, final OnClickWithKeyboard clickWithKeyboard) {
		final KeyboardManager keyboardManager;
		// A nested activity, one with a parent, hands its parent to the manager instead of itself.
		if (activity.getParent() == null) {
			keyboardManager = new KeyboardManager(activity, input, mType);
		} else {
			keyboardManager = new KeyboardManager(activity.getParent(), input, mType);
		}
		// This runs before the null check on input, but a null input only throws inside the
		// helper's catch block, so it is harmless.
		setSystemKeyboardFocusEnable(input, false);
		keyboardManager.setTheme(mStyle);
		if (input != null) {
			// The caller's callback runs first, then the keyboard is shown or dismissed. A
			// finishing activity never gets a new show, even if focus arrives late.
			input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (focusChangeWithKeyboard != null) {
						focusChangeWithKeyboard.onFocusChange(hasFocus);
					}
					if (hasFocus && !activity.isFinishing()) {
						keyboardManager.show();
					} else {
						keyboardManager.dismiss();
					}
				}
			});
			// onFocusChange fires only when focus changes, so tapping an already focused field
			// after the keyboard was dismissed needs this listener to bring it back.
			input.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (clickWithKeyboard != null) {
						clickWithKeyboard.onClick();
					}
					if (!keyboardManager.isShowing()) {
						keyboardManager.show();
					}
				}
			});
		}
		return keyboardManager;
	}

	/**
	 * 初始化键盘
	 * @param activity
	 * @param input
	 * @param mType
	 * @param mStyle
	 * @return
	 */
	public static KeyboardManager initKeyBoard(final Activity activity, final EditText input, short mType, short mStyle) {
		return initKeyBoard(activity, input, mType, mStyle, null, null);
	}
	/**
	 * 初始化键盘
	 * @param activity
	 * @param input
	 * @param mType
	 * @param focusChangeWithKeyboard
	 * @param clickWithKeyboard
	 * @return
	 */
	public static KeyboardManager initKeyBoard(final Activity activity, final EditText input, short mType, final OnFocusChangeWithKeyboard focusChangeWithKeyboard, final OnClickWithKeyboard clickWithKeyboard) {
		// Style defaults to 1 when the caller gives none.
		return initKeyBoard(activity, input, mType, (short)1, focusChangeWithKeyboard, clickWithKeyboard);
	}
	/**
	 * 初始化键盘
	 * @param activity
	 * @param input
	 * @param mType
	 * @return
	 */
	public static KeyboardManager initKeyBoard(final Activity activity, final EditText input, short mType) {
		// Goes through the four-argument overload, so style 1 is used and both callbacks are null.
		return initKeyBoard(activity, input, mType, (short)1);
	}
	/**
	 * 系统键盘是否显示
	 * @param activity
	 * @return
	 */
	public static boolean isSysKeyboardShowing(Activity activity) {
		// Any gap between the decor view's height and the visible frame's bottom counts as
		// showing. For example, height 1920 and bottom 1080 give 840, so the result is true.
		View decorView = activity.getWindow().getDecorView();
		int screenHeight = decorView.getHeight();
		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int result = screenHeight - rect.bottom;
		if (result != 0) {
			return true;
		}
		return false;
	}
	/**
	 * 得到系统键盘高度
	 * @param activity
	 * @return
	 */
	public static int getSystemKeyboardHeight(Activity activity) {
		// Uses the full screen height from ScreenUtil rather than the decor height. For example,
		// 1920 - 1200 = 720 px.
		View rootView = activity.getWindow().getDecorView();
		Rect rect = new Rect();
		rootView.getWindowVisibleDisplayFrame(rect);
		int bottomStatusHeight = rect.bottom;
		int totalHeight = ScreenUtil.getScreenHeight(activity);
		return totalHeight - bottomStatusHeight;
	}
	/**
	 * 设置获取焦点时是否弹出系统键盘
	 * @param input
	 * @param b
	 */
	public static void setSystemKeyboardFocusEnable(EditText input, boolean b) {
		// Looked up by reflection, so a missing method or a null input ends in the catch block and
		// the call does nothing.
		Method setShowSoftInputOnFocus;
		try {
			setShowSoftInputOnFocus = input.getClass().getMethod(
					"setShowSoftInputOnFocus", boolean.class);
			setShowSoftInputOnFocus.setAccessible(true);
			setShowSoftInputOnFocus.invoke(input, b);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 隐藏系统键盘
	 * @param activity
	 */
	public static void hideSystemKeyBoard(Activity activity) {
		// Does nothing when the activity is null or the input service is missing. Flags 0 means a
		// plain hide request.
		if (activity != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
			}
		}
	}
	/**
	 * 显示键盘
	 * @param activity
	 * @param editText
	 * @param isShowSystemKeyboard 是否显示系统键盘
	 */
	public static void showKeyBoard(final Activity activity, final EditText editText, final boolean isShowSystemKeyboard) {
		// Focus must be allowed and requested before the delayed step, so the tap or forced soft
		// input reaches a focused field.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		
		// Posts to the calling thread's Looper after 500 ms. performClick fires the click listener
		// from initKeyBoard, which shows the custom keyboard.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isShowSystemKeyboard) {
					InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);	
				} else {
					editText.performClick();
				}
			}
		}, 500);
	}
	
	/**
	 * Gets the new focus state before the keyboard is shown or dismissed.
	 */
	public interface OnFocusChangeWithKeyboard {
		public void onFocusChange(boolean hasFocuse);
	}
	
	/**
	 * Runs on each tap of the field, before the keyboard is shown if it is hidden.
	 */
	public interface OnClickWithKeyboard {
		public void onClick();
	}
}
