/*
 * Drives an in-app KeyboardView for an EditText, switching between a symbols layout and a letter
 * layout, and lets the user hand over to the system input method. Both constructors load the two
 * Keyboard layouts, find the view with id keyboard_view and attach one key listener. onKey then
 * edits the field's Editable directly at the cursor. The flags symbolsShown and uppercase track
 * which layout and which letter case are showing, and toggleCase rewrites the letter keys of the
 * qwerty layout in place. Whether the keyboard is shown is held only in the keyboard view's
 * visibility, which isKeyboardShowing reads.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.List;

public class CustomKeyboardHelper {

	private Activity activity;
	private View parentView;
	private Context context;
	private Keyboard symbolKeyboard;
	private Keyboard qwertyKeyboard;
	private KeyboardView keyboardView;
	/**
	 * Starts true because both constructors show symbolKeyboard first; the mode-change key flips
	 * it.
	 */
	public boolean symbolsShown = true;
	public boolean uppercase = false;
	private EditText editText;
	private InputMethodManager inputMethodManager;
	/**
	 * Parallel to specialTexts: a press whose code equals specialCodes[i] adds specialTexts[i]
	 * instead of a single character.
	 */
	private int[] specialCodes= new int[]{99003,99004,99060,99000, 99300 };// 预置的自定义code
	private String[] specialTexts= new String[]{"03","04","600","000", "300" };;// 预置的自定义code
	
	private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {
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
		/**
		 * 键盘值处理
		 */
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// start is read before the branches so that delete, cursor moves and plain insertion
			// all use the same cursor position.
			Editable editable = editText.getText();
			int start = editText.getSelectionStart();//当前光标所在位置
			if (primaryCode == Keyboard.KEYCODE_CANCEL) {//收起键盘,-3
				hideKeyboard();
			}else if (primaryCode == Keyboard.KEYCODE_DELETE ) {//删除,-5
				// Delete removes the one character before the cursor; nothing happens at position
				// 0 or on an empty field.
				if (editable != null && editable.length() > 0 && start > 0) {
					editable.delete(start - 1, start);
				}
			} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {//大小写转换,-1
				// toggleCase changes labels and codes on the existing Key objects; setting the
				// keyboard again makes the view redraw them.
				toggleCase();
				keyboardView.setKeyboard(qwertyKeyboard);
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {//符号、字母切换,-2
				if(symbolsShown){
					//由符号切字母
					symbolsShown = false;
					keyboardView.setKeyboard(qwertyKeyboard);
					Functions.statisticsUserAction("", 1069);
				}else{
					//由字母切符号
					symbolsShown = true;
					keyboardView.setKeyboard(symbolKeyboard);
					Functions.statisticsUserAction("", 1068);
				}
			}else if(primaryCode==10000){
				//切到系统自带键盘
				switchToSystemKeyboard();
			}else if(primaryCode==57419){
				//光标左移
				if (start > 0) {
					editText.setSelection(start-1);
				}
			}else if(primaryCode==57421){
				//光标右移
				if (start < editText.length()) {
					editText.setSelection(start + 1);
				}
			}else{
				//判断是否是预置的自定义code
				for(int i=0;i<specialCodes.length;i++){
					// Preset text is appended at the end of the field, not at the cursor, and the
					// return skips the single-character insert below.
					if(primaryCode==specialCodes[i]){
						if(editText.getText()==null||editText.getText().equals("")){
							editText.setText(specialTexts[i]);
						}else{
							editText.append(specialTexts[i]);
						}
						return;
					}
				}
				// Any other code is taken as a character value, e.g. code 49 inserts "1" at the
				// cursor.
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}
	};
	
	public CustomKeyboardHelper(Activity activity,Context context,EditText editText){
		this.activity = activity;
		this.context = context;
		this.editText = editText;
		qwertyKeyboard = new Keyboard(this.context,R.xml.qwerty);
		symbolKeyboard = new Keyboard(context,R.xml.symbols);
		// Looked up from the activity's view hierarchy, so the activity's layout must contain
		// keyboard_view.
		keyboardView = (KeyboardView)activity.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(symbolKeyboard);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(true);
		keyboardView.setOnKeyboardActionListener(keyListener);
	}
	
	public CustomKeyboardHelper(View parentView,Context context,EditText editText){
		this.parentView = parentView;
		this.context = context;
		this.editText = editText;
		qwertyKeyboard = new Keyboard(this.context,R.xml.qwerty);
		symbolKeyboard = new Keyboard(context,R.xml.symbols);
		keyboardView = (KeyboardView)parentView.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(symbolKeyboard);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(true);
		keyboardView.setOnKeyboardActionListener(keyListener);
	}

	/**
	 * Hides the custom keyboard first so that it and the system keyboard are not shown together.
	 */
	private void switchToSystemKeyboard(){
		hideKeyboard();
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(editText, 0);
	}
	
	public void hideSystemKeyboard() {
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 2);
	}
	
	/**
	 * A letter and its opposite case differ by 32 in character code, so 'a' (97) becomes 'A' (65)
	 * by subtracting 32. The first code of each letter key is shifted the same way, which keeps
	 * what onKey inserts in step with the label.
	 */
	private void toggleCase(){
		List<Keyboard.Key> keys = qwertyKeyboard.getKeys();
		if(uppercase){
			uppercase=false;
			for(Keyboard.Key key: keys){
				if(key.label!=null && isLetter(key.label.toString())){
					key.label=key.label.toString().toLowerCase();
					key.codes[0] = key.codes[0] + 32;
				}
			}
		}else{
			uppercase=true;
			for(Keyboard.Key key: keys){
				if(key.label!=null && isLetter(key.label.toString())){
					key.label=key.label.toString().toUpperCase();
					key.codes[0] = key.codes[0] - 32;
				}
			}
		}
	}
	
	public void showKeyboard(){
		// The system input method is hidden first so that only the custom keyboard covers the
		// screen.
		hideSystemKeyboard();
		int visibility = keyboardView.getVisibility();
		if(visibility == View.GONE || visibility == View.INVISIBLE){
			keyboardView.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideKeyboard(){
		if(keyboardView.getVisibility() == View.VISIBLE){
			// INVISIBLE rather than GONE keeps the keyboard's space in the layout.
			keyboardView.setVisibility(View.INVISIBLE);
		}
	}
	
	public boolean isKeyboardShowing(){
		return keyboardView.getVisibility() == View.VISIBLE;
	}
	
	private boolean isLetter(String text){
		String letters = "abcdefghijklmnopqrstuvwxyz";
		// A label counts as a letter when its lowercase form occurs in the alphabet string, so a
		// single letter matches, while labels such as "1" or "." return false.
		return letters.indexOf(text.toLowerCase())>-1;
	}
	
}
