/*
 * Checks that the ETF menu lists six entries and that selecting 现金申购 starts ETFFundEntrust with
 * id_Mark 7 and the entry's label as name_Mark.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** ETF 基金 (TradeMenuGpNew): the menu lists the six ETF orders; 现金申购 opens ETFFundEntrust as IFundMenu does (id_Mark 7). */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class ETFFundMenuTest {

    @Test
    public void cashSubscriptionOpensTheEtfOrder() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        ETFFundMenu menu = Robolectric.buildActivity(ETFFundMenu.class).setup().get();
        // Idling the main looper runs posted work before the list entries are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        assertEquals(6, list.getAdapter().getCount());
        // Entries are numbered from 1, so the third entry reads "3." plus the label.
        assertEquals("3." + menu.getString(R.string.ETFFundMenu_CurrencyBuy), list.getAdapter().getItem(2));

        // The selection handler is called directly, and the started intent is read from the shadow
        // without launching the activity.
        menu.handleMenuSelection(menu.getString(R.string.ETFFundMenu_CurrencyBuy));
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(ETFFundEntrust.class.getName(), next.getComponent().getClassName());
        // A default of -1 makes a missing extra fail the assertion.
        assertEquals(7, next.getIntExtra("id_Mark", -1));
        assertEquals(menu.getString(R.string.ETFFundMenu_CurrencyBuy), next.getStringExtra("name_Mark"));
    }
}
