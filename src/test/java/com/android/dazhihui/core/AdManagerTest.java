package com.android.dazhihui.core;

import static com.android.dazhihui.core.CoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.android.dazhihui.AdManager;
import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.net.Callback;
import com.android.dazhihui.ui.model.stock.NewsVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

/** The home-page ads come from the HTTP stand-in's ad list. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class AdManagerTest {

    @Test
    public void homeAdsComeFromTheServer() throws Exception {
        stubs.StandIns.start();
        AdManager ads = AdManager.getInstance();
        ads.init(RuntimeEnvironment.getApplication());
        final AtomicBoolean done = new AtomicBoolean();
        ads.requestAddress(new Callback(null) {
            @Override
            public void execute() {
                done.set(true);
            }
        });
        waitFor("ad list", done::get);
        assertNotNull(ads.getAdVo());
        assertEquals(1, ads.getAdVo().getDataList().size());
        NewsVo ad = ads.getAdVo().getDataList().get(0);
        assertEquals("本地测试广告", ad.getTitle());
        assertEquals("http://127.0.0.1:18080/ads/ad1.png", ad.getImgUrl());
        assertEquals("http://127.0.0.1:18080/notice.html", ad.getUrl());
    }
}
