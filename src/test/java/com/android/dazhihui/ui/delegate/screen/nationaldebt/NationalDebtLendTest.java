/*
 * Walks the reverse-repo flow from the trade menu through the variety list to the lend screen. It
 * checks both the screens and the account object returned by ScreenSteps.demo(), whose available
 * funds change when the lend is accepted. The balance captured before the lend is the reference
 * for every later money check. Pausing and resuming the home makes it show the new balance, after
 * which the home's query menu must list the lend.
 */
package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryMenu;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.CommonDialog;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.TradeServerState;

/**
 * 国债逆回购 (TradeMenuGpNew item -> NationalDebtMain with "money"): the home shows the balance, 交易品种
 * lists the Shanghai varieties of the quote server (2990), a variety opens TransactionLending, and the
 * confirmed lend (11116) takes 10 x 100.00 from the balance at the stand-in, which the home shows again (11104);
 * the home's 查询 → 未到期回购查询 (12410) lists the lend.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class NationalDebtLendTest {

    @Test
    public void lendFromTheVarietyList() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // The variety list is filled from the quote side, so this login has to happen before
        // btn_variety is pressed.
        ScreenSteps.quoteLogin();
        final TradeServerState.Customer demo = ScreenSteps.demo();
        // Kept as a BigDecimal and later compared with compareTo, so a scale difference such as
        // 1000 against 1000.00 does not count as a mismatch.
        final BigDecimal before = demo.available();
        Intent item = ScreenSteps.tradeMenu(R.string.TradeMenu_NationalDebtReverseRepurchase, NationalDebtMain.class);
        ActivityController<NationalDebtMain> home = Robolectric.buildActivity(NationalDebtMain.class, item).setup();
        final NationalDebtMain main = home.get();
        final TextView money = (TextView) main.findViewById(R.id.tv_money);
        // The home must print the available funds exactly as toPlainString renders them: plain
        // decimal, no exponent.
        assertEquals(before.toPlainString(), money.getText().toString());

        main.findViewById(R.id.btn_variety).performClick();
        final NationalDebtTradingVariety variety = ScreenSteps.next(main, NationalDebtTradingVariety.class);
        final ListView list = (ListView) variety.findViewById(R.id.listView);
        // Two varieties are expected; row 0 is then built through getView(0, null, list), so its
        // fields can be read without the list being laid out.
        waitFor("varieties", () -> list.getAdapter().getCount() == 2);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("1天期", ((TextView) row.findViewById(R.id.tv_stockName)).getText().toString());
        assertEquals("204001", ((TextView) row.findViewById(R.id.tv_stockCode)).getText().toString());
        assertEquals("2.500", ((TextView) row.findViewById(R.id.tv_annual_income)).getText().toString());
        assertEquals("6.849", ((TextView) row.findViewById(R.id.tv_income10)).getText().toString());

        // Clicking the built row starts TransactionLending, which ScreenSteps.next picks up from
        // the variety screen.
        list.performItemClick(row, 0, 0);
        final TransactionLending lending = ScreenSteps.next(variety, TransactionLending.class);
        // Rate and count are typed only after tv_actual_day reads 1, so the form already holds the
        // chosen variety's data.
        waitFor("variety info", () -> ((TextView) lending.findViewById(R.id.tv_actual_day)).getText().toString().equals("1"));
        ((EditText) lending.findViewById(R.id.et_rate)).setText("2.500");
        ((EditText) lending.findViewById(R.id.et_num)).setText("10");
        lending.findViewById(R.id.operate_btn).performClick();
        // The confirm dialog is kept by reference, so the answer dialog can later be told apart
        // from it.
        CommonDialog confirm = ScreenSteps.dialog(lending);
        assertTrue(ScreenSteps.dialogText(confirm).contains("1天期\tGC001  204001"));
        ScreenSteps.confirm(confirm);
        // A dialog that is not the confirm dialog is the answer; comparing references avoids
        // reading the confirm text again.
        waitFor("contract number", () -> ScreenSteps.dialog(lending) != null && ScreenSteps.dialog(lending) != confirm);
        assertTrue(ScreenSteps.dialogText(ScreenSteps.dialog(lending)).contains("合同号为：R1"));
        // The lend must lower the funds by exactly 1000: from 50000.00, for example, available
        // must be 49000.00.
        assertEquals(0, before.subtract(new BigDecimal("1000")).compareTo(demo.available()));
        // Pausing and resuming the home makes it ask for the balance again; the wait then holds
        // until its text matches the lowered funds.
        home.pause().resume();
        waitFor("balance", () -> money.getText().toString().equals(demo.available().toPlainString()));

        // 查询 → 未到期回购查询 (12410) lists the lend, due the day after
        ScreenSteps.tap(main.findViewById(R.id.btn_query));
        // Idling lets the fragment transaction started by the query tap finish, so the menu can be
        // found by its tag.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The query menu is looked up under tag "2" in the home's fragment manager.
        TradeQueryMenu menu = (TradeQueryMenu) main.getSupportFragmentManager().findFragmentByTag("2");
        ScreenSteps.clickItem(menu.listView, main.getString(R.string.TradeQueryMenu_WDQHGCX));
        TradeQueryActivity due = ScreenSteps.next(main, TradeQueryActivity.class);
        // The query screen's first fragment owns the result table.
        final TableLayoutGroup table = ((TradeQueryFragment) due.getSupportFragmentManager().getFragments().get(0)).tableLayoutGroup;
        waitFor("the lend", () -> table.getDataModel().size() > 0);
        java.util.List<String> lend = java.util.Arrays.asList(table.getDataModel().get(0).values);
        // The row must hold contract R1, code 204001 and TradeSession.getDate(1), the date one day
        // on; the whole row is the failure message.
        assertTrue(lend.toString(), lend.contains("R1") && lend.contains("204001") && lend.contains(TradeSession.getDate(1)));
    }
}
