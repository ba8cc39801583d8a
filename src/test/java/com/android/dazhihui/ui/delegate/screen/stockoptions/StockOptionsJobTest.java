/*
 * Drives the options tab end to end through the app's screens against the demo trade server.
 * logInWithOptions does the shared login and returns the options menu page; each test starts from
 * that page and checks both the screens and the server-side customer state afterwards. Every step
 * that depends on a server answer waits for its visible result before the next tap. The main
 * controller field is set by the login and read by the @After logout, so each test must log in
 * through logInWithOptions.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.RegionTable;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.TradeMainFragment;
import com.android.dazhihui.ui.delegate.screen.newTrade.RegionTableSM;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.DropDownEditTextView2;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.StandIns;
import stubs.TradeB;
import stubs.TradeServerState;

/**
 * The options tab: the trade login with 期权 opens StockOptionsMenu, which loads the options account's
 * settings (StockOptionsMenu.SETTINGS_FUNCTION).
 * 证券锁定 (-> StockOptionsSecondVerify 12234 with the settings' account -> StockOptionsLockActivity): the
 * code's name 11102 and lockable count 12570 fill in, the confirmed lock 12582 moves held shares into the
 * stand-in's locked amount; 开仓 (-> StockOptionsPosActivity -> StockOptionsEntrustFragment): contract
 * 12566, largest count 12570, the confirmed order 12560 deals, and 持仓 lists the position.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class StockOptionsJobTest {
    /**
     * Set by logInWithOptions and used by logOut after each test; it stays unset if a test fails
     * before the login.
     */
    private ActivityController<MainScreen> main;

    /**
     * Runs after every test so the next test does not start with a trade session that is already
     * logged in.
     */
    @After
    public void logOut() throws Exception {
        TradeTestSupport.logOut(main);
    }

    /** The trade tab's login: 期权 (kept through the branch pick), a branch and the demo account; returns the page the tab shows then. */
    private View logInWithOptions() throws Exception {
        // The trade server is started before its state is read for the demo phone's communication
        // password on the next line.
        StandIns.start();
        AppSettings.mobileLoginInfo = new String[]{TradeServerState.DEMO_PHONE,
                StandIns.trade.getState().commPassword(TradeServerState.DEMO_PHONE)};
        main = TradeTestSupport.openTradeTab();
        TradeMainFragment trade = (TradeMainFragment) main.get().getMainContainer().getPageManager().getCurrentFragment();
        View login = trade.getCurrentFragment().getView();
        EditText depart = (EditText) login.findViewById(R.id.et_depart);
        // The hint shows the branch prompt only once the login page is built. Tapping while the
        // loading dialog is still open would hit a page that is still loading.
        waitFor("the login page", () -> "点击选择营业部".contentEquals(String.valueOf(depart.getHint()))
                && !((BaseActivity) main.get()).getLoadingDialog().isShowing());
        // Options mode is picked before the branch. The final instanceof check relies on the mode
        // still being set after the picker returns.
        ScreenSteps.tap(login.findViewById(R.id.rb_mode_type_stockoptions));
        ScreenSteps.tap(depart);
        RegionTable loader = ScreenSteps.next(main.get(), RegionTable.class);
        // RegionTable only loads the branches and then starts the picker, so the test waits for
        // that start before it takes the picker as the next screen.
        waitFor("the branch list", () -> shadowOf(loader).peekNextStartedActivity() != null);
        RegionTableSM picker = ScreenSteps.next(loader, RegionTableSM.class);
        ListView branches = (ListView) picker.findViewById(R.id.RegionTable_detailView);
        // Any branch is accepted, so the first row is used.
        ScreenSteps.tap(ScreenSteps.row(branches, 0));
        ScreenSteps.tap(picker.findViewById(R.id.confirm_button));
        // Hands the picker's started intent back to the main screen as the branch choice.
        TradeTestSupport.returnTo(main, shadowOf(picker).getNextStartedActivity());
        waitFor("the login page again", () -> !((BaseActivity) main.get()).getLoadingDialog().isShowing());
        ((DropDownEditTextView2) login.findViewById(R.id.et_account)).getMEditText().setText(TradeServerState.DEMO_ACCOUNT);
        ((EditText) login.findViewById(R.id.et_passwords)).setText(TradeServerState.DEMO_PASSWORD);
        ScreenSteps.tap(login.findViewById(R.id.btn_login));
        // the page hears of the login once the column configuration is answered too
        waitFor("the login", () -> TradeSession.isLoggedIn() && shadowOf(main.get()).peekNextStartedActivity() != null);
        // The main screen is restarted with the activity it asked for, and only then does the
        // trade fragment switch pages. The assertion message prints the actual fragment if it is
        // not the options menu.
        TradeTestSupport.startAgain(main, shadowOf(main.get()).getNextStartedActivity());
        assertTrue(String.valueOf(trade.getCurrentFragment()), trade.getCurrentFragment() instanceof StockOptionsMenu);
        return trade.getCurrentFragment().getView();
    }

    @Test
    public void lockFromTheOptionsMenu() throws Exception {
        View menu = logInWithOptions();
        TradeServerState.Customer c = ScreenSteps.demo();
        // Without this wait the verify screen could open before the account it pre-fills is known,
        // and the account check below would fail.
        waitFor("the options settings", () -> StockOptionsState.optionSetV != null);
        // The menu's ListView is the first child of the ll_listview container.
        ListView list = (ListView) ((LinearLayout) menu.findViewById(R.id.ll_listview)).getChildAt(0);
        ScreenSteps.clickItem(list, main.get().getString(R.string.StockOptionsMenu_ZQSD));
        StockOptionsSecondVerify second = ScreenSteps.next(main.get(), StockOptionsSecondVerify.class);
        // Only the password is typed, because the account field arrives already filled.
        assertEquals(TradeServerState.DEMO_ACCOUNT, ((EditText) second.findViewById(R.id.editText1)).getText().toString());
        ((EditText) second.findViewById(R.id.editText2)).setText(TradeServerState.DEMO_PASSWORD);
        ScreenSteps.tap(second.findViewById(R.id.button1));
        waitFor("the lock screen", () -> shadowOf(second).peekNextStartedActivity() != null);
        StockOptionsLockActivity screen = ScreenSteps.next(second, StockOptionsLockActivity.class);
        View page = ((StockOptionsLockFragment) screen.getCurrentFragment()).getView();
        ((EditText) page.findViewById(R.id.et_code)).setText("600000");
        EditText available = (EditText) page.findViewById(R.id.et_ava_count);
        // The name and the lockable count come from the code lookup; the count being filled shows
        // that the answers have arrived.
        waitFor("the lockable count", () -> available.getText().length() > 0);
        assertEquals("浦发银行", ((EditText) page.findViewById(R.id.et_name)).getText().toString());
        assertEquals("1000", available.getText().toString());
        ((EditText) page.findViewById(R.id.et_count)).setText("300");
        ScreenSteps.tap(page.findViewById(R.id.btn_confirm));
        ScreenSteps.confirm(ScreenSteps.awaitDialog(screen));
        String answer = ScreenSteps.dialogText(screen, "委托号");
        assertTrue(answer, answer.contains("委托号为：B"));
        // Locking 300 of the 1000 lockable shares leaves 1000 − 300 = 700 available in the
        // holding.
        assertEquals(300, TradeB.locked(c, "600000"));
        assertEquals(700, c.holdings.get("600000").available);
    }

    /**
     * 开仓 opens the open tabs (平仓 the close ones); 卖出开仓 of 2 contracts at 0.1400 deals at the contract's
     * 0.1500 and 持仓 (12580) lists the short position the deal made; the premium is received.
     */
    @Test
    public void sellOpenDealsAndHoldingsListIt() throws Exception {
        View menu = logInWithOptions();
        TradeServerState.Customer c = ScreenSteps.demo();
        BigDecimal before = c.available();
        // The sell side of the menu is labelled 平仓, which shows that ll_buy is the entry for
        // opening positions.
        assertEquals("平仓", ((TextView) ((ViewGroup) menu.findViewById(R.id.ll_sell)).getChildAt(0)).getText().toString());
        ScreenSteps.tap(menu.findViewById(R.id.ll_buy));
        StockOptionsPosActivity screen = ScreenSteps.next(main.get(), StockOptionsPosActivity.class);
        ScreenSteps.tap(screen.findViewById(R.id.tv_sell));
        assertEquals("卖出开仓", ((TextView) screen.findViewById(R.id.tv_sell)).getText().toString());
        // After tv_sell is tapped, child 1 of trade_content is the sell-open form. Its children
        // are: 0 contract, 2 price, 3 largest count, 4 count and 5 the order button.
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.trade_content)).getChildAt(1);
        ((EditText) form.getChildAt(0)).setText("10000001");
        ((EditText) form.getChildAt(2)).setText("0.1400");
        TextView max = (TextView) form.getChildAt(3);
        // The count is entered only after the largest count appears, so the order does not go out
        // before the contract's data has been answered.
        waitFor("the largest count", () -> max.getText().length() > 0);
        ((EditText) form.getChildAt(4)).setText("2");
        ScreenSteps.tap(form.getChildAt(5));
        ScreenSteps.confirm(ScreenSteps.awaitDialog(screen));
        String answer = ScreenSteps.dialogText(screen, "委托号");
        assertTrue(answer, answer.contains("委托号为：B"));
        // compareTo is used instead of equals so that a different BigDecimal scale cannot fail the
        // check. The available funds must rise by exactly 3000.
        assertEquals(0, before.add(new BigDecimal("3000")).compareTo(c.available()));

        ScreenSteps.tap(menu.findViewById(R.id.ll_holding));
        StockOptionsQuiryNew holdings = ScreenSteps.next(main.get(), StockOptionsQuiryNew.class);
        TableLayoutGroup table = (TableLayoutGroup) holdings.findViewById(R.id.tableLayout);
        // The wait is for exactly one position row, the one this deal made.
        waitFor("the positions", () -> table.getDataModel().size() == 1);
        List<String> row = Arrays.asList(table.getDataModel().get(0).values);
        // The row's values are searched, not read at fixed columns, so column order does not
        // matter here.
        assertTrue(String.valueOf(row), row.contains("义务仓") && row.contains("2"));
    }
}
