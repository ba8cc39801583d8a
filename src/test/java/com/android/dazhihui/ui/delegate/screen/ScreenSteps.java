package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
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
import com.android.dazhihui.util.SettingsStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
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

    /** Taps the item of an adapter view whose text ends with the label, as a finger would. */
    public static void clickItem(AdapterView<?> list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).endsWith(label)) {
                tap(row(list, i));
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** Taps the row of the list whose text (after the "N." prefix) is the label. */
    public static void clickRow(Activity activity, int listId, String label) {
        ListView list = (ListView) activity.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView text = (TextView) adapter.getView(i, null, list).findViewById(R.id.child_tv);
            String shown = text.getText().toString();
            if (shown.substring(shown.indexOf('.') + 1).equals(label)) {
                tap(row(list, i));
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The row a list shows for the item, scrolled to as a finger would when it lies outside the list. */
    public static View row(AdapterView<?> list, int position) {
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            settle();
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            throw new AssertionError("row " + position + " of " + describe(list) + " is not shown");
        }
        return row;
    }

    /** Runs what is due on the main looper, letting a frame pass so that layouts are done. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static String describe(View v) {
        String id = "";
        if ((v.getId() >>> 24) == 0x7f) {
            id = " #" + v.getResources().getResourceEntryName(v.getId());
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        return v.getClass().getSimpleName() + id + text;
    }

    /**
     * Where a finger touches the view: scrolls it into its window through its scrolling ancestors (ScrollView,
     * ListView, RecyclerView...) and returns the centre of its shown part in window coordinates. Refuses a view
     * that is not shown, has no size or lies outside its window.
     */
    public static float[] reach(View v) {
        if (!v.isShown()) {
            throw new AssertionError(describe(v) + " is not shown");
        }
        if (v.getWidth() <= 0 || v.getHeight() <= 0) {
            throw new AssertionError(describe(v) + " has no size");
        }
        View cover = windowOver(v.getRootView());
        if (cover != null) {
            throw new AssertionError(describe(v) + " lies under another window: " + describe(cover));
        }
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        settle();
        Rect shown = new Rect();
        if (!v.getGlobalVisibleRect(shown)) {
            throw new AssertionError(describe(v) + " lies outside its window");
        }
        return new float[]{shown.exactCenterX(), shown.exactCenterY()};
    }

    /**
     * A window over this one that takes every touch (a dialog over the activity, a popup over its window): shown,
     * added later, neither untouchable nor letting touches outside it through; null when none.
     */
    private static View windowOver(View root) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        WindowManager.LayoutParams own = (WindowManager.LayoutParams) root.getLayoutParams();
        boolean later = false;
        for (String name : windows.getViewRootNames()) {
            View w = windows.getRootView(name);
            if (w == root) {
                later = true;
            } else if (later && w != null && w.isShown() && w.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
                boolean modal = (lp.flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0;
                if (modal && lp.token != null && (lp.token == own.token || lp.token == root.getWindowToken())) {
                    return w;
                }
            }
        }
        return null;
    }

    /** A touch (down, up) at the view's place on its window, reaching what is on top there; it must reach the view. */
    public static void tap(View v) {
        touch(v, reach(v), ViewConfiguration.getTapTimeout());
    }

    /** A touch held past the long-press time at the view's place on its window. */
    public static void longTap(View v) {
        touch(v, reach(v), ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
    }

    /** Touches the root of v's window at the point, holding it this long; fails when the touch went to another view. */
    private static void touch(View v, float[] at, long hold) {
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        boolean taken = dispatch(root, MotionEvent.ACTION_DOWN, down, at[0], at[1]);
        View target = taken ? touchTarget(root) : null;
        // judged at the down: a click may rebuild the view's list, taking the view out of it
        boolean reached = target != null && (within(target, v) || within(v, target));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
        dispatch(root, MotionEvent.ACTION_UP, down, at[0], at[1]);
        shadowOf(Looper.getMainLooper()).idle();
        if (!reached) {
            throw new AssertionError("a touch at " + (int) at[0] + "," + (int) at[1] + " on " + describe(v)
                    + (target == null ? " reached nothing that takes it" : " reached " + describe(target)));
        }
    }

    /** A drag across the window's content (left, right, up or down), as a finger moves. */
    public static void swipe(Activity activity, String direction) {
        View content = activity.findViewById(android.R.id.content);
        float[] c = reach(content);
        float dx = content.getWidth() * 0.3f;
        float dy = content.getHeight() * 0.3f;
        float[] move = {"left".equals(direction) ? -dx : "right".equals(direction) ? dx : 0,
                "up".equals(direction) ? -dy : "down".equals(direction) ? dy : 0};
        if (move[0] == 0 && move[1] == 0) {
            throw new AssertionError("no direction " + direction);
        }
        View root = content.getRootView();
        long down = SystemClock.uptimeMillis();
        dispatch(root, MotionEvent.ACTION_DOWN, down, c[0] - move[0], c[1] - move[1]);
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            dispatch(root, MotionEvent.ACTION_MOVE, down, c[0] - move[0] + move[0] * i / 5, c[1] - move[1] + move[1] * i / 5);
        }
        dispatch(root, MotionEvent.ACTION_UP, down, c[0] + move[0], c[1] + move[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static boolean dispatch(View root, int action, long down, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        boolean taken = root.dispatchTouchEvent(e);
        e.recycle();
        return taken;
    }

    private static boolean within(View inner, View outer) {
        for (View p = inner; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p == outer) {
                return true;
            }
        }
        return false;
    }

    /** The view that took the last down event: the end of the chain of touch targets from the window's root. */
    private static View touchTarget(View root) {
        try {
            Field first = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
            first.setAccessible(true);
            View v = root;
            Object target;
            while (v instanceof ViewGroup && (target = first.get(v)) != null) {
                Field child = target.getClass().getDeclaredField("child");
                child.setAccessible(true);
                v = (View) child.get(target);
            }
            return v;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
        Button found = null;
        for (Button b : buttons) {
            if (text.contentEquals(b.getText()) && (found == null || !found.isShown())) {
                found = b;
            }
        }
        if (found == null) {
            throw new AssertionError("no button " + text);
        }
        tap(found);
    }

    /** Adds the views of the type under v, in layout order. */
    @SuppressWarnings("unchecked")
    public static <T> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add((T) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    /** The first view of the type under v, in layout order, or null. */
    public static <T> T find(View v, Class<T> type) {
        List<T> out = new ArrayList<T>();
        collect(v, type, out);
        return out.isEmpty() ? null : out.get(0);
    }

    /**
     * The quote server's disclaimer (2954, asked 2 s after the login until it was once shown) comes over the
     * screen: waits for it, letting the app's time pass, and takes it as a user does when it is on top; one under
     * a dialog that came after it (the upgrade dialog) is left.
     */
    public static void takeDisclaimer() throws Exception {
        SettingsStore settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        waitFor("the disclaimer", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return prompt() != null && dialogText().contains("不构成投资建议") || !settings.getYyzBoolean("DISCLAIMER", true);
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        if (prompt() != null && dialogText().contains("不构成投资建议")) {
            try {
                confirm("不构成投资建议");
            } catch (AssertionError underAnotherDialog) {
                // it came first: the dialog on top is the user's first
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
        tap(prompt().findViewById(R.id.confirm));
    }

    /** Waits for a prompt whose text contains this, then presses its confirm button. */
    public static void confirm(final String contains) throws Exception {
        waitFor("a prompt with " + contains, () -> dialogText() != null && dialogText().contains(contains));
        tap(prompt().findViewById(R.id.confirm));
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
        tap(d.getDialog().findViewById(R.id.confirm));
    }

    /** Taps a row of a trade table (a touch down and up at its place on the window). */
    public static void tapRow(TableLayoutGroup table, int row) {
        touchRow(table, row, ViewConfiguration.getTapTimeout());
    }

    /** Holds a finger on a row of a table past the long-press time. */
    public static void longTapRow(TableLayoutGroup table, int row) {
        touchRow(table, row, ViewConfiguration.getLongPressTimeout() + 100);
    }

    /** Scrolls the row into the table and the table into its window, as a finger would, and touches the row. */
    private static void touchRow(TableLayoutGroup table, int row, long hold) {
        reach(table);
        int h = table.getContentHeight();
        int below = table.getHeaderHeight() + (row + 1) * h - table.getScrllY() - table.getHeight();
        int above = table.getScrllY() - row * h;
        if (below > 0 || above > 0) {
            table.scrollContent(0, below > 0 ? below : -above);
        }
        int top = table.getHeaderHeight() + row * h - table.getScrllY();
        Rect place = new Rect(0, top, table.getWidth(), top + h);
        table.requestRectangleOnScreen(new Rect(place), true);
        settle();
        Rect shown = new Rect();
        Point origin = new Point();
        table.getGlobalVisibleRect(shown, origin);
        place.offset(origin.x, origin.y);
        if (!shown.contains(place.centerX(), place.centerY())) {
            throw new AssertionError("row " + row + " of " + describe(table) + " lies outside its window");
        }
        touch(table, new float[]{place.exactCenterX(), place.exactCenterY()}, hold);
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
                if (label.equals(list.getAdapter().getItem(i))) {
                    tap(row(list, i));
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

    /** The shares of a code the demo customer holds (0 for none). */
    public static long held(String code) {
        TradeServerState.Holding h = demo().holdings.get(code);
        return h == null ? 0 : h.quantity;
    }
}
