package com.android.dazhihui.ui.delegate.screen.structuredfund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.StandIns;
import stubs.TradeServerState;

/**
 * 分级基金 from the trade menu (StructuredFundTabActivity -> StructuredFundMain): the structured funds of 12902
 * with the customer's shares; a row's 分拆 and the page's 合并 (StructuredFundSplitOrMerge, FundMS mark 70 / 71):
 * name 11102, shares that can be split or merged 11110, the confirmed order 11116 turns parent shares into A and
 * B shares and back.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class StructuredFundSplitMergeJobTest {

    @Test
    public void splitFromTheFundListThenMerge() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        TradeServerState state = StandIns.trade.getState();
        TradeServerState.Customer c = state.login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
        state.order(c, "160900", 0, new BigDecimal("1.000"), 10000);

        StructuredFundTabActivity tab = Robolectric.buildActivity(StructuredFundTabActivity.class,
                ScreenSteps.tradeMenu(R.string.TradeMenu_StructuredFund, StructuredFundTabActivity.class)).setup().get();
        StructuredFundMain list = (StructuredFundMain) tab.getSupportFragmentManager().getFragments().get(0);
        TableLayoutGroup table = (TableLayoutGroup) list.getView().findViewById(R.id.tableLayout);
        ScreenSteps.waitFor("the fund list", () -> table.getDataModel().size() == 3);
        int parent = 0;
        while (!"160900".equals(list.getRowData(parent).get("1090"))) {
            parent++;
        }
        assertEquals("10000", list.getRowData(parent).get("1060"));
        ScreenSteps.tapRow(table, parent);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ScreenSteps.tap(popup.findViewById(R.id.ll_fc));
        order(ScreenSteps.next(tab, StructuredFundSplitOrMerge.class), "10000", "6000");
        assertEquals(4000, c.holdings.get("160900").quantity);
        assertEquals(3000, c.holdings.get("150900").quantity);
        assertEquals(3000, c.holdings.get("150901").quantity);

        ScreenSteps.tap(list.getView().findViewById(R.id.fund_menu_hebing_structured));
        order(ScreenSteps.next(tab, StructuredFundSplitOrMerge.class), "6000", "2000");
        assertEquals(6000, c.holdings.get("160900").quantity);
        assertEquals(2000, c.holdings.get("150900").quantity);
        assertEquals(2000, c.holdings.get("150901").quantity);
    }

    /**
     * Enters the parent fund where the screen shows none (the row's 分拆 brings it), waits as a user does for its
     * shares and for the loading dialog over 提交 to go, enters the shares, confirms; checks name, shares and answer.
     */
    private static void order(Activity screen, String available, String shares) throws Exception {
        final EditText shown = (EditText) screen.findViewById(R.id.if_tx4);
        EditText code = (EditText) screen.findViewById(R.id.if_tx2);
        if (code.length() == 0) {
            code.setText("160900");
        }
        ScreenSteps.waitFor("the shares", () -> shown.getText().length() > 0
                && !((BaseActivity) screen).getLoadingDialog().isShowing());
        assertEquals("160900", code.getText().toString());
        assertEquals("分级母基金", ((EditText) screen.findViewById(R.id.if_tx3)).getText().toString());
        assertEquals(available, shown.getText().toString());
        ((EditText) screen.findViewById(R.id.if_tx5)).setText(shares);
        ScreenSteps.tap(screen.findViewById(R.id.if_btn));
        ScreenSteps.confirm();
        assertTrue(ScreenSteps.waitFor(() -> String.valueOf(ScreenSteps.promptText()).contains("合同号为：B")));
    }
}
