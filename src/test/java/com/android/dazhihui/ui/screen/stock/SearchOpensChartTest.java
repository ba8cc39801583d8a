/*
 * Drives the search screen end to end against the stub servers that stubs.StandIns.start() brings
 * up. Each test builds SearchStockScreen, finds its query box and result list by position, types a
 * query and polls the main looper until the list settles. The login request must be sent in setup,
 * before any screen is built, because the search goes to the server that login names. Results are
 * checked through the adapter's item text, and the last test taps a row and reads back the intent
 * the screen starts for StockChartScreen.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.StockVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Search: a typed code is looked up on the quote stand-in (2943) and the chosen row opens its chart. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class SearchOpensChartTest {

    @Before
    public void setUp() {
        stubs.StandIns.start();
        // The dispatch login (1000) names the quote server the search goes to.
        NetworkManager.getInstance().sendRequest(ServerConnectionManager.getInstance().buildLoginRequest());
    }

    @Test
    public void pinyinInitialsFindTheStock() throws Exception {
        SearchStockScreen screen = Robolectric.buildActivity(SearchStockScreen.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The layout is read by position: under the content root, child 0 is the query box and
        // child 1 the result list, so reordering that layout breaks these casts.
        final ListView list = (ListView) root.getChildAt(1);
        ((EditText) root.getChildAt(0)).setText("WK");
        com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor("a search result",
                () -> list.getAdapter().getCount() > 0);
        // The initials "WK" must give exactly one row, and that row's text carries the code
        // SZ000002.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().contains("SZ000002"));
    }

    /** A code typed and then deleted before its reply arrives leaves the list empty. */
    @Test
    public void clearedQueryShowsNoLateResults() throws Exception {
        SearchStockScreen screen = Robolectric.buildActivity(SearchStockScreen.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        EditText input = (EditText) root.getChildAt(0);
        ListView list = (ListView) root.getChildAt(1);
        input.setText("WK");
        input.setText("");
        // There is no early exit here, since the test waits for something not to happen. It lets
        // three full seconds pass, idling the main looper every 50 ms, so that any late reply for
        // "WK" would have reached the adapter.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void chosenResultOpensTheStockChart() throws Exception {
        SearchStockScreen screen = Robolectric.buildActivity(SearchStockScreen.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        EditText input = (EditText) root.getChildAt(0);
        ListView list = (ListView) root.getChildAt(1);
        input.setText("600000");
        // Polls for up to 15 seconds, running pending main-looper tasks between sleeps so that the
        // reply is delivered on the main thread.
        long end = System.currentTimeMillis() + 15000;
        while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("no search result from the stand-in", list.getAdapter().getCount() > 0);
        assertTrue(list.getAdapter().getItem(0).toString().contains("SH600000"));

        ScreenSteps.tap(ScreenSteps.row(list, 0));
        // Robolectric records the started activity instead of launching it, so the intent is read
        // back here and its StockVo extra under "stock_vo" is checked.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(StockChartScreen.class.getName(), next.getComponent().getClassName());
        StockVo stock = next.getParcelableExtra("stock_vo");
        assertEquals("SH600000", stock.getCode());
    }
}
