/*
 * Runs the e-contract query screens against the simulated trade server. Each test logs in to the
 * demo account and then prepares server data in one of two ways: it signs contracts with real
 * 12384 requests, or it swaps in its own server answer for one request id. It then opens a query
 * screen through the e-contract menu and checks that screen's table or dialog. The private open
 * helper finds a menu entry by its label and returns the query screen that entry starts. Tests
 * that replace a handler register the returned handler again in a finally block, so later tests
 * get the usual replies.
 */
package com.android.dazhihui.ui.delegate.screen.electroncontract;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.LinkedHashMap;
import java.util.Map;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.TradeText;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubs.StandIns;
import stubs.TradeServerHandlers;
import stubs.TradeServerRecord;

/**
 * 电子合同状态查询 (TradeMenuGpNew item -> ElectronContractMenu -> ElectronContractQuiry, id_Mark 12436): the
 * contracts signed at the stand-in (a fund document signed with 12384) are listed, one row each.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class ElectronContractQueryTest {

    @Test
    public void signedContractsListed() throws Exception {
        // Every later trade request needs the logged-in session, so a failed login stops the test
        // here.
        assertTrue(TradeTestSupport.loginDemo());
        // Two different fund codes are each signed once, which is why the list later must show
        // exactly two rows.
        for (String fund : new String[]{"000001", "000009"}) {
            // Each signing request must succeed on its own; one refusal would leave the count
            // below two.
            assertTrue(TradeTestSupport.query(TradeSession.createQuery("12384").put("1090", fund).put("1115", "80000222")
                    .put("1800", "").put("1868", "1")).isSuccess());
        }
        ElectronContractQuiry query = open(R.string.ElectronContractMenu_DZHTZTCX);
        final TableLayoutGroup table = (TableLayoutGroup) query.findViewById(R.id.entrustable_tableLayout_h);
        // The list is filled asynchronously after the screen opens, so the test polls until the
        // model has at least one row before it counts.
        waitFor("contracts", () -> table.getDataModel().size() > 0);
        // Two rows are expected, one for each fund signed above.
        assertEquals(2, table.getDataModel().size());
    }

    /** A list whose answer leaves the total count unknown (1289 -1) still opens a tapped row's details. */
    @Test
    public void rowOpensItsDetailsWhenTheTotalIsUnknown() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // The registry is captured first because the finally block needs it to put back the
        // handler that answer returns.
        TradeServerHandlers handlers = StandIns.trade.getHandlers();
        Map<String, String> contract = new LinkedHashMap<String, String>();
        contract.put("1042", "1");
        contract.put("1090", "000009");
        contract.put("1091", "示例货币A");
        contract.put("1862", "示例货币A电子合同");
        // For this test, every 12436 request gets a single row built from the contract map, with
        // 1289 set to -1.
        TradeServerHandlers.Handler list = TradeTestSupport.answer("12436", (r, c, s) -> new TradeServerRecord.Answer("12436").put("1289", -1).row(contract).build());
        try {
            ElectronContractQuiry query = open(R.string.ElectronContractMenu_DZHTZTCX);
            final TableLayoutGroup table = (TableLayoutGroup) query.findViewById(R.id.entrustable_tableLayout_h);
            // Exactly one row is expected because the replaced answer carries only the one
            // contract.
            waitFor("the contract", () -> table.getDataModel().size() == 1);
            // Tapping row 0 starts TradeText, and its "str" extra must carry the row's 1862 text.
            ScreenSteps.tapRow(table, 0);
            assertTrue(ScreenSteps.next(query, TradeText.class).getIntent().getStringExtra("str").contains("示例货币A电子合同"));
        } finally {
            // Registering the returned handler again makes later tests get the normal 12436 reply.
            handlers.register("12436", list);
        }
    }

    /** A refused history query (12438) is asked again by the query button. */
    @Test
    public void refusedHistoryQueryAskedAgain() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // A one-element array lets the lambda raise a counter, since a captured local must be
        // effectively final.
        final int[] asked = new int[1];
        // Every 12438 request is refused, and the count goes into the error text, so the first
        // refusal reads "查询失败1" and the second "查询失败2".
        TradeServerHandlers.Handler list = TradeTestSupport.answer("12438", (r, c, s) -> TradeServerRecord.Answer.error("12438", "查询失败" + ++asked[0]));
        try {
            ElectronContractQuiry query = open(R.string.ElectronContractMenu_DZHTLSCX);
            // Opening the screen sends the first request; its refusal dialog must be confirmed
            // before the query button can be used.
            ScreenSteps.confirm(ScreenSteps.awaitDialog(query));
            query.findViewById(R.id.historysearch_button1).performClick();
            // The counter reaching 2 shows that the button sent a second request after the
            // refusal.
            waitFor("the query asked again", () -> asked[0] == 2);
        } finally {
            StandIns.trade.getHandlers().register("12438", list);
        }
    }

    /** Opens the menu item from the e-contract menu. */
    private static ElectronContractQuiry open(int label) throws Exception {
        // The menu activity is built and set up from the intent that ScreenSteps.tradeMenu makes
        // for the e-contract entry.
        ElectronContractMenu menu = Robolectric.buildActivity(ElectronContractMenu.class,
                ScreenSteps.tradeMenu(R.string.TradeMenu_ElectronContract, ElectronContractMenu.class)).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        int item = 0;
        // Menu entries are numbered as "n.label", so the search matches on the "." plus label
        // suffix and stops at the first match.
        while (!((String) list.getAdapter().getItem(item)).endsWith("." + menu.getString(label))) {
            item++;
        }
        // The row view comes from the adapter so the list's click listener receives a real view
        // and its position.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);

        // ScreenSteps.next turns the activity the menu started into the query screen that is
        // returned.
        return ScreenSteps.next(menu, ElectronContractQuiry.class);
    }
}
