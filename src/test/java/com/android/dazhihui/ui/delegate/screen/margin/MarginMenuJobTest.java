/*
 * Taps every row of every list on the credit-account page and asserts that each tap starts an
 * activity. The 新股申购 row must start NewStockTwoMainActivity in particular. The page is attached to
 * a bare BaseActivity after a credit login, and started intents are read from Robolectric's shadow
 * of that host.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockTwoMainActivity;
import com.android.dazhihui.ui.screen.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The credit-account page's menu (MarginMenuMainFragmentNew, arrays MarginMenuMain_1..3): each item its
 * ItemClickListener is tapped on opens a screen; 新股申购 opens the new-share screens.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class MarginMenuJobTest {

    @Test
    public void everyMenuItemOpensAScreen() throws Exception {
        assertTrue(TradeTestSupport.loginDemo("200001", 1));
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MarginMenuMainFragmentNew main = new MarginMenuMainFragmentNew();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, main).commitNow();
        List<ListView> menus = new ArrayList<ListView>();
        // Gathers the ListViews under R.id.ll_listview into menus.
        ScreenSteps.collect(main.getView().findViewById(R.id.ll_listview), ListView.class, menus);
        for (ListView menu : menus) {
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                ScreenSteps.tap(ScreenSteps.row(menu, i));
                // Taking the intent removes it from Robolectric's queue, so each row's check sees
                // what that tap started, or null when it started nothing.
                Intent next = shadowOf(host).getNextStartedActivity();
                // The message names the row's adapter item, so a failure shows which menu entry
                // opened nothing.
                assertNotNull(menu.getAdapter().getItem(i) + " opens nothing", next);
                if (host.getString(R.string.MarginMenuMain_XGSG).equals(menu.getAdapter().getItem(i))) {
                    assertEquals(NewStockTwoMainActivity.class.getName(), next.getComponent().getClassName());
                }
            }
        }
    }
}
