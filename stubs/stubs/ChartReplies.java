/*
 * Stand-in (not part of the app): the chart and order-queue replies of the dispatch/quote stand-in,
 * computed by fixed rules from each stock's snapshot in DispatchServer's market file
 * (stubs/stubs/data/market.txt), so that they agree with its 2940 reply. Registered into
 * DispatchServer through register(), like QuoteReplies.
 *
 *  2942 minute line (StockChartFragment): str code -> str code, u16 points of the session (241),
 *       u16 n, n x (i32 time HHMM, i32 price, i32 average price, i32 volume of the minute). The whole
 *       session, 9:30-11:30 and 13:01-15:00: the price runs from the open to the day's low and then
 *       its high (a rising day; a falling one the other way round) and ends on the latest price, with
 *       small swings between them; the minute volumes add up to the day's volume.
 *  2944 K-line (StockChartFragment): str code, u8 period, u16 bars -> str code, u8 period, u16 n,
 *       n x (i32 yyyymmdd, i32 open, high, low, close, i32 volume, i32 amount in 10 000s), oldest
 *       first, at most MAX_BARS. The last bar is today's snapshot, the one before closes at the
 *       previous close, earlier trading days walk back by up to 2 % a day. Every period gets day bars.
 *  3012 level-2 queues (ThousandsTradeQueueScreen): u8 2, inner frame (u16 id, u16, u16 length,
 *       i32, payload); the reply has the same wrapping. 1000 (str code) -> i32 1, str code,
 *       u8 decimals, then deflate(i32 buy levels, i32 sell levels, per level i32 queue number (buy
 *       -1, -2, ..., sell 1, 2, ...), i32 price, i32 volume (hands), i32 orders). 1001 (str code,
 *       i32 price, u8 side: 0 sell, 1 buy) -> i32 1, str code, u8 decimals, i32 price, u8 side,
 *       i32 orders + 1, u16 1 (compressed), deflate(i32 0, then i32 volume in shares per order).
 *       The app's DzhNative stand-in undoes the deflate. The book: BOOK_LEVELS levels a side, a tick
 *       apart (buy from the latest price down, sell from a tick above it), volumes by 2940's rule
 *       (DispatchServer.levelVolume), each level split into 1 to 8 orders. Indexes have no book.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.zip.DeflaterOutputStream;

public final class ChartReplies {

    static final int SESSION_POINTS = 241;
    static final int MAX_BARS = 100;
    static final int BOOK_LEVELS = 30;

    private final DispatchServer server;

    private ChartReplies(DispatchServer server) {
        this.server = server;
    }

    /** Adds this file's replies to the dispatch/quote stand-in. */
    public static void register(DispatchServer server) {
        ChartReplies c = new ChartReplies(server);
        server.register(2942, c::reply2942);
        server.register(2944, c::reply2944);
        server.register(3012, c::reply3012);
    }

    void reply2942(DispatchServer.Frame request, DispatchServer.Session session, DispatchServer.Replies out) {
        DispatchServer.Stock s = server.stock(request.reader().str());
        if (s == null) {
            return;
        }
        DispatchServer.Out o = new DispatchServer.Out().str(s.code).u16(SESSION_POINTS).u16(SESSION_POINTS);
        for (int[] row : minutes(s)) {
            o.i32(row[0]).i32(row[1]).i32(row[2]).i32(row[3]);
        }
        out.add(2942, o);
    }

    void reply2944(DispatchServer.Frame request, DispatchServer.Session session, DispatchServer.Replies out) {
        DispatchServer.In in = request.reader();
        DispatchServer.Stock s = server.stock(in.str());
        int period = in.u8();
        if (s == null) {
            return;
        }
        int[][] bars = dayBars(s, Math.max(1, Math.min(in.u16(), MAX_BARS)));
        DispatchServer.Out o = new DispatchServer.Out().str(s.code).u8(period).u16(bars.length);
        for (int[] bar : bars) {
            for (int v : bar) {
                o.i32(v);
            }
        }
        out.add(2944, o);
    }

    void reply3012(DispatchServer.Frame request, DispatchServer.Session session, DispatchServer.Replies out)
            throws IOException {
        DispatchServer.In in = request.reader();
        in.u8();
        int inner = in.u16();
        in.u16();
        in.u16();
        in.i32();
        DispatchServer.Stock s = server.stock(in.str());
        if (s == null || (inner != 1000 && inner != 1001)) {
            return;
        }
        int levels = s.type == 0 ? 0 : BOOK_LEVELS;
        DispatchServer.Out body = new DispatchServer.Out().i32(1).str(s.code).u8(s.decimals);
        if (inner == 1000) {
            DispatchServer.Out book = new DispatchServer.Out().i32(levels).i32(levels);
            for (int side = 0; side < 2; side++) {
                for (int i = 0; i < levels; i++) {
                    int[] level = level(s, side == 1, i);
                    book.i32(side == 0 ? -(i + 1) : i + 1).i32(level[0]).i32(level[1]).i32(level[2]);
                }
            }
            body.bytes(deflate(book.toByteArray()));
        } else {
            int price = in.i32();
            boolean sell = in.u8() == 0;
            DispatchServer.Out orders = new DispatchServer.Out().i32(0);
            int count = 0;
            for (int i = 0; i < levels; i++) {
                int[] level = level(s, sell, i);
                if (level[0] == price) {
                    for (int volume : orderVolumes(level)) {
                        orders.i32(volume);
                    }
                    count = level[2];
                }
            }
            body.i32(price).u8(sell ? 0 : 1).i32(count + 1).u16(1).bytes(deflate(orders.toByteArray()));
        }
        byte[] payload = body.toByteArray();
        out.add(3012, new DispatchServer.Out().u8(2).u16(inner).u16(0).u16(payload.length).i32(0).bytes(payload));
    }

    /** Rows {HHMM, price, average, volume} of the whole session. */
    static int[][] minutes(DispatchServer.Stock s) {
        int seed = s.code.hashCode() & 0x7fffffff;
        int last = SESSION_POINTS - 1;
        boolean rising = s.latest >= s.open;
        int[] at = { 0, 20 + seed % 60, 130 + seed % 80, last };
        int[] anchor = { s.open, rising ? s.low : s.high, rising ? s.high : s.low, s.latest };
        int swing = Math.max(1, (s.high - s.low) / 12);
        long[] weights = new long[SESSION_POINTS];
        long weightSum = 0;
        for (int i = 0; i < SESSION_POINTS; i++) {
            weights[i] = (i < 30 || i > last - 30 ? 3 : 1) * (1 + (i * 13 + seed) % 4);
            weightSum += weights[i];
        }
        int[][] rows = new int[SESSION_POINTS][4];
        long volumeLeft = s.volume;
        double money = 0;
        long traded = 0;
        for (int i = 0; i < SESSION_POINTS; i++) {
            int k = i < at[1] ? 0 : (i < at[2] ? 1 : 2);
            int price = anchor[k] + (int) ((long) (anchor[k + 1] - anchor[k]) * (i - at[k]) / (at[k + 1] - at[k]));
            if (i != at[k] && i != last) {
                price = Math.max(s.low, Math.min(s.high, price + (int) Math.round(swing * Math.sin(i / 5.0 + seed))));
            }
            long volume = i == last ? volumeLeft : (long) s.volume * weights[i] / weightSum;
            volumeLeft -= volume;
            money += (double) price * volume;
            traded += volume;
            int minute = i <= 120 ? 9 * 60 + 30 + i : 13 * 60 + 1 + (i - 121);
            rows[i][0] = minute / 60 * 100 + minute % 60;
            rows[i][1] = price;
            rows[i][2] = traded == 0 ? price : (int) Math.round(money / traded);
            rows[i][3] = (int) volume;
        }
        return rows;
    }

    /**
     * Bars {yyyymmdd, open, high, low, close, volume, amount in 10 000s}, oldest first, ending today; a past
     * day's bar follows from its distance from today, the same whatever the count asked.
     */
    static int[][] dayBars(DispatchServer.Stock s, int count) {
        int seed = s.code.hashCode() & 0x7fffffff;
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
        while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            day.add(Calendar.DATE, -1);
        }
        int[][] bars = new int[count][];
        bars[count - 1] = new int[] { date(day), s.open, s.high, s.low, s.latest, s.volume, (int) (s.amount / 10000L) };
        int close = s.prevClose;
        for (int i = count - 2; i >= 0; i--) {
            do {
                day.add(Calendar.DATE, -1);
            } while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
            int d = count - 1 - i;
            int h = Math.floorMod(seed * 31 + d * 7919 + d * d * 13, 100003);
            int open = close - (int) ((long) close * (h % 41 - 20) / 1000);
            int high = Math.max(open, close) + (int) ((long) close * (h % 7) / 500);
            int low = Math.min(open, close) - (int) ((long) close * (h % 5) / 500);
            long volume = (long) s.volume * (70 + h % 61) / 100;
            long amount = s.volume == 0 ? 0 : s.amount / 10000L * volume / s.volume;
            bars[i] = new int[] { date(day), open, high, low, close, (int) volume, (int) amount };
            close = open - (int) ((long) open * ((h / 41) % 11 - 5) / 1000);
        }
        return bars;
    }

    private static int date(Calendar day) {
        return day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH);
    }

    /** Level i (0 = best) of one side: {price, volume in hands, orders}. */
    static int[] level(DispatchServer.Stock s, boolean sell, int i) {
        int price = sell ? s.latest + i + 1 : s.latest - i;
        int volume = DispatchServer.levelVolume(s, sell ? i + 1 : i, sell);
        return new int[] { price, volume, Math.min(volume, 1 + Math.floorMod(price * 7 + (sell ? 3 : 0), 8)) };
    }

    /** The level's orders in shares, adding up to its volume. */
    static int[] orderVolumes(int[] level) {
        int[] volumes = new int[level[2]];
        int weightSum = 0;
        for (int j = 0; j < volumes.length; j++) {
            weightSum += j % 3 + 1;
        }
        int left = level[1];
        for (int j = 0; j < volumes.length; j++) {
            int hands = j == volumes.length - 1 ? left : Math.max(1, level[1] * (j % 3 + 1) / weightSum);
            left -= hands;
            volumes[j] = hands * 100;
        }
        return volumes;
    }

    private static byte[] deflate(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DeflaterOutputStream out = new DeflaterOutputStream(bytes);
        out.write(data);
        out.close();
        return bytes.toByteArray();
    }
}
