/*
 * Starts the app from its launcher with the local stub servers running, answers the permission
 * request and lets three seconds pass, then checks the home banner. The banner must hold exactly
 * one ad and be laid out on screen. That ad, read from the AdManager singleton, must carry the
 * title, image address and link that the HTTP server's ad list gives.
 */
package com.android.dazhihui.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.AdManager;
import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.db.DatabaseManager;
import com.android.dazhihui.run.AppRunner;
import com.android.dazhihui.ui.model.stock.NewsVo;
import com.android.dazhihui.ui.widget.flip.ViewFlow;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The start sets up the ad manager; the home page's banner shows the HTTP stand-in's ad list (slot 201). */
@RunWith(AppTestRunner.class)
public class AdManagerTest {

    @Test
    public void homeBannerShowsTheServersAd() throws Exception {
        stubs.StandIns.start();
        DatabaseManager.getInstance().putInt("YSXY", 1); // consented on an earlier run
        AppRunner app = new AppRunner();
        app.start();
        app.step("allow");
        // The wait sleeps in 50 ms slices while advancing the looper by the same amount, so the
        // server threads get real time to answer and the app's delayed work on the main looper
        // also runs.
        app.step("wait 3000");

        ViewFlow banner = (ViewFlow) app.current().findViewById(R.id.vf_ad);
        assertEquals(1, banner.getAdapter().getCount());
        // isShown alone passes for a view whose parents are visible; the height check also
        // requires the banner to have been measured and laid out.
        assertTrue(banner.isShown() && banner.getHeight() > 0);
        // The ad is read from AdManager's data rather than from the view, so this checks the list
        // the banner adapter was built from.
        NewsVo ad = AdManager.getInstance().getAdVo().getDataList().get(0);
        assertEquals("本地测试广告", ad.getTitle());
        assertEquals("http://127.0.0.1:18080/ads/ad1.png", ad.getImgUrl());
        assertEquals("http://127.0.0.1:18080/notice.html", ad.getUrl());
    }
}
