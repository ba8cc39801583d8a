package com.android.dazhihui.ui.delegate.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test side of the trade screens: what a person does on them (pick a menu item, type into the form's
 * fields, press a button, tap a table row, confirm the prompt), and a wait for network answers that
 * arrive on background threads.
 */
public final class ScreenSteps {
    private ScreenSteps() {
    }

    /** Runs the main looper until the condition holds (about 20 s at most); returns whether it held. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Clicks the item of an adapter view whose text ends with the label, as a finger would. */
    public static void clickItem(AdapterView<?> list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).endsWith(label)) {
                View row = list.getAdapter().getView(i, null, list);
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** The editable fields under a view, in layout order. */
    public static List<EditText> edits(View root) {
        List<EditText> out = new ArrayList<EditText>();
        collect(root, EditText.class, out);
        return out;
    }

    /** Presses the button with this text under a view. */
    public static void press(View root, String text) {
        List<Button> buttons = new ArrayList<Button>();
        collect(root, Button.class, buttons);
        for (Button b : buttons) {
            if (text.contentEquals(b.getText())) {
                b.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @SuppressWarnings("unchecked")
    private static <T> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add((T) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    /** The prompt (CommonDialog) on screen, or null. */
    public static Dialog prompt() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(R.id.content) != null) {
                return d;
            }
        }
        return null;
    }

    /** Waits for a prompt and returns its text. */
    public static String promptText() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prompt() != null;
            }
        });
        Dialog d = prompt();
        return d == null ? null : String.valueOf(((TextView) d.findViewById(R.id.content)).getText());
    }

    /** Waits for a prompt and presses its confirm button. */
    public static void confirm() throws Exception {
        promptText();
        prompt().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of a trade table (a touch down and up on it). */
    public static void tapRow(TableLayoutGroup table, int row) {
        float y = table.getHeaderHeight() + row * table.getContentHeight() + table.getContentHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        table.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        table.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
