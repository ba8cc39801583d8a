/*
 * Checks the FM entry from the home grid to playback: StockNavigator.gotoFunction for function
 * 1004 must return true and start an intent that resolves to FMMain. FMMain is then built
 * directly, because Robolectric records started activities without launching them. Its list is
 * filled from the FM server's reply, and a tap on the first row must make AudioServiceHelper
 * report playback of that column's programme URL.
 */
package com.pelnotra;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.pelnotra.ui.FMMain;
import com.pelnotra.ui.music.AudioServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The home grid's FM function (1004) opens FMMain, which lists the columns the FM server sends; a tap on
 * a column streams its latest programme.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class FmColumnListTest {

    @Test
    public void listsColumnsAndPlaysTheTappedOne() throws Exception {
        stubs.StandIns.start();
        FmTestSupport.startPlayerHost();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        assertEquals(true, com.android.dazhihui.util.StockNavigator.gotoFunction(app, 1004, null));
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(FMMain.class.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        FMMain screen = Robolectric.buildActivity(FMMain.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.fmList);
        // The column reply arrives on another thread, so waitFor keeps idling the main looper
        // until it lands; more than one row is needed because two rows are checked.
        FmTestSupport.waitFor(() -> list.getAdapter().getCount() > 1);

        // the list's adapter wraps the column adapter for the footer: rows come first
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("早盘速递", ((TextView) row.findViewById(R.id.nameTv)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("财经夜话", ((TextView) second.findViewById(R.id.nameTv)).getText().toString());

        // The click goes to the row view itself, so it relies on the row's own listener, not on
        // ListView item clicks.
        row.performClick();
        FmTestSupport.waitFor(() -> AudioServiceHelper.isPlaying());
        assertEquals("http://127.0.0.1:18080/fm/audio/1001.wav", AudioServiceHelper.getCurrentUrl());
    }
}
