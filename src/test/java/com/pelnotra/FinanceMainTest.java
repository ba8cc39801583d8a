package com.pelnotra;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.android.dazhihui.AppTestRunner;
import com.pelnotra.ui.FinanceMain;
import com.pelnotra.ui.FinanceProgramFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A column opens on its programme tab, between the detail and download tabs, listing its programmes. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class FinanceMainTest {

    @Test
    public void opensTheColumnWithThreeTabs() throws Exception {
        stubs.StandIns.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinanceMain.class);
        intent.putExtra("title", "财经夜话");
        intent.putExtra("url", "http://127.0.0.1:18080/fm/image.png");
        intent.putExtra("intruduce", "收盘后聊聊当天的热点板块与资金动向。");
        final FinanceMain screen = Robolectric.buildActivity(FinanceMain.class, intent).setup().get();

        assertEquals(3, screen.getTabTitles().length);
        assertEquals(1, screen.getCurrentIndex());
        FmTestSupport.waitFor(() -> screen.getCurrentFragment() instanceof FinanceProgramFragment
                && ((FinanceProgramFragment) screen.getCurrentFragment()).getAdapter() != null);
        FinanceProgramFragment programs = (FinanceProgramFragment) screen.getCurrentFragment();
        assertEquals(2, programs.getAdapter().getCount());
        assertEquals("今日热点：新能源回暖", ((com.pelnotra.model.FinanceMusic) programs.getAdapter().getItem(0)).title);
    }
}
