package com.android.dazhihui.ui.delegate.screen.margin;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.clickItem;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.confirm;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.edits;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.press;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.promptText;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.tapRow;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.StandIns;
import stubs.TradeAHandlers;
import stubs.TradeServerState;

/**
 * The repayments of the credit-account page (MarginMenuMainFragmentNew's menu -> MarginCommonScreen2 mode 2 / 3):
 * 现金还款 and 现券还券 pay a loan with cash or held shares (12026 "1026" 5 / 6), 卖券还款 and 买券还券 place the
 * credit order (12134 "1026" 5 / 6) naming the contract chosen in the contract list (MarginQueryActivity 12368 /
 * 12370) or 选择证券's short loan, or paying the open financing with the sale of a security chosen there.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class MarginRepayJobTest {
    /**
     * The server's record of the logged-in customer; tests compare its balance, holdings, orders
     * and loans before and after a repayment.
     */
    private TradeServerState.Customer credit;
    /**
     * The bare activity hosting the menu fragment; its started intents are what pick returns.
     */
    private BaseActivity host;
    /**
     * The menu fragment, kept so pick can search the lists in its ll_listview.
     */
    private MarginMenuMainFragmentNew main;

    @Before
    public void login() throws Exception {
        assertTrue(TradeTestSupport.loginDemo("200001", 1));
        credit = StandIns.trade.getState().login("200001", TradeServerState.DEMO_PASSWORD);
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        main = new MarginMenuMainFragmentNew();
        // commitNow attaches the fragment synchronously, so its view exists when the first pick
        // searches it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, main).commitNow();
    }

    /** A credit order (1026 "1" financed buy, "2" short sale, "0" collateral buy) of 100 600000 at 7.42; its number. */
    private String order(String function, String kind) throws Exception {
        // The function lets callers send 12026 or 12134; 600000 at 7.42 makes a 100-share order
        // worth 742.00.
        return TradeTestSupport.query(TradeSession.createQuery(function).put("1026", kind).put("1036", "600000")
                .put("1041", "7.42").put("1040", "100")).getString(0, "1042");
    }

    /** Picks the menu item; the screen it starts. */
    private Intent pick(int label) {
        ViewGroup lists = (ViewGroup) main.getView().findViewById(R.id.ll_listview);
        // The menu is split over several ListViews, so every adapter is scanned for the label and
        // clicked where it is found.
        for (int i = 0; i < lists.getChildCount(); i++) {
            ListView list = (ListView) lists.getChildAt(i);
            for (int j = 0; j < list.getAdapter().getCount(); j++) {
                if (host.getString(label).equals(list.getAdapter().getItem(j))) {
                    clickItem(list, host.getString(label));
                }
            }
        }
        // If no list holds the label, nothing is clicked, and the result is whatever the host
        // started last, or null if it started nothing.
        return shadowOf(host).getNextStartedActivity();
    }

    /** Picks the menu item and opens the screen it starts, with the form page in front. */
    private ActivityController<MarginCommonScreen2> open(int label) {
        Intent next = pick(label);
        // This fails early if the item starts any screen other than the form.
        assertEquals(MarginCommonScreen2.class.getName(), next.getComponent().getClassName());
        ActivityController<MarginCommonScreen2> screen = Robolectric.buildActivity(MarginCommonScreen2.class, next).setup();
        // Idling lets the form page come to the front before tests read or fill its edit fields.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** 选择合约: the contract list opens, the last (newest) contract is tapped, the form comes back with it. */
    private void chooseContract(ActivityController<MarginCommonScreen2> screen, int function) throws Exception {
        press(screen.get().findViewById(android.R.id.content), "选择合约");
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        // id_Mark names the function the list queries: 12368 for financing contracts and 12370 for
        // short contracts.
        assertEquals(function, next.getIntExtra("id_Mark", 0));
        MarginQueryActivity list = Robolectric.buildActivity(MarginQueryActivity.class, next).setup().get();
        final TableLayoutGroup table = (TableLayoutGroup) list.findViewById(R.id.tableLayout);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return table.getDataModel().size() > 0;
            }
        }));
        // The last row is the newest contract, the one the test has just created.
        tapRow(table, table.getDataModel().size() - 1);
        assertTrue(list.isFinishing());
        // Tapping the row finishes the list. Cycling the form through pause and resume, as
        // returning from the list would, lets it take up the choice.
        screen.pause().resume();
    }

    /**
     * 选择证券: the list (12154 short loans, 12252 标的证券) opens, the row whose fourth value (12154's
     * contract 6187, 12252's code) is key is tapped, and the form comes back; its content.
     */
    private View chooseSecurity(ActivityController<MarginCommonScreen2> screen, String key) throws Exception {
        View content = screen.get().findViewById(android.R.id.content);
        List<TextView> texts = new ArrayList<TextView>();
        ScreenSteps.collect(content, TextView.class, texts);
        for (TextView text : texts) {
            // The 选择证券 label is matched by its text among all TextViews, since the tests reach it
            // with no id.
            if ("选择证券".contentEquals(text.getText())) {
                ScreenSteps.tap(text);
            }
        }
        final TableLayoutGroup[] table = new TableLayoutGroup[1];
        // The list shows inside the same screen. The one-element array lets the lambda keep the
        // table it finds for the loop below.
        assertTrue(waitFor(() -> (table[0] = (TableLayoutGroup) screen.get().findViewById(R.id.tableLayout)) != null
                && table[0].getDataModel().size() > 0));
        for (int i = 0; i < table[0].getDataModel().size(); i++) {
            // Every row whose fourth value equals key is tapped; with one matching contract or
            // code, that is a single tap.
            if (key.equals(table[0].getDataModel().get(i).values[3])) {
                tapRow(table[0], i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return content;
    }

    /** What the financing loans owe, interest included. */
    private BigDecimal financed() {
        BigDecimal sum = BigDecimal.ZERO;
        for (String[] loan : TradeAHandlers.loans(credit).values()) {
            // Only financing loans (kind "1") count, each as its principal plus its interest.
            sum = "1".equals(loan[0]) ? sum.add(new BigDecimal(loan[1])).add(new BigDecimal(loan[2])) : sum;
        }
        return sum;
    }

    @Test
    public void cashRepaymentPaysTheLoans() throws Exception {
        order("12026", "1");
        BigDecimal owed = financed();
        BigDecimal balance = credit.balance;
        ActivityController<MarginCommonScreen2> screen = open(R.string.MarginMenuMain_XJHK);
        View form = screen.get().findViewById(android.R.id.content);
        // Cash repayment names no security, so the first edit field is hidden and the amount goes
        // in the second.
        assertEquals(View.GONE, edits(form).get(0).getVisibility());
        edits(form).get(1).setText("500");
        press(form, "确定");
        // the answer's own text: the amount taken
        assertTrue(promptText(), promptText().matches("还款已完成，还款金额500.00，委托编号：H\\d+"));
        // compareTo ignores scale, so 500 and 500.00 compare equal. Both the financing owed and
        // the balance must drop by exactly 500.
        assertEquals(0, owed.subtract(new BigDecimal("500")).compareTo(financed()));
        assertEquals(0, balance.subtract(new BigDecimal("500")).compareTo(credit.balance));
    }

    @Test
    public void cashRepaymentShowsWhatTheChosenContractOwesAndTakesOnlyThat() throws Exception {
        String[] loan = TradeAHandlers.loans(credit).get(order("12026", "1"));
        // Principal plus interest, for example 742.00 and 0.17 giving 742.17, the 应还总额 the form
        // should show for the chosen contract.
        String owed = new BigDecimal(loan[1]).add(new BigDecimal(loan[2])).toPlainString();
        ActivityController<MarginCommonScreen2> screen = open(R.string.MarginMenuMain_XJHK);
        chooseContract(screen, 12368);
        View form = screen.get().findViewById(android.R.id.content);
        List<TextView> texts = new ArrayList<TextView>();
        ScreenSteps.collect(form, TextView.class, texts);
        assertTrue(texts.stream().anyMatch(t -> ("应还总额：" + owed).contentEquals(t.getText())));
        // the form's own check: no amount, no repayment
        press(form, "确定");
        assertEquals("　　请输入还款金额。", promptText());
        confirm();
        // a part repaid: the form shows what is left, which the next repayment takes
        String left = new BigDecimal(owed).subtract(new BigDecimal("100")).toPlainString();
        edits(form).get(1).setText("100");
        press(form, "确定");
        confirm();
        assertTrue(texts.stream().anyMatch(t -> ("应还总额：" + left).contentEquals(t.getText())));
        // 3000 is more than is left; the prompt must report only the remainder, 642.17 in that
        // example, as taken.
        edits(form).get(1).setText("3000");
        press(form, "确定");
        assertTrue(promptText(), promptText().matches("还款已完成，还款金额" + left + "，委托编号：H\\d+"));
    }

    @Test
    public void sellToRepayPaysTheChosenContract() throws Exception {
        String no = order("12026", "1");
        ActivityController<MarginCommonScreen2> screen = open(R.string.MarginMenuMain_MQHK);
        chooseContract(screen, 12368);
        View form = screen.get().findViewById(android.R.id.content);
        // Choosing the contract fills in its code.
        assertEquals("600000", edits(form).get(0).getText().toString());
        edits(form).get(1).setText("7.42");
        edits(form).get(2).setText("100");
        press(form, "确定");
        assertTrue(promptText(), promptText().startsWith("委托成功"));
        assertEquals("0.17", TradeAHandlers.loans(credit).get(no)[1]);
    }

    @Test
    public void buyToReturnGivesBackTheShares() throws Exception {
        String no = order("12026", "2");
        ActivityController<MarginCommonScreen2> screen = open(R.string.MarginMenuMain_MQHQ);
        chooseContract(screen, 12370);
        View form = screen.get().findViewById(android.R.id.content);
        edits(form).get(1).setText("7.42");
        edits(form).get(2).setText("100");
        press(form, "确定");
        assertTrue(promptText(), promptText().startsWith("委托成功"));
        // The bought 100 shares return the whole short loan, so the owed count reaches 0.
        assertEquals("0", TradeAHandlers.loans(credit).get(no)[1]);
    }

    @Test
    public void directReturnUsesHeldShares() throws Exception {
        String no = order("12026", "2");
        // A 12134 kind "0" buy gives the credit account the 600000 shares to return.
        order("12134", "0");
        long held = credit.holdings.get("600000").quantity;
        ActivityController<MarginCommonScreen2> screen = open(R.string.MarginMenuMain_XQHH);
        View form = screen.get().findViewById(android.R.id.content);
        // Without a chosen contract the form needs the code typed; the quantity goes in the third
        // field.
        edits(form).get(0).setText("600000");
        edits(form).get(2).setText("100");
        press(form, "确定");
        assertTrue(promptText(), promptText().startsWith("还券已完成，还券数量100，"));
        assertEquals("0", TradeAHandlers.loans(credit).get(no)[1]);
        // The holding may disappear once its count reaches zero, so a missing entry counts as 0.
        assertEquals(held - 100, credit.holdings.get("600000") == null ? 0 : credit.holdings.get("600000").quantity);
    }

    @Test
    public void chosenSecurityIsReturned() throws Exception {
        // 100 000002 borrowed and sold, 100 bought into the credit account
        String no = TradeTestSupport.query(TradeSession.createQuery("12026").put("1026", "2").put("1036", "000002")
                .put("1041", "8.74").put("1040", "100")).getString(0, "1042");
        TradeTestSupport.query(TradeSession.createQuery("12134").put("1026", "0").put("1036", "000002").put("1041", "8.74").put("1040", "100"));
        ActivityController<MarginCommonScreen2> screen = open(R.string.MarginMenuMain_XQHH);
        View content = chooseSecurity(screen, no);
        assertEquals("000002", edits(content).get(0).getText().toString());
        edits(content).get(2).setText("100");
        press(content, "确定");
        assertTrue(promptText(), promptText().startsWith("还券已完成，还券数量100，"));
        assertEquals("0", TradeAHandlers.loans(credit).get(no)[1]);
    }

    @Test
    public void sellToRepayOfAChosenSecurityPaysTheFinancing() throws Exception {
        order("12026", "1");
        BigDecimal owed = financed();
        // Here the list is 12252 标的证券, so the key is the code 600000.
        View form = chooseSecurity(open(R.string.MarginMenuMain_MQHK), "600000");
        assertEquals("600000", edits(form).get(0).getText().toString());
        edits(form).get(1).setText("7.42");
        press(form, "确定");
        // the form's own check: no quantity, no order
        assertEquals("　　请输入委托数量。", promptText());
        confirm();
        edits(form).get(2).setText("100");
        press(form, "确定");
        assertTrue(promptText(), promptText().startsWith("委托成功"));
        // the sale's 742.00 go to the open financing (no contract named)
        assertEquals(0, owed.subtract(new BigDecimal("742.00")).compareTo(financed()));
    }

    @Test
    public void buyToReturnOfAChosenSecurityReturnsItsContract() throws Exception {
        String older = order("12026", "2");
        // Two short contracts on the same code; only the chosen, newer one may be returned.
        String no = order("12026", "2");
        View form = chooseSecurity(open(R.string.MarginMenuMain_MQHQ), no);
        edits(form).get(1).setText("7.42");
        edits(form).get(2).setText("100");
        press(form, "确定");
        assertTrue(promptText(), promptText().startsWith("委托成功"));
        assertEquals("0", TradeAHandlers.loans(credit).get(no)[1]);
        assertEquals("100", TradeAHandlers.loans(credit).get(older)[1]);
    }

    @Test
    public void buyToReturnOfAContractOwingNoSharesIsRefused() throws Exception {
        String no = order("12026", "2");
        order("12134", "0");
        // its 100 shares given back from those held (现券还券): its interest alone is still open
        TradeTestSupport.query(TradeSession.createQuery("12026").put("1026", "6").put("1036", "600000").put("1040", "100").put("1221", no));
        // The order count is taken so the refusal can be shown to place no order.
        int orders = credit.orders.size();
        View form = chooseSecurity(open(R.string.MarginMenuMain_MQHQ), no);
        edits(form).get(1).setText("7.42");
        edits(form).get(2).setText("100");
        press(form, "确定");
        assertEquals("没有需要归还的融券负债", promptText());
        assertEquals(orders, credit.orders.size());
    }

    @Test
    public void interestOfAChosenContractIsPaid() throws Exception {
        String no = order("12026", "1");
        Intent next = pick(R.string.MarginMenuMain_ZJHLXFY);
        MarginAlsoInterest screen = Robolectric.buildActivity(MarginAlsoInterest.class, next).setup().get();
        ScreenSteps.tap(screen.findViewById(R.id.button1));
        Intent choice = shadowOf(screen).getNextStartedActivity();
        // 12416 is the contract list the interest screen asks for.
        assertEquals(12416, choice.getIntExtra("id_Mark", 0));
        MarginQueryActivity list = Robolectric.buildActivity(MarginQueryActivity.class, choice).setup().get();
        final TableLayoutGroup table = (TableLayoutGroup) list.findViewById(R.id.tableLayout);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return table.getDataModel().size() > 0;
            }
        }));
        tapRow(table, table.getDataModel().size() - 1);
        // The two activities were built separately, so the list's result code and intent are
        // handed to the interest screen by hand.
        shadowOf(screen).receiveResult(choice, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        final TextView need = (TextView) screen.findViewById(R.id.et_need_back);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The chosen contract's interest, 0.17, must appear as the amount to pay back.
                return "0.17".equals(need.getText().toString());
            }
        }));
        ((TextView) screen.findViewById(R.id.et_hkje)).setText("0.17");
        ScreenSteps.tap(screen.findViewById(R.id.btn_zjhk));
        confirm();
        assertTrue(promptText(), promptText().startsWith("　　委托请求提交成功"));
        assertEquals("0.00", TradeAHandlers.loans(credit).get(no)[2]);
        // Paying the interest alone leaves the 742.00 principal untouched.
        assertEquals("742.00", TradeAHandlers.loans(credit).get(no)[1]);
    }

    @Test
    public void shortInterestIsPaid() throws Exception {
        String no = order("12026", "2");
        PayMarginInterest screen = Robolectric.buildActivity(PayMarginInterest.class, pick(R.string.MarginMenuMain_GHRQLX)).setup().get();
        // The payable interest arrives with the server's answer, so the wait is on this field
        // before it is read.
        final TextView payable = (TextView) screen.findViewById(R.id.list_value2);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return payable.getText().length() > 0;
            }
        }));
        assertEquals(credit.account, ((TextView) screen.findViewById(R.id.list_value1)).getText().toString());
        BigDecimal interest = new BigDecimal(payable.getText().toString());
        BigDecimal balance = credit.balance;
        ((TextView) screen.findViewById(R.id.EditText3)).setText(interest.toPlainString());
        ScreenSteps.tap(screen.findViewById(R.id.sure));
        confirm();
        assertTrue(promptText(), promptText().matches("操作结果：H\\d+"));
        assertEquals("0.00", TradeAHandlers.loans(credit).get(no)[2]);
        assertEquals(0, balance.subtract(interest).compareTo(credit.balance));
    }

    @Test
    public void interestAboveThePayableIsRefused() throws Exception {
        order("12026", "2");
        PayMarginInterest screen = Robolectric.buildActivity(PayMarginInterest.class, pick(R.string.MarginMenuMain_GHRQLX)).setup().get();
        final TextView payable = (TextView) screen.findViewById(R.id.list_value2);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return payable.getText().length() > 0;
            }
        }));
        BigDecimal interest = new BigDecimal(payable.getText().toString());
        ((TextView) screen.findViewById(R.id.EditText3)).setText(interest.add(BigDecimal.ONE).toPlainString());
        ScreenSteps.tap(screen.findViewById(R.id.sure));
        assertEquals("  还款金额不能大于应还金额！", promptText());
    }
}
