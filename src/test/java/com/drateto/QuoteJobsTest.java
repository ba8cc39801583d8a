/*
 * Requests quote snapshots, a level-two book and tick rows, and checks the formatted text fields.
 * Each test restores the session, at level "1" for the snapshot and "2" for the ten-level book and
 * ticks. It starts a request with into(box) as the callback and waits through
 * QuoteLibrarySession.await for the box to fill. into is shared with KlineJobsTest, PushJobTest's
 * package mates and ServerJobsTest.
 */
package com.drateto;

import com.drateto.core.ChartRequest;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.ChartCallback;
import com.drateto.core.response.QuoteResponse;
import com.drateto.core.response.QuoteResult;
import com.drateto.request.QuoteDetailRequest;
import com.drateto.request.QuoteRequest;
import com.drateto.request.TickL2Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Quote snapshot with its five-level book for a list of codes, and ticks, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class QuoteJobsTest {

    /**
     * Adapts the callback to a single box: a result is stored as the response object, an error as
     * the text "code message". Callers tell the two apart with instanceof or a cast, and
     * ServerJobsTest reads the code by splitting at the first space. A later call overwrites an
     * earlier value.
     */
    static ChartCallback into(final AtomicReference<Object> box) {
        return new ChartCallback() {
            @Override
            public void onResult(BaseResponse response) {
                box.set(response);
            }

            @Override
            public void onError(int code, String message) {
                box.set(code + " " + message);
            }
        };
    }

    @Test
    public void snapshotAndBookForSeveralCodes() throws Exception {
        QuoteLibrarySession.restore(RuntimeEnvironment.getApplication(), "1", QuoteLibrarySession.serverList(QuoteLibrarySession.HTTP));
        AtomicReference<Object> box = new AtomicReference<>();
        // Two codes from different markets in one call, with the field numbers passed through as
        // given. The checks below rely on items keeping the order of the codes asked.
        new QuoteRequest().requestQuotes(new String[]{"600000.sh", "000001.sz"}, new int[]{7, 11, 16, 25, 26, 27, 33, 34, 35, 36}, null, into(box));
        Object r = QuoteLibrarySession.await(box::get, 10000);
        QuoteResponse quotes = (QuoteResponse) r;
        assertEquals(2, quotes.items.size());
        ChartRequest pf = quotes.items.get(0);
        assertEquals("600000.sh", pf.stockCode);
        // Prices come back as text already scaled to two decimals, e.g. "7.42", not raw integers.
        assertEquals("7.42", pf.currentPriceText);
        assertEquals("7.35", pf.referencePriceText);
        // Five buy levels, from the highest bid 7.41 down to 7.37.
        assertEquals("[7.41, 7.40, 7.39, 7.38, 7.37]", pf.buyPriceTexts.toString());
        assertEquals("10.66", quotes.items.get(1).currentPriceText);
    }

    @Test
    public void tenLevelBookAndTicksAtLevelTwo() throws Exception {
        // Level "2" is restored before the request, since this test reads a ten-level book, not
        // the five levels of level "1".
        QuoteLibrarySession.restore(RuntimeEnvironment.getApplication(), "2", QuoteLibrarySession.serverList(QuoteLibrarySession.HTTP));
        AtomicReference<Object> book = new AtomicReference<>();
        new QuoteDetailRequest().requestQuoteDetail("000001.sz", null, new int[]{7, 33, 34, 35, 36}, null, into(book));
        ChartRequest pa = ((QuoteResponse) QuoteLibrarySession.await(book::get, 10000)).items.get(0);
        assertEquals(10, pa.sellPriceTexts.size());
        // Index 9 is the tenth and farthest sell level.
        assertEquals("10.76", pa.sellPriceTexts.get(9));

        AtomicReference<Object> box = new AtomicReference<>();
        // Ticks come as rows of strings. Column 1 holds the eight-digit time text and column 3 the
        // price, as read from the first row below.
        new TickL2Request().requestTickL2("600000.sh", null, null, into(box));
        QuoteResult ticks = (QuoteResult) QuoteLibrarySession.await(box::get, 10000);
        assertNotNull(ticks.rows);
        assertEquals(10, ticks.rows.length);
        assertEquals("00093000", ticks.rows[0][1]);
        assertEquals("7.41", ticks.rows[0][3]);
    }
}
