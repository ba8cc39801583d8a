/*
 * Logs in the demo customer and gives it one fund through a 12694 query. It then opens
 * FundActivity to check the fund capital and the list of funds held. Finally it taps 赎回 and checks
 * which screen starts.
 */
package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.StandIns;
import stubs.TradeServerState;
import stubs.TradeServerState.Customer;

/**
 * 开放式基金 (TradeMenuGpNew's TradeMenu_OpenFund starts FundActivity) under the default settings, the new
 * fund interface: the fund capital (12710) and the funds held (12696); 赎回 opens the 12696 list.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class FundActivityTest {

    @Test
    public void showsFundCapitalAndTheFundsHeld() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // Kept to read the available amount that both balance fields must show.
        Customer c = StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
        // the customer holds one fund
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12694").put("6002", "000001").put("1040", "1000.00")
                .put("1026", "1").put("2315", "2")).isSuccess());
        final FundActivity home = Robolectric.buildActivity(FundActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FundActivity.class)).setup().get();
        final ListView funds = (ListView) home.findViewById(R.id.my_fund_list);
        // The list has header views, so its adapter is a HeaderViewListAdapter and the row count
        // comes from the wrapped adapter. One row means the held fund arrived.
        ScreenSteps.waitFor("funds", () -> ((HeaderViewListAdapter) funds.getAdapter()).getWrappedAdapter().getCount() == 1);
        // The amount is written with two decimals as plain text; for example 1000 becomes
        // "1000.00", the form the screen uses.
        String available = c.available().setScale(2).toPlainString();
        assertEquals(available, ((TextView) home.findViewById(R.id.can_used_money)).getText().toString());
        assertEquals(available, ((TextView) home.findViewById(R.id.can_get_money)).getText().toString());
        // With a fund held, the empty-list image stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.img_nothing).getVisibility());

        // 赎回 must start FundFragmentActivity with id_Mark 12696.
        ScreenSteps.tap(home.findViewById(R.id.fund_menu_maichu));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FundFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(12696, next.getIntExtra("id_Mark", 0));
    }
}
