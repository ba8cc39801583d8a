/*
 * Places a 定投计划 order on SetPlanEntrust and cancels it from SetPlanQueryActivity, both started
 * from SetPlanMenu. The order form is reached by child position, as it is read here without ids.
 * The list row is tapped by sending synthetic touch events. The contract number shown after the
 * order must reappear in the cancel confirmation. A final 12860 query proves no cancellable plan
 * remains. Helpers click dialog buttons and then run the main looper, and they assert that dialog
 * texts contain the expected part.
 */
package com.android.dazhihui.ui.delegate.screen.setplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * 定投计划 (SetPlanMenu): 申购 on SetPlanEntrust (product 12848, order 12850) puts a plan order at the
 * stand-in; 撤单 lists it (12860), a tapped row is confirmed and cancelled (12852).
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class SetPlanJobTest {

    @Test
    public void subscribeThenCancelFromTheMenu() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        SetPlanMenu menu = Robolectric.buildActivity(SetPlanMenu.class).setup().get();
        Intent order = open(menu, menu.getString(R.string.SP_SG));
        assertEquals(SetPlanEntrust.class.getName(), order.getComponent().getClassName());
        SetPlanEntrust entrust = Robolectric.buildActivity(SetPlanEntrust.class, order).setup().get();
        // Relies on the layout order: the content's first child holds the form as its second
        // child, with code, name, amount and submit at indices 0 to 3.
        ViewGroup form = (ViewGroup) ((ViewGroup) ((ViewGroup) entrust.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        ((EditText) form.getChildAt(0)).setText("P00001");
        TextView name = (TextView) form.getChildAt(1);
        // The name appears only after the product reply for the typed code.
        ScreenSteps.waitFor(() -> name.getText().length() > 0);
        assertEquals("定投计划一号", name.getText().toString());
        ((EditText) form.getChildAt(2)).setText("500");
        form.getChildAt(3).performClick();
        // Confirms the order dialog; the order is sent only after this confirmation.
        tap(ScreenSteps.awaitDialog(entrust), R.id.confirm);
        String placed = waitText(entrust, "合同号");
        // Takes the contract number after the full-width colon; with no colon, indexOf gives -1
        // and the whole text is kept.
        String no = placed.substring(placed.indexOf("：") + 1);

        Intent cancel = open(menu, menu.getString(R.string.SP_CD));
        // The cancel list must be started in its 12860 mode.
        assertEquals(12860, cancel.getIntExtra("id_Mark", 0));
        SetPlanQueryActivity list = Robolectric.buildActivity(SetPlanQueryActivity.class, cancel).setup().get();
        TableLayoutGroup table = (TableLayoutGroup) list.findViewById(R.id.tableLayout);
        // The rows arrive by reply after setup, so the list is awaited before its size is checked.
        ScreenSteps.waitFor(() -> !table.getDataModel().isEmpty());
        assertEquals(1, table.getDataModel().size());
        long t = SystemClock.uptimeMillis();
        // A point 5 pixels below the header falls in the first row.
        float y = table.getHeaderHeight() + 5;
        table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        // A down and an up 10 ms apart at the same point form the tap the table reads as a row
        // click.
        table.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, y, 0));
        CommonDialog confirm = ScreenSteps.awaitDialog(list);
        // The confirmation must name the contract number returned by the order.
        assertTrue(((TextView) confirm.getDialog().findViewById(R.id.content)).getText().toString().contains(no));
        tap(confirm, R.id.confirm);
        waitText(list, "撤单请求已提交");
        // An empty 12860 reply shows the plan was really cancelled, not just reported as
        // submitted.
        assertEquals(0, TradeTestSupport.query(TradeSession.createQuery("12860").put("2315", "2")).getRowCount());
    }

    /** Taps the menu row with this label; the Intent the menu started. */
    private static Intent open(SetPlanMenu menu, String label) {
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().endsWith("." + label)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        return shadowOf(menu).getNextStartedActivity();
    }

    private static String waitText(Activity a, String part) throws Exception {
        // Assumed to return the showing dialog's text; the assertion message gives the text found
        // when the expected part is missing.
        String text = ScreenSteps.dialogText(a, part);
        assertTrue(text, text.contains(part));
        return text;
    }

    private static void tap(CommonDialog dialog, int id) throws InterruptedException {
        // Clicks the button with this id inside the dialog's window.
        dialog.getDialog().findViewById(id).performClick();
        idle();
    }

    private static void idle() throws InterruptedException {
        // Runs the main-thread tasks the click posted, then pauses 10 ms before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }
}
