/*
 * Checks that BrowserActivity loads the URL passed in its nexturl extra. The stub HTTP server is
 * first asked directly for the page, so a missing server fails there rather than inside the web
 * view. The activity is then started and the web view of its BrowserFragment is inspected.
 */
package com.android.dazhihui.ui.screen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.ui.widget.MyWebVeiw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** BrowserActivity opens the page it is given ("nexturl") in its web view. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class BrowserActivityTest {

    private static final String PAGE = "http://127.0.0.1:18080/notice.html";

    @Test
    public void loadsTheStandInPage() throws Exception {
        stubs.StandIns.start();
        // The stand-in serves the page.
        HttpURLConnection connection = (HttpURLConnection) new URL(PAGE).openConnection();
        // A 200 status and at least one byte read confirm that the page is served.
        assertTrue(connection.getResponseCode() == 200);
        try (InputStream in = connection.getInputStream()) {
            assertTrue(in.read() >= 0);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class);
        intent.putExtra("nexturl", PAGE);
        intent.putExtra("names", "公告");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        BrowserFragment fragment = null;
        // The last BrowserFragment found in the support fragment manager is the one checked.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BrowserFragment) {
                fragment = (BrowserFragment) f;
            }
        }
        assertNotNull(fragment);
        MyWebVeiw webView = fragment.getWebView();
        assertNotNull(webView);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertNotNull(loaded);
        // startsWith rather than equals lets the loaded URL carry text after the page address.
        assertTrue(loaded, loaded.startsWith(PAGE));
    }
}
