/*
 * Checks that the app's two keyboards type into their field when their keys are touched like a
 * finger would. press finds a key by its first code and sends a down and an up touch event at the
 * key's centre, then runs the main looper. The secure keyboard is taken from a trade layout that
 * holds its view. The quantity keyboard's views are built by hand under the ids its helper looks
 * up. Each test shows the keyboard, presses keys and compares the field's text.
 */
package com.android.dazhihui.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.QuantityKeyboardHelper;
import com.android.dazhihui.ui.widget.SecureKeyboardHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The app's own keyboards type into their field when their keys are touched. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class KeyboardTest {

    /** Touches the key with this code in the middle, as a finger would. */
    private static void press(KeyboardView view, int code) {
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            // Only the first code of each key is compared; a key with several codes matches on its
            // primary one.
            if (key.codes[0] == code) {
                // Key coordinates are relative to the content area, so padding is added: with
                // padding 10, key x 0 and width 100, x is 60.
                float x = view.getPaddingLeft() + key.x + key.width / 2f;
                float y = view.getPaddingTop() + key.y + key.height / 2f;
                long t = SystemClock.uptimeMillis();
                // Both events share the same point, with the up 50 ms after the down.
                view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                // Runs anything the touch posted to the main looper before the caller reads the
                // field.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A code missing from the current layout fails the test instead of being silently ignored.
        fail("no key " + code);
    }

    @Test
    public void secureKeyboardTypesIntoField() {
        // a trade screen layout that holds the keyboard (FundDividendOld)
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This layout provides both the fe_tx1 field and the keyboard_view the helper works with.
        activity.setContentView(R.layout.trade_funddividend_old);
        EditText field = (EditText) activity.findViewById(R.id.fe_tx1);
        SecureKeyboardHelper keyboard = new SecureKeyboardHelper(activity, activity, field, null);
        KeyboardView view = (KeyboardView) activity.findViewById(R.id.keyboard_view);
        // The view starts hidden, so the shown state checked below comes from showKeyboard and not
        // from the layout.
        view.setVisibility(View.GONE);
        keyboard.showKeyboard();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keyboard.isKeyboardShown());

        press(view, '6');
        press(view, '0');
        press(view, '0');
        press(view, Keyboard.KEYCODE_DELETE);
        press(view, '1');
        // Traced: 6, 0 and 0 give "600", delete removes one digit to give "60", and 1 gives "601".
        assertEquals("601", field.getText().toString());

        // the letters layout
        press(view, Keyboard.KEYCODE_MODE_CHANGE);
        press(view, 'a');
        // The letter is appended after the digits, so changing layouts keeps the field's text.
        assertEquals("601a", field.getText().toString());
    }

    @Test
    public void quantityKeyboardTypesIntoField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the pad's layout is not among the resources: the views it needs, under their ids
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText field = new EditText(activity);
        root.addView(field);
        KeyboardView view = new KeyboardView(activity, null);
        // The helper looks these views up by id under the root it is given, so each needs the
        // exact id.
        view.setId(R.id.keyboard_quantity_view);
        view.setVisibility(View.GONE);
        root.addView(view);
        ImageView hide = new ImageView(activity);
        hide.setId(R.id.keyboard_quantity_hide);
        root.addView(hide);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setId(R.id.keyboard_ll);
        // Four buttons are placed under keyboard_ll with the left-button ids.
        int[] ids = {R.id.keyboard_left_button_1, R.id.keyboard_left_button_2, R.id.keyboard_left_button_3,
                R.id.keyboard_left_button_4};
        for (int id : ids) {
            Button b = new Button(activity);
            b.setId(id);
            buttons.addView(b);
        }
        root.addView(buttons);
        activity.setContentView(root);

        // The root is passed so that the helper's lookups find the views built above.
        QuantityKeyboardHelper keyboard = new QuantityKeyboardHelper(root, activity, field, null);
        keyboard.showKeyboard();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.getVisibility());

        press(view, '2');
        press(view, 99000);
        // The key with code 99000 appends three zeros here: "2" becomes "2000".
        assertEquals("2000", field.getText().toString());
        press(view, Keyboard.KEYCODE_DELETE);
        // Delete removes one character, not the whole group: "2000" becomes "200".
        assertEquals("200", field.getText().toString());

        press(view, Keyboard.KEYCODE_CANCEL);
        // Cancel must leave the pad hidden, whether it is set to GONE or to INVISIBLE.
        assertFalse(view.getVisibility() == View.VISIBLE);
    }
}
