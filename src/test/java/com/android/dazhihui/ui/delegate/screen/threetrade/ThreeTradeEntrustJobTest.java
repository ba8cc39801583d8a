/*
 * Drives the NEEQ trading screens end to end under Robolectric: each test logs into the demo
 * account, opens ThreeTradeMenu, taps a grid cell or list row, and builds the activity that the
 * tap started. It then fills the form, clears the confirm and tip dialogs through ScreenSteps, and
 * checks the server's records through TradeTestSupport queries or the live customer state. Tests
 * that swap a server handler with TradeTestSupport.answer put back the one they replaced in a
 * finally block, so later tests get the usual answers. The helpers item and cell find menu entries
 * by their visible label, and idle flushes the main looper.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.StandIns;
import stubs.TradeServerHandlers;
import stubs.TradeServerRecord;
import stubs.TradeServerState;

/**
 * 新三板 限价买卖 (ThreeTradeMenu -> ThreeTradeFragmentActivity -> ThreeTradeEntrustNew): the confirmed order 12526,
 * through the NEEQ account, reaches the stand-in; a sale offers the shares held (12124 "45") and, at the latest
 * price, deals and pays at once.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class ThreeTradeEntrustJobTest {

    /**
     * Sells part of a holding at 5.05 and checks the order record, the shares that are left, the
     * cash credited, and the refusal of an oversized follow-up sale.
     */
    @Test
    public void limitSellAtTheLatestPriceDealsAndPays() throws Exception {
        // Every later query and screen needs the demo session, so a failed login stops the test
        // here rather than failing it later for a less clear reason.
        assertTrue(TradeTestSupport.loginDemo());
        // shares of 830001 bought against the agreed quote (12526 "85"): the sale offers those held
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12526").put("1026", "85").put("1036", "830001")
                .put("1347", "100001").put("1040", "1500")).isSuccess());
        // Read after the setup buy, so it includes those shares; it is kept as a string so it can
        // be compared directly with the form's on-screen value.
        String held = String.valueOf(ScreenSteps.demo().holdings.get("830001").available);
        // Cash before the sale; the assertion after the deal expects exactly this plus the
        // proceeds.
        BigDecimal balance = ScreenSteps.demo().balance;
        // setup() takes the menu through its lifecycle to resumed, so its grid and list are
        // inflated before cell searches them.
        ThreeTradeMenu menu = Robolectric.buildActivity(ThreeTradeMenu.class).setup().get();
        // The sell entry is found by its label in the tl_menu grid, not by position, so reordering
        // the menu does not break the test.
        ScreenSteps.tap(cell((ViewGroup) menu.findViewById(R.id.tl_menu), menu.getString(R.string.ThreeTradeMenu_XJMC)));
        // Robolectric does not start the next activity itself; the shadow only records the intent,
        // and the test must build it.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(ThreeTradeFragmentActivity.class.getName(), next.getComponent().getClassName());
        // Pins the extra that the menu puts on the sell form's intent, so a change to how the menu
        // builds that intent fails here.
        assertEquals(22032, next.getIntExtra("id_Mark", 0));

        // The recorded intent is passed on, so the screen sees the same extras the menu set.
        ThreeTradeFragmentActivity screen = Robolectric.buildActivity(ThreeTradeFragmentActivity.class, next).setup().get();
        // Runs any main-looper work queued during setup before the code is typed, so the code
        // change is not handled before the screen is ready.
        idle();
        ((EditText) screen.findViewById(R.id.stock_code_et)).setText("830001");
        // Holds the count the screen fetches for the typed code; for a sell form it shows the
        // shares that can be sold.
        TextView max = (TextView) screen.findViewById(R.id.can_num_value_text);
        // The wait ends only when the shown count equals the holding's available figure, which
        // proves the lookup for 830001 came back.
        ScreenSteps.waitFor("the shares held", () -> held.equals(max.getText().toString()));
        ((EditText) screen.findViewById(R.id.stock_price_et)).setText("5.05");
        ((EditText) screen.findViewById(R.id.stock_operate_et)).setText("1000");
        // Confirms the form opened as a sell form; a buy form would label the button 买入.
        assertEquals("卖出", ((TextView) screen.findViewById(R.id.operate_btn)).getText().toString());
        // The first tap brings up a confirm dialog; its confirm button is tapped on the next line
        // to send the order.
        ScreenSteps.tap(screen.findViewById(R.id.operate_btn));
        ScreenSteps.tap(ScreenSteps.awaitDialog(screen).getDialog().findViewById(R.id.confirm));
        // Waits for the dialog text that contains 合同号, which is the order's answer.
        String answer = ScreenSteps.dialogText(screen, "合同号");
        // The full answer is passed as the failure message, so a refusal shows its text.
        assertTrue(answer, answer.contains("合同号为：B"));
        // The deal list is queried directly on the server; row 0 is the deal just made.
        QueryResult deals = TradeTestSupport.query(TradeSession.createQuery("12622").put("1206", 0).put("1277", ""));
        // The contract number is taken after the full-width colon, for example "合同号为：B…" gives
        // "B…", and must match the deal row's 1042.
        assertEquals(answer.substring(answer.indexOf("：") + 1), deals.getString(0, "1042"));
        assertEquals("830001", deals.getString(0, "1036"));
        assertEquals("1000", deals.getString(0, "1047"));
        assertEquals("5.05", deals.getString(0, "1048"));
        assertEquals("限价卖出", deals.getString(0, "1026"));
        // The deal row must carry this account number; the test expects this value for the demo
        // login's NEEQ account.
        assertEquals("0899123456", deals.getString(0, "1019"));
        // dealt at 830001's latest 5.05: the shares are gone, the money paid; more than those left is refused
        long left = Long.parseLong(held) - 1000;
        // The remaining quantity must drop by 1000, which shows the deal settled at once and not
        // only as a pending order.
        assertEquals(left, ScreenSteps.demo().holdings.get("830001").quantity);
        // 5.05 × 1000 = 5050.00 credited; compareTo is used because BigDecimal.equals would also
        // compare scale, so 5050.0 and 5050.00 would differ.
        assertEquals(0, balance.add(new BigDecimal("5050.00")).compareTo(ScreenSteps.demo().balance));
        // Asks to sell left + 1 shares, one more than remain, so the server must refuse with
        // 可卖数量不足.
        assertEquals("可卖数量不足", TradeTestSupport.query(TradeSession.createQuery("12526").put("1026", "82").put("1036", "830001")
                .put("1041", "5.00").put("1040", left + 1)).getMessage());
    }

    /**
     * 限价买入: a NEEQ share of market.txt with its name and latest price from 11102, an empty price refused, the
     * appropriateness tip of 22012 confirmed, then the order 12526 holds the funds; 撤单 lists it and frees them.
     */
    @Test
    public void limitBuyThroughTheAppropriatenessCheckThenCancel() throws Exception {
        // Needs the logged-in demo session before the server-side customer can be read.
        assertTrue(TradeTestSupport.loginDemo());
        // Gets the server's customer object for the demo account directly, so its available funds
        // can be read before the order, after it, and after the cancel.
        TradeServerState.Customer c = StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
        // The baseline that both the hold after the order and the release after the cancel are
        // measured against.
        BigDecimal before = c.available();
        ThreeTradeMenu menu = Robolectric.buildActivity(ThreeTradeMenu.class).setup().get();
        // 限价买入 is opened from the grid by its label.
        ScreenSteps.tap(cell((ViewGroup) menu.findViewById(R.id.tl_menu), menu.getString(R.string.ThreeTradeMenu_XJMR)));
        ThreeTradeFragmentActivity screen = Robolectric.buildActivity(ThreeTradeFragmentActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.stock_code_et)).setText("870001");
        // The name is filled in after the code lookup returns, so the test waits for it to be
        // non-empty and does not read it at once.
        final TextView name = (TextView) screen.findViewById(R.id.stock_name_text);
        assertTrue(ScreenSteps.waitFor(() -> name.getText().length() > 0));
        assertEquals("示例科技", name.getText().toString());
        EditText price = (EditText) screen.findViewById(R.id.stock_price_et);
        // The price field has been filled with the latest price from the quote lookup before it is
        // cleared.
        assertEquals("13.05", price.getText().toString());
        // Clearing the price sets up the check that rejects an empty field.
        price.setText("");
        ((EditText) screen.findViewById(R.id.stock_operate_et)).setText("400");
        assertEquals("买入", ((TextView) screen.findViewById(R.id.operate_btn)).getText().toString());
        ScreenSteps.tap(screen.findViewById(R.id.operate_btn));
        // The expected prompt begins with two full-width spaces, which must stay in the literal
        // for the equality to hold.
        assertEquals("　　股票代码、价格、数量都必须填写。", ScreenSteps.promptText());
        // Dismisses the rejection so the form can be submitted again.
        ScreenSteps.confirm();
        price.setText("12.50");
        // With all three fields filled, this tap leads to the order confirmation and then the
        // appropriateness tip.
        ScreenSteps.tap(screen.findViewById(R.id.operate_btn));
        // Accepts the order confirmation; the next prompt is the appropriateness tip.
        ScreenSteps.confirm();
        // The tip must mention 相匹配; its text is shown if the check fails.
        assertTrue(ScreenSteps.promptText(), ScreenSteps.promptText().contains("相匹配"));
        // Accepting the tip is what sends the order; without it no contract number arrives.
        ScreenSteps.confirm();
        // String.valueOf turns a missing prompt into "null", so the wait keeps polling instead of
        // throwing.
        assertTrue(ScreenSteps.waitFor(() -> String.valueOf(ScreenSteps.promptText()).contains("合同号为：B")));
        // Row 0 of the order list is the order just placed.
        QueryResult orders = TradeTestSupport.query(TradeSession.createQuery("12600").put("1206", 0).put("1277", ""));
        assertEquals("限价买入", orders.getString(0, "1026"));
        // 12.50 × 400 = 5000.00 is held from the available funds until the order deals or is
        // cancelled.
        assertEquals(0, before.subtract(new BigDecimal("5000.00")).compareTo(c.available()));

        // 委托撤单 (12600 list, the tapped row confirmed -> 12602) frees the funds
        ScreenSteps.tap(item((ViewGroup) menu.findViewById(R.id.ll_menu), menu.getString(R.string.ThreeTradeMenu_WTCD)));
        // The cancel screen is started from the same menu instance, so its intent is the menu's
        // latest recorded one.
        ThreeTradeFragmentActivity cancel = Robolectric.buildActivity(ThreeTradeFragmentActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        final TableLayoutGroup table = (TableLayoutGroup) cancel.findViewById(R.id.tableLayout);
        // Waits for the cancel list to load before tapping a row; tapping an empty table would
        // have nothing to confirm.
        assertTrue(ScreenSteps.waitFor(() -> !table.getDataModel().isEmpty()));
        // Row 0 is the only open order, the buy just placed.
        ScreenSteps.tapRow(table, 0);
        // Confirms the cancel prompt for the tapped row, which sends the cancel request.
        ScreenSteps.confirm();
        assertTrue(ScreenSteps.waitFor(() -> String.valueOf(ScreenSteps.promptText()).contains("撤单请求已提交")));
        // After the cancel the available funds must be back to the exact baseline, so the whole
        // 5000.00 hold was released.
        assertEquals(0, before.compareTo(c.available()));
    }

    /** 限价买入 at the latest price (the form's, 6.91) deals at once as a stock buy does; the shares can then be sold (12526 "82"). */
    @Test
    public void limitBuyAtTheLatestPriceDeals() throws Exception {
        // Same session start as the other tests.
        assertTrue(TradeTestSupport.loginDemo());
        ThreeTradeMenu menu = Robolectric.buildActivity(ThreeTradeMenu.class).setup().get();
        // Opens the limit buy form from the grid.
        ScreenSteps.tap(cell((ViewGroup) menu.findViewById(R.id.tl_menu), menu.getString(R.string.ThreeTradeMenu_XJMR)));
        ThreeTradeFragmentActivity screen = Robolectric.buildActivity(ThreeTradeFragmentActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.stock_code_et)).setText("870007");
        // The price is left as filled in from the latest quote, so the order prices at 6.91.
        EditText price = (EditText) screen.findViewById(R.id.stock_price_et);
        // The wait ends when the filled-in price equals the latest price, which shows the lookup
        // finished.
        assertTrue(ScreenSteps.waitFor(() -> "6.91".equals(price.getText().toString())));
        ((EditText) screen.findViewById(R.id.stock_operate_et)).setText("1000");
        // A tap with code, price and quantity all set goes straight to confirmation.
        ScreenSteps.tap(screen.findViewById(R.id.operate_btn));
        // First confirm: the order confirmation.
        ScreenSteps.confirm();
        // Second confirm: the appropriateness tip; skipping it would leave the order unsent.
        ScreenSteps.confirm();
        assertTrue(ScreenSteps.waitFor(() -> String.valueOf(ScreenSteps.promptText()).contains("合同号为：B")));
        // The bought shares must be available at once, so this test needs no earlier holding of
        // 870007 for the count to be exactly 1000.
        assertEquals(1000, ScreenSteps.demo().holdings.get("870007").available);
        // Row 0 of the deal list is this buy.
        QueryResult deals = TradeTestSupport.query(TradeSession.createQuery("12622").put("1206", 0).put("1277", ""));
        assertEquals("870007", deals.getString(0, "1036"));
        assertEquals("6.91", deals.getString(0, "1048"));
        // Selling all 1000 at once must succeed, which shows the shares bought are not held back
        // from sale.
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12526").put("1026", "82").put("1036", "870007")
                .put("1041", "6.91").put("1040", "1000")).isSuccess());
    }

    /**
     * 定价买入 (ThreeTradeMenu screenId 2 -> ThreeTradeEntrustNew): the buy form, an empty quantity refused, then 12526 "83"
     * holds the funds and 当日委托 (12598) names it 定价买入.
     */
    @Test
    public void fixedPriceBuyBooksItsOwnKind() throws Exception {
        // Session start before reading funds.
        assertTrue(TradeTestSupport.loginDemo());
        // Funds available before the order; the hold is checked against this after it.
        BigDecimal before = ScreenSteps.demo().available();
        ThreeTradeMenu menu = Robolectric.buildActivity(ThreeTradeMenu.class).setup().get();
        // Opens the fixed-price buy entry of the grid.
        ScreenSteps.tap(cell((ViewGroup) menu.findViewById(R.id.tl_menu), menu.getString(R.string.ThreeTradeMenu_DJMR)));
        // ScreenSteps.next builds the activity that the menu started last.
        ThreeTradeFragmentActivity screen = ScreenSteps.next(menu, ThreeTradeFragmentActivity.class);
        assertEquals("买入", ((TextView) screen.findViewById(R.id.operate_btn)).getText().toString());
        // The can-number label reads 最多可买, which confirms the buy variant of the shared form.
        assertEquals("最多可买", ((TextView) screen.findViewById(R.id.can_num_text)).getText().toString());
        ((EditText) screen.findViewById(R.id.stock_code_et)).setText("870006");
        EditText price = (EditText) screen.findViewById(R.id.stock_price_et);
        // Waits until the latest price fills the price field; the quantity is still empty.
        ScreenSteps.waitFor("the latest price", () -> "15.02".equals(price.getText().toString()));
        // Submitting with no quantity must be refused with the shared prompt.
        ScreenSteps.tap(screen.findViewById(R.id.operate_btn));
        assertEquals("　　股票代码、价格、数量都必须填写。", ScreenSteps.promptText());
        // Clears the refusal so the form can be sent again.
        ScreenSteps.confirm();
        price.setText("15.00");
        ((EditText) screen.findViewById(R.id.stock_operate_et)).setText("1000");
        // Submits the completed form.
        ScreenSteps.tap(screen.findViewById(R.id.operate_btn));
        // Accepts the order confirmation.
        ScreenSteps.confirm();
        // Accepts the next prompt, which comes before the contract number.
        ScreenSteps.confirm();
        assertTrue(ScreenSteps.waitFor(() -> String.valueOf(ScreenSteps.promptText()).contains("合同号为：B")));
        // Today's orders (12598) are used here; row 0 is this order.
        QueryResult orders = TradeTestSupport.query(TradeSession.createQuery("12598").put("1206", 0).put("1277", ""));
        // The kind must be 定价买入 and not 限价买入, which shows the form sends its own kind of order.
        assertEquals("定价买入", orders.getString(0, "1026"));
        // 15.00 × 1000 = 15000.00 is held from the available funds.
        assertEquals(0, before.subtract(new BigDecimal("15000.00")).compareTo(ScreenSteps.demo().available()));
    }

    /**
     * 大宗买入 (OrderWithEachOtherEntrustNew screenId 8): the shareholder account and seat of the code's market, the agreed buy
     * 12526 "89" with its contract no. and counterparty, after 22012.
     */
    @Test
    public void agreedBuyThroughTheAppropriatenessCheck() throws Exception {
        // Session start.
        assertTrue(TradeTestSupport.loginDemo());
        // Server-side customer, used both for the expected account and for the fund checks.
        TradeServerState.Customer c = StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
        // Funds before the block buy.
        BigDecimal before = c.available();
        // Opens the 大宗买入 cell of the grid.
        ThreeTradeMenu menu = Robolectric.buildActivity(ThreeTradeMenu.class).setup().get();
        ScreenSteps.tap(cell((ViewGroup) menu.findViewById(R.id.tl_menu), menu.getString(R.string.ThreeTradeMenu_DZMR)));
        Intent next = shadowOf(menu).getNextStartedActivity();
        // The block buy has its own activity, not the shared fragment screen.
        assertEquals(OrderWithEachOtherEntrustNew.class.getName(), next.getComponent().getClassName());
        // Built from the menu's intent so it sees the same extras.
        OrderWithEachOtherEntrustNew screen = Robolectric.buildActivity(OrderWithEachOtherEntrustNew.class, next).setup().get();
        ((EditText) screen.findViewById(R.id.stock_code_et)).setText("830001");
        // The name appears only after the code lookup returns.
        final TextView name = (TextView) screen.findViewById(R.id.stock_name_text);
        // Waits for the lookup rather than reading the name at once.
        assertTrue(ScreenSteps.waitFor(() -> name.getText().length() > 0));
        // The name returned for 830001.
        assertEquals("新三板甲", name.getText().toString());
        // the NEEQ account picked for the code shows with its seat (11154)
        assertEquals(c.holder("9"), ((TextView) screen.findViewById(R.id.tv_stockAccount)).getText().toString());
        // The seat shown next to the chosen account.
        assertEquals("800123", ((TextView) screen.findViewById(R.id.tv_xiwei)).getText().toString());
        ((EditText) screen.findViewById(R.id.price_et)).setText("5.00");
        ((EditText) screen.findViewById(R.id.stock_operate_et)).setText("2000");
        ((EditText) screen.findViewById(R.id.contract_num_et)).setText("123456");
        ((EditText) screen.findViewById(R.id.other_xiwei_et)).setText("800001");
        ((EditText) screen.findViewById(R.id.other_account_et)).setText("0800000001");
        // Clicks the button directly, which runs its click listener at once.
        screen.findViewById(R.id.operate_btn).performClick();
        // Accepts the order confirmation.
        ScreenSteps.confirm();
        // The next prompt is the appropriateness tip, recognised by 相匹配.
        assertTrue(ScreenSteps.promptText(), ScreenSteps.promptText().contains("相匹配"));
        // Accepting the tip sends the order.
        ScreenSteps.confirm();
        // Only 合同号 is required here, not the full "合同号为：B" form the other tests match.
        assertTrue(ScreenSteps.waitFor(() -> String.valueOf(ScreenSteps.promptText()).contains("合同号")));
        // Row 0 of the order list is the block buy.
        QueryResult orders = TradeTestSupport.query(TradeSession.createQuery("12600").put("1206", 0).put("1277", ""));
        assertEquals("大宗买入", orders.getString(0, "1026"));
        // 5.00 × 2000 = 10000.00 is held from the available funds.
        assertEquals(0, before.subtract(new BigDecimal("10000.00")).compareTo(c.available()));
    }

    /** 成交确认买入 (OrderConfirmEntrust screenId 4): the agreed sell quotes of the code (12518), a tapped one fills contract no. and price, 12526 "85" deals at once; 持仓查询 lists the shares. */
    @Test
    public void confirmBuyAgainstAnAgreedQuote() throws Exception {
        // Session start.
        assertTrue(TradeTestSupport.loginDemo());
        // Server customer for the fund checks.
        TradeServerState.Customer c = StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
        // Funds before the deal.
        BigDecimal before = c.available();
        // Shares of 830001 before the deal; the check after it expects this plus 2000.
        long held = ScreenSteps.held("830001");
        // Opens the menu to reach the confirm-buy form.
        ThreeTradeMenu menu = Robolectric.buildActivity(ThreeTradeMenu.class).setup().get();
        // The 成交确认买入 cell.
        ScreenSteps.tap(cell((ViewGroup) menu.findViewById(R.id.tl_menu), menu.getString(R.string.ThreeTradeMenu_CJQRMR)));
        Intent next = shadowOf(menu).getNextStartedActivity();
        // This form has its own activity.
        assertEquals(OrderConfirmEntrust.class.getName(), next.getComponent().getClassName());
        // Built from the recorded intent.
        OrderConfirmEntrust screen = Robolectric.buildActivity(OrderConfirmEntrust.class, next).setup().get();
        ((EditText) screen.findViewById(R.id.stock_code_et)).setText("830001");
        // The table listing the code's agreed quotes.
        final TableLayoutGroup quotes = (TableLayoutGroup) screen.findViewById(R.id.entrustable_tableLayout);
        // Exactly one quote is expected for 830001; waiting for a size of 1 also makes sure the
        // list has loaded before the tap.
        assertTrue(ScreenSteps.waitFor(() -> quotes.getDataModel().size() == 1));
        // Tapping the quote copies its fields into the form.
        ScreenSteps.tapRow(quotes, 0);
        // The quote's contract number is now in the form.
        assertEquals("100001", ((EditText) screen.findViewById(R.id.contract_num_et)).getText().toString());
        // The quote's price is now in the form, so the deal is priced at 5.05.
        assertEquals("5.05", ((EditText) screen.findViewById(R.id.trade_price_text)).getText().toString());
        ((EditText) screen.findViewById(R.id.stock_operate_et)).setText("2000");
        // Only the quantity was typed; the other fields came from the quote.
        ScreenSteps.tap(screen.findViewById(R.id.operate_btn));
        // A single confirm here; this flow shows no appropriateness tip before the contract
        // number.
        ScreenSteps.confirm();
        assertTrue(ScreenSteps.waitFor(() -> String.valueOf(ScreenSteps.promptText()).contains("合同号为：B")));
        // The deal settles at once, so the holding rises by exactly 2000.
        assertEquals(held + 2000, ScreenSteps.held("830001"));
        // 5.05 × 2000 = 10100.00 is paid from the available funds.
        assertEquals(0, before.subtract(new BigDecimal("10100.00")).compareTo(c.available()));

        // 持仓查询 (NewThreeMarketCaptialHoldActivity, 22032) lists the shares the deal made
        ScreenSteps.tap(item((ViewGroup) menu.findViewById(R.id.ll_menu), menu.getString(R.string.ThreeTradeMenu_CCCX)));
        // The holdings screen is started from the same menu.
        NewThreeMarketCaptialHoldActivity holdings = Robolectric.buildActivity(NewThreeMarketCaptialHoldActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // The holdings table on that screen.
        final TableLayoutGroup table = (TableLayoutGroup) holdings.findViewById(R.id.ll_old_table);
        // A match needs a row whose code is 830001 and whose data includes the new total as a
        // string, for example held + 2000.
        assertTrue(ScreenSteps.waitFor(() -> table.getDataModel().stream()
                .anyMatch(m -> "830001".equals(m.code) && java.util.Arrays.asList(m.data).contains(String.valueOf(held + 2000)))));
    }

    /**
     * 当日委托 (12598) shows each limit order as its state order stands: a buy at the latest price dealt with its 成交数量,
     * one below it cancelled from the ordinary 撤单 (11114) as 已撤.
     */
    @Test
    public void todaysOrdersShowTheLimitOrdersAsTheyStand() throws Exception {
        // Session start.
        assertTrue(TradeTestSupport.loginDemo());
        // Live customer; its order list is read to find the second order's number.
        TradeServerState.Customer c = ScreenSteps.demo();
        // A buy at 870007's latest 6.91 deals at once, so its row should show 已成 and 300 dealt.
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12526").put("1026", "81").put("1036", "870007")
                .put("1041", "6.91").put("1040", "300")).isSuccess());
        // A buy of 830002 at 8.00 that stays open until it is cancelled below.
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12526").put("1026", "81").put("1036", "830002")
                .put("1041", "8.00").put("1040", "625")).isSuccess());
        // Orders are appended, so the last one is the 830002 order just placed.
        String waiting = c.orders.get(c.orders.size() - 1).no;
        // Cancels it through the ordinary cancel, so the NEEQ order list must still reflect a
        // cancel made elsewhere.
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("11114").put("1042", waiting)).isSuccess());
        // Menu opened only after both orders exist.
        ThreeTradeMenu menu = Robolectric.buildActivity(ThreeTradeMenu.class).setup().get();
        // 当日委托 is a list row, so item is used rather than cell.
        ScreenSteps.tap(item((ViewGroup) menu.findViewById(R.id.ll_menu), menu.getString(R.string.ThreeTradeMenu_DRWT)));
        // The orders screen that the menu started.
        ThreeTradeFragmentActivity screen = ScreenSteps.next(menu, ThreeTradeFragmentActivity.class);
        // The table fragment is the first fragment the screen added.
        ThreeTradeTableFragment list = (ThreeTradeTableFragment) screen.getSupportFragmentManager().getFragments().get(0);
        // Waits for at least both orders; any rows beyond them are not checked.
        ScreenSteps.waitFor("the orders", () -> list.tableLayoutGroup.getDataModel().size() >= 2);
        // Row 0 is the later order, so the list puts the newest first.
        assertEquals("830002", list.getRowData(0).get("1036"));
        // The cancelled order reads 已撤.
        assertEquals("已撤", list.getRowData(0).get("1043"));
        // Nothing of it was dealt.
        assertEquals("0", list.getRowData(0).get("1044"));
        // Row 1 is the earlier order.
        assertEquals("870007", list.getRowData(1).get("1036"));
        // It was dealt in full at the latest price.
        assertEquals("已成", list.getRowData(1).get("1043"));
        // All 300 shares were dealt.
        assertEquals("300", list.getRowData(1).get("1044"));
    }

    /** 当日委托 (12598) and 历史委托 (22090) show each order's kind (业务类别) by the name of the form sending it. */
    @Test
    public void ordersListsNameEachOrdersKind() throws Exception {
        // Session start.
        assertTrue(TradeTestSupport.loginDemo());
        // A 大宗买入 order is placed first.
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12526").put("1026", "89").put("1036", "870010")
                .put("1041", "18.60").put("1040", "1000")).isSuccess());
        // A 限价买入 order is placed second, so it lies above the block order in newest-first lists.
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12526").put("1026", "81").put("1036", "870010")
                .put("1041", "18.00").put("1040", "100")).isSuccess());
        // One menu instance serves both lists; each pass reads the activity it started last.
        ThreeTradeMenu menu = Robolectric.buildActivity(ThreeTradeMenu.class).setup().get();
        // Runs the same checks on today's orders and on the history list.
        for (int label : new int[]{R.string.ThreeTradeMenu_DRWT, R.string.ThreeTradeMenu_LSWT}) {
            ScreenSteps.tap(item((ViewGroup) menu.findViewById(R.id.ll_menu), menu.getString(label)));
            ThreeTradeFragmentActivity screen = ScreenSteps.next(menu, ThreeTradeFragmentActivity.class);
            ThreeTradeTableFragment list = (ThreeTradeTableFragment) screen.getSupportFragmentManager().getFragments().get(0);
            // Waits for both rows on each screen.
            ScreenSteps.waitFor("the orders", () -> list.tableLayoutGroup.getDataModel().size() >= 2);
            // The newest row's values must include the limit-buy kind name.
            assertTrue(java.util.Arrays.asList(list.tableLayoutGroup.getDataModel().get(0).values).contains("限价买入"));
            // The older row shows the block-buy kind name.
            assertTrue(java.util.Arrays.asList(list.tableLayoutGroup.getDataModel().get(1).values).contains("大宗买入"));
        }
    }

    /** 大宗买入 (OrderWithEachOtherEntrustNew) asks 870003's quote as "SO870003" (2939/2940): 行情's latest, high, low and levels. */
    @Test
    public void blockBuyShowsTheShareQuote() throws Exception {
        // Session start.
        assertTrue(TradeTestSupport.loginDemo());
        // The quote figures come from the quote service, which needs its own login.
        ScreenSteps.quoteLogin();
        // Menu for the block buy form.
        ThreeTradeMenu menu = Robolectric.buildActivity(ThreeTradeMenu.class).setup().get();
        ScreenSteps.tap(cell((ViewGroup) menu.findViewById(R.id.tl_menu), menu.getString(R.string.ThreeTradeMenu_DZMR)));
        // The block buy screen started from the grid.
        OrderWithEachOtherEntrustNew screen = ScreenSteps.next(menu, OrderWithEachOtherEntrustNew.class);
        ((EditText) screen.findViewById(R.id.stock_code_et)).setText("870003");
        // The latest-price field of the quote panel.
        TextView latest = (TextView) screen.findViewById(R.id.tv_zj);
        // Waits until the quote has arrived and filled the latest price.
        ScreenSteps.waitFor("the quote", () -> "21.64".equals(latest.getText().toString()));
        // The high.
        assertEquals("21.90", ((TextView) screen.findViewById(R.id.tv_zg)).getText().toString());
        // The low.
        assertEquals("20.85", ((TextView) screen.findViewById(R.id.tv_zd)).getText().toString());
        // Sell level one price.
        assertEquals("21.65", ((TextView) screen.findViewById(R.id.tv_sell1_price)).getText().toString());
        // Buy level three price.
        assertEquals("21.62", ((TextView) screen.findViewById(R.id.tv_buy3_price)).getText().toString());
    }

    /** 大宗买入 opened with a code in its extras (as a quote page opens it): the code shows and its name is looked up. */
    @Test
    public void blockBuyOpenedWithACodeLooksItUp() throws Exception {
        // Session start.
        assertTrue(TradeTestSupport.loginDemo());
        // The screen is opened directly with screenId 8 and an scode extra, without going through
        // the menu.
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderWithEachOtherEntrustNew.class)
                .putExtra("screenId", 8).putExtra("scode", "830001");
        // Built from this intent, so the screen reads the extras during setup.
        OrderWithEachOtherEntrustNew screen = Robolectric.buildActivity(OrderWithEachOtherEntrustNew.class, open).setup().get();
        // The code from the extras appears in the field without typing.
        assertEquals("830001", ((EditText) screen.findViewById(R.id.stock_code_et)).getText().toString());
        // The name is filled in after the lookup returns.
        final TextView name = (TextView) screen.findViewById(R.id.stock_name_text);
        // Waits for the lookup.
        assertTrue(ScreenSteps.waitFor(() -> name.getText().length() > 0));
        // The name found for the code from the extras.
        assertEquals("新三板甲", name.getText().toString());
    }

    /** 持仓查询 (22032) lists the holdings by 参考市值 (1065), highest first: two 0.50 apart in order, one without a value last. */
    @Test
    public void holdingsListedByValueHighestFirst() throws Exception {
        // Session start.
        assertTrue(TradeTestSupport.loginDemo());
        // Replaces the 22032 answer with three rows: 830001 at 1200.00, 830002 at 1200.50, and
        // 870003 with no value; the handler that was in place is kept for restoring.
        TradeServerHandlers.Handler before = TradeTestSupport.answer("22032", (r, c, s) -> new TradeServerRecord.Answer("22032")
                .row(Map.of("1036", "830001", "1065", "1200.00")).row(Map.of("1036", "830002", "1065", "1200.50"))
                .row(Map.of("1036", "870003")).build());
        // Everything that uses the replaced handler is inside try, so finally always restores it.
        try {
            // The menu is opened after the handler swap, so the screen gets the crafted rows.
            ThreeTradeMenu menu = Robolectric.buildActivity(ThreeTradeMenu.class).setup().get();
            // 持仓查询 is a list row.
            ScreenSteps.tap(item((ViewGroup) menu.findViewById(R.id.ll_menu), menu.getString(R.string.ThreeTradeMenu_CCCX)));
            // The holdings screen.
            NewThreeMarketCaptialHoldActivity holdings = ScreenSteps.next(menu, NewThreeMarketCaptialHoldActivity.class);
            // Its table.
            final TableLayoutGroup table = (TableLayoutGroup) holdings.findViewById(R.id.ll_old_table);
            // Waits until all three rows are shown.
            ScreenSteps.waitFor("the holdings", () -> table.getDataModel().size() == 3);
            // 1200.50 is the highest value, so 830002 comes first.
            assertEquals("830002", table.getDataModel().get(0).code);
            // 1200.00 comes second.
            assertEquals("830001", table.getDataModel().get(1).code);
            // The row without a value comes last.
            assertEquals("870003", table.getDataModel().get(2).code);
        } finally {
            // Restores the normal answer so other tests see the real holdings.
            TradeTestSupport.answer("22032", before);
        }
    }

    /** 持仓查询 (22032): a holding whose 浮动盈亏 (1064) is "--" is listed all the same. */
    @Test
    public void holdingWithoutProfitIsListed() throws Exception {
        // Session start.
        assertTrue(TradeTestSupport.loginDemo());
        // A single holding whose 1064 is "--".
        TradeServerHandlers.Handler before = TradeTestSupport.answer("22032", (r, c, s) -> new TradeServerRecord.Answer("22032")
                .row(Map.of("1036", "830001", "1064", "--")).build());
        // Guards the restore below.
        try {
            // Menu opened after the swap.
            ThreeTradeMenu menu = Robolectric.buildActivity(ThreeTradeMenu.class).setup().get();
            // Opens the holdings list.
            ScreenSteps.tap(item((ViewGroup) menu.findViewById(R.id.ll_menu), menu.getString(R.string.ThreeTradeMenu_CCCX)));
            // The table of the screen that was started.
            final TableLayoutGroup table = (TableLayoutGroup) ScreenSteps.next(menu, NewThreeMarketCaptialHoldActivity.class).findViewById(R.id.ll_old_table);
            // The test passes only if the row with "--" still appears.
            ScreenSteps.waitFor("the holding", () -> table.getDataModel().size() == 1);
        } finally {
            // Restores the normal handler.
            TradeTestSupport.answer("22032", before);
        }
    }

    /** 定价申报行情 (ThreeMarketTableNew): a queried code's agreed quotes (12518) are asked again after about 12 s. */
    @Test
    public void agreedQuotesRefreshOnTheirOwn() throws Exception {
        // Session start.
        assertTrue(TradeTestSupport.loginDemo());
        // Counts the 12518 requests, so a second request without any tap shows the list refreshed
        // on its own.
        AtomicInteger asked = new AtomicInteger();
        // The normal handler, which the counting wrapper delegates to and which is put back later.
        TradeServerHandlers.Handler quotes = TradeTestSupport.currentHandler("12518");
        // The wrapper counts each request and then answers as usual, so the screen still gets real
        // quotes.
        TradeTestSupport.answer("12518", (r, c, s) -> {
            asked.incrementAndGet();
            return quotes.handle(r, c, s);
        });
        // Kept outside try so finally can destroy the screen even if a wait fails.
        ActivityController<ThreeMarketTableNew> screen = null;
        // Covers both waits so cleanup always runs.
        try {
            // Menu for the quotes screen.
            ThreeTradeMenu menu = Robolectric.buildActivity(ThreeTradeMenu.class).setup().get();
            // 定价申报行情 is a list row.
            ScreenSteps.tap(item((ViewGroup) menu.findViewById(R.id.ll_menu), menu.getString(R.string.ThreeTradeMenu_DJSBHQ)));
            // The controller is kept and not only the activity, so it can be destroyed at the end.
            screen = Robolectric.buildActivity(ThreeMarketTableNew.class, shadowOf(menu).getNextStartedActivity()).setup();
            ((EditText) screen.get().findViewById(R.id.InputCodeEdt)).setText("830001");
            // The query button sends the first request.
            screen.get().findViewById(R.id.InputCodeBtn).performClick();
            // The first request comes from the button.
            ScreenSteps.waitFor("the quotes asked", () -> asked.get() == 1);
            // The second request arrives with no further action, which is the refresh.
            ScreenSteps.waitFor("the quotes asked again", () -> asked.get() == 2);
        } finally {
            // The screen is null if it failed before it was built.
            if (screen != null) {
                // Destroys the screen before the handler is restored, so the screen does not
                // outlive the test.
                screen.destroy();
            }
            // Puts back the handler that was in place.
            TradeTestSupport.answer("12518", quotes);
        }
    }

    /** The query-list row (its clickable part) whose label is this text. */
    private static View item(ViewGroup list, String label) {
        // Each child of the list is one menu row with a tv_text label.
        for (int r = 0; r < list.getChildCount(); r++) {
            // The cast assumes every row has a tv_text.
            TextView text = (TextView) list.getChildAt(r).findViewById(R.id.tv_text);
            // Matches the full label text exactly.
            if (label.equals(text.getText().toString())) {
                // Returns the row's ll part, because the click handling is on that part and not on
                // the row itself.
                return list.getChildAt(r).findViewById(R.id.ll);
            }
        }
        // Fails the test with the missing label, not with a null tap.
        throw new AssertionError("no menu item " + label);
    }

    /** The grid cell whose label is this text. */
    private static View cell(ViewGroup table, String label) {
        // The grid's children are rows; each row holds the cells.
        for (int r = 0; r < table.getChildCount(); r++) {
            // Each grid child is treated as a row of cells.
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            // Checks every cell in the row.
            for (int c = 0; c < row.getChildCount(); c++) {
                // Cells without a tv_text give null and are skipped.
                TextView text = (TextView) row.getChildAt(c).findViewById(R.id.tv_text);
                // A null text is skipped, so empty filler cells do not throw.
                if (text != null && label.equals(text.getText().toString())) {
                    // Returns the whole cell, which is what gets tapped.
                    return row.getChildAt(c);
                }
            }
        }
        // Fails the test with the label when no cell matches.
        throw new AssertionError("no menu cell " + label);
    }

    /**
     * Used after a screen is set up so posted work has run before the test types into it.
     */
    private static void idle() throws InterruptedException {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // A short pause after the flush for work that finishes outside the main looper.
        Thread.sleep(10);
    }
}
