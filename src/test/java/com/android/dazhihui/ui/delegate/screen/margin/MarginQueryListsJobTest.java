package com.android.dazhihui.ui.delegate.screen.margin;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.clickItem;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.edits;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.tapRow;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.StandIns;
import stubs.TradeAHandlers;
import stubs.TradeCredit;
import stubs.TradeServerRecord;
import stubs.TradeServerState;

/**
 * The credit account's lists (MarginMenuMainFragmentNew's 综合查询 -> MarginCommonScreen's MarginCommonQueryMenu):
 * 资金流水 12148, 交割单 12412 (MarginQuery), 担保品证券查询 12152, 融券权益查询 12154 (a row opens 融券卖出 with its
 * code), 普通股份查询 12972, 合同查询 12242, and 标的证券查询 (MarginBdzqQuery: 可融资标的 12252, 可融券标的 12254);
 * 当日成交 12142 and 历史成交 12146 (the fills only), 负债变动流水 12320, 合约查询's 已了结融资/融券负债 12322/12324, 信用授信查询 (CreditLimitQuiry 12352).
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class MarginQueryListsJobTest {
    /**
     * The server's record of the logged-in customer; tests read it after their orders, so expected
     * cells reflect what those orders left.
     */
    private TradeServerState.Customer credit;
    /**
     * The 综合查询 menu activity built in setUp; open clicks its items and builds whichever screen
     * each one starts.
     */
    private MarginCommonScreen query;

    @Before
    public void openQueries() throws Exception {
        // The second login, against the server state with the demo password, returns that
        // customer's record so tests can read what the server holds.
        assertTrue(TradeTestSupport.loginDemo("200001", 1));
        credit = StandIns.trade.getState().login("200001", TradeServerState.DEMO_PASSWORD);
        // The fragment needs an activity host; commitNow attaches it synchronously, so its view
        // exists for the click below.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MarginMenuMainFragmentNew main = new MarginMenuMainFragmentNew();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, main).commitNow();
        // The item is matched by its label text inside ll_listview; the click only records the
        // started intent, which the next line builds and resumes with setup.
        clickItem(ScreenSteps.find(main.getView().findViewById(R.id.ll_listview), ListView.class), host.getString(R.string.MarginMenuMain_ZHCX));
        query = Robolectric.buildActivity(MarginCommonScreen.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** A credit order (1026 "1" financed buy, "2" short sale) of 100 shares at the market price; its number. */
    private String order(String kind, String code) throws Exception {
        // 1026 is the kind, 1036 the code, 1041 the price and 1040 the quantity. The price comes
        // from the server's stock record, so 100 of 600000 at 7.42 costs 742.00, the figure the
        // lists check. The first row's 1042 is returned.
        return TradeTestSupport.query(TradeSession.createQuery("12026").put("1026", kind).put("1036", code)
                .put("1041", StandIns.trade.getState().stock(code).price.toPlainString()).put("1040", "100")).getString(0, "1042");
    }

    /** A repayment (12026: 1026 "5" money, "6" shares, "7" short interest) on a contract. */
    private static void repay(String kind, String contract, String code, String amount) throws Exception {
        // The one amount goes into both 1041 and 1040, so the caller passes a money sum for kinds
        // 5 and 7 and a share count for kind 6; code is "" when no security is involved.
        TradeTestSupport.query(TradeSession.createQuery("12026").put("1026", kind).put("1221", contract).put("1036", code)
                .put("1041", amount).put("1040", amount));
    }

    /** The list a screen shows (its table), once its answer is in. */
    private static TableLayoutGroup table(Activity screen, int id) throws Exception {
        final TableLayoutGroup table = (TableLayoutGroup) screen.findViewById(id);
        // The screens fill their tables after the server answers, so reading the model before a
        // first row arrives would see it empty.
        waitFor("the list", () -> table.getDataModel().size() > 0);
        return table;
    }

    /** Picks 综合查询's item; the screen it opens. */
    private Activity open(int label) throws Exception {
        clickItem((ListView) query.findViewById(R.id.lv), query.getString(label));
        Intent next = shadowOf(query).getNextStartedActivity();
        // The class is loaded from the started intent's component, so one helper can build any
        // screen the menu starts, with that intent's extras.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    /** The index of the first row whose column shows the value. */
    private static int find(TableLayoutGroup table, int column, String value) {
        for (int i = 0; i < table.getDataModel().size(); i++) {
            // value.equals(cell) lets a null cell count as no match instead of throwing.
            if (value.equals(table.getDataModel().get(i).values[column])) {
                return i;
            }
        }
        // An AssertionError fails the test with the missing value in its message, instead of
        // returning an index that isn't there.
        throw new AssertionError("no row with " + value);
    }

    /** The cells of that row. */
    private static List<String> row(TableLayoutGroup table, int column, String value) {
        return Arrays.asList(table.getDataModel().get(find(table, column, value)).values);
    }

    private static String money(BigDecimal v) {
        // Two places, rounding HALF_UP: 742 gives "742.00" and 519.4 gives "519.40", the form the
        // screens print.
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    @Test
    public void listsShowTheCreditAccount() throws Exception {
        String financed = order("1", "600000");
        String shorted = order("2", "000001");
        // 资金流水, newest first: the short sale's money, the financed buy and the loan that paid it
        TableLayoutGroup flows = table(open(R.string.MarginCommonQueryMenu_ZJLS), R.id.tableLayout);
        // Columns 1 to 3 of the newest row are type, amount and the balance after it. Because it
        // is the latest movement, that balance equals the customer's current one. 1066.00 is 100 ×
        // 10.66.
        assertEquals(Arrays.asList("证券卖出", "1066.00", money(credit.balance)), Arrays.asList(flows.getDataModel().get(0).values).subList(1, 4));
        // Row 1, the buy, is skipped; row 2 is the 742.00 loan, 100 × 7.42.
        assertEquals(Arrays.asList("融资借款", "742.00"), Arrays.asList(flows.getDataModel().get(2).values).subList(1, 3));
        // 交割单 uses the ll_old_table table. Its first row is the short sale: name, price to three
        // places, quantity, amount and side.
        assertEquals(Arrays.asList("平安银行", "10.660", "100", "1066.00", "卖出"),
                Arrays.asList(table(open(R.string.MarginCommonQueryMenu_JGD), R.id.ll_old_table).getDataModel().get(0).values).subList(0, 5));
        // 担保品证券查询: the shares held at the collateral rate 0.70
        long held = credit.holdings.get("600000").quantity;
        // The expected value is held × 7.42 × 0.70; for 100 shares that is 742 × 0.70 = 519.40.
        // The row is the one with the code in column 7.
        assertEquals(Arrays.asList(String.valueOf(held), money(new BigDecimal(held).multiply(new BigDecimal("7.42")).multiply(new BigDecimal("0.70")))),
                row(table(open(R.string.MarginCommonQueryMenu_DBPZQCX), R.id.tableLayout), 7, "600000").subList(1, 3));
        TradeServerState.Customer ordinary = StandIns.trade.getState().ordinary(credit);
        // This takes whichever holding the map yields first, so the test relies only on the 普通股份
        // list containing that holding, with its code in column 1 and its quantity in column 2.
        TradeServerState.Holding first = ordinary.holdings.values().iterator().next();
        assertEquals(String.valueOf(first.quantity), row(table(open(R.string.MarginCommonQueryMenu_PTGFCX), R.id.tableLayout), 1, first.code).get(2));
        // Contract rows carry the order number in column 5.
        List<String> contract = row(table(open(R.string.MarginCommonQueryMenu_HTCX), R.id.tableLayout), 5, financed);
        assertEquals(Arrays.asList("融资", "742.00"), contract.subList(1, 3));
        // 融券权益查询: the borrowed shares owed; the row opens 融券卖出 with their code
        Activity rights = open(R.string.MarginCommonQueryMenu_RQQYCX);
        TableLayoutGroup owed = table(rights, R.id.tableLayout);
        // Column 3 holds the short order's number and column 1 the shares still owed.
        assertEquals("100", row(owed, 3, shorted).get(1));
        tapRow(owed, find(owed, 3, shorted));
        MarginCommonScreen2 sale = ScreenSteps.next(rights, MarginCommonScreen2.class);
        // Idling the main looper lets MarginCommonScreen2 put its form in place before the first
        // edit field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("000001", edits(sale.findViewById(android.R.id.content)).get(0).getText().toString());
    }

    @Test
    public void dealListsHoldTheFillsOnly() throws Exception {
        String financed = order("1", "600000");
        // A second order of 200 000002 at 8.00 is sent to 12136 with its number. After that,
        // neither deal list may contain it.
        final String withdrawn = TradeTestSupport.query(TradeSession.createQuery("12026").put("1026", "1").put("1036", "000002")
                .put("1041", "8.00").put("1040", "200")).getString(0, "1042");
        TradeTestSupport.query(TradeSession.createQuery("12136").put("1042", withdrawn));
        for (int label : new int[]{R.string.MarginCommonQueryMenu_DRCJ, R.string.MarginCommonQueryMenu_LSCJ}) {
            TableLayoutGroup deals = table(open(label), R.id.tableLayout);
            // Both lists are checked the same way, with the order number in column 8.
            assertEquals(Arrays.asList("浦发银行", "7.420", "100"), row(deals, 8, financed).subList(0, 3));
            assertTrue(deals.getDataModel().stream().noneMatch(d -> withdrawn.equals(d.values[8])));
        }
    }

    @Test
    public void dealListOfACurrencyAccountAsksForTheChosenCurrency() throws Exception {
        final AtomicReference<String> sent = new AtomicReference<String>();
        String account = TradeLoginInfo.loginAccount;
        // the account as a login leaves it: a string of its own, not the literal "1"
        TradeLoginInfo.loginAccount = new String("1");
        // This replaces the server's 12412 handler with one that records the 1028 field sent and
        // answers with only 1289 set to 0.
        StandIns.trade.getHandlers().register("12412", (r, c, s) -> {
            sent.set(r.get("1028"));
            return new TradeServerRecord.Answer("12412").put("1289", 0).build();
        });
        try {
            open(R.string.MarginCommonQueryMenu_JGD);
            waitFor("the 交割单 query", () -> sent.get() != null);
            // No currency is chosen on the screen, so the query must carry the code of the first
            // entry in currencyNames.
            assertEquals(TradeSession.toCurrencyCode(MarginQuery.currencyNames[0]), sent.get());
        } finally {
            // Restoring the account and re-registering TradeCredit's handlers over the test's
            // 12412 one keeps this test's changes out of the tests that run later.
            TradeLoginInfo.loginAccount = account;
            TradeCredit.register(StandIns.trade.getHandlers());
        }
    }

    @Test
    public void eligibleSecuritiesShowWhatTheLimitsLeave() throws Exception {
        order("1", "600000");
        order("2", "600000");
        // Index 0 of the limits is the financing limit and index 1 the short-sale limit, as the
        // loop below uses them.
        BigDecimal financing = new BigDecimal(TradeAHandlers.limits(credit)[0]);
        BigDecimal shorts = new BigDecimal(TradeAHandlers.limits(credit)[1]);
        for (String[] loan : TradeAHandlers.loans(credit).values()) {
            BigDecimal owed = new BigDecimal(loan[1]);
            // A financing loan (kind "1") uses up its owed amount, loan[1], from the financing
            // limit.
            financing = "1".equals(loan[0]) ? financing.subtract(owed) : financing;
            // A short loan (kind "2") uses up its share count times the current price of its code,
            // loan[3].
            shorts = "2".equals(loan[0]) ? shorts.subtract(owed.multiply(StandIns.trade.getState().stock(loan[3]).price)) : shorts;
        }
        Activity eligible = open(R.string.MarginCommonQueryMenu_BDZQCX);
        // What is left, divided by 7.42 and rounded down, then cut to whole hundreds: 10000 gives
        // 1347, then 1300. The quantity is in column 2 of the row whose code is in column 3.
        assertEquals(String.valueOf(financing.divide(new BigDecimal("7.42"), 0, RoundingMode.DOWN).longValue() / 100 * 100),
                row(table(eligible, R.id.tableLayout), 3, "600000").get(2));
        ScreenSteps.tap(eligible.findViewById(R.id.tv_zqcx));
        // The tv_zqcx tab shows the fragment tagged "2". Its own tableLayoutGroup is awaited
        // directly, because table looks up the id on the activity.
        MarginQueryFragment second = (MarginQueryFragment) ((BaseActivity) eligible).getSupportFragmentManager().findFragmentByTag("2");
        waitFor("可融券标的", () -> second.tableLayoutGroup.getDataModel().size() > 0);
        assertEquals(String.valueOf(shorts.divide(new BigDecimal("7.42"), 0, RoundingMode.DOWN).longValue() / 100 * 100),
                row(second.tableLayoutGroup, 3, "600000").get(2));
    }

    @Test
    public void debtChangesShowWhatIsOwedAfterEach() throws Exception {
        String financed = order("1", "600000");
        String shorted = order("2", "000001");
        repay("5", financed, "", "100");
        // Read after the 100 repayment, so loan[1] and loan[2] are what remains and match the
        // row's owed columns.
        String[] loan = TradeAHandlers.loans(credit).get(financed);
        Activity changes = open(R.string.MarginCommonQueryMenu_FZBDLS);
        TableLayoutGroup list = table(changes, R.id.tableLayout);
        assertEquals(Arrays.asList("偿还融资", "浦发银行", "-100.00", money(new BigDecimal(loan[1])), money(new BigDecimal(loan[2]))),
                row(list, 6, financed).subList(1, 6));
        // The short sale's row shows the shares moved and the shares owed, both 100.
        assertEquals(Arrays.asList("融券卖出", "平安银行", "100", "100"), row(list, 6, shorted).subList(1, 5));
        // the date bar's own check: a start after the end is refused
        ViewGroup bar = (ViewGroup) ((ViewGroup) changes.findViewById(R.id.flTop)).getChildAt(0);
        ScreenSteps.tap(bar.getChildAt(0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String later = TradeSession.getDate(1);
        // getDate(1) returns an eight-digit date split into year, month and day. DatePicker months
        // count from 0, hence the minus one.
        picker.updateDate(Integer.parseInt(later.substring(0, 4)), Integer.parseInt(later.substring(4, 6)) - 1, Integer.parseInt(later.substring(6)));
        ScreenSteps.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        ScreenSteps.tap(bar.getChildAt(3));
        assertTrue(ScreenSteps.promptText().contains("起始日期不能晚于结束日期"));
    }

    @Test
    public void settledDebtsListTheContractsRepaidInFull() throws Exception {
        String financed = order("1", "600000");
        String shorted = order("2", "600000");
        String[] loan = TradeAHandlers.loans(credit).get(financed);
        // The amount lent is taken before any repayment, because the settled list still shows it.
        String lent = money(new BigDecimal(loan[1]));
        // Principal plus interest (loan[1] + loan[2]) pays the financing contract in full.
        repay("5", financed, "", new BigDecimal(loan[1]).add(new BigDecimal(loan[2])).toPlainString());
        repay("6", shorted, "600000", "100");
        // The short interest is read after the shares are given back, so kind 7 pays exactly what
        // is left.
        repay("7", shorted, "", TradeAHandlers.loans(credit).get(shorted)[2]);
        Activity menu = open(R.string.MarginCommonQueryMenu_HYCX);
        clickItem((ListView) menu.findViewById(R.id.lv), menu.getString(R.string.MarginDebtQueryMenu_YLJRZFZ));
        // 已了结融资 rows carry the contract number in column 6; the 融券 list below carries it in column
        // 5.
        assertEquals(Arrays.asList("浦发银行", "600000", "100", lent), row(table(ScreenSteps.next(menu, MarginQueryActivity.class), R.id.tableLayout), 6, financed).subList(0, 4));
        clickItem((ListView) menu.findViewById(R.id.lv), menu.getString(R.string.MarginDebtQueryMenu_YLJRQFZ));
        assertEquals(Arrays.asList("浦发银行", "600000", "100"), row(table(ScreenSteps.next(menu, MarginQueryActivity.class), R.id.tableLayout), 5, shorted).subList(0, 3));
    }

    @Test
    public void creditLimitsShowTheShortLoansUsed() throws Exception {
        order("2", "000001");
        BigDecimal used = BigDecimal.ZERO;
        for (String[] loan : TradeAHandlers.loans(credit).values()) {
            // Used short credit is the sum of each short loan's share count times its code's
            // current price.
            used = "2".equals(loan[0]) ? used.add(new BigDecimal(loan[1]).multiply(StandIns.trade.getState().stock(loan[3]).price)) : used;
        }
        final ListView limits = (ListView) open(R.string.MarginCommonQueryMenu_XYSXCX).findViewById(R.id.lv_credit_limit);
        // The label is already set when the row appears, but its value arrives with the answer, so
        // the wait is on tv_data.
        waitFor("已用融券", () -> ((TextView) ScreenSteps.row(limits, 4).findViewById(R.id.tv_data)).getText().length() > 0);
        assertEquals("已用融券", ((TextView) ScreenSteps.row(limits, 4).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(money(used), ((TextView) ScreenSteps.row(limits, 4).findViewById(R.id.tv_data)).getText().toString());
    }
}
