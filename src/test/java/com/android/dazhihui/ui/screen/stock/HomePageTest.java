package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.VerticalMarqueeView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The home tab shows the function grid and the bulletin marquee the HTTP stand-in serves. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class HomePageTest {

    @Before
    public void setUp() {
        stubs.StandIns.start();
        HomeFragment.bulletins = null;
    }

    private static List<String> cellNames(ViewGroup grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return names;
    }

    @Test
    public void functionGridAndBulletinsComeFromTheServer() throws Exception {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ViewGroup grid = null;
        VerticalMarqueeView marquee = null;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            grid = (ViewGroup) screen.findViewById(R.id.function_gridview_Layout);
            marquee = (VerticalMarqueeView) screen.findViewById(R.id.verticalMarquee);
            if (grid != null && marquee != null && cellNames(grid).contains("自选股")
                    && marquee.getNotices().size() > 0) {
                break;
            }
            Thread.sleep(50);
        }
        assertTrue("grid: " + (grid == null ? null : cellNames(grid)), grid != null && cellNames(grid).contains("自选股"));
        assertTrue(marquee.getNotices().contains("系统升级公告"));
    }
}
