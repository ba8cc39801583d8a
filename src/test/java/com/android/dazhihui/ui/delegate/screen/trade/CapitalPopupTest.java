/*
 * Reads the capital fields the trade menu's down arrow shows in a popup. It checks that the
 * currency appears by name. It then compares total assets before and after a fund purchase and a
 * reverse-repo lend; both calls go through fields, which taps, waits for the popup, closes it and
 * maps each label to its value.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.widget.SelfPopwindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The trade menu's capital fields (TradeMenuGpNew's down arrow): the capital is asked again (11104) and its
 * fields open in a SelfPopwindow, 币种 by name; 总资产 stays whole across a fund purchase and a reverse-repo lend.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class CapitalPopupTest {

    @Test
    public void downArrowOpensTheCapitalFields() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // MenuHost hosts the trade menu so its down arrow can be tapped.
        ScreenSteps.MenuHost host = Robolectric.buildActivity(ScreenSteps.MenuHost.class).setup().get();
        // Taken before either trade, so the later total has a baseline.
        java.util.Map<String, String> shown = fields(host);
        assertEquals("人民币", shown.get("币种"));
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12694").put("6002", "000009").put("1040", "1000")
                .put("1026", "1").put("2315", "2")).isSuccess());
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("11116").put("1036", "204001").put("1026", "1")
                .put("1040", "10").put("1041", "2.500")).isSuccess());
        // Moving money into a fund and into a lend must leave the total unchanged.
        assertEquals(shown.get("总资产"), fields(host).get("总资产"));
    }

    /** Taps the down arrow, waits for the popup with the new answer; its values by label (the popup closed again). */
    private static java.util.Map<String, String> fields(ScreenSteps.MenuHost host) throws Exception {
        // Each tap makes the screen ask for the capital again, so the values reflect trades made
        // since the last tap.
        ScreenSteps.tap(host.findViewById(R.id.down_iv));
        // Polls the latest popup until it is a showing SelfPopwindow; an older dismissed popup
        // does not satisfy the wait.
        ScreenSteps.waitFor("the capital popup", () -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup instanceof SelfPopwindow && popup.isShowing();
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Closed before reading so the next tap can open a fresh one; its content view still holds
        // the table.
        popup.dismiss();
        TableLayout table = (TableLayout) popup.getContentView().findViewById(R.id.auto_table);
        java.util.Map<String, String> values = new java.util.HashMap<String, String>();
        // Column 0 of each row is the label and column 1 the value; a repeated label keeps the
        // last row's value.
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            values.put(((TextView) row.getChildAt(0)).getText().toString(), ((TextView) row.getChildAt(1)).getText().toString());
        }
        return values;
    }
}
