package com.android.dazhihui.ui.delegate.screen.agreedrepurchase;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/**
 * 约定购回 标的证券查询 (TradeMenuGpNew item -> AgreedRepurchaseMenu -> AgreedRepurchaseQuirys, mark_id 12388):
 * the securities the customer may pledge (the stand-in's holdings) are listed, and a row opens its detail;
 * 品种信息查询 (12390) lists the products offered within its date range (today to a week on).
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class AgreedRepurchaseQueryTest {

    @Test
    public void pledgeableSecuritiesListed() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        AgreedRepurchaseMenu menu = Robolectric.buildActivity(AgreedRepurchaseMenu.class,
                ScreenSteps.tradeMenu(R.string.TradeMenu_AgreedRepurchase, AgreedRepurchaseMenu.class)).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        assertEquals("1.标的证券查询", list.getAdapter().getItem(0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        AgreedRepurchaseQuirys query = ScreenSteps.next(menu, AgreedRepurchaseQuirys.class);
        final TableLayoutGroup table = (TableLayoutGroup) query.findViewById(R.id.entrustable_tableLayout_h);
        waitFor("securities", () -> table.getDataModel().size() > 0);
        assertEquals(ScreenSteps.demo().holdings.size(), table.getDataModel().size());
        ScreenSteps.tapRow(table, 0);
        Intent detail = shadowOf(query).getNextStartedActivity();
        assertEquals(TradeText.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void productsOfferedListed() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        AgreedRepurchaseMenu menu = Robolectric.buildActivity(AgreedRepurchaseMenu.class,
                ScreenSteps.tradeMenu(R.string.TradeMenu_AgreedRepurchase, AgreedRepurchaseMenu.class)).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        assertEquals("2.品种信息查询", list.getAdapter().getItem(1));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        AgreedRepurchaseQuirys query = ScreenSteps.next(menu, AgreedRepurchaseQuirys.class);
        final TableLayoutGroup table = (TableLayoutGroup) query.findViewById(R.id.entrustable_tableLayout_h);
        waitFor("products", () -> table.getDataModel().size() > 0);
        // the 182-day product's offer ended yesterday, before the range
        assertEquals(3, table.getDataModel().size());
        assertEquals("约定购回7天", table.getDataModel().get(0).values[0]);
        assertEquals("91", table.getDataModel().get(2).values[2]);
    }
}
