/*
 * Drives KlineLoader and ChartLoader against the local quote servers that
 * QuoteLibrarySession.restore starts, and checks the parsed bars. Each test first restores the
 * session at level "1". It then sends a request whose callback, QuoteJobsTest.into, stores either
 * the response or an error text in an AtomicReference. QuoteLibrarySession.await idles the main
 * looper until that reference is set or ten seconds pass. A direct cast of the box fails with a
 * ClassCastException when it holds an error string instead of a result.
 */
package com.drateto;

import com.drateto.core.ChartRequest;
import com.drateto.core.KlineBar;
import com.drateto.core.response.ChartData;
import com.drateto.core.response.KlineResult;
import com.drateto.request.ChartLoader;
import com.drateto.request.KlineLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

/** Day and minute K-lines with the adjust factors, and the five-day line, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class KlineJobsTest {

    /**
     * Builds a request for a code of the form "number.market": rangeFrom gets the text after the
     * first dot, so "600519.sh" gives "sh". A code without a dot has indexOf -1, so substring(0)
     * hands back the whole code.
     */
    static ChartRequest stock(String symbol) {
        ChartRequest request = new ChartRequest();
        request.symbol = symbol;
        request.rangeFrom = symbol.substring(symbol.indexOf('.') + 1);
        request.rangeTo = "";
        return request;
    }

    @Test
    public void dayKlineIsAdjustedForTheDividend() throws Exception {
        QuoteLibrarySession.restore(RuntimeEnvironment.getApplication(), "1", QuoteLibrarySession.serverList(QuoteLibrarySession.HTTP));
        AtomicReference<Object> raw = new AtomicReference<>();
        // Period "m5" with mode 0; the first bar's time is kept as six-digit text, here 093500.
        new KlineLoader().loadKline(stock("600519.sh"), "m5", 0, QuoteJobsTest.into(raw));
        KlineResult minutes = (KlineResult) QuoteLibrarySession.await(raw::get, 10000);
        assertEquals(30, minutes.bars.size());
        assertEquals("093500", minutes.bars.get(0).time);

        AtomicReference<Object> box = new AtomicReference<>();
        // The period keeps its trailing space ("dayk "), as the example class passes it too. Mode
        // 1 is the call whose bars the comment below calls forward-adjusted, and it comes back
        // with one ex-rights record.
        new KlineLoader().loadKline(stock("600000.sh"), "dayk ", 1, QuoteJobsTest.into(box));
        KlineResult day = (KlineResult) QuoteLibrarySession.await(box::get, 10000);
        assertEquals(30, day.bars.size());
        assertEquals(1, day.rights.size());
        KlineBar last = day.bars.get(day.bars.size() - 1);
        KlineBar first = day.bars.get(0);
        // adjusted forward: bars from the ex-date on carry the 0.20 dividend added back
        assertEquals("7.62", last.close);
        // The message argument puts the actual close into the failure report. The earliest bar
        // must stay under 7.5 while the last reads 7.62.
        assertTrue(first.close, Double.parseDouble(first.close) < 7.5);
    }

    @Test
    public void fiveDayLine() throws Exception {
        QuoteLibrarySession.restore(RuntimeEnvironment.getApplication(), "1", QuoteLibrarySession.serverList(QuoteLibrarySession.HTTP));
        AtomicReference<Object> box = new AtomicReference<>();
        // ChartLoader takes the code as a plain string, not a ChartRequest. The result is checked
        // with instanceof before the cast, so an error text from onError shows in the assertion
        // message.
        new ChartLoader().getChartForSymbol("HSI.gi", "ChartTypeFiveDay", null, QuoteJobsTest.into(box));
        Object r = QuoteLibrarySession.await(box::get, 10000);
        assertTrue(String.valueOf(r), r instanceof ChartData);
        ChartData line = (ChartData) r;
        assertEquals(20, line.bars.size());
        assertEquals("19955.48", line.bars.get(2).close);
    }
}
