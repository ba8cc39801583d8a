package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.widget.SelfPopwindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The trade menu's capital fields (TradeMenuGpNew's down arrow): the capital is asked again (11104) and its
 * fields open in a SelfPopwindow.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class CapitalPopupTest {

    @Test
    public void downArrowOpensTheCapitalFields() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        ScreenSteps.MenuHost host = Robolectric.buildActivity(ScreenSteps.MenuHost.class).setup().get();
        ScreenSteps.tap(host.findViewById(R.id.down_iv));
        ScreenSteps.waitFor("the capital popup", () -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup instanceof SelfPopwindow && popup.isShowing();
        });
    }
}
