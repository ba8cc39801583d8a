/*
 * Runs the dispatch login so the quote server is known, then starts DPIndexWidget in a plain
 * activity and polls until its price view shows the index. Name, change and change percent are
 * checked from the same quote. Clicks then toggle between the index row and the index frame, each
 * hiding the other.
 */
package com.android.dazhihui.core;

import static com.android.dazhihui.core.CoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.widget.DPIndexWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The index row shows the market index from the quote server; tapping it swaps to the index frame and back. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class IndexWidgetTest {

    @Test
    public void indexRowShowsTheQuoteServersIndex() throws Exception {
        stubs.StandIns.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ServerConnectionManager scm = ServerConnectionManager.getInstance();
        scm.initialize(activity.getApplicationContext());
        // Clearing the pending host lets the wait below see the value set by this login's reply
        // rather than one left from earlier.
        scm.setPendingHost(null);
        NetworkManager.getInstance().sendRequest(scm.buildLoginRequest());
        waitFor("dispatch login", () -> scm.getPendingHost() != null);

        DPIndexWidget widget = new DPIndexWidget(activity);
        activity.setContentView(widget);
        // start makes the widget request quotes; the price text is polled because the reply
        // arrives on another thread.
        widget.start();
        final TextView price = (TextView) widget.findViewById(R.id.price);
        waitFor("index quote", () -> "3066.47".equals(price.getText().toString()));
        assertEquals("上证指数", ((TextView) widget.findViewById(R.id.name)).getText().toString());
        // The change is price minus previous close: 3066.47 − 3050.12 = 16.35.
        assertEquals("16.35", ((TextView) widget.findViewById(R.id.zd)).getText().toString());
        // 16.35 / 3050.12 = 0.536%, rounded as the market lists round it
        assertEquals("0.54%", ((TextView) widget.findViewById(R.id.zdf)).getText().toString());

        View row = widget.findViewById(R.id.ll_dp_index);
        View frame = widget.findViewById(R.id.dp_index_min);
        // A click on the row hides it and shows the frame; a click on the frame restores the row.
        row.performClick();
        assertEquals(View.GONE, row.getVisibility());
        assertEquals(View.VISIBLE, frame.getVisibility());
        frame.performClick();
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(View.GONE, frame.getVisibility());
        widget.stop();
        // Idling after stop runs whatever stop posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
