/*
 * Checks that MoreNewsListScreen, opened with screenType 1, lists the bulletins from the stub HTTP
 * server. setUp clears the static HomeFragment.bulletins, so the screen cannot reuse a list left
 * from an earlier test.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The bulletins page (MoreNewsListScreen, screenType 1) lists the bulletins the HTTP stand-in serves. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class BulletinListTest {

    @Before
    public void setUp() {
        stubs.StandIns.start();
        HomeFragment.bulletins = null;
    }

    @Test
    public void bulletinsFromTheServerAreListed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreNewsListScreen.class)
                .putExtra("name", "公告").putExtra("screenType", 1);
        MoreNewsListScreen screen = Robolectric.buildActivity(MoreNewsListScreen.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds, idling the main looper every 50 ms, until the adapter has
        // any row at all.
        while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(2, list.getAdapter().getCount());
        // Rows are built through the adapter's getView with no recycled view, so the title and
        // time read are from freshly bound rows.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("系统升级公告", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row = list.getAdapter().getView(1, null, list);
        assertTrue(((TextView) row.findViewById(R.id.tv_time)).getText().toString().startsWith("2026-12-10"));
    }
}
