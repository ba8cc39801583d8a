package com.pelnotra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.pelnotra.model.FinanceMusic;
import com.pelnotra.ui.FMMain;
import com.pelnotra.ui.FinanceMain;
import com.pelnotra.ui.FinanceProgramFragment;
import com.pelnotra.ui.music.AudioServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * A column's 查看简介 on the FM list opens the column on its programme tab, between the detail and download
 * tabs, listing its programmes; the first tap on a programme plays it while the player's bind is still
 * connecting.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class FinanceMainTest {

    @Test
    public void opensTheColumnFromItsIntroAndPlaysAProgramme() throws Exception {
        stubs.StandIns.start();
        FmTestSupport.startPlayerHost();
        FMMain fm = Robolectric.buildActivity(FMMain.class).setup().get();
        final ListView columns = (ListView) fm.findViewById(R.id.fmList);
        FmTestSupport.waitFor(() -> columns.getChildCount() > 1);
        columns.getChildAt(1).findViewById(R.id.more_ll).performClick();
        Intent intent = shadowOf(fm).getNextStartedActivity();
        assertEquals("财经夜话", intent.getStringExtra("title"));
        final FinanceMain screen = Robolectric.buildActivity(FinanceMain.class, intent).setup().get();

        assertEquals(3, screen.getTabTitles().length);
        assertEquals(1, screen.getCurrentIndex());
        FmTestSupport.waitFor(() -> screen.getCurrentFragment() instanceof FinanceProgramFragment
                && ((FinanceProgramFragment) screen.getCurrentFragment()).getAdapter() != null);
        FinanceProgramFragment programs = (FinanceProgramFragment) screen.getCurrentFragment();
        assertEquals(2, programs.getAdapter().getCount());
        FinanceMusic first = (FinanceMusic) programs.getAdapter().getItem(0);
        assertEquals("今日热点：新能源回暖", first.title);

        ListView list = (ListView) programs.getView().findViewById(R.id.fp_listview);
        programs.getAdapter().getView(0, null, list).performClick();
        FmTestSupport.waitFor(() -> AudioServiceHelper.isPlaying());
        assertEquals(first.url, AudioServiceHelper.getCurrentUrl());
    }
}
