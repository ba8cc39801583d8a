package com.android.dazhihui.ui.delegate.screen.cdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * 沪伦通权限 (TradeMenuGpNew item -> CDRFragmentActivity, type 4099): each shareholder account with its market and
 * state for that right (12476, right in 1925, account types in 1021), a tapped row confirmed opens the right
 * (12478) at the stand-in, and the list shows it open.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class CDRRightJobTest {

    @Test
    public void opensTheRightFromTheMenu() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        final CDRFragmentActivity screen = Robolectric.buildActivity(CDRFragmentActivity.class,
                ScreenSteps.tradeMenu(R.string.TradeMenu_HLTQX, CDRFragmentActivity.class)).setup().get();
        final ListView list = ScreenSteps.find(screen.getWindow().getDecorView(), ListView.class);
        ScreenSteps.waitFor("accounts", () -> list.getAdapter().getCount() > 1);
        assertEquals("上海A股 A123456789  未开通", list.getAdapter().getItem(0).toString());
        ScreenSteps.tap(ScreenSteps.row(list, 0));
        ScreenSteps.confirm("开通沪伦通权限");
        ScreenSteps.confirm("权限开通成功");
        assertEquals("1", ScreenSteps.demo().profile.get("right.4099.A123456789"));
        ScreenSteps.waitFor("open", () -> list.getAdapter().getItem(0).toString().endsWith("已开通"));
    }
}
