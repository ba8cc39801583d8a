/*
 * Drives the settings screens from the system settings menu to the MA parameter screen, then
 * checks that a period typed into the first field reaches the shared IndicatorSettings singleton.
 * Robolectric does not launch started activities, so each step reads the intent the previous
 * screen started and builds the next activity from it.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.IndicatorSettings;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.stock.klineindicator.SettingKlineIndicator;
import com.android.dazhihui.ui.screen.stock.klineindicator.SettingMa;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** System settings -> indicator list -> MA parameters: a period typed in is stored. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class IndicatorSettingTest {

    @Before
    public void setUp() {
        stubs.StandIns.start();
        // Resetting the MA parameters keeps a value stored by an earlier test out of the singleton
        // this test reads at the end.
        IndicatorSettings.getInstance().resetMaParams();
    }

    @Test
    public void maPeriodTypedInIsStored() {
        SystemSetingScreen settings = Robolectric.buildActivity(SystemSetingScreen.class).setup().get();
        // The content frame's first child is the layout root, and the menu list is taken as its
        // second child, so a layout change in the settings screen shifts this index.
        ViewGroup root = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        ListView menu = (ListView) root.getChildAt(1);
        ScreenSteps.tap(ScreenSteps.row(menu, 0));
        // Robolectric records started activities instead of launching them; the next one is popped
        // here and checked before it is built.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingKlineIndicator.class.getName(), next.getComponent().getClassName());

        SettingKlineIndicator indicators = Robolectric.buildActivity(SettingKlineIndicator.class, next).setup().get();
        // Idling the main looper lets posted work fill the indicator list before its first row is
        // touched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) indicators.findViewById(R.id.list);
        ScreenSteps.tap(ScreenSteps.row(list, 0).findViewById(R.id.set));
        next = shadowOf(indicators).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SettingMa.class.getName(), next.getComponent().getClassName());

        SettingMa ma = Robolectric.buildActivity(SettingMa.class, next).setup().get();
        ((EditText) ma.findViewById(R.id.value1)).setText("13");
        // Idle so that whatever the text change posts runs before the stored value is read; 13
        // typed into value1 should appear as element 0 of getMaParams.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, IndicatorSettings.getInstance().getMaParams()[0]);
    }
}
