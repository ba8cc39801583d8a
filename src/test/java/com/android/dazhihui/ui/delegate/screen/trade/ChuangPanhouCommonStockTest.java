/*
 * Checks that the after-hours board's header refresh asks the buy tab's stock again. It types a
 * code into the buy form and waits for the name. It then blanks the name and taps the header's
 * refresh, and the name must come back.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** 创业板盘后交易 (TradeMenuGpNew's TradeMenu_ChuangBoard): the header's refresh asks the buy tab's stock again. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class ChuangPanhouCommonStockTest {

    @Test
    public void headerRefreshAsksTheBuyTabsStockAgain() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        ChuangPanhouCommonStock screen = Robolectric.buildActivity(ChuangPanhouCommonStock.class,
                new Intent(RuntimeEnvironment.getApplication(), ChuangPanhouCommonStock.class)).setup().get();
        // Runs pending main-looper work so the tab fragments exist before one is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Fragment tag "0" is the buy tab; in its form, child 1 is the code field and child 2 the
        // name.
        ViewGroup form = (ViewGroup) screen.getSupportFragmentManager().findFragmentByTag("0").getView();
        TextView name = (TextView) form.getChildAt(2);
        ((EditText) form.getChildAt(1)).setText("600000");
        ScreenSteps.waitFor(() -> "浦发银行".equals(name.getText().toString()));
        assertEquals("浦发银行", name.getText().toString());

        // Blanking the name makes its return prove that a new answer arrived.
        name.setText("");
        // The header view tagged 3 is the refresh control.
        ScreenSteps.tap(screen.header.findViewWithTag(3));
        ScreenSteps.waitFor(() -> "浦发银行".equals(name.getText().toString()));
        assertEquals("浦发银行", name.getText().toString());
    }
}
