/*
 * Runs a numeric KeyboardView for a quantity field, plus four shortcut buttons that fill the field
 * with a fraction of a stored quantity. setQuantity stores the base amount, and a QuantityStrategy
 * chosen by useDefaultStrategy, useStrategy100 or useStrategy200 turns it into the four shortcut
 * values; the optional callback is told which shortcut was used. Key presses edit the field's
 * Editable at the cursor, and the hide button or the cancel key hides the keyboard. Showing the
 * keyboard scrolls an outer view so the field stays above it, and hiding scrolls back by the same
 * stored offset.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.dazhihui.R;

public class QuantityKeyboardHelper {
    private View rootView;
    private Context context;
    private Keyboard keyboard;
    private KeyboardView keyboardView;
    private ImageView hideButton;
    private LinearLayout keyboardLayout;
    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private EditText editText;
    private InputMethodManager inputMethodManager;
    private View scrollView;
    private boolean rounding = false;
    /**
     * Distance last scrolled by showKeyboard; hideKeyboard scrolls back by it and resets it to 0.
     */
    int scrollOffset = 0;
    /**
     * Base amount for the shortcut buttons; it is 0 until setQuantity is called.
     */
    private int quantity = 0;
    private QuantityStrategy strategy;
    private QuantityStrategy defaultStrategy;
    private QuantityStrategy strategy100;
    private QuantityStrategy strategy200;
    /**
     * 数量变动回调
     * 点按按键时
     */
    private QuantityKeyboardCallback callback = null;
    /**
     * 快捷按键点击监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // With no positive quantity and no callback, shortcut clicks do nothing, while the
            // hide button always works. With a callback set, the shortcuts still apply even at
            // quantity 0.
            if (viewId != R.id.keyboard_quantity_hide && quantity <= 0 && callback == null) {
                return;
            }
            if (viewId == R.id.keyboard_quantity_hide) {
                hideKeyboard();
            } else if (viewId == R.id.keyboard_left_button_1) {
                // A shortcut value replaces the whole field, and the cursor is then moved to the
                // end.
                editText.setText(strategy.getLevel1(quantity) + "");
                Selection.setSelection(editText.getText(), editText.getText().length());
                // Buttons map to callback methods in reverse order: button 1 reports level 4,
                // button 2 level 3, button 3 level 2 and button 4 level 1.
                if (callback != null)
                    callback.onLevel4Selected();
            } else if (viewId == R.id.keyboard_left_button_2) {
                editText.setText(strategy.getLevel2(quantity) + "");
                Selection.setSelection(editText.getText(), editText.getText().length());
                if (callback != null)
                    callback.onLevel3Selected();
            } else if (viewId == R.id.keyboard_left_button_3) {
                editText.setText(strategy.getLevel3(quantity) + "");
                Selection.setSelection(editText.getText(), editText.getText().length());
                if (callback != null)
                    callback.onLevel2Selected();
            } else if (viewId == R.id.keyboard_left_button_4) {
                editText.setText(strategy.getLevel4(quantity) + "");
                Selection.setSelection(editText.getText(), editText.getText().length());
                if (callback != null)
                    callback.onLevel1Selected();
            }
        }
    };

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
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();//当前光标所在位置
            if (primaryCode == Keyboard.KEYCODE_CANCEL) {//收起键盘,-3
                hideKeyboard();
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {//删除,-5
                if (editable != null && editable.length() > 0 && start > 0) {
                    editable.delete(start - 1, start);
                }
            } else if (primaryCode == 99000) {//添加“000”快捷按键
                if (editText.getText() == null || editText.getText().equals("")) {
                    editText.setText("000");
                } else {
                    editText.append("000");
                }
            } else {
                // Other codes are inserted at the cursor as characters, e.g. code 53 inserts "5".
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }
    };

    public QuantityKeyboardHelper(View rootView, Context context, EditText editText,
                                  View scrollView) {
        this.rootView = rootView;
        this.context = context;
        this.editText = editText;
        this.scrollView = scrollView;
        keyboard = new Keyboard(context, R.xml.keyboard_quantity);
        keyboardView = (KeyboardView) rootView.findViewById(R.id.keyboard_quantity_view);
        hideButton = (ImageView) rootView.findViewById(R.id.keyboard_quantity_hide);
        keyboardLayout = (LinearLayout) rootView.findViewById(R.id.keyboard_ll);
        button1 = (Button) rootView.findViewById(R.id.keyboard_left_button_1);
        button2 = (Button) rootView.findViewById(R.id.keyboard_left_button_2);
        button3 = (Button) rootView.findViewById(R.id.keyboard_left_button_3);
        button4 = (Button) rootView.findViewById(R.id.keyboard_left_button_4);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setEnabled(true);
        // Key preview popups are off for this keyboard.
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(keyListener);
        hideButton.setOnClickListener(clickListener);
        button1.setOnClickListener(clickListener);
        button2.setOnClickListener(clickListener);
        button3.setOnClickListener(clickListener);
        button4.setOnClickListener(clickListener);
        defaultStrategy = new RoundingStrategy();
        // Starts with the RoundingStrategy, whose rounding flag stays false until setRounding is
        // called.
        useDefaultStrategy();
    }

    /**
     * 设置当前数量
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setRounding(boolean rounding) {
        // The flag reaches the strategy only when the current one is a RoundingStrategy, so call
        // this after useDefaultStrategy for it to take effect.
        this.rounding = rounding;
        if (this.strategy instanceof RoundingStrategy)
            ((RoundingStrategy) strategy).setRounding(rounding);
    }

    public void useStrategy100() {
        // Each strategy is created once on first use and then reused.
        if (strategy100 == null) {
            strategy100 = new HundredStrategy();
        }
        strategy = strategy100;
    }

    public void useStrategy200() {
        if (strategy200 == null) {
            strategy200 = new TwoHundredStrategy();
        }
        strategy = strategy200;
    }

    public void useDefaultStrategy() {
        strategy = defaultStrategy;
    }

    public interface QuantityKeyboardCallback {
        void onLevel1Selected();

        void onLevel2Selected();

        void onLevel3Selected();

        void onLevel4Selected();
    }

    public interface QuantityStrategy {

        int getLevel1(int quantity);

        int getLevel2(int quantity);

        int getLevel3(int quantity);

        int getLevel4(int quantity);

    }

    /**
     * Gives whole-hundred fractions: with quantity 1250 and rounding off, levels 1 to 4 are 1200,
     * 600, 400 and 300.
     */
    static class RoundingStrategy implements QuantityStrategy {
        private boolean rounding;

        public void setRounding(boolean rounding) {
            this.rounding = rounding;
        }

        @Override
        public int getLevel1(int quantity) {
            // With rounding on, level 1 is the quantity itself, e.g. 1250; with it off, the
            // quantity drops to whole hundreds, giving 1200.
            return rounding ? quantity : (quantity / 100) * 100;
        }

        @Override
        public int getLevel2(int quantity) {
            // Integer division truncates first and the result is then multiplied, so it is always
            // a multiple of 100: 1250 / 200 = 6, times 100 gives 600.
            return quantity / 200 * 100;
        }

        @Override
        public int getLevel3(int quantity) {
            return quantity / 300 * 100;
        }

        @Override
        public int getLevel4(int quantity) {
            return quantity / 400 * 100;
        }
    }

    static class HundredStrategy implements QuantityStrategy {
        private final int baseValue = 100;

        @Override
        public int getLevel1(int quantity) {
            return quantity;
        }

        @Override
        public int getLevel2(int quantity) {
            return this.divideWithFloor(quantity, 2);
        }

        @Override
        public int getLevel3(int quantity) {
            return this.divideWithFloor(quantity, 3);
        }

        @Override
        public int getLevel4(int quantity) {
            return this.divideWithFloor(quantity, 4);
        }

        /**
         * Quantities up to 100 are returned unchanged; larger ones are divided and raised to at
         * least 100. For example, 1000 / 3 = 333, 300 / 4 = 75 becomes 100, and 80 stays 80.
         * Results are not rounded to hundreds.
         */
        private int divideWithFloor(int quantity, int divisor) {
            int result = quantity;
            if (quantity > baseValue) {
                result = quantity / divisor;
                if (result <= baseValue) {
                    result = baseValue;
                }
            }
            return result;
        }
    }

    static class TwoHundredStrategy implements QuantityStrategy {
        private final int baseValue = 200;

        @Override
        public int getLevel1(int quantity) {
            return quantity;
        }

        @Override
        public int getLevel2(int quantity) {
            return this.divideWithFloor(quantity, 2);
        }

        @Override
        public int getLevel3(int quantity) {
            return this.divideWithFloor(quantity, 3);
        }

        @Override
        public int getLevel4(int quantity) {
            return this.divideWithFloor(quantity, 4);
        }

        /**
         * Same rule with a floor of 200: 500 / 2 = 250, 500 / 3 = 166 becomes 200, and 150 is
         * returned as it is.
         */
        private int divideWithFloor(int quantity, int divisor) {
            int result = quantity;
            if (quantity > baseValue) {
                result = quantity / divisor;
                if (result <= baseValue) {
                    result = baseValue;
                }
            }
            return result;
        }
    }

    /**
     * 隐藏系统键盘
     */
    public void hideSoftInput() {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 2);
    }

    /**
     * 显示数量小键盘
     */
    public void showKeyboard() {
        // The system input method is hidden first so that only this keyboard covers the screen.
        hideSoftInput();
        int visibility = keyboardView.getVisibility();
        // The scroll runs only when the keyboard goes from hidden to shown, so repeated calls do
        // not scroll again.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            keyboardView.setVisibility(View.VISIBLE);
            hideButton.setVisibility(View.VISIBLE);
            keyboardLayout.setVisibility(View.VISIBLE);
            // 将编辑框滚动到适当位置
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Runs 100 ms after the views are made visible, so positions are read once
                    // they have been laid out.
                    int[] location = new int[2];
                    hideButton.getLocationOnScreen(location);
                    int[] editTextLocation = new int[2];
                    editText.getLocationOnScreen(editTextLocation);
                    int editHeight = editText.getMeasuredHeight();
                    // Overlap between the field's bottom and the hide button's top. For example, a
                    // field at y 900 with height 80 and a button at y 850 give 130, so the view
                    // scrolls up by 130 pixels; zero or less means no overlap and no scroll.
                    scrollOffset = editTextLocation[1] + editHeight - location[1];
                    if (scrollOffset > 0 && scrollView != null) {
                        scrollView.scrollBy(0, scrollOffset);
                    }
                }
            }, 100);
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        if (keyboardView.getVisibility() == View.VISIBLE) {
            // INVISIBLE keeps the keyboard's space in the layout.
            keyboardView.setVisibility(View.INVISIBLE);
            hideButton.setVisibility(View.INVISIBLE);
            keyboardLayout.setVisibility(View.INVISIBLE);
            //退回到原来的位置
            if (scrollOffset > 0 && scrollView != null) {
                // Scrolls back only by what showKeyboard scrolled, then clears the offset so that
                // a second hide scrolls no further.
                scrollView.scrollBy(0, -scrollOffset);
                scrollOffset = 0;
            }
        }
    }

    /**
     * 是否显示
     */
    public boolean isKeyboardShowing() {
        // Only keyboardView's visibility is checked; the hide button and the layout change
        // together with it.
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置回调
     */
    public void setCallback(QuantityKeyboardCallback callback) {
        this.callback = callback;
    }

}
