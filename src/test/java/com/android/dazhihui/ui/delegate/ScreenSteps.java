package com.android.dazhihui.ui.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import com.android.dazhihui.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test side of the screen-level trade jobs: follows the Intent a screen started, clicks a menu row
 * by its label, waits for the network answer on the main looper and reads the CommonDialog shown.
 */
public final class ScreenSteps {
    public interface Condition {
        boolean holds();
    }

    private ScreenSteps() {
    }

    /** Idles the main looper until the condition holds (answers arrive on background threads). */
    public static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached; dialog: " + dialogText());
    }

    /** The activity that `from` started, built from that very Intent; checks its class. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Clicks the row of the list whose text (after the "N." prefix) is the label. */
    public static void clickRow(Activity activity, int listId, String label) {
        ListView list = (ListView) activity.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text = (TextView) row.findViewById(R.id.child_tv);
            String shown = text.getText().toString();
            if (shown.substring(shown.indexOf('.') + 1).equals(label)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The latest showing dialog that has a content text (a CommonDialog), or null. */
    static Dialog messageDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && dialog.findViewById(R.id.content) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The content text of the message dialog on top, or null while none is showing. */
    public static String dialogText() {
        Dialog dialog = messageDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.content)).getText().toString();
    }

    /** Waits for a dialog whose content contains the text, then presses its confirm button. */
    public static void confirm(final String contains) throws InterruptedException {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                String text = dialogText();
                return text != null && text.contains(contains);
            }
        });
        View button = messageDialog().findViewById(R.id.confirm);
        assertTrue(button.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
