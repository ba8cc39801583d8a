/*
 * Exercises three services reached from the credit-account page on the stub trade server, all
 * sharing the @Before setup. That setup logs in the credit account 200001, keeps its server-side
 * record in credit, and attaches MarginMenuMainFragmentNew to a bare BaseActivity. pick finds a
 * menu item by its label and returns the intent it started, which each test turns into a real
 * activity with Robolectric. tab then pulls the needed fragment out of that activity. Results are
 * checked both on screen and directly on the stub's loan and limit tables through TradeAHandlers.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.clickItem;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.confirm;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.edits;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.press;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.promptText;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.StandIns;
import stubs.TradeAHandlers;
import stubs.TradeServerHandlers;
import stubs.TradeServerState;

/**
 * The contract services of the credit-account page (MarginMenuMainFragmentNew's menu): 合约展期
 * (MarginContractExtensionMain's MarginContractExtensionEntrust: contracts 12952, extension 18404) and 授信变更
 * (MarginCreditChangeMain's 额度调整 tab, MarginCreditChangeEntrust type 3: limits 12352, change 12420), and
 * 专项融资融券 (MarginSpecialMenu: its orders and queries carry 6207 "2").
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class MarginContractJobTest {
    /**
     * Server-side record of the credit customer, read by assertions after the screens have sent
     * their requests.
     */
    private TradeServerState.Customer credit;
    private BaseActivity host;
    private MarginMenuMainFragmentNew main;

    @Before
    public void login() throws Exception {
        assertTrue(TradeTestSupport.loginDemo("200001", 1));
        credit = StandIns.trade.getState().login("200001", TradeServerState.DEMO_PASSWORD);
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        main = new MarginMenuMainFragmentNew();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, main).commitNow();
    }

    /** Picks the menu item; the screen it starts. */
    private Intent pick(int label) {
        // The menu lists sit as direct children of R.id.ll_listview, one ListView each; every list
        // whose adapter has an item equal to the label's text gets that item clicked.
        ViewGroup lists = (ViewGroup) main.getView().findViewById(R.id.ll_listview);
        for (int i = 0; i < lists.getChildCount(); i++) {
            ListView list = (ListView) lists.getChildAt(i);
            for (int j = 0; j < list.getAdapter().getCount(); j++) {
                if (host.getString(label).equals(list.getAdapter().getItem(j))) {
                    clickItem(list, host.getString(label));
                }
            }
        }
        // Robolectric hands back the intent and removes it from its queue, or returns null when
        // the click started nothing.
        return shadowOf(host).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static <T> T tab(FragmentActivity screen, Class<T> type) {
        // Returns the first attached fragment of the given class; when the activity holds none, an
        // AssertionError names the class.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    @Test
    public void chosenContractIsExtended() throws Exception {
        // Opens a contract first with a 12026 request for 100 of 600000 at 7.42, and keeps the
        // number the reply carries in field 1042 of row 0.
        String no = TradeTestSupport.query(TradeSession.createQuery("12026").put("1026", "1").put("1036", "600000")
                .put("1041", "7.42").put("1040", "100")).getString(0, "1042");
        // Element 4 of the stub's loan entry is the value the extension must move; the check at
        // the end compares it as a string.
        String due = TradeAHandlers.loans(credit).get(no)[4];
        Intent next = pick(R.string.MarginMenuMain_HYZQ);
        assertEquals(MarginContractExtensionMain.class.getName(), next.getComponent().getClassName());
        MarginContractExtensionMain screen = Robolectric.buildActivity(MarginContractExtensionMain.class, next).setup().get();
        MarginContractExtensionEntrust entrust = tab(screen, MarginContractExtensionEntrust.class);
        final TableLayoutGroup table = (TableLayoutGroup) entrust.getView().findViewById(R.id.tableLayout);
        // Waits until the contract list holds exactly one row.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return table.getDataModel().size() == 1;
            }
        }));
        ScreenSteps.tap(entrust.getView().findViewById(R.id.chooseAll));
        ScreenSteps.tap(entrust.getView().findViewById(R.id.btn_zq));
        // Two confirms answer the first dialogs; the loop then dismisses up to three more,
        // stopping as soon as the shown prompt contains 展期至.
        confirm();
        confirm();
        for (int i = 0; i < 3 && !promptText().contains("展期至"); i++) {
            confirm();
        }
        assertTrue(promptText(), promptText().contains("展期申请已处理"));
        // Passes only when the stored value now sorts after the one read before the extension.
        assertTrue(TradeAHandlers.loans(credit).get(no)[4].compareTo(due) > 0);
    }

    @Test
    public void contractRowShowsItsOwnValues() throws Exception {
        String no = TradeTestSupport.query(TradeSession.createQuery("12026").put("1026", "1").put("1036", "600000")
                .put("1041", "7.42").put("1040", "100")).getString(0, "1042");
        MarginContractExtensionMain screen = Robolectric.buildActivity(MarginContractExtensionMain.class, pick(R.string.MarginMenuMain_HYZQ)).setup().get();
        MarginContractExtensionEntrust entrust = tab(screen, MarginContractExtensionEntrust.class);
        final TableLayoutGroup table = (TableLayoutGroup) entrust.getView().findViewById(R.id.tableLayout);
        try {
            // Looks the contract up by its number rather than assuming it is the only row, and
            // waits until a loaded page contains it.
            waitFor("the contract", () -> rowOf(table, no) >= 0);
            ScreenSteps.tapRow(table, rowOf(table, no));
            String detail = promptText();
            // Both lines must appear with a tab after the colon and a newline after the value, so
            // a value taken from another column or row fails.
            assertTrue(detail, detail.contains("证券代码:\t600000\n"));
            assertTrue(detail, detail.contains("合约编号:\t" + no + "\n"));
        } finally {
            // repaid in full, the contract closes
            String[] loan = TradeAHandlers.loans(credit).get(no);
            // The amount owed is elements 1 and 2 of the loan added as decimals; for instance
            // 742.00 plus 0.17 gives 742.17. It is sent as 12026 with 1026 set to 5 and the
            // contract number in 1221. Being in finally, it runs even when an assertion above
            // fails.
            String owed = new BigDecimal(loan[1]).add(new BigDecimal(loan[2])).toPlainString();
            TradeTestSupport.query(TradeSession.createQuery("12026").put("1026", "5").put("1221", no).put("1036", "")
                    .put("1041", owed).put("1040", owed));
        }
    }

    /** The row showing the contract number (合约编号, the sixth column), or -1. */
    private static int rowOf(TableLayoutGroup table, String no) {
        for (int i = 0; i < table.getDataModel().size(); i++) {
            // Scans only the rows loaded so far and returns the first match, so the caller's
            // waitFor keeps retrying until the row has arrived.
            if (no.equals(table.getDataModel().get(i).values[5])) {
                return i;
            }
        }
        return -1;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nextContractsAddToThoseShown() throws Exception {
        // 21 contracts as this list's server sends them, a page at a time: each with its 开仓日期 (1133) and 未付本金 (1918)
        final TradeServerHandlers.Handler contracts = TradeTestSupport.answer("12952", TradeTestSupport.pages("12952", 21, i -> {
            Map<String, String> row = new LinkedHashMap<String, String>();
            // The other fields are the same in every row: 742.00 equals 100 × 7.42, and both dates
            // are the stub's today.
            for (String[] kv : new String[][]{{"1800", "C" + i}, {"1911", "C" + i}, {"1036", "600000"}, {"1037", "浦发银行"},
                    {"1830", "742.00"}, {"1921", "0.17"}, {"1621", TradeServerState.today()}, {"1133", TradeServerState.today()}, {"1918", "742.00"}}) {
                row.put(kv[0], kv[1]);
            }
            return row;
        }));
        try {
            MarginContractExtensionEntrustXC entrust = new MarginContractExtensionEntrustXC();
            // The paged list fragment is attached directly to the host rather than reached through
            // the menu.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, entrust).commitNow();
            final PullToRefreshBase<ListView> pull = (PullToRefreshBase<ListView>) entrust.getView().findViewById(R.id.listView);
            // The first request returns 20 of the 21 rows. The pull refresh then asks for the next
            // page, which must add the last row so the adapter holds 21, not 1.
            waitFor("the first page", () -> pull.getRefreshableView().getAdapter().getCount() == 20);
            pull.setRefreshing();
            waitFor("the next page after it", () -> pull.getRefreshableView().getAdapter().getCount() == 21);
        } finally {
            // Registers the handler held in contracts for 12952 again, pass or fail, replacing the
            // paged answer set up above.
            StandIns.trade.getHandlers().register("12952", contracts);
        }
    }

    @Test
    public void totalLimitIsChanged() throws Exception {
        Intent next = pick(R.string.MarginMenuMain_SXBG);
        assertEquals(MarginCreditChangeMain.class.getName(), next.getComponent().getClassName());
        MarginCreditChangeMain screen = Robolectric.buildActivity(MarginCreditChangeMain.class, next).setup().get();
        MarginCreditChangeEntrust entrust = tab(screen, MarginCreditChangeEntrust.class);
        final TextView current = (TextView) entrust.getView().findViewById(R.id.et_dqed);
        // The entrust tab shows the current total limit once the 12352 reply arrives, and the
        // stub's starting limit displays as 100000.00.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "100000.00".equals(current.getText().toString());
            }
        }));
        ((TextView) entrust.getView().findViewById(R.id.et_edbg)).setText("200000");
        ScreenSteps.tap(entrust.getView().findViewById(R.id.btn));
        confirm();
        assertTrue(promptText(), promptText().contains("委托请求提交成功"));
        // Element 2 of the stub's limit record holds the total with two decimals, so the typed
        // 200000 must be stored as 200000.00.
        assertEquals("200000.00", TradeAHandlers.limits(credit)[2]);
    }

    @Test
    public void specialFinancingShowsInSpecialFunds() throws Exception {
        Intent next = pick(R.string.MarginMenuMain_ZXRZRQ);
        MarginSpecialMenu menu = Robolectric.buildActivity(MarginSpecialMenu.class, next).setup().get();
        ListView items = (ListView) menu.findViewById(R.id.listview);
        clickItem(items, menu.getString(R.string.MarginSprcialMenu_RZMR));
        next = shadowOf(menu).getNextStartedActivity();
        // The special menu's financing-buy item must pass special_flag set to true to the order
        // screen.
        assertTrue(next.getBooleanExtra("special_flag", false));
        MarginCommonScreen2 screen = Robolectric.buildActivity(MarginCommonScreen2.class, next).setup().get();
        // Lets the screen's posted startup work finish before its edit fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        View form = screen.findViewById(android.R.id.content);
        edits(form).get(0).setText("600000");
        edits(form).get(1).setText("7.42");
        edits(form).get(2).setText("100");
        press(form, "确定");
        assertTrue(promptText(), promptText().startsWith("委托成功"));

        clickItem(items, menu.getString(R.string.MarginSprcialMenu_ZJCX));
        next = shadowOf(menu).getNextStartedActivity();
        // The funds query must be opened with this id_Mark, and its single row must include
        // 742.00, which is 100 shares at 7.42.
        assertEquals(22018, next.getIntExtra("id_Mark", 0));
        MarginQueryActivity query = Robolectric.buildActivity(MarginQueryActivity.class, next).setup().get();
        final TableLayoutGroup table = (TableLayoutGroup) query.findViewById(R.id.tableLayout);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return table.getDataModel().size() == 1;
            }
        }));
        assertTrue(Arrays.asList(table.getDataModel().get(0).values).contains("742.00"));
    }
}
