package com.android.dazhihui.ui.delegate.screen.structuredfund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.fund.FundMS;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubs.StandIns;
import stubs.TradeServerState;

/**
 * 分级基金 分拆 / 合并 (StructuredFundMenu -> FundMS mark 70 / 71): name 11102, shares that can be split or
 * merged 11110, the confirmed order 11116 turns parent shares into A and B shares and back.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class StructuredFundSplitMergeJobTest {

    @Test
    public void splitThenMergeFromTheMenu() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        TradeServerState state = StandIns.trade.getState();
        TradeServerState.Customer c = state.login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
        state.order(c, "160900", 0, new BigDecimal("1.000"), 10000);

        order(R.string.StructuredFundMenu_JJFC, 70, "分级母基金", "10000", "6000");
        assertEquals(4000, c.holdings.get("160900").quantity);
        assertEquals(3000, c.holdings.get("150900").quantity);
        assertEquals(3000, c.holdings.get("150901").quantity);

        order(R.string.StructuredFundMenu_JJHB, 71, "分级母基金", "6000", "2000");
        assertEquals(6000, c.holdings.get("160900").quantity);
        assertEquals(2000, c.holdings.get("150900").quantity);
        assertEquals(2000, c.holdings.get("150901").quantity);
    }

    /** Opens the menu item, enters the parent fund and the shares, confirms; checks name, shares and answer. */
    private static void order(int item, int mark, String name, String available, String shares) throws Exception {
        StructuredFundMenu menu = Robolectric.buildActivity(StructuredFundMenu.class).setup().get();
        ScreenSteps.clickItem((ListView) menu.findViewById(R.id.FundMenu_ListView), menu.getString(item));
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(FundMS.class.getName(), next.getComponent().getClassName());
        assertEquals(mark, next.getIntExtra("mark", 0));

        FundMS screen = Robolectric.buildActivity(FundMS.class, next).setup().get();
        final EditText shown = (EditText) screen.findViewById(R.id.if_tx4);
        ((EditText) screen.findViewById(R.id.if_tx2)).setText("160900");
        assertTrue(ScreenSteps.waitFor(() -> shown.getText().length() > 0));
        assertEquals(name, ((EditText) screen.findViewById(R.id.if_tx3)).getText().toString());
        assertEquals(available, shown.getText().toString());
        ((EditText) screen.findViewById(R.id.if_tx5)).setText(shares);
        screen.findViewById(R.id.if_btn).performClick();
        ScreenSteps.confirm();
        assertTrue(ScreenSteps.waitFor(() -> String.valueOf(ScreenSteps.promptText()).contains("合同号为：B")));
    }
}
