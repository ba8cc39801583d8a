package com.drateto;

import com.drateto.core.KlineBar;
import com.drateto.core.TradingHours;
import com.drateto.core.model.IpResult;
import com.drateto.core.response.KlineResult;
import com.drateto.core.response.QuoteResponse;
import com.drateto.core.response.QuoteResult;
import com.drateto.core.tcp.ServerIpManager;
import com.drateto.core.util.ChartMath;
import com.drateto.core.util.ConnectionStatus;
import com.drateto.quote.futures.FuturesQuoteParser;
import com.drateto.quote2.ChartDataParser;
import com.drateto.quote2.EncodedQuoteParser;
import com.drateto.quote2.QuoteParser2;
import com.drateto.util.Base93;
import com.drateto.util.Compress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import stubs.QuoteHttpServerMarket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the quote jobs rest on: number code, price scaling, bad records, counters, failover list. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class QuoteLibraryRulesTest {

    @Test
    public void base93DecodesWholeNumbersAndRejectsOtherText() {
        assertEquals("0", Base93.getDecodeNumber("!"));
        assertEquals("93", Base93.getDecodeNumber("\"!"));
        assertEquals("123456789", Base93.getDecodeNumber(QuoteHttpServerMarket.b93(123456789)));
        assertEquals("", Base93.getDecodeNumber("1,2"));
        assertEquals("", Base93.getDecodeNumber(null));
    }

    @Test
    public void pricesAreScaledByTheMarketPower() throws Exception {
        TradingHours.parseTradingInfo(QuoteHttpServerMarket.marketInfoJson());
        assertEquals("7.42", ChartMath.formatPrice("742", "sh", ""));
        assertEquals("742.00", ChartMath.formatPrice("742", "xx", null));
        assertEquals("--", ChartMath.formatPrice("--", "sh", ""));
        assertEquals("0930", ChartMath.normalizeDateTime("202612170930"));
    }

    @Test
    public void badRecordsLeaveEmptyValuesInsteadOfFailing() {
        KlineResult bars = EncodedQuoteParser.parseByPeriod("m5", "\"!\u0002,,\u0002#", "sh", "");
        assertEquals(1, bars.bars.size());
        assertEquals("93", bars.bars.get(0).datetime);
        assertEquals("", bars.bars.get(0).time);
        QuoteResult ticks = QuoteParser2.parseRows("{not json\u0003{\"f\":\"B\"}", "sh", "");
        assertNull(ticks.rows[0][0]);
        assertEquals("B", ticks.rows[1][0]);
    }

    @Test
    public void batchCounterFinishesOnTheLastGroup() {
        ConnectionStatus counter = new ConnectionStatus();
        counter.setPending(2);
        assertFalse(counter.finishOne());
        assertTrue(counter.finishOne());
        ConnectionStatus pings = new ConnectionStatus(2);
        assertFalse(pings.isReady());
        assertTrue(pings.isReady());
    }

    @Test
    public void failedAddressIsDroppedButOneAlwaysStays() {
        ServerIpManager ips = ServerIpManager.getInstance();
        assertArrayEquals(new String[]{"http://b"}, ips.filterIps("http://a/v3", new String[]{"http://a", "http://b"}));
        assertArrayEquals(new String[]{"http://a", "http://b"}, ips.filterIps("http://b/v3", new String[]{"http://a", "http://b"}));
        assertArrayEquals(new String[]{"http://a"}, ips.filterIps("http://a/v3", new String[]{"http://a"}));
        IpResult toPing = new IpResult();
        toPing.put("sh", new String[]{"http://a", "http://b"});
        toPing.put("sz", new String[]{"http://a"});
        assertEquals(2, toPing.size());
        assertEquals("[sh, sz]", String.valueOf(new java.util.TreeSet<>(toPing.iterator().next().getMarket())));
    }

    @Test
    public void pushPayloadsMayComeGzipped() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(bytes)) {
            z.write("7=\"!".getBytes("UTF-8"));
        }
        assertEquals("7=\"!", new String(Compress.getDecompressByByteArray(bytes.toByteArray()), "UTF-8"));
        assertTrue(Arrays.equals("plain".getBytes(), Compress.getDecompressByByteArray("plain".getBytes())));
        assertNull(Compress.getDecompressByByteArray(new byte[]{0x1f, (byte) 0x8b, 1, 2}));
    }

    @Test
    public void barsOlderThanAllCachedOnesTakeTheirPlace() {
        CopyOnWriteArrayList<KlineBar> merged = ChartDataParser.mergeQuoteLists(
                bars("202612171000", "202612171001"), bars("202612170930", "202612170931"));
        assertEquals(2, merged.size());
        assertEquals("202612170930", merged.get(0).dateTime);
        assertEquals("202612170931", merged.get(1).dateTime);
    }

    @Test
    public void futuresDepthLevelsMayComeInAnyOrder() {
        QuoteResponse quote = new FuturesQuoteParser().parseResult("{\"RespData\":[{\"Obj\":\"HSI\",\"XiaoShuWei\":\"2\","
                + "\"WeiTuoMaiRuJia2\":\"19954\",\"WeiTuoMaiRuJia1\":\"19955\",\"WeiTuoMaiChuJia2\":\"19957\"}]}", "gi");
        assertEquals("[19955.00, 19954.00]", String.valueOf(quote.items.get(0).buyPriceTexts));
        assertEquals("[, 19957.00]", String.valueOf(quote.items.get(0).buyVolumeTexts));
    }

    @Test
    public void fiveDayLineOfAMarketWithoutSessionsIsLeftUnfilled() {
        com.drateto.core.ChartRequest request = new com.drateto.core.ChartRequest();
        request.symbol = "xx000001";
        request.marketCode = "xx";
        request.currentPrice = "742";
        com.drateto.core.response.ChartData data = new com.drateto.core.response.ChartData();
        ChartDataParser.loadChart("ChartTypeFiveDay", request, data, 1, true);
        assertEquals(742f, data.currentPrice, 0f);
        assertEquals(0, data.barCount);
    }

    private static CopyOnWriteArrayList<KlineBar> bars(String... times) {
        CopyOnWriteArrayList<KlineBar> list = new CopyOnWriteArrayList<>();
        for (String t : times) {
            KlineBar bar = new KlineBar();
            bar.dateTime = t;
            list.add(bar);
        }
        return list;
    }
}
