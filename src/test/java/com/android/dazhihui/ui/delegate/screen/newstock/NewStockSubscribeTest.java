/*
 * Opens the subscription screen with a hand-built intent, waits for its table, checks the rows and
 * the label, then taps row 0 to fill the form. It sets a count, submits and confirms. The lot
 * count taken before confirming is the baseline: the answer must carry entrust number before + 1,
 * and the new lot must sit at index before.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 新股申购 (TradeMenuGpNew / MarginMenuMainFragmentNew -> NewStockFragmentActivity, mark_type 4660): the first
 * tab (NewStockEntrust) lists today's new stocks (12924, 1026=1) under its own label, Shenzhen's unit 500; a row fills the form, 申购 and its
 * dialog send 12508, and the subscription is kept at the stand-in (its lot list 12024).
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class NewStockSubscribeTest {

    @Test
    public void subscribeFromTodaysList() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        Intent menu = new Intent(RuntimeEnvironment.getApplication(), NewStockFragmentActivity.class)
                .putExtra("name_Mark", "新股申购").putExtra("mark_type", 4660);
        final NewStockFragmentActivity screen = Robolectric.buildActivity(NewStockFragmentActivity.class, menu).setup().get();
        final TableLayoutGroup table = (TableLayoutGroup) screen.findViewById(R.id.tableLayout);
        waitFor("new stocks", () -> table.getDataModel().size() > 0);
        // The wait only needs some rows; exactly two are then required.
        assertEquals(2, table.getDataModel().size());
        assertEquals("732001", table.getDataModel().get(0).code);
        assertEquals("申购新股", ((TextView) screen.findViewById(R.id.tv_sgdm)).getText().toString());
        // The second row must contain 500 among its values.
        assertTrue(java.util.Arrays.asList(table.getDataModel().get(1).values).contains("500"));

        // Tapping row 0 copies its name and price into the form fields.
        ScreenSteps.tapRow(table, 0);
        assertEquals("示例新股", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("12.50", ((EditText) screen.findViewById(R.id.et_price)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_count)).setText("1000");
        screen.findViewById(R.id.btn).performClick();
        CommonDialog confirm = ScreenSteps.dialog(screen);
        assertTrue(ScreenSteps.dialogText(confirm), ScreenSteps.dialogText(confirm).contains("申购代码: 732001"));
        // Counted after the confirm dialog appears and before it is accepted, so this subscription
        // is not included: with 3 lots the answer must show 委托编号：4 and the new lot is index 3.
        int before = TradeTestSupport.query(TradeSession.createQuery("12024").put("1206", 0).put("1277", "")).getRowCount();
        ScreenSteps.confirm(confirm);
        // The answer is any dialog other than the kept confirm dialog.
        waitFor("answer", () -> ScreenSteps.dialog(screen) != null && ScreenSteps.dialog(screen) != confirm);
        assertTrue(ScreenSteps.dialogText(ScreenSteps.dialog(screen)).contains("申购成功，委托编号：" + (before + 1)));
        QueryResult lots = TradeTestSupport.query(TradeSession.createQuery("12024").put("1206", 0).put("1277", ""));
        assertEquals(before + 1, lots.getRowCount());
        // The new lot is appended after the existing ones, at index before.
        assertEquals("732001", lots.getString(before, "1036"));
        assertEquals("1000", lots.getString(before, "1040"));
    }
}
