/*
 * Checks that subscribing a code over the push connection first delivers a quote through
 * onQuoteUpdate and then trade pushes through onTradeUpdate. The listener registered on the
 * NetworkManager singleton adds to copy-on-write lists, so the test thread can read them while
 * callbacks still add. QuoteLibrarySession.await idles the main looper so callbacks posted there
 * get to run.
 */
package com.drateto;

import com.drateto.core.ChartRequest;
import com.drateto.core.StringListPair;
import com.drateto.core.response.QuoteResponse;
import com.drateto.tcp.NetworkManager;
import com.drateto.tcp.PushRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Pushed quotes over TCP, received through the library's listeners on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class PushJobTest {

    @Test
    public void subscribedCodeIsPushed() throws Exception {
        QuoteLibrarySession.restore(RuntimeEnvironment.getApplication(), "1", QuoteLibrarySession.serverList(QuoteLibrarySession.HTTP));
        final List<QuoteResponse> first = new CopyOnWriteArrayList<>();
        final List<String> pushed = new CopyOnWriteArrayList<>();
        NetworkManager.getInstance().registerListener(new NetworkManager.PushListener() {
            @Override
            public void onTradeUpdate(ChartRequest snapshot, ArrayList<StringListPair> offers, ArrayList<StringListPair> bids) {
                // Each push is kept as "code price" text, the form the contains() checks below
                // look for.
                pushed.add(snapshot.stockCode + " " + snapshot.currentPriceText);
            }

            @Override
            public void onQuoteUpdate(QuoteResponse quote) {
                first.add(quote);
            }
        });
        // resubscribeAll() returns the object whose subscribeAll sends the new code list. The wait
        // ends once three trade pushes have arrived or after 15 seconds, whichever comes first.
        PushRouter.resubscribeAll().subscribeAll(new String[]{"600000.sh"});
        QuoteLibrarySession.await(() -> pushed.size() >= 3, 15000);
        // the subscription's first quote, then the pushes (the latest price steps one tick a push)
        assertEquals("600000.sh", first.get(0).items.get(0).stockCode);
        assertTrue(pushed.toString(), pushed.size() >= 3);
        // Matching with contains() instead of fixed positions keeps the check independent of which
        // push came first.
        assertTrue(pushed.toString(), pushed.contains("600000.sh 7.41") && pushed.contains("600000.sh 7.43"));
    }
}
