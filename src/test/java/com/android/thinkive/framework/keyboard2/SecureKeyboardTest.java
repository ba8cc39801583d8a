/*
 * Three Robolectric tests put one EditText into a bare activity, attach the framework's digital
 * keyboard to it and type by dispatching touch events to keys found in the window. Two tests bind
 * the keyboard through TkKeyboardManager and show it by focusing the field; the third goes through
 * KeyboardTools and shows it by a click. Each test initializes JalvirexInitializer first,
 * registers the activity under "keyboard-test" before the keyboard is bound and pops it at the
 * end.
 */
package com.android.thinkive.framework.keyboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.jalvirex.framework.keyboard.KeyboardTools;
import com.android.jalvirex.framework.keyboard2.Key;
import com.android.jalvirex.framework.keyboard2.KeyContentView;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.keyboard.KeyboardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The framework's secure (custom) keyboard opens for a field and its keys type into it. */
@RunWith(com.android.dazhihui.AppTestRunner.class)
@Config(sdk = 35)
public class SecureKeyboardTest {

    /** Taps the key with this code as a finger would (touch up on its middle). */
    private static void tap(KeyContentView keys, int code) {
        touch(keys, code, MotionEvent.ACTION_UP);
    }

    /** Presses the key with this code and ends the gesture with this action (up, or cancel as a parent taking the touch does). */
    private static void touch(KeyContentView keys, int code, int endAction) {
        // Only the keyboard's direct children are searched, and with no break the last Key with a
        // matching code wins if several share it.
        Key key = null;
        for (int i = 0; i < keys.getChildCount(); i++) {
            View child = keys.getChildAt(i);
            if (child instanceof Key && ((Key) child).codes == code) {
                key = (Key) child;
            }
        }
        assertNotNull("no key " + code, key);
        // The touch lands on the key's centre in the KeyContentView's own coordinates, since
        // getLeft and the others are relative to that parent.
        float x = (key.getLeft() + key.getRight()) / 2f;
        float y = (key.getTop() + key.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        // The down and the end event are 50 ms apart at the same point, so the key sees no
        // movement between them.
        keys.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        keys.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, endAction, x, y, 0));
        // Idling the main looper runs work posted during the gesture, so the field's text is
        // settled when touch returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText openField(Activity activity) {
        EditText field = new EditText(activity);
        LinearLayout root = new LinearLayout(activity);
        root.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // The activity is registered under "keyboard-test" before any keyboard is bound, and each
        // test pops it under the same name when it ends.
        JalvirexInitializer.getInstance().pushActivity("keyboard-test", activity);
        return field;
    }

    @Test
    public void digitalKeyboardTypesIntoTheField() {
        JalvirexInitializer.getInstance().initialize(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = openField(activity);

        // The keyboard is shown by the focus change that follows, once the looper has run.
        TkKeyboardManager.builder(activity).bindingKeyboard(field, TkKeyboardManager.KEYBOARD_TYPE_DIGITAL);
        field.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();

        // KeyboardService.hasShowUserKeyBoard is a static flag, so the test also finds the
        // KeyContentView in this window and checks it is visible.
        assertTrue("keyboard not shown", KeyboardService.hasShowUserKeyBoard);
        KeyContentView keys = ScreenSteps.find(activity.getWindow().getDecorView(), KeyContentView.class);
        assertNotNull("no keyboard in the window", keys);
        assertEquals(View.VISIBLE, keys.getVisibility());
        tap(keys, '1');
        tap(keys, '2');
        tap(keys, '3');
        assertEquals("123", field.getText().toString());
        // The key with code -5 removes the last character, so "123" becomes "12".
        tap(keys, -5);
        assertEquals("12", field.getText().toString());
        JalvirexInitializer.getInstance().popActivity("keyboard-test");
    }

    @Test
    public void cancelledTouchTypesNothing() {
        JalvirexInitializer.getInstance().initialize(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = openField(activity);

        TkKeyboardManager.builder(activity).bindingKeyboard(field, TkKeyboardManager.KEYBOARD_TYPE_DIGITAL);
        field.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();

        KeyContentView keys = ScreenSteps.find(activity.getWindow().getDecorView(), KeyContentView.class);
        assertNotNull("no keyboard in the window", keys);
        // A cancel in place of the up types nothing, and a normal tap on the same key afterwards
        // still types "7", so the cancelled press leaves the key usable.
        touch(keys, '7', MotionEvent.ACTION_CANCEL);
        assertEquals("", field.getText().toString());
        tap(keys, '7');
        assertEquals("7", field.getText().toString());
        JalvirexInitializer.getInstance().popActivity("keyboard-test");
    }

    @Test
    public void keyboardToolsKeyboardTypesIntoTheField() {
        JalvirexInitializer.getInstance().initialize(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = openField(activity);

        // KeyboardTools.initKeyBoard returns the KeyboardManager for the field; here a click on
        // the field, not focus, brings the keyboard up.
        KeyboardManager keyboard = KeyboardTools.initKeyBoard(activity, field, TkKeyboardManager.KEYBOARD_TYPE_DIGITAL);
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(keyboard.isShowing());
        KeyContentView keys = ScreenSteps.find(activity.getWindow().getDecorView(), KeyContentView.class);
        assertNotNull(keys);
        tap(keys, '8');
        tap(keys, '6');
        assertEquals("86", field.getText().toString());
        // dismiss must hide the keyboard at once, with no looper idle in between.
        keyboard.dismiss();
        assertTrue(!keyboard.isShowing());
        JalvirexInitializer.getInstance().popActivity("keyboard-test");
    }
}
