package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A news list page (MoreNewsListScreen, screenType 0) lists the articles the HTTP stand-in serves. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class NewsListTest {

    @Before
    public void setUp() {
        stubs.StandIns.start();
    }

    @Test
    public void newsFromTheServerAreListed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreNewsListScreen.class)
                .putExtra("name", "要闻").putExtra("screenType", 0)
                .putExtra("url", stubs.StandIns.http.getBaseUrl() + "/news/yaowen.json");
        MoreNewsListScreen screen = Robolectric.buildActivity(MoreNewsListScreen.class, intent).setup().get();
        NewsListFragment news = null;
        ListView list = null;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            news = (NewsListFragment) screen.getSupportFragmentManager().getFragments().get(0);
            list = (ListView) ((ViewGroup) news.getView()).getChildAt(0);
            if (list.getAdapter() != null && list.getAdapter().getCount() > 0) {
                break;
            }
            Thread.sleep(50);
        }
        assertEquals(5, list.getAdapter().getCount());
    }
}
