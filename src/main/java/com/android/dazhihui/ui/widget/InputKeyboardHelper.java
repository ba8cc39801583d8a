/*
 * Drives an in-layout numeric keypad for a trade form. The constructor looks up the keypad's
 * buttons under a root view and routes every click through one shared listener. Digit,
 * decimal-point, "000", close and delete clicks become key codes fed to an
 * OnKeyboardActionListener, which edits the current EditText at its cursor. The left buttons and
 * the action button are forwarded to an optional TradeKeyboardListener set by setKeyboardListener.
 * showKeyboard retargets the helper at an EditText, hides the system soft keyboard and shows the
 * keypad container; hideKeyboard hides it and notifies the listener.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.android.dazhihui.R;

public class InputKeyboardHelper {

	private View rootView;
	private Context context;
	private EditText editText;

	/**
	 * Stays null until setKeyboardListener is called; every call into it is null-checked, so
	 * clicks on the non-editing buttons do nothing until a listener is set.
	 */
	private TradeKeyboardListener listener = null;

	/**
	 * Callbacks for keypad buttons that do not edit text; left button 2 is reported as onRefresh,
	 * and left button 5 has no callback because it types a '.'.
	 */
	public interface TradeKeyboardListener {
		void onKeyboardHide();
		void onLeftButton1();
		void onLeftButton3();
		void onLeftButton4();
		void onActionButton();
		void onRefresh();
	}

	private FrameLayout keyboardContainer;
	private Button leftButton1;
	private Button leftButton2;
	private Button leftButton3;
	private Button leftButton4;
	private Button leftButton5;
	private Button middleButton0;
	private Button middleButton1;
	private Button middleButton2;
	private Button middleButton3;
	private Button middleButton4;
	private Button middleButton5;
	private Button middleButton6;
	private Button middleButton7;
	private Button middleButton8;
	private Button middleButton9;
	private Button middleButton000;
	private ImageButton closeButton;
	private ImageButton rightButton1;
	private Button actionButton;

	/**
	 * One handler shared by all 19 buttons, dispatched by view id; text-editing keys call
	 * keyboardActionListener.onKey with a null keyCodes array, so they take the same path a
	 * KeyboardView would.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (R.id.keyboard_left_button_1 == id) {
				if (null != listener)
					listener.onLeftButton1();
			} else if (R.id.keyboard_left_button_2 == id) {
				if (null != listener)
					listener.onRefresh();
			} else if (R.id.keyboard_left_button_3 == id) {
				if (null != listener)
					listener.onLeftButton3();
			} else if (R.id.keyboard_left_button_4 == id) {
				if (null != listener)
					listener.onLeftButton4();
			} else if (R.id.keyboard_left_button_5 == id) {// '.'
				if (null != keyboardActionListener)
					keyboardActionListener.onKey((int) '.', null);
			} else if (R.id.keyboard_middle_button_0 == id) {// '0'
				if (null != keyboardActionListener)
					keyboardActionListener.onKey((int) '0', null);
			} else if (R.id.keyboard_middle_button_1 == id) {// '1'
				if (null != keyboardActionListener)
					keyboardActionListener.onKey((int) '1', null);
			} else if (R.id.keyboard_middle_button_2 == id) {// '2'
				if (null != keyboardActionListener)
					keyboardActionListener.onKey((int) '2', null);
			} else if (R.id.keyboard_middle_button_3 == id) {// '3'
				if (null != keyboardActionListener)
					keyboardActionListener.onKey((int) '3', null);
			} else if (R.id.keyboard_middle_button_4 == id) {// '4'
				if (null != keyboardActionListener)
					keyboardActionListener.onKey((int) '4', null);
			} else if (R.id.keyboard_middle_button_5 == id) {// '5'
				if (null != keyboardActionListener)
					keyboardActionListener.onKey((int) '5', null);
			} else if (R.id.keyboard_middle_button_6 == id) {// '6'
				if (null != keyboardActionListener)
					keyboardActionListener.onKey((int) '6', null);
			} else if (R.id.keyboard_middle_button_7 == id) {// '7'
				if (null != keyboardActionListener)
					keyboardActionListener.onKey((int) '7', null);
			} else if (R.id.keyboard_middle_button_8 == id) {// '8'
				if (null != keyboardActionListener)
					keyboardActionListener.onKey((int) '8', null);
			} else if (R.id.keyboard_middle_button_9 == id) {// '9'
				if (null != keyboardActionListener)
					keyboardActionListener.onKey((int) '9', null);
			} else if (R.id.keyboard_middle_button_000 == id) {// '000'
				// 99000 is not a character code; onKey matches it before its final branch, which
				// would otherwise cast the code to a char and insert it.
				if (null != keyboardActionListener)
					keyboardActionListener.onKey(99000, null);
			} else if (R.id.keyboard_middle_button_close == id) {// Close
				// KEYCODE_CANCEL makes onKey call hideKeyboard, so closing also fires
				// onKeyboardHide on the listener.
				if (null != keyboardActionListener)
					keyboardActionListener
							.onKey(Keyboard.KEYCODE_CANCEL, null);
			} else if (R.id.keyboard_right_button_1 == id) {// Delete
				if (null != keyboardActionListener)
					keyboardActionListener.onKey(Keyboard.KEYCODE_DELETE, null);
			} else if (R.id.keyboard_right_button_2 == id) {// Action
				// The action key never edits text; it only notifies listener.onActionButton.
				if (null != keyboardActionListener && null != listener)
					listener.onActionButton();
			}
		}
	};

	/**
	 * rootView must contain every id below with the matching widget type; a missing id yields null
	 * and the setOnClickListener calls then throw. The editText given here is only the first
	 * target, since showKeyboard replaces it.
	 */
	public InputKeyboardHelper(View rootView, Context context, EditText editText) {
		this.rootView = rootView;
		this.context = context;
		this.editText = editText;

		// The container whose visibility showKeyboard and hideKeyboard toggle.
		this.keyboardContainer = (FrameLayout) rootView.findViewById(R.id.fl_keyboard);

		this.leftButton1 = (Button) rootView.findViewById(R.id.keyboard_left_button_1);
		this.leftButton2 = (Button) rootView.findViewById(R.id.keyboard_left_button_2);
		this.leftButton3 = (Button) rootView.findViewById(R.id.keyboard_left_button_3);
		this.leftButton4 = (Button) rootView.findViewById(R.id.keyboard_left_button_4);
		this.leftButton5 = (Button) rootView.findViewById(R.id.keyboard_left_button_5);
		this.middleButton0 = (Button) rootView.findViewById(R.id.keyboard_middle_button_0);
		this.middleButton1 = (Button) rootView.findViewById(R.id.keyboard_middle_button_1);
		this.middleButton2 = (Button) rootView.findViewById(R.id.keyboard_middle_button_2);
		this.middleButton3 = (Button) rootView.findViewById(R.id.keyboard_middle_button_3);
		this.middleButton4 = (Button) rootView.findViewById(R.id.keyboard_middle_button_4);
		this.middleButton5 = (Button) rootView.findViewById(R.id.keyboard_middle_button_5);
		this.middleButton6 = (Button) rootView.findViewById(R.id.keyboard_middle_button_6);
		this.middleButton7 = (Button) rootView.findViewById(R.id.keyboard_middle_button_7);
		this.middleButton8 = (Button) rootView.findViewById(R.id.keyboard_middle_button_8);
		this.middleButton9 = (Button) rootView.findViewById(R.id.keyboard_middle_button_9);
		this.middleButton000 = (Button) rootView.findViewById(R.id.keyboard_middle_button_000);
		// Close and delete are ImageButtons, so they are cast differently from the text buttons.
		this.closeButton = (ImageButton) rootView.findViewById(R.id.keyboard_middle_button_close);
		this.rightButton1 = (ImageButton) rootView.findViewById(R.id.keyboard_right_button_1);
		this.actionButton = (Button) rootView.findViewById(R.id.keyboard_right_button_2);

		leftButton1.setOnClickListener(buttonClickListener);
		leftButton2.setOnClickListener(buttonClickListener);
		leftButton3.setOnClickListener(buttonClickListener);
		leftButton4.setOnClickListener(buttonClickListener);
		leftButton5.setOnClickListener(buttonClickListener);
		middleButton0.setOnClickListener(buttonClickListener);
		middleButton1.setOnClickListener(buttonClickListener);
		middleButton2.setOnClickListener(buttonClickListener);
		middleButton3.setOnClickListener(buttonClickListener);
		middleButton4.setOnClickListener(buttonClickListener);
		middleButton5.setOnClickListener(buttonClickListener);
		middleButton6.setOnClickListener(buttonClickListener);
		middleButton7.setOnClickListener(buttonClickListener);
		middleButton8.setOnClickListener(buttonClickListener);
		middleButton9.setOnClickListener(buttonClickListener);
		middleButton000.setOnClickListener(buttonClickListener);
		closeButton.setOnClickListener(buttonClickListener);
		rightButton1.setOnClickListener(buttonClickListener);
		actionButton.setOnClickListener(buttonClickListener);
	}

	/**
	 * Restyles the action button for a trade mode: 1, 9, 7 and 5 take the buy background and text
	 * colors, and 2, 10, 8 and 6 take the sell ones. Each branch sets text, background and color
	 * together; any other value leaves the button as it was.
	 */
	public void setActionMode(int actionMode) {
		if (actionMode == 1 || actionMode == 9) {
			actionButton.setText("买入");
			actionButton.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_buy_bg);
			actionButton.setTextColor(context.getResources()
					.getColorStateList(R.color.wt_button_buy_text_color));
		} else if (actionMode == 2 || actionMode == 10) {
			actionButton.setText("卖出");
			actionButton.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_sell_bg);
			actionButton.setTextColor(context.getResources()
					.getColorStateList(R.color.wt_button_sell_text_color));
		} else if (actionMode == 7) { // 融资买入
			actionButton.setText("融资买入");
			actionButton.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_buy_bg);
			actionButton.setTextColor(context.getResources()
					.getColorStateList(R.color.wt_button_buy_text_color));
		} else if (actionMode == 8) { // 融券卖出
			actionButton.setText("融券卖出");
			actionButton.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_sell_bg);
			actionButton.setTextColor(context.getResources()
					.getColorStateList(R.color.wt_button_sell_text_color));
		} else if (actionMode == 5) { // 担保买入
			actionButton.setText("担保买入");
			actionButton.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_buy_bg);
			actionButton.setTextColor(context.getResources()
					.getColorStateList(R.color.wt_button_buy_text_color));
		} else if (actionMode == 6) { // 担保卖出
			actionButton.setText("担保卖出");
			actionButton.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_sell_bg);
			actionButton.setTextColor(context.getResources()
					.getColorStateList(R.color.wt_button_sell_text_color));
		}
	}

	/**
	 * Uses the window token of the current editText, so that field must be set first;
	 * HIDE_NOT_ALWAYS leaves open a soft keyboard that was shown with SHOW_FORCED. Also stores the
	 * manager in inputMethodManager.
	 */
	public void hideSystemKeyboard() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The target is swapped first so that hideSystemKeyboard and every later key press act on the
	 * new field.
	 */
	public void showKeyboard(EditText editText) {
		this.editText = editText;
		hideSystemKeyboard();
		int visibility = keyboardContainer.getVisibility();
		// Visibility only changes when the container is not already shown, so repeated calls just
		// re-place the cursor.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardContainer.setVisibility(View.VISIBLE);
		}
		// The cursor goes to the end so typing appends: with "12", the cursor lands at 2 and
		// pressing '5' gives "125".
		Selection.setSelection(editText.getText(), editText.getText().length());
	}

	/**
	 * GONE releases the container's layout space; onKeyboardHide fires on every call, even when
	 * the keypad was already hidden.
	 */
	public void hideKeyboard() {
		if (keyboardContainer.getVisibility() == View.VISIBLE) {
			keyboardContainer.setVisibility(View.GONE);
		}
		if (null != listener) {
			listener.onKeyboardHide();
		}
	}

	public void setKeyboardListener(TradeKeyboardListener listener) {
		this.listener = listener;
	}

	/**
	 * Written only by hideSystemKeyboard.
	 */
	private InputMethodManager inputMethodManager;
	/**
	 * Only onKey does any work; the other callbacks stay empty because the buttons call onKey
	 * directly.
	 */
	private KeyboardView.OnKeyboardActionListener keyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void swipeUp() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// Get the EditText's Editable and cursor position
			Editable editable = editText.getText();
			// With a selection range only its start is used, so inserted text does not replace the
			// selected text.
			int start = editText.getSelectionStart();
			// Special codes are tested first; any other code reaches the final branch, which
			// inserts it as a char at the cursor, e.g. '7' at cursor 1 in "12" gives "172".
			if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				hideKeyboard();
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// Handle backspace
				if (editable != null && editable.length() > 0) {
					// Backspace removes the char before the cursor: "123" with the cursor at 3
					// runs delete(2, 3) and leaves "12"; at position 0 nothing changes.
					if (start > 0) {
						editable.delete(start - 1, start);
					}
				}
			} else if (primaryCode == 99000) { // '000'
				// Unlike the single-character keys, this branch ignores the cursor: append adds
				// "000" at the end, so "12" becomes "12000".
				if (editText.getText() != null
						&& !editText.getText().equals("")) {
					editText.append("000");
				} else {
					editText.setText("000");
				}
			} else {
				// Handle character keys
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}
	};
}
