/*
 * Each test logs in the demo account, opens the agreed-repurchase menu through openMenu and clicks
 * a list item by position. ScreenSteps.next then hands back the AgreedRepurchaseQuirys that the
 * click started. The rows come only after the screen's request is answered, so every check first
 * polls with waitFor until the TableLayoutGroup holds data. Only then does it read getDataModel
 * rows through their values arrays.
 */
package com.android.dazhihui.ui.delegate.screen.agreedrepurchase;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.TradeText;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * 约定购回 标的证券查询 (TradeMenuGpNew item -> AgreedRepurchaseMenu -> AgreedRepurchaseQuirys, mark_id 12388):
 * the securities the customer may pledge (the stand-in's holdings) are listed, and a row opens its detail;
 * 品种信息查询 (12390) lists the products offered within its date range (today to a week on); the four contract
 * lists (12394, 12396, 12398, 12400) show this month's contracts in their state, a range of years ago none.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class AgreedRepurchaseQueryTest {

    /** The demo login, then the trade menu's 约定购回. */
    private static AgreedRepurchaseMenu openMenu() throws Exception {
        // The assertion stops the test at a failed login, before any screen that would need the
        // session is built.
        assertTrue(TradeTestSupport.loginDemo());
        // The Intent from ScreenSteps.tradeMenu starts the menu as the trade menu would, and setup
        // carries the activity through create, start and resume so its list is filled.
        return Robolectric.buildActivity(AgreedRepurchaseMenu.class,
                ScreenSteps.tradeMenu(R.string.TradeMenu_AgreedRepurchase, AgreedRepurchaseMenu.class)).setup().get();
    }

    @Test
    public void pledgeableSecuritiesListed() throws Exception {
        AgreedRepurchaseMenu menu = openMenu();
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        // The label carries its "1." number, so a reordered menu fails here rather than opening
        // the wrong query.
        assertEquals("1.标的证券查询", list.getAdapter().getItem(0));
        // performItemClick needs a row view, so one is built from the adapter with getView;
        // position and id are both 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        AgreedRepurchaseQuirys query = ScreenSteps.next(menu, AgreedRepurchaseQuirys.class);
        final TableLayoutGroup table = (TableLayoutGroup) query.findViewById(R.id.entrustable_tableLayout_h);
        // Polls until at least one row has arrived; the exact count is checked only after that.
        waitFor("securities", () -> table.getDataModel().size() > 0);
        // Expects one row per holding of the demo customer, so the count follows whatever holdings
        // ScreenSteps.demo reports.
        assertEquals(ScreenSteps.demo().holdings.size(), table.getDataModel().size());
        ScreenSteps.tapRow(table, 0);
        // The row tap starts the detail screen; getNextStartedActivity returns that intent so its
        // target class can be compared.
        Intent detail = shadowOf(query).getNextStartedActivity();
        assertEquals(TradeText.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void productsOfferedListed() throws Exception {
        AgreedRepurchaseMenu menu = openMenu();
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        assertEquals("2.品种信息查询", list.getAdapter().getItem(1));
        // Position 1 is the second item, the product query whose label is checked just above.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        AgreedRepurchaseQuirys query = ScreenSteps.next(menu, AgreedRepurchaseQuirys.class);
        final TableLayoutGroup table = (TableLayoutGroup) query.findViewById(R.id.entrustable_tableLayout_h);
        waitFor("products", () -> table.getDataModel().size() > 0);
        // the 182-day product's offer ended yesterday, before the range
        assertEquals(3, table.getDataModel().size());
        // The first row's first column holds the product name, which places the 7-day product
        // first.
        assertEquals("约定购回7天", table.getDataModel().get(0).values[0]);
        // Checks the third column of the last of the three rows.
        assertEquals("91", table.getDataModel().get(2).values[2]);
    }

    @Test
    public void contractListsByStateAndRange() throws Exception {
        AgreedRepurchaseMenu menu = openMenu();
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        String[] contracts = {"HG0001", "HG0002", "HG0003", "HG0004"};
        AgreedRepurchaseQuirys query = null;
        TableLayoutGroup table = null;
        // Items 2 to 5 are the four contract lists: i = 0 clicks item 2 (mark 12394), and i = 3
        // clicks item 5 (mark 12394 + 2 × 3 = 12400).
        for (int i = 0; i < contracts.length; i++) {
            list.performItemClick(list.getAdapter().getView(i + 2, null, list), i + 2, i + 2);
            query = ScreenSteps.next(menu, AgreedRepurchaseQuirys.class);
            // The final t can be captured by the lambda below, while table keeps the last screen's
            // table for the range check after the loop.
            final TableLayoutGroup t = table = (TableLayoutGroup) query.findViewById(R.id.entrustable_tableLayout_h);
            waitFor(contracts[i], () -> t.getDataModel().size() > 0);
            // one of this month's contracts in each state (HG0000 was bought back two months ago)
            assertEquals(1, t.getDataModel().size());
            // The column is found by its title rather than assumed, so a reordered layout still
            // works. If the title were absent, indexOf would give -1 and the index on the next
            // line would throw.
            int column = Arrays.asList(query.getColumnTitles(12394 + 2 * i)).indexOf("合约编号");
            assertEquals(contracts[i], t.getDataModel().get(0).values[column]);
        }
        // table is reassigned in the loop, so this final copy lets the lambda below capture it.
        final TableLayoutGroup t = table;
        // The expected answer has no rows, so a row count cannot show that it has arrived; a
        // changed background is taken as that sign instead.
        final Drawable listed = t.getBackground();
        ((EditText) query.findViewById(R.id.historysearch_et1)).setText("19990101");
        ((EditText) query.findViewById(R.id.historysearch_et2)).setText("20001231");
        // The range is the years 1999 to 2000 in yyyyMMdd, entered on the last screen of the loop
        // (mark 12400).
        query.findViewById(R.id.historysearch_button1).performClick();
        waitFor("the range answered", () -> t.getBackground() != listed);
        assertEquals(0, t.getDataModel().size());
    }
}
