/*
 * Manages an on-screen KeyboardView for secure text entry, with a symbols layout shown first and a
 * QWERTY layout reached through the mode-change key. keyListener decodes presses: it edits the
 * attached EditText at its cursor, toggles letter case, switches layouts, moves the cursor, hands
 * off to the system soft keyboard or reports done. When randomizeKeys is set, the letter and digit
 * keys are shuffled as the keyboard is made visible and on each layout switch, after their
 * original codes and labels are cached once for later restoring. showKeyboard shifts a scroll view
 * up so the field stays above the keyboard, and hideKeyboard moves it back.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.android.dazhihui.util.DrawUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class SecureKeyboardHelper {

	private Activity activity;
	private Context context;
	private EditText editText;
	/**
	 * Held as a plain View because only offsetTopAndBottom is used on it.
	 */
	private View scrollView;

	private KeyboardView keyboardView;
	private Keyboard qwertyKeyboard;
	private Keyboard symbolsKeyboard;

	/**
	 * The layout mode (symbolMode) recorded by the last attachEditText; moveCursorToTouch switches
	 * back to that layout.
	 */
	private boolean savedShiftState = true;
	/**
	 * True while symbolsKeyboard is set on the view; every setKeyboard call in this class updates
	 * it to match.
	 */
	public boolean symbolMode = true;
	/**
	 * Whether the QWERTY letter keys currently hold upper-case labels and codes; toggleCase flips
	 * it together with the keys.
	 */
	public boolean capsLock = false;

	private InputMethodManager inputMethodManager;

	private DoneListener doneListener = null;

	public interface DoneListener {
		void onDone();
	}

	/**
	 * The activity must contain keyboard_view and keyboard_login_hide. Both layouts are built from
	 * XML once and reused, so any label or code changes made to their keys last across shows.
	 */
	public SecureKeyboardHelper(
			Activity activity, Context context, EditText editText, ScrollView scrollView) {
		this.activity = activity;
		this.context = context;
		this.editText = editText;
		this.scrollView = scrollView;

		qwertyKeyboard = new Keyboard(context,
				R.xml.qwerty);
		symbolsKeyboard = new Keyboard(context,
				R.xml.symbols2);
		keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);
		hideImage = (ImageView) activity.findViewById(R.id.keyboard_login_hide);
		keyboardView.setKeyboard(symbolsKeyboard);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(keyListener);
		keyboardShown = false;
	}

	/**
	 * Read when the keyboard is shown and on mode change, so a new value takes effect at the next
	 * of those events.
	 */
	boolean randomizeKeys = false;
	public void setRandomizeKeys(boolean rand) {
		this.randomizeKeys = rand;
	}

	/**
	 * Saves the current mode before forcing the symbols layout, so a later moveCursorToTouch can
	 * return to the earlier layout.
	 */
	public void attachEditText(EditText view) {
		savedShiftState = symbolMode;
		symbolMode = true;
		this.editText = view;
		keyboardView.setKeyboard(symbolsKeyboard);
		keyboardView.setOnKeyboardActionListener(keyListener);
	}

	/**
	 * Guesses the tapped char index by assuming all chars are equally wide: text "abcd" measuring
	 * 80 px, paddingLeft 10 and x = 50 give (50 - 10) / 80 * 4 = 2, placing the cursor after "ab".
	 * Empty text changes neither the cursor nor the layout.
	 */
	public void moveCursorToTouch(float x) {
		if ((null != editText.getText()) && (!editText.getText().toString().equals(""))) {
			int allLength = DrawUtil.measureTextWidthFloat(
					editText.getText().toString(), editText.getTextSize());
			float clickPosition = x - editText.getPaddingLeft();
			int index = (int) ((clickPosition)/allLength*editText
					.getText().toString().length());
			// A tap past the end of the text is clamped to it, e.g. index 5 on "abcd" becomes 4.
			if (index>editText
					.getText().toString().length()){
				index = editText
						.getText().toString().length();
			}
			// A tap far enough left of the text gives a negative index, and the cursor is then
			// left where it was.
			if (index >= 0) {
				editText.setSelection(index);
			}
			// Restores the layout recorded by attachEditText and reports the same action code the
			// mode-change key reports for that layout.
			if (savedShiftState) {
				symbolMode = true;
				keyboardView.setKeyboard(symbolsKeyboard);
				Functions.statisticsUserAction("", 1068);
			} else {
				symbolMode = false;
				keyboardView.setKeyboard(qwertyKeyboard);
				Functions.statisticsUserAction("", 1069);
			}
		}
	}

	public void setDoneListener(DoneListener listener) {
		doneListener = listener;
	}

	/**
	 * Hides this keyboard first, which also undoes any scroll offset, before asking the input
	 * method to show for editText.
	 */
	private void showSystemKeyboard() {
		hideKeyboard();
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(editText, 0);
	}

	/**
	 * Works only on QWERTY one-letter keys. ASCII upper and lower case differ by 32, e.g. 'a' (97)
	 * and 'A' (65), so the code changes with the label and the inserted char matches what the key
	 * shows.
	 */
	private void toggleCase() {
		List<Keyboard.Key> keys = qwertyKeyboard.getKeys();

		if (capsLock) {
			capsLock = false;
			for (Keyboard.Key key : keys) {
				if (key.label != null && isLetter(key.label.toString())) {
					key.label = key.label.toString().toLowerCase();
					key.codes[0] = key.codes[0] + 32;
				}
			}
		} else {
			capsLock = true;
			for (Keyboard.Key key : keys) {
				if (key.label != null && isLetter(key.label.toString())) {
					key.label = key.label.toString().toUpperCase();
					key.codes[0] = key.codes[0] - 32;
				}
			}
		}
	}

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

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// Get the EditText's Editable and cursor position
			Editable editable = editText.getText();
			int start = editText.getSelectionStart();
			// When a DoneListener is set, it takes over entirely and the keyboard is not hidden
			// here.
			if (primaryCode == Keyboard.KEYCODE_DONE) {
				if (doneListener != null) {
					doneListener.onDone();
				} else {
					hideKeyboard();
				}
			} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				hideKeyboard();
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// Handle backspace
				if (editable != null && editable.length() > 0) {
					if (start > 0) {
						editable.delete(start - 1, start);
					}
				}
			} else if (primaryCode == -1) { // Shift
				// -1 is Keyboard.KEYCODE_SHIFT; case exists only on the QWERTY layout, so shift
				// always lands there and symbolMode is updated to match.
				toggleCase();
				symbolMode = false;
				keyboardView.setKeyboard(qwertyKeyboard);
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
				// Flips between the layouts; the newly set layout is shuffled in place, so the
				// keyboard object the view now holds carries the new order.
				if (symbolMode) {
					symbolMode = false;
					keyboardView.setKeyboard(qwertyKeyboard);
					if(randomizeKeys) {
						randomizeKeyLabels(qwertyKeyboard);
					}
					Functions.statisticsUserAction("", 1069);

				} else {
					symbolMode = true;
					keyboardView.setKeyboard(symbolsKeyboard);
					if(randomizeKeys) {
						randomizeKeyLabels(symbolsKeyboard);
					}
					Functions.statisticsUserAction("", 1068);
				}
			} else if(primaryCode == 10000) { // Switch to the system keyboard
				// 10000 hands input over to the system soft keyboard.
				showSystemKeyboard();
			} else if (primaryCode == 57421) { // Move the cursor one position right
				// Moving right stops at the end of the text, where the key does nothing.
				if (start < editText.length()) {
					editText.setSelection(start + 1);
				}
			} else {
				// Handle character keys
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}
	};

	/**
	 * Uses editText's window token; the manager is also kept in inputMethodManager.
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

	private ImageView hideImage;
	/**
	 * keyboardShown is set on every call, but shuffling or restoring and the scroll shift happen
	 * only when the view was hidden, so calls while it is visible do not reshuffle or shift twice.
	 */
	public void showKeyboard() {
		hideSystemKeyboard();
		keyboardShown = true;
		int visibility = keyboardView.getVisibility();
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			if(randomizeKeys) {
				randomizeKeyLabels(keyboardView.getKeyboard());
			} else {
				// Restoring needs the cached entries, which exist only after randomizeKeyLabels
				// has run once; before that the keys still hold their XML values.
				if(qwertyEntries != null && qwertyEntries != null) {
					restoreKeyLabels(keyboardView.getKeyboard());
				}
			}

			keyboardView.setVisibility(View.VISIBLE);
			// Once laid out, shift the scroll view up so the edit text stays above the keyboard
			new Handler().postDelayed(new Runnable() {

		        @Override
		        public void run() {
		        	// Runs 100 ms later so both views have screen positions. The offset is the
		        	// edit text's bottom plus a 6 px margin minus the keyboard's top: a top of
		        	// 900, height 80 and keyboard top 950 give 36, so the scroll view moves up 36
		        	// px.
		        	int[] location = new int[2];
		            keyboardView.getLocationOnScreen(location);
		            int y = location[1];

					int[] location2 = new int[2];
		            editText.getLocationOnScreen(location2);
		            int y2 = location2[1];

		            int height = editText.getMeasuredHeight();
					keyboardOffset = (y2 + height + 6) - y;

					// A zero or negative offset means no overlap, so nothing moves; the stored
					// value tells hideKeyboard how far to move back.
					if(keyboardOffset > 0 && scrollView != null) {
						scrollView.offsetTopAndBottom(-keyboardOffset);
					}
		        }
		    }, 100);
		}
	}

	/**
	 * Set false by the constructor and true by showKeyboard; isKeyboardShown reads the view's
	 * visibility instead.
	 */
	boolean keyboardShown;

	int keyboardOffset = 0;

	/**
	 * The offset is undone and reset to 0 before hiding, so a second hide does not move the scroll
	 * view again; INVISIBLE keeps the keyboard's layout space.
	 */
	public void hideKeyboard() {
		int visibility = keyboardView.getVisibility();
		if(keyboardOffset > 0 && scrollView != null) {
			scrollView.offsetTopAndBottom(keyboardOffset);
			keyboardOffset = 0;
		}
		if (visibility == View.VISIBLE) {
			keyboardView.setVisibility(View.INVISIBLE);
		}
	}

	public boolean isKeyboardShown() {
		return keyboardView.getVisibility() == View.VISIBLE;
	}

	/**
	 * True only for a single ASCII letter of either case.
	 */
	private boolean isLetter(String s) {
		if (s == null || s.length() != 1)
			return false;
		return "abcdefghijklmnopqrstuvwxyz".indexOf(s.toLowerCase()) > -1;
	}

	/**
	 * True only for a single ASCII digit.
	 */
	private boolean isDigit(String s) {
		if (s == null || s.length() != 1)
			return false;
		return "0123456789".indexOf(s) > -1;
	}

	/**
	 * Keeps a key's code and label together, used when shuffling and
	 * restoring the letter and digit keys.
	 */
	class KeyEntry {
		private Integer code;
		private String label;

		public KeyEntry(Integer code, String label) {
			this.code = code;
			this.label = label;
		}

		public Integer getCode() {
			return code;
		}

		public String getLabel() {
			return label;
		}
	}

	private ArrayList<KeyEntry> qwertyEntries;
	private ArrayList<KeyEntry> symbolEntries;

	// Stores the original code and label of every letter and digit key of both
	// keyboards, so they can be restored after shuffling.
	private void cacheKeyLabels() {
		// Already been cached.
		if (qwertyEntries != null || symbolEntries != null)
			return;

		// Cache the QWERTY keyboard.
		List<Keyboard.Key> keys = qwertyKeyboard.getKeys();
		// Entries are stored in key order; restoreKeyLabels relies on this by giving the i-th
		// letter or digit key the i-th entry.
		qwertyEntries = new ArrayList<KeyEntry>();
		for (int i = 0, size = keys.size(); i < size; i++) {
			CharSequence label = keys.get(i).label;
			// Only letter and digit keys are stored; the other keys are never
			// changed.
			if (label == null) {
				continue;
			} else if (isLetter(label.toString()) || isDigit(label.toString())) {
				// Only codes[0] is saved, and only codes[0] is ever rewritten.
				qwertyEntries.add(new KeyEntry(keys.get(i).codes[0],
						keys.get(i).label.toString()));
			}
		}

		// Cache the symbol keyboard.
		List<Keyboard.Key> keys1 = symbolsKeyboard.getKeys();
		// Built the same way for the symbols layout, matched by position in restoreKeyLabels.
		symbolEntries = new ArrayList<KeyEntry>();
		for (int i = 0; i < keys1.size(); i++) {
			CharSequence label = keys1.get(i).label;
			// Only letter and digit keys are stored; the other keys are never
			// changed.
			if (label == null) {
				continue;
			} else if (isLetter(label.toString()) || isDigit(label.toString())) {
				symbolEntries.add(new KeyEntry(keys1.get(i).codes[0],
						keys1.get(i).label.toString()));
			}
		}
	}

	/**
	 * Shuffles whole code/label pairs among the letter and digit keys of one keyboard, so every
	 * key still types what it shows.
	 */
	private void randomizeKeyLabels(Keyboard keyboard) {
		if (keyboard == null)
			return;

		// First, cache the key labels so they can be restored later. Only the
		// first call caches anything, so it is safe to invoke more than once.
		cacheKeyLabels();

		// Collect the letter and digit keys of this keyboard.
		List<Keyboard.Key> keys = keyboard.getKeys();
		List<Keyboard.Key> filterKeys = new ArrayList<Keyboard.Key>();
		for (int i = 0, size = keys.size(); i < size; i++) {
			Keyboard.Key key = keys.get(i);
			CharSequence label = key.label;
			if (label == null)
				continue;
			if (isLetter(label.toString()) || isDigit(label.toString())) {
				filterKeys.add(key);
			}
		}

		// Copy the current code/label pairs, then pick them in random order.
		// Each picked entry is removed, so no pair is used twice.
		int filterSize = filterKeys.size();

		List<KeyEntry> newEntries = new ArrayList<KeyEntry>();

		// A linked list because a picked entry is removed on each draw.
		LinkedList<KeyEntry> entries = new LinkedList<KeyEntry>();
		for (int i = 0; i < filterSize; i++) {
			entries.add(new KeyEntry(
					filterKeys.get(i).codes[0],
					filterKeys.get(i).label.toString()));
		}

		Random r = new SecureRandom();

		for (int i = 0; i < filterSize; i++) {
			// Draws from the entries still left: with 3 keys the draws range over 3, 2 and then 1,
			// so every order of the pairs is possible and none is repeated.
			int seed = r.nextInt(filterSize - i);
			KeyEntry entryAt = entries.get(seed);
			newEntries.add(new KeyEntry(entryAt.getCode(), entryAt.getLabel()));
			entries.remove(seed);
		}

		// Assign the shuffled code/label pairs to the keys.
		for (int i = 0, size = filterKeys.size(); i < size; i++) {
			// The i-th filtered key takes the i-th drawn pair.
			Keyboard.Key key = filterKeys.get(i);
			KeyEntry newEntry = newEntries.get(i);
			key.label = newEntry.getLabel();
			key.codes[0] = newEntry.getCode();
		}
	}

	// Puts back the letter and digit key labels and codes cached by
	// cacheKeyLabels() on both keyboards; the argument is only checked for null.
	private void restoreKeyLabels(Keyboard keyboard) {
		// Pairs keys with cached entries by position. Shuffled labels are still single letters or
		// digits, so the filter selects the same keys in the same order, and their count matches
		// the cache.
		if (keyboard == null)
			return;

		// The QWERTY layout is restored even when the argument is the symbols keyboard.
		List<Keyboard.Key> keys = qwertyKeyboard.getKeys();
		List<Keyboard.Key> filterKeys = new ArrayList<Keyboard.Key>();
		for (int i = 0, size = keys.size(); i < size; i++) {
			Keyboard.Key key = keys.get(i);
			CharSequence label = key.label;
			if (label == null)
				continue;
			if (isLetter(label.toString()) || isDigit(label.toString())) {
				filterKeys.add(key);
			}
		}

		for (int i = 0, size = filterKeys.size(); i < size; i++) {
			Keyboard.Key key = filterKeys.get(i);
			KeyEntry entry = qwertyEntries.get(i);

			key.label = entry.getLabel();
			key.codes[0] = entry.getCode();
		}

		// Restore values for symbols keyboard now
		List<Keyboard.Key> symKeys = symbolsKeyboard.getKeys();
		filterKeys = new ArrayList<Keyboard.Key>();
		for (int i = 0, size = symKeys.size(); i < size; i++) {
			Keyboard.Key key = symKeys.get(i);
			CharSequence label = key.label;
			if (label == null)
				continue;
			if (isLetter(label.toString()) || isDigit(label.toString())) {
				filterKeys.add(key);
			}
		}

		for (int i = 0, size = filterKeys.size(); i < size; i++) {
			Keyboard.Key key = filterKeys.get(i);
			KeyEntry entry = symbolEntries.get(i);

			key.label = entry.getLabel();
			key.codes[0] = entry.getCode();
		}
	}
}
