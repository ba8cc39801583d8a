/*
 * Checks how the account-opening entry starts. OpenAccountTestSupport.open runs the plug-in start
 * and sets up the OpenMainActivity it launched. The configured openUrl is then compared with the
 * URL the WebView loaded, and a recreate is checked not to stack a second OpenWebFragment.
 */
package com.jalvirex.account.v4.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.thinkive.framework.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Opening an account: the plug-in's entry opens the H5 container on the configured stand-in page. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class OpenAccountEntryTest {

    @Test
    public void startOpensTheContainerOnTheConfiguredPage() {
        OpenMainActivity activity = OpenAccountTestSupport.open();
        assertEquals("http://127.0.0.1:18080/account/index.html",
                ConfigManager.getInstance().getSystemConfigValue("openUrl"));
        String url = OpenAccountTestSupport.fragment(activity).getWebView().getUrl();
        // Only the prefix is compared, because the loaded URL ends with a random query value that
        // the test does not fix.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/account/index.html?random="));
    }

    @Test
    public void recreatedContainerKeepsOneWebFragment() {
        OpenMainActivity first = OpenAccountTestSupport.open();
        // A second controller is built from the first activity's intent so that recreate can be
        // driven through Robolectric, as on a rotation.
        ActivityController<OpenMainActivity> rotated = Robolectric.buildActivity(OpenMainActivity.class, first.getIntent()).setup();
        rotated.recreate();
        OpenMainActivity activity = rotated.get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        // The fragment the activity keeps in openWebFragment must be the very one in the
        // container, so a recreated activity holds no stale reference.
        assertSame(OpenAccountTestSupport.fragment(activity), activity.openWebFragment);
    }
}
