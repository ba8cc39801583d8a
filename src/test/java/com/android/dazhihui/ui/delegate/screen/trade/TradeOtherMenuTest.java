/*
 * Checks the 其他 menu, a TradeChecklistMenu started as the trade menu's item would start it. Its
 * list must hold exactly two items, 电子签名 and 风险信息查询. Clicking each must start ElectronSginMenu and
 * RiskAbilityQuery respectively.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.electronSign.ElectronSginMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * 其他 (TradeMenuGpNew item -> TradeChecklistMenu type 1): each item of its list opens its screen.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class TradeOtherMenuTest {

    @Test
    public void eachItemOpensItsScreen() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // tradeMenu builds the intent the trade menu item would send, so the list is built as it
        // is in the app.
        TradeChecklistMenu other = Robolectric.buildActivity(TradeChecklistMenu.class,
                ScreenSteps.tradeMenu(R.string.TradeMenu_Other, TradeChecklistMenu.class)).setup().get();
        ListView items = (ListView) other.findViewById(R.id.TradeMenu_ListView);
        // Exactly two entries are expected, the two clicked below.
        assertEquals(2, items.getAdapter().getCount());
        ScreenSteps.clickRow(other, R.id.TradeMenu_ListView, other.getString(R.string.TradeMenu_ElectronSign));
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // activity its own click started.
        assertEquals(ElectronSginMenu.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        ScreenSteps.clickRow(other, R.id.TradeMenu_ListView, other.getString(R.string.TradeAppropriatenessMenu_FXXXCX));
        assertEquals(RiskAbilityQuery.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }
}
