package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuGpNew;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.StandIns;
import stubs.TradeServerState;

/**
 * Test side of the trade screens: what a person does on them (pick a menu item, type into the form's
 * fields, press a button, tap a table row, confirm the prompt, open the screen one started), and the one
 * wait for network answers that arrive on background threads.
 */
public final class ScreenSteps {
    /** How long a wait may take: answers come late when the machine is loaded. */
    private static final long BUDGET_MILLIS = 30000;

    private ScreenSteps() {
    }

    /** Runs the main looper until the condition holds (30 s at most); returns whether it held. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + BUDGET_MILLIS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
    }

    /** The same, failing the test when the condition does not hold in time. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        if (!waitFor(condition)) {
            throw new AssertionError("timed out waiting for " + what + "; prompt: " + dialogText());
        }
    }

    /** The activity that `from` started, built from that very Intent; checks its class. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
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

    /** The text of the prompt on screen, or null while none is showing. */
    public static String dialogText() {
        Dialog d = prompt();
        return d == null ? null : String.valueOf(((TextView) d.findViewById(R.id.content)).getText());
    }

    /** Waits for a prompt and returns its text. */
    public static String promptText() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prompt() != null;
            }
        });
        return dialogText();
    }

    /** Waits for a prompt and presses its confirm button. */
    public static void confirm() throws Exception {
        promptText();
        prompt().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a prompt whose text contains this, then presses its confirm button. */
    public static void confirm(final String contains) throws Exception {
        waitFor("a prompt with " + contains, () -> dialogText() != null && dialogText().contains(contains));
        assertTrue(prompt().findViewById(R.id.confirm).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The CommonDialog the activity shows last (they are all shown under tag ""), or null. */
    public static CommonDialog dialog(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        CommonDialog d = (CommonDialog) activity.getFragmentManager().findFragmentByTag("");
        return d == null || d.getDialog() == null || !d.getDialog().isShowing() ? null : d;
    }

    public static String dialogText(CommonDialog d) {
        return ((TextView) d.getDialog().findViewById(R.id.content)).getText().toString();
    }

    /** Waits for the activity's CommonDialog and returns it. */
    public static CommonDialog awaitDialog(final Activity activity) throws Exception {
        waitFor("a dialog", () -> dialog(activity) != null);
        return dialog(activity);
    }

    /** Waits until the activity's CommonDialog shows a text containing this; returns the text shown last ("" if none). */
    public static String dialogText(final Activity activity, final String contains) throws Exception {
        waitFor(() -> dialog(activity) != null && dialogText(dialog(activity)).contains(contains));
        CommonDialog d = dialog(activity);
        return d == null ? "" : dialogText(d);
    }

    /** Presses the confirm button of the dialog. */
    public static void confirm(CommonDialog d) {
        d.getDialog().findViewById(R.id.confirm).performClick();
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

    /** A page host for the trade menu, as TradeMainFragment holds it in the trade tab. */
    public static class MenuHost extends TradeBaseFragmentActivity {
        @Override
        public BaseFragment createFragment(int markType) {
            return new TradeMenuGpNew();
        }
    }

    /** Clicks the item of the trade menu (TradeMenuGpNew) with this label; returns the Intent it starts, which must open the screen. */
    public static Intent tradeMenu(int labelId, Class<? extends Activity> screen) throws Exception {
        String label = RuntimeEnvironment.getApplication().getString(labelId);
        MenuHost host = Robolectric.buildActivity(MenuHost.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<ListView> lists = new ArrayList<ListView>();
        collect(host.getWindow().getDecorView(), ListView.class, lists);
        for (ListView list : lists) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                TextView text = (TextView) row.findViewById(R.id.tv);
                if (text != null && label.equals(text.getText().toString())) {
                    list.performItemClick(row, i, i);
                    shadowOf(Looper.getMainLooper()).idle();
                    Intent intent = shadowOf(host).getNextStartedActivity();
                    if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
                        throw new AssertionError(label + " should open " + screen.getName() + ", started " + intent);
                    }
                    return intent;
                }
            }
        }
        throw new AssertionError("no trade menu item " + label);
    }

    /** The app's dispatch login (1000), after which quote requests go to the quote stand-in. */
    public static void quoteLogin() throws Exception {
        final ServerConnectionManager scm = ServerConnectionManager.getInstance();
        scm.initialize(RuntimeEnvironment.getApplication());
        NetworkManager.getInstance().restartDispatch();
        waitFor("dispatch login", () -> scm.getServerIp() != null);
    }

    /** The demo customer of the trade stand-in. */
    public static TradeServerState.Customer demo() {
        return StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
    }
}
