/*
 * Stand-in (not part of the app): the quote replies the quote screens (com.android.dazhihui.ui.screen.stock)
 * request from the dispatch/quote stand-in, computed from DispatchServer's market data file
 * (stubs/stubs/data/market.txt) and the codes, ranks and pages asked. Registered into
 * DispatchServer through register(); one method per function id, like DispatchServer's own.
 *
 *  2943 code search (SearchStockScreen, TradeStockFuzzyQueryView): str query -> u16 n, n x (str code,
 *       str name, u8 type); codes, names or the names' pinyin initials (from stubs/stubs/data/pinyin.txt:
 *       万 科Ａ -> WKA) containing the query, at most 20.
 *  2929 index contribution (ContributeFragment): u8 u8 market letters ("SH"/"SZ"), u8 order
 *       (0 smallest first, 1 largest first), u16 start, u16 count -> u16 n, n x (str code, str name,
 *       i32 change rate (0.01 %), i16 contribution (0.01 %, the stock's change over the number of the
 *       index's members, the market's A shares)); order 1 lists the members that rose, 0 those that fell.
 *  2978 watchlist push (OptionalStockHomeFragment): u8 2, i32 88070, i32 88070, str[] codes ->
 *       i32 88070, u16 0, u16 n, n x (str code, u8 market, u8 type, u16 status, i32 previous close,
 *       i32 change, i32 latest, i32 pe, i32 profit); u8 0 (unregister) -> nothing.
 *  record2990: the 2990 record SelfStock.decode and MarketStockVo.decode read and the fields its mask adds
 *       (volume ratio, turnover from market.txt's float shares, five-minute change and fund flow from 2942's
 *       minute line), for DispatchServer.writeRecord2990 and its rankings.
 *  2990 sub 52 / 54 (NationalDebtTradingVariety): the reverse-repo varieties of Shanghai / Shenzhen, REPOS
 *       (rate as the latest price, 3 decimals); the field mask 0x400000 adds i32 days the money is
 *       occupied. Every other 2990 list goes on to DispatchServer.reply2990.
 *  3213 DR pairs (MarketHLTFragment's 比对): u16 list (71 the CDRs, 5 the GDRs), u16 start, u16 count, u8 sort
 *       field, u8 order -> u16 list, u16 total, u16 start, u16 n, n x (str code, str name, u8 decimals,
 *       i32 latest, i32 change (0.01 %), i32 converted price (the DR's latest: one DR a base share), str base
 *       code, str base name, u8 decimals, i32 latest, i32 change); the DRs of the list with their base
 *       security (market.txt's 13th column).
 *  3214 a DR's linked securities (MarketHLTHQFragment, 行情联动 / CDR联动): str DR code, u16 start, u16 count,
 *       u8 sort, u8 order -> str DR code, u16 total, u16 start, u16 n, n x (str code, str name, u8 decimals,
 *       i32 latest, i32 change (0.01 %), i32 linkage coefficient (0.01: the DR's change over the base's));
 *       the DR's base security.
 *  3215 base securities (MarketCDRJiChuFragment's 基础券, MarketHLTFragment's 沪市股/伦敦股): u16 market (1 HK,
 *       3 London, 4 Shanghai), u16 start, u16 count, u8, u8 -> u16 market, u16 total, u16 start, u16 n,
 *       n x (str code, str name, u8 decimals, i32 latest, i32 change (0.01 %)); the DRs' base securities on
 *       that market (codes HK, LS, SH).
 */
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class QuoteReplies {

    private final DispatchServer server;

    private QuoteReplies(DispatchServer server) {
        this.server = server;
    }

    /** Adds this file's replies to the dispatch/quote stand-in. */
    public static void register(DispatchServer server) {
        QuoteReplies q = new QuoteReplies(server);
        server.register(2943, q::reply2943);
        server.register(2929, q::reply2929);
        server.register(2978, q::reply2978);
        server.register(2990, q::reply2990);
        server.register(3213, q::reply3213);
        server.register(3214, q::reply3214);
        server.register(3215, q::reply3215);
    }

    /** Reverse-repo varieties: quote code, name, rate (0.001 %), days occupied. */
    static final String[][] REPOS = {
            {"SH204001", "GC001", "2500", "1"},
            {"SH204007", "GC007", "2350", "7"},
            {"SZ131810", "R-001", "2480", "1"},
    };

    void reply2990(DispatchServer.Frame request, DispatchServer.Session session, DispatchServer.Replies out) {
        DispatchServer.In in = request.reader();
        int sub = in.u16();
        int mask = in.i32();
        if (sub != 52 && sub != 54) {
            server.reply2990(request, session, out);
            return;
        }
        List<String[]> rows = new ArrayList<String[]>();
        for (String[] r : REPOS) {
            if (r[0].startsWith(sub == 52 ? "SH" : "SZ")) {
                rows.add(r);
            }
        }
        DispatchServer.Out o = new DispatchServer.Out().u16(sub).i32(mask).u16(rows.size()).u16(rows.size());
        for (String[] r : rows) {
            int rate = Integer.parseInt(r[2]);
            o.str(r[0]).str(r[1]).u8(3).u8(1).i32(rate).i32(rate).i32(rate).i32(rate).i32(rate).i32(0);
            if ((mask & 0x400000) != 0) {
                o.i32(Integer.parseInt(r[3]));
            }
        }
        out.add(2990, o);
    }

    void reply2943(DispatchServer.Frame request, DispatchServer.Session session, DispatchServer.Replies out) {
        String query = request.reader().str().trim().toUpperCase(Locale.ROOT);
        List<DispatchServer.Stock> hits = new ArrayList<DispatchServer.Stock>();
        if (!query.isEmpty()) {
            for (DispatchServer.Stock s : server.getMarket().values()) {
                if ((s.code.toUpperCase(Locale.ROOT).contains(query) || fold(s.name).contains(query)
                        || initials(s.name).contains(query)) && hits.size() < 20) {
                    hits.add(s);
                }
            }
        }
        DispatchServer.Out o = new DispatchServer.Out().u16(hits.size());
        for (DispatchServer.Stock s : hits) {
            o.str(s.code).str(s.name).u8(s.type);
        }
        out.add(2943, o);
    }

    /** A name without its blanks, full-width letters and digits folded (NFKC). */
    static String fold(String name) {
        return Normalizer.normalize(name, Normalizer.Form.NFKC).replace(" ", "");
    }

    /** Pinyin initial of each character of pinyin.txt. */
    private static Map<Character, Character> initialTable;

    /** A name's initials: each character's pinyin initial, letters and digits as they are (full-width folded). */
    static synchronized String initials(String name) {
        if (initialTable == null) {
            initialTable = new HashMap<Character, Character>();
            try (InputStream in = open("pinyin.txt")) {
                BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String line = r.readLine(); line != null; line = r.readLine()) {
                    String[] p = line.trim().split("\\|");
                    if (!line.startsWith("#") && p.length == 2) {
                        for (char c : p[1].toCharArray()) {
                            initialTable.put(c, p[0].charAt(0));
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("pinyin data file not readable", e);
            }
        }
        StringBuilder b = new StringBuilder();
        for (char c : fold(name).toCharArray()) {
            if (c < 128 && Character.isLetterOrDigit(c)) {
                b.append(Character.toUpperCase(c));
            } else if (initialTable.containsKey(c)) {
                b.append(initialTable.get(c));
            }
        }
        return b.toString();
    }

    private static InputStream open(String name) throws IOException {
        InputStream in = QuoteReplies.class.getResourceAsStream("data/" + name);
        if (in != null) {
            return in;
        }
        File f = new File("stubs/stubs/data/" + name);
        return new FileInputStream(f.exists() ? f : new File(System.getProperty("user.dir"), "stubs/stubs/data/" + name));
    }

    void reply2929(DispatchServer.Frame request, DispatchServer.Session session, DispatchServer.Replies out) {
        DispatchServer.In in = request.reader();
        String market = new String(new char[] { (char) in.u8(), (char) in.u8() });
        final int order = in.u8();
        int start = in.u16();
        int count = in.u16();
        int members = 0;
        List<DispatchServer.Stock> shares = new ArrayList<DispatchServer.Stock>();
        for (DispatchServer.Stock s : server.getMarket().values()) {
            if (s.type == 1 && s.base.isEmpty() && s.code.startsWith(market)) {
                members++;
                if (order == 1 ? changeRate(s) > 0 : changeRate(s) < 0) {
                    shares.add(s);
                }
            }
        }
        Collections.sort(shares, new Comparator<DispatchServer.Stock>() {
            @Override
            public int compare(DispatchServer.Stock a, DispatchServer.Stock b) {
                int c = Integer.compare(changeRate(a), changeRate(b));
                return order == 1 ? -c : c;
            }
        });
        List<DispatchServer.Stock> page = start < shares.size()
                ? shares.subList(start, Math.min(shares.size(), start + count)) : new ArrayList<DispatchServer.Stock>();
        DispatchServer.Out o = new DispatchServer.Out().u16(page.size());
        for (DispatchServer.Stock s : page) {
            int rate = changeRate(s);
            o.str(s.code).str(s.name).i32(rate).u16(rate / members & 0xffff);
        }
        out.add(2929, o);
    }

    void reply2978(DispatchServer.Frame request, DispatchServer.Session session, DispatchServer.Replies out) {
        DispatchServer.In in = request.reader();
        if (in.u8() == 0 || in.remaining() < 8) {
            return;
        }
        int marker = in.i32();
        in.i32();
        String[] codes = in.strArray();
        List<DispatchServer.Stock> rows = new ArrayList<DispatchServer.Stock>();
        for (String c : codes) {
            DispatchServer.Stock s = server.stock(c);
            if (s != null) {
                rows.add(s);
            }
        }
        DispatchServer.Out o = new DispatchServer.Out().i32(marker).u16(0).u16(rows.size());
        for (DispatchServer.Stock s : rows) {
            o.str(s.code).u8(s.code.startsWith("SH") ? 1 : 2).u8(s.type).u16(0).i32(s.prevClose)
                    .i32(s.latest - s.prevClose).i32(s.latest).i32(0).i32(0);
        }
        out.add(2978, o);
    }

    void reply3213(DispatchServer.Frame request, DispatchServer.Session session, DispatchServer.Replies out) {
        DispatchServer.In in = request.reader();
        int list = in.u16();
        int start = in.u16();
        int count = in.u16();
        List<DispatchServer.Stock> drs = new ArrayList<DispatchServer.Stock>();
        for (DispatchServer.Stock s : server.getMarket().values()) {
            if (s.boards.contains("," + list + ",") && !s.base.isEmpty()) {
                drs.add(s);
            }
        }
        List<DispatchServer.Stock> page = page(drs, start, count);
        DispatchServer.Out o = new DispatchServer.Out().u16(list).u16(drs.size()).u16(start).u16(page.size());
        for (DispatchServer.Stock dr : page) {
            o.str(dr.code).str(dr.name).u8(dr.decimals).i32(dr.latest).i32(changeRate(dr)).i32(dr.latest);
            DispatchServer.Stock base = server.stock(dr.base);
            if (base == null) {
                o.str("");
            } else {
                o.str(base.code).str(base.name).u8(base.decimals).i32(base.latest).i32(changeRate(base));
            }
        }
        out.add(3213, o);
    }

    void reply3214(DispatchServer.Frame request, DispatchServer.Session session, DispatchServer.Replies out) {
        DispatchServer.In in = request.reader();
        String code = in.str();
        int start = in.u16();
        int count = in.u16();
        DispatchServer.Stock dr = server.stock(code);
        List<DispatchServer.Stock> linked = new ArrayList<DispatchServer.Stock>();
        if (dr != null && server.stock(dr.base) != null) {
            linked.add(server.stock(dr.base));
        }
        List<DispatchServer.Stock> page = page(linked, start, count);
        DispatchServer.Out o = new DispatchServer.Out().str(code).u16(linked.size()).u16(start).u16(page.size());
        for (DispatchServer.Stock s : page) {
            int rate = changeRate(s);
            o.str(s.code).str(s.name).u8(s.decimals).i32(s.latest).i32(rate)
                    .i32(rate == 0 ? 0 : (int) Math.round(changeRate(dr) * 100.0d / rate));
        }
        out.add(3214, o);
    }

    /** The market a 3215 request names and the code prefix of its shares. */
    private static final Map<Integer, String> BASE_MARKETS = new HashMap<Integer, String>();
    static {
        BASE_MARKETS.put(1, "HK");
        BASE_MARKETS.put(3, "LS");
        BASE_MARKETS.put(4, "SH");
    }

    void reply3215(DispatchServer.Frame request, DispatchServer.Session session, DispatchServer.Replies out) {
        DispatchServer.In in = request.reader();
        int market = in.u16();
        int start = in.u16();
        int count = in.u16();
        String prefix = BASE_MARKETS.get(market);
        List<DispatchServer.Stock> bases = new ArrayList<DispatchServer.Stock>();
        for (DispatchServer.Stock dr : server.getMarket().values()) {
            DispatchServer.Stock base = server.stock(dr.base);
            if (base != null && prefix != null && base.code.startsWith(prefix) && !bases.contains(base)) {
                bases.add(base);
            }
        }
        List<DispatchServer.Stock> page = page(bases, start, count);
        DispatchServer.Out o = new DispatchServer.Out().u16(market).u16(bases.size()).u16(start).u16(page.size());
        for (DispatchServer.Stock s : page) {
            o.str(s.code).str(s.name).u8(s.decimals).i32(s.latest).i32(changeRate(s));
        }
        out.add(3215, o);
    }

    private static List<DispatchServer.Stock> page(List<DispatchServer.Stock> all, int start, int count) {
        return start < all.size() ? all.subList(start, Math.min(all.size(), start + count))
                : new ArrayList<DispatchServer.Stock>();
    }

    /** The change rate in 0.01 %, rounded half up as the app's lists round theirs. */
    private static int changeRate(DispatchServer.Stock s) {
        return s.prevClose == 0 ? 0 : new java.math.BigDecimal(Double.toString((s.latest - s.prevClose) * 100.0d
                / s.prevClose)).movePointRight(2).setScale(0, java.math.RoundingMode.HALF_UP).intValue();
    }

    /**
     * The 2990 record SelfStock.decode, MarketStockVo.decode and the 107 index rows read: str code,
     * str name, u8 decimals, u8 type, i32 previous close, i32 open, i32 latest, i32 high, i32 low,
     * i32 amount (10 000 yuan); then the fields of the mask's bits, in bit order (Stock2990Vo.readFields):
     * 0x8 i32 volume ratio (0.01), 0x10 u16 turnover (0.01 %), 0x20 i16 five-minute change (0.01 %),
     * 0x1000 i32 inflow, i32 outflow (yuan, packed as NumberFormatter.unpackSignedLong reads them).
     */
    public static byte[] record2990(DispatchServer.Stock s, int mask) {
        DispatchServer.Out o = new DispatchServer.Out().str(s.code).str(s.name).u8(s.decimals).u8(s.type).i32(s.prevClose)
                .i32(s.open).i32(s.latest).i32(s.high).i32(s.low).i32((int) (s.amount / 10000L));
        if ((mask & 0x8) != 0) {
            o.i32(volumeRatio(s));
        }
        if ((mask & 0x10) != 0) {
            o.u16(turnover(s));
        }
        if ((mask & 0x20) != 0) {
            o.u16(fiveMinuteChange(s));
        }
        if ((mask & 0x1000) != 0) {
            long[] flow = fundFlow(s);
            o.i32(packSigned(flow[0])).i32(packSigned(flow[1]));
        }
        return o.toByteArray();
    }

    /**
     * Turnover in 0.01 %: the day's volume (hands of 100 shares) over the float shares (10 000s), rounded half
     * up as the chart header rounds the one it works out from 2939's float shares (floatHands).
     */
    static int turnover(DispatchServer.Stock s) {
        return s.floatShares == 0 ? 0 : (int) Math.round(s.volume * 100.0d / s.floatShares);
    }

    /** The float shares in hands, as 2939's circulating shares: the chart header's 换手 and 流通值 come from them (0: none known). */
    static int floatHands(DispatchServer.Stock s) {
        return (int) (s.floatShares * 100L);
    }

    /** Volume ratio in 0.01, rounded half up: the day's volume over the average of the five trading days before (2944's bars). */
    static int volumeRatio(DispatchServer.Stock s) {
        int[][] bars = ChartReplies.dayBars(s, 6);
        long sum = 0;
        for (int i = 0; i < 5; i++) {
            sum += bars[i][5];
        }
        return sum == 0 ? 0 : (int) Math.round(s.volume * 500.0d / sum);
    }

    /**
     * The day's fund inflow and outflow in yuan: the amount traded in the minutes of 2942's line whose
     * price rose over the one before (the first minute over the previous close), and in those it fell.
     */
    static long[] fundFlow(DispatchServer.Stock s) {
        int[][] minutes = ChartReplies.minutes(s);
        long[] flow = new long[2];
        for (int i = 0; i < minutes.length && s.volume != 0; i++) {
            int before = i == 0 ? s.prevClose : minutes[i - 1][1];
            if (minutes[i][1] != before) {
                flow[minutes[i][1] > before ? 0 : 1] += s.amount * minutes[i][3] / s.volume;
            }
        }
        return flow;
    }

    /**
     * The change over the last five minutes of 2942's minute line in 0.01 %, rounded half up: the last
     * minute's price over the one five minutes before.
     */
    static int fiveMinuteChange(DispatchServer.Stock s) {
        int[][] minutes = ChartReplies.minutes(s);
        int before = minutes[minutes.length - 6][1];
        return before == 0 ? 0 : new java.math.BigDecimal((minutes[minutes.length - 1][1] - before) * 10000L)
                .divide(java.math.BigDecimal.valueOf(before), 0, java.math.RoundingMode.HALF_UP).intValue();
    }

    static long netInflow(DispatchServer.Stock s) {
        long[] flow = fundFlow(s);
        return flow[0] - flow[1];
    }

    /** A count as NumberFormatter.unpackSignedLong reads it: below 2^29 as is, else 29 bits shifted by 4 bits an exponent. */
    private static int packSigned(long value) {
        long magnitude = Math.abs(value);
        int exponent = 0;
        while (magnitude >= 1L << 29) {
            magnitude >>>= 4;
            exponent++;
        }
        int packed = (int) magnitude | exponent << 29;
        return value < 0 ? -packed : packed;
    }
}
