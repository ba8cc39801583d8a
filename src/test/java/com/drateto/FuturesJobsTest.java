package com.drateto;

import com.drateto.core.ChartRequest;
import com.drateto.core.response.KlineResult;
import com.drateto.core.response.QuoteResponse;
import com.drateto.request.KlineLoader;
import com.drateto.request.QuoteRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import stubs.QuoteHttpServerMarket;

import static org.junit.Assert.assertEquals;

/** The futures requests: gi quote, cff snapshot list and cff K-line, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class FuturesJobsTest {

    @Test
    public void giAndCffQuotesAndCffKline() throws Exception {
        QuoteLibrarySession.restore(RuntimeEnvironment.getApplication(), "1", QuoteLibrarySession.serverList(QuoteLibrarySession.HTTP));
        AtomicReference<Object> gi = new AtomicReference<>();
        // A single code is asked for, so its quote is item 0.
        new QuoteRequest().requestQuotes(new String[]{"HSI.gi"}, null, null, QuoteJobsTest.into(gi));
        QuoteResponse index = (QuoteResponse) QuoteLibrarySession.await(gi::get, 10000);
        assertEquals("19955.48", index.items.get(0).currentPriceText);

        AtomicReference<Object> cff = new AtomicReference<>();
        // The items keep the order of the requested codes: IF2606.cff is item 0 and IH2606.cff
        // item 1.
        new QuoteRequest().requestQuotes(new String[]{"IF2606.cff", "IH2606.cff"}, null, null, QuoteJobsTest.into(cff));
        QuoteResponse list = (QuoteResponse) QuoteLibrarySession.await(cff::get, 10000);
        assertEquals("IH2606.cff", list.items.get(1).stockCode);
        assertEquals("3848.60", list.items.get(0).currentPriceText);

        ChartRequest contract = new ChartRequest();
        contract.symbol = "IF2606.cff";
        contract.code = contract.symbol;
        AtomicReference<Object> kline = new AtomicReference<>();
        // The period "dayk " is passed as it stands; the last of the 30 bars closes at 3848.60,
        // the same as the cff quote above.
        new KlineLoader().loadKline(contract, "dayk ", 0, QuoteJobsTest.into(kline));
        KlineResult day = (KlineResult) QuoteLibrarySession.await(kline::get, 10000);
        assertEquals(30, day.bars.size());
        assertEquals("3848.60", day.bars.get(29).close);
    }

    @Test
    public void cffDayKlineTakesTheLiveBarOfTheSameDay() throws Exception {
        QuoteLibrarySession.restore(RuntimeEnvironment.getApplication(), "1", QuoteLibrarySession.serverList(QuoteLibrarySession.HTTP));
        ChartRequest contract = new ChartRequest();
        contract.symbol = "IF2606.cff";
        contract.code = contract.symbol;
        contract.datetime = QuoteHttpServerMarket.today() + "150000";
        contract.openPrice = "3822.00";
        contract.highPrice = "3870.00";
        contract.lowPrice = "3810.20";
        contract.lastPrice = "3866.00";
        contract.volume = "90000";
        AtomicReference<Object> kline = new AtomicReference<>();
        new KlineLoader().loadKline(contract, "dayk ", 0, QuoteJobsTest.into(kline));
        KlineResult day = (KlineResult) QuoteLibrarySession.await(kline::get, 10000);
        assertEquals(30, day.bars.size());
        assertEquals("3866.00", day.bars.get(29).close);
    }
}
