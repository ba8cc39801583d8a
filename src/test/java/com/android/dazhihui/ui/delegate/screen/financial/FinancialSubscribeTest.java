/*
 * Subscribes to a wealth product from the financial menu and then cancels that order from the same
 * menu. The test tracks the demo customer's frozen funds. It snapshots the frozen amount first,
 * expects it to rise by exactly the 5000 subscribed, and expects it to return to the snapshot
 * after the cancel. The open helper selects a menu entry by its numbered label, and each screen is
 * then fetched with ScreenSteps.next.
 */
package com.android.dazhihui.ui.delegate.screen.financial;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubs.TradeServerState;

/**
 * 理财认购 (TradeMenuGpNew item -> FinancialMenu -> 理财认购 -> FinancialFragmentActivity, FinancialEntrust type 2):
 * the product and amount go out as 12604 and the stand-in freezes the amount; 理财撤单 (FinancialQueryFragment
 * 12616) lists the order and its confirmed cancel (12608) frees the amount again.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class FinancialSubscribeTest {

    /**
     * Only clicks the entry; callers obtain the started screen themselves through ScreenSteps.next
     * on the same menu.
     */
    private static void open(FinancialMenu menu, int title) {
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        int item = 0;
        while (!((String) list.getAdapter().getItem(item)).endsWith("." + menu.getString(title))) {
            item++;
        }
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
    }

    @Test
    public void subscribeAndCancelFromTheMenu() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        TradeServerState.Customer demo = ScreenSteps.demo();
        // BigDecimal is immutable, so this keeps the starting value, while demo.frozen is read
        // again later from the live customer object.
        BigDecimal frozen = demo.frozen;
        FinancialMenu menu = Robolectric.buildActivity(FinancialMenu.class,
                ScreenSteps.tradeMenu(R.string.TradeMenu_Financial, FinancialMenu.class)).setup().get();
        open(menu, R.string.Financial_LCRG);

        final FinancialFragmentActivity screen = ScreenSteps.next(menu, FinancialFragmentActivity.class);
        ArrayList<View> found = new ArrayList<View>();
        // The submit button is found by its text, and the last match is taken because earlier
        // views may also contain "确定".
        screen.getWindow().getDecorView().findViewsWithText(found, "确定", View.FIND_VIEWS_WITH_TEXT);
        Button ok = (Button) found.get(found.size() - 1);
        // The button's parent holds the form fields; children 1 and 3 get the product code and the
        // amount.
        ViewGroup form = (ViewGroup) ok.getParent();
        ((EditText) form.getChildAt(1)).setText("S00001");
        ((EditText) form.getChildAt(3)).setText("5000");
        ok.performClick();
        // The order answer comes back asynchronously and shows up as a dialog on the screen.
        waitFor("answer", () -> ScreenSteps.dialog(screen) != null);
        assertEquals("委托成功，委托编号：L1", ScreenSteps.dialogText(ScreenSteps.dialog(screen)));
        // compareTo is used because BigDecimal.equals also compares scale; for example, 5000 and
        // 5000.00 are compareTo-equal but not equals-equal.
        assertEquals(0, frozen.add(new BigDecimal("5000")).compareTo(demo.frozen));

        open(menu, R.string.Financial_LCCD);
        final FinancialFragmentActivity cancel = ScreenSteps.next(menu, FinancialFragmentActivity.class);
        final TableLayoutGroup table = (TableLayoutGroup) cancel.findViewById(R.id.tableLayout);
        // The cancel list must hold exactly the one order placed above.
        waitFor("orders", () -> table.getDataModel().size() == 1);
        ScreenSteps.tapRow(table, 0);
        final CommonDialog confirm = ScreenSteps.dialog(cancel);
        // The dialog text is also the failure message, and its first line must name order L1.
        assertTrue(ScreenSteps.dialogText(confirm), ScreenSteps.dialogText(confirm).startsWith("合同号：L1\n"));
        ScreenSteps.confirm(confirm);
        // The confirmation may still be the current dialog, so the test waits until a different
        // dialog appears.
        waitFor("cancelled", () -> ScreenSteps.dialog(cancel) != null && ScreenSteps.dialog(cancel) != confirm);
        assertEquals("撤单请求已提交", ScreenSteps.dialogText(ScreenSteps.dialog(cancel)));
        // Once cancelled, the frozen amount must equal the starting snapshot again.
        assertEquals(0, frozen.compareTo(demo.frozen));
    }
}
