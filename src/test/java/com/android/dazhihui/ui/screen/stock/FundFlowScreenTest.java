/*
 * Checks that the fund-flow page of SelfStockMoneyParentFragment shows ranking rows from the stub
 * quote server. setUp starts the stubs and sends the server login request through NetworkManager.
 * The test then hosts the parent fragment in a bare FragmentActivity, moves its pager to the
 * second page and waits for that page's list to fill.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.network.NetworkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The fund-flow tabs (资金 module): its "沪深" page lists the quote stand-in's A-share ranking. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class FundFlowScreenTest {

    @Before
    public void setUp() {
        stubs.StandIns.start();
        NetworkManager.getInstance().sendRequest(ServerConnectionManager.getInstance().buildLoginRequest());
    }

    @Test
    public void stockPageListsTheRanking() throws Exception {
        // SelfStockMoreListScreen's host: the 资金 module (1004) of the fund-flow tabs.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SelfStockMoneyParentFragment parent = new SelfStockMoneyParentFragment();
        parent.setMenuType(1004);
        // commitNow attaches the fragment at once, so its view and pager exist when the next lines
        // look them up.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, parent).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) parent.getView().findViewById(R.id.market_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ZiJinSecondFragment page = null;
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (child instanceof ZiJinSecondFragment) {
                page = (ZiJinSecondFragment) child;
            }
        }
        assertNotNull(page);
        // The list is the first child of the page's root view.
        ListView list = (ListView) ((ViewGroup) page.getView()).getChildAt(0);
        long end = System.currentTimeMillis() + 10000;
        // Waits until more than one row is present, so a list holding just one row does not count
        // as filled.
        while (list.getAdapter().getCount() <= 1 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("no ranking rows from the stand-in", list.getAdapter().getCount() > 1);
    }
}
