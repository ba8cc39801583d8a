package com.android.dazhihui.ui.delegate.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.StandIns;
import stubs.TradeServerState;

/** Test side of the trade screens: waits on the main looper, opens the screen an activity started, reads and presses its CommonDialog. */
public final class ScreenDriver {
    private ScreenDriver() {
    }

    /** Idles the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Builds the activity that "from" started last, with the Intent it was started with. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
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

    /** Presses the confirm button of the dialog. */
    public static void confirm(CommonDialog d) {
        d.getDialog().findViewById(R.id.confirm).performClick();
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
        ArrayList<ListView> lists = new ArrayList<ListView>();
        collect(host.getWindow().getDecorView(), lists);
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

    private static void collect(View view, ArrayList<ListView> lists) {
        if (view instanceof ListView) {
            lists.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    /** A tap on a row of a TableLayoutGroup (its gesture detector picks the row from the y). */
    public static void tapRow(TableLayoutGroup table, int row) {
        float y = table.getHeaderHeight() + table.getContentHeight() * row + table.getContentHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        table.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        table.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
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
