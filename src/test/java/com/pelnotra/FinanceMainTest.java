/*
 * Exercises the FM column screen FinanceMain, whose programme list the HTTP server in
 * stubs.StandIns serves, after FmTestSupport.startPlayerHost has prepared playback. Each step
 * waits through FmTestSupport.waitFor until the current fragment is a FinanceProgramFragment with
 * an adapter, and only then reads rows from it. The tests cover opening from the FM list, a list
 * that grows after loading, and a reply entry that lacks a columnName.
 */
package com.pelnotra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.pelnotra.model.FinanceMusic;
import com.pelnotra.ui.FMMain;
import com.pelnotra.ui.FinanceMain;
import com.pelnotra.ui.FinanceProgramFragment;
import com.pelnotra.ui.music.AudioServiceHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
        // Row 1 is used below, so the list must have at least two children; the wait covers the
        // time the list takes to fill.
        FmTestSupport.waitFor(() -> columns.getChildCount() > 1);
        columns.getChildAt(1).findViewById(R.id.more_ll).performClick();
        // The click only records the start of FinanceMain on the shadow. The title extra
        // identifies the picked column, and the intent is then built into a real activity.
        Intent intent = shadowOf(fm).getNextStartedActivity();
        assertEquals("财经夜话", intent.getStringExtra("title"));
        final FinanceMain screen = Robolectric.buildActivity(FinanceMain.class, intent).setup().get();

        assertEquals(3, screen.getTabTitles().length);
        // The screen opens on tab 1 of the 3, not on the first tab.
        assertEquals(1, screen.getCurrentIndex());
        FmTestSupport.waitFor(() -> screen.getCurrentFragment() instanceof FinanceProgramFragment
                && ((FinanceProgramFragment) screen.getCurrentFragment()).getAdapter() != null);
        FinanceProgramFragment programs = (FinanceProgramFragment) screen.getCurrentFragment();
        // Two programmes are expected from the default list the stubs serve for this column.
        assertEquals(2, programs.getAdapter().getCount());
        FinanceMusic first = (FinanceMusic) programs.getAdapter().getItem(0);
        assertEquals("今日热点：新能源回暖", first.title);

        ListView list = (ListView) programs.getView().findViewById(R.id.fp_listview);
        // getView builds a fresh row for position 0 that is not attached to the list, so the click
        // reaches only the row's own click listener.
        programs.getAdapter().getView(0, null, list).performClick();
        // Playback is awaited rather than asserted at once, because the tap may arrive before the
        // player's bind has connected.
        FmTestSupport.waitFor(() -> AudioServiceHelper.isPlaying());
        assertEquals(first.url, AudioServiceHelper.getCurrentUrl());
    }
    @Test
    public void aLongerProgrammeListShowsItsNewRows() throws Exception {
        stubs.StandIns.start();
        FmTestSupport.startPlayerHost();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinanceMain.class);
        intent.putExtra("title", "财经夜话");
        final FinanceMain screen = Robolectric.buildActivity(FinanceMain.class, intent).setup().get();
        FmTestSupport.waitFor(() -> screen.getCurrentFragment() instanceof FinanceProgramFragment
                && ((FinanceProgramFragment) screen.getCurrentFragment()).getAdapter() != null);
        FinanceProgramFragment programs = (FinanceProgramFragment) screen.getCurrentFragment();
        assertEquals(2, programs.getAdapter().getCount());

        // a later reply of the column brings a third programme
        List<FinanceMusic> longer = new ArrayList<FinanceMusic>();
        // The first two entries are the loaded ones, so the new list differs only by the appended
        // third programme.
        longer.add((FinanceMusic) programs.getAdapter().getItem(0));
        longer.add((FinanceMusic) programs.getAdapter().getItem(1));
        FinanceMusic third = new FinanceMusic();
        third.title = "周末市场回顾";
        third.url = stubs.StandIns.http.getBaseUrl() + "/fm/audio/2003.wav";
        longer.add(third);
        programs.getAdapter().setMusicList(longer);

        ListView list = (ListView) programs.getView().findViewById(R.id.fp_listview);
        // Building the row at position 2 shows that the adapter now serves the third entry and its
        // title.
        View row = programs.getAdapter().getView(2, null, list);
        assertEquals("周末市场回顾", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void aProgrammeWithoutAColumnNameIsLeftOut() throws Exception {
        stubs.StandIns.start();
        FmTestSupport.startPlayerHost();
        // This reply has one entry without a columnName and one under 财经夜话. Only the second should
        // reach the adapter, which gives a count of 1.
        stubs.StandIns.http.register("/fm/list.json", e -> stubs.HttpServer.Reply.json("{\"data\":["
                + "{\"id\":1001,\"name\":\"隔夜美股收涨\"},{\"id\":2001,\"columnName\":\"财经夜话\",\"name\":\"今日热点\"}]}"));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinanceMain.class);
            intent.putExtra("title", "财经夜话");
            final FinanceMain screen = Robolectric.buildActivity(FinanceMain.class, intent).setup().get();
            FmTestSupport.waitFor(() -> screen.getCurrentFragment() instanceof FinanceProgramFragment
                    && ((FinanceProgramFragment) screen.getCurrentFragment()).getAdapter() != null);
            FinanceProgramFragment programs = (FinanceProgramFragment) screen.getCurrentFragment();
            assertEquals(1, programs.getAdapter().getCount());
        } finally {
            // The default FM content is registered again so the replaced /fm/list.json route
            // cannot affect later tests.
            stubs.FmHttpContent.register(stubs.StandIns.http);
        }
    }
}
