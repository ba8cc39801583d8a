/*
 * Runs one session of the quote library from a main method and prints the answers instead of
 * asserting on them. main starts JUnit on the nested Run class, so Robolectric supplies the
 * Android classes. Run.session restores the session and then asks, in turn, for quotes, a day
 * K-line, and the intraday and five-day lines. It ends with a push subscription, and each step
 * waits for its answer before the next starts. A missing line is printed as a note, while a failed
 * cast of a quote or K-line reply ends the session with an exception that main reports.
 */
package com.drateto.example;

import com.drateto.QuoteLibrarySession;
import com.drateto.core.ChartRequest;
import com.drateto.core.KlineBar;
import com.drateto.core.StringListPair;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.ChartCallback;
import com.drateto.core.response.ChartData;
import com.drateto.core.response.KlineResult;
import com.drateto.core.response.QuoteResponse;
import com.drateto.request.ChartLoader;
import com.drateto.request.KlineLoader;
import com.drateto.request.QuoteRequest;
import com.drateto.tcp.NetworkManager;
import com.drateto.tcp.PushRouter;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A caller of the quote library com.drateto: asks a quote, a K-line, the intraday and 5-day line and a push subscription through
 * the library's own classes against its stand-ins (HTTP 18090, push 18091, started here when not
 * running) and prints what came back. The library needs Android, so the work runs in Robolectric.
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *      -Dexec.mainClass=com.drateto.example.QuoteLibraryExample
 */
public class QuoteLibraryExample {

    public static void main(String[] args) {
        // Set only when the command line did not give it; false makes Robolectric instrument the
        // Android jars at run time instead of using prebuilt instrumented ones.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        // JUnitCore runs Run like a test class. Each failure is printed with its stack trace, and
        // the exit code is 0 only when all passed.
        Result result = new JUnitCore().run(Run.class);
        for (Failure f : result.getFailures()) {
            System.out.println("FAILED: " + f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The session, inside the Android stand-in (Robolectric). */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, application = android.app.Application.class)
    public static class Run {

        /**
         * Same as the two-argument form with a 15-second limit.
         */
        static Object ask(java.util.function.Consumer<ChartCallback> request) throws Exception {
            return ask(request, 15000);
        }

        /**
         * Hands a fresh callback to the request and waits until it fires. It returns the response
         * on success or "error code message" on failure. On a timeout it returns null, since await
         * gives back the box's last value.
         */
        static Object ask(java.util.function.Consumer<ChartCallback> request, long millis) throws Exception {
            final AtomicReference<Object> box = new AtomicReference<>();
            request.accept(new ChartCallback() {
                @Override
                public void onResult(BaseResponse response) {
                    box.set(response);
                }

                @Override
                public void onError(int code, String message) {
                    box.set("error " + code + " " + message);
                }
            });
            return QuoteLibrarySession.await(box::get, millis);
        }

        @Test
        public void session() throws Exception {
            QuoteLibrarySession.restore(RuntimeEnvironment.getApplication(), "1",
                    QuoteLibrarySession.serverList(QuoteLibrarySession.HTTP));

            // Three codes from two markets. The null arguments leave the field list and the third
            // option unset, and the cast below assumes a success.
            Object quotes = ask(cb -> new QuoteRequest().requestQuotes(
                    new String[]{"600000.sh", "600519.sh", "000001.sz"}, null, null, cb));
            System.out.println("== quotes");
            for (ChartRequest q : ((QuoteResponse) quotes).items) {
                System.out.println(q.stockCode + " " + q.stockName + " last " + q.currentPriceText + " prev "
                        + q.referencePriceText + " bid " + q.buyPriceTexts + " ask " + q.sellPriceTexts);
            }

            // Built by hand like KlineJobsTest.stock: rangeFrom carries the market suffix "sh".
            ChartRequest stock = new ChartRequest();
            stock.symbol = "600000.sh";
            stock.rangeFrom = "sh";
            stock.rangeTo = "";
            // Period "dayk " with its trailing space, and mode 0 where KlineJobsTest asks with 1.
            Object kline = ask(cb -> new KlineLoader().loadKline(stock, "dayk ", 0, cb));
            KlineResult day = (KlineResult) kline;
            System.out.println("== day K-line of 600000.sh, adjusted for " + day.rights.size() + " ex-rights record(s)");
            // Prints the last five bars; subList throws when fewer than five came back.
            for (KlineBar bar : day.bars.subList(day.bars.size() - 5, day.bars.size())) {
                System.out.println(bar.datetime + " open " + bar.open + " high " + bar.high + " low " + bar.low
                        + " close " + bar.close + " volume " + bar.volume);
            }

            for (String type : new String[]{"ChartTypeOneDay", "ChartTypeFiveDay"}) {
                // Only 5 seconds per line. The reply is checked with instanceof and a null test
                // before use, so an error or a timeout prints a note instead of stopping the
                // session.
                Object line = ask(cb -> new ChartLoader().getChartForSymbol("600000.sh", type, "", cb), 5000);
                System.out.println("== " + (type.endsWith("OneDay") ? "intraday" : "5-day") + " line of 600000.sh");
                if (line instanceof ChartData && ((ChartData) line).bars != null) {
                    List<KlineBar> bars = ((ChartData) line).bars;
                    // Math.max keeps the start at 0 when fewer than three bars came back.
                    for (KlineBar bar : bars.subList(Math.max(0, bars.size() - 3), bars.size())) {
                        System.out.println(bar.dateTime + " price " + bar.closePrice + " average " + bar.averagePrice
                                + " volume " + bar.tradeVolume);
                    }
                } else {
                    System.out.println("no line came back: " + line
                            + " (the library's parse stops where ChartDataParser.parseStartTime's date pattern is blank)");
                }
            }

            final List<String> pushes = new CopyOnWriteArrayList<>();
            // Both callbacks add to one list. The wait below ends at four entries, the
            // subscription line plus three pushes, or after 15 seconds.
            NetworkManager.getInstance().registerListener(new NetworkManager.PushListener() {
                @Override
                public void onTradeUpdate(ChartRequest snapshot, ArrayList<StringListPair> offers, ArrayList<StringListPair> bids) {
                    pushes.add(snapshot.stockCode + " last " + snapshot.currentPriceText + " prev " + snapshot.referencePriceText);
                }

                @Override
                public void onQuoteUpdate(QuoteResponse quote) {
                    pushes.add("subscribed: " + quote.items.get(0).stockCode);
                }
            });
            PushRouter.resubscribeAll().subscribeAll(new String[]{"600000.sh"});
            QuoteLibrarySession.await(() -> pushes.size() >= 4, 15000);
            System.out.println("== push");
            for (String p : pushes) {
                System.out.println(p);
            }
        }
    }
}
