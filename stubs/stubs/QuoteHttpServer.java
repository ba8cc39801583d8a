/*
 * Stand-in for the HTTP quote servers of the quote library com.drateto (not part of the app), on
 * 127.0.0.1:18090. It answers the library's paths in the record formats its parsers read, computed
 * from stubs/stubs/data/market.txt (stocks, shared with the dispatch stand-in) and
 * stubs/stubs/data/drateto_futures.txt (cff contracts, gi indexes), for the codes and periods asked.
 * Plain com.sun.net.httpserver, no Android. Parameters come in the request headers (Symbol, Param,
 * Token), as the library sends them; a leading version segment (/v1 .. /v4) is ignored.
 *
 *   /service/marketinfo            trading sessions and price power of each market (JSON)
 *   /service/getAppServerIP        server address lists (JSON "quote": site -> [{ip}]), all 127.0.0.1
 *   /service/echo, /service/ping   echo (JSON t/ex) and ping
 *   /quote, /quotentrd5|10         snapshot records (v3: cells per Param field, base-93 numbers),
 *                                  with a five (ten) level book
 *   /tick_l2                       tick rows (one JSON object per row)
 *   /line, /line5d                 a stock's minutes of today (of the last five trading days):
 *                                  close, volume, yyyyMMddHHmm, average, reference rows (base 93),
 *                                  the minutes the dispatch stand-in's 2942 gives (ChartReplies);
 *                                  those after the Param time only when one is sent
 *   /dayk /weekk /monthk /m1..m120 K-line rows; /xrStock adjust factors (JSON fq)
 *   /giservice/quote|line|dayk..   gi quote, line and K-line (JSON RespData)
 *   /cff1/list/self/<codes>        cff snapshot list (JSON list)
 *   /cff1/dayk|mink/<code>         cff K-line (JSON kline rows)
 * Any other path answers 404.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.QuoteHttpServerMarket.Stock;

public class QuoteHttpServer {
    private static final char UNIT = '\u0001';
    private static final char SUB = '\u0002';
    private static final char ROW = '\u0003';
    /** Bars of a K-line reply. */
    private static final int KLINE_BARS = 30;

    private final String host;
    private final int port;
    private com.sun.net.httpserver.HttpServer server;
    /** Requests answered, by path (tests read it to see which server a request reached). */
    public final Map<String, AtomicInteger> hits = new java.util.concurrent.ConcurrentHashMap<String, AtomicInteger>();

    public QuoteHttpServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void start() throws IOException {
        server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(host, port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "QuoteHttpServer");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Base URL the library's server lists point at. */
    public String baseUrl() {
        return "http://" + host + ":" + port;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String p = path.replaceFirst("^/v\\d+(?=/)", "");
        hits.computeIfAbsent(p, k -> new AtomicInteger()).incrementAndGet();
        String symbol = header(ex, "Symbol");
        String body;
        try {
            body = answer(p, symbol, header(ex, "Param"), query);
        } catch (RuntimeException e) {
            body = null;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null || v.equals("null") ? null : v;
    }

    /** The reply text of a path, null for an unknown path or code. */
    String answer(String p, String symbol, String param, String query) {
        if (p.equals("/service/marketinfo")) {
            return QuoteHttpServerMarket.marketInfoJson();
        } else if (p.endsWith("/getAppServerIP")) {
            return serverList();
        } else if (p.equals("/service/echo")) {
            return "{\"t\":\"" + now("yyyyMMdd HHmmss") + "\",\"ex\":\"sh,600000,sh\"}";
        } else if (p.equals("/service/ping")) {
            return "ok";
        } else if (p.equals("/quote") || p.equals("/quotentrd5")) {
            return quote(symbol, param, 5);
        } else if (p.equals("/quotentrd10")) {
            return quote(symbol, param, 10);
        } else if (p.equals("/line") || p.equals("/line5d")) {
            return line(QuoteHttpServerMarket.stock(symbol), p.equals("/line") ? 1 : 5, param);
        } else if (p.equals("/tick_l2")) {
            return ticks(QuoteHttpServerMarket.stock(symbol));
        } else if (p.matches("/(dayk|weekk|monthk|m1|m5|m15|m30|m60|m120)")) {
            return kline(QuoteHttpServerMarket.stock(symbol), p.substring(1));
        } else if (p.equals("/xrStock")) {
            return xrStock(QuoteHttpServerMarket.stock(symbol));
        } else if (p.startsWith("/giservice/")) {
            return gi(p.substring("/giservice/".length()), symbol, query);
        } else if (p.matches("/cff\\d/list/self/.*")) {
            return cffList(p.substring(p.lastIndexOf('/') + 1));
        } else if (p.matches("/cff\\d/(dayk|mink)/.*")) {
            return cffKline(p.substring(p.lastIndexOf('/') + 1), p.contains("/mink/"));
        }
        return null;
    }

    private static String now(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return f.format(new Date());
    }

    /** Every site of the library on this stand-in and the push stand-in. */
    private String serverList() {
        String http = "{\"ip\":\"" + baseUrl() + "\"}";
        String tcp = "{\"ip\":\"tcp://" + host + ":" + StandIns.QUOTE_PUSH_PORT + "\"}";
        StringBuilder b = new StringBuilder("{\"ver\":\"1\",\"quote\":{");
        String[] sites = {"sh", "sz", "shl2", "szl2", "pb", "cff", "gf", "echo", "auth"};
        for (int i = 0; i < sites.length; i++) {
            boolean push = i < 4;
            b.append(i == 0 ? "" : ",").append('"').append(sites[i]).append("\":[").append(http)
                    .append(push ? "," + tcp : "").append(']');
        }
        return b.append("}}").toString();
    }

    // ---- snapshot records ----

    /** Cells of one record for the field codes asked (all 81 positions when none or -1). */
    private String quote(String symbols, String param, int depth) {
        if (symbols == null) {
            return null;
        }
        List<Integer> fields = new ArrayList<Integer>();
        String left = param == null ? "" : param.split("\\|", -1)[0];
        if (left.isEmpty() || left.equals("-1")) {
            for (int i = 0; i < 81; i++) {
                fields.add(i);
            }
        } else {
            for (String f : left.split(",")) {
                fields.add(Integer.parseInt(f.trim()));
            }
        }
        StringBuilder b = new StringBuilder();
        for (String code : symbols.split(",")) {
            Stock s = QuoteHttpServerMarket.stock(code);
            if (s == null) {
                continue;
            }
            if (b.length() > 0) {
                b.append(ROW);
            }
            for (int i = 0; i < fields.size(); i++) {
                if (i > 0) {
                    b.append(SUB);
                }
                b.append(cell(s, fields.get(i), depth));
            }
        }
        return b.append(UNIT).toString();
    }

    /** The value of field code f (a position of the library's field table) for a stock. */
    private static String cell(Stock s, int f, int depth) {
        switch (f) {
            case 1: return s.code;
            case 2: return s.name;
            case 5: return s.market;
            case 6: return "";
            case 7: return QuoteHttpServerMarket.b93(s.raw(s.latest));
            case 11: return QuoteHttpServerMarket.b93(s.raw(s.prevClose));
            case 14: return QuoteHttpServerMarket.b93(s.raw(BigDecimal.valueOf(s.amount)
                    .divide(BigDecimal.valueOf(Math.max(1, s.volume * 100)), s.decimals, RoundingMode.HALF_UP)));
            case 16: return QuoteHttpServerMarket.b93(s.raw(s.open));
            case 19: return String.valueOf(s.raw(s.latest) - s.raw(s.prevClose));
            case 25: return QuoteHttpServerMarket.b93(s.raw(s.low));
            case 26: return QuoteHttpServerMarket.b93(s.raw(s.high));
            case 27: return QuoteHttpServerMarket.b93(s.volume);
            case 28: return QuoteHttpServerMarket.today();
            case 29: return "{}";
            case 30: return QuoteHttpServerMarket.b93(s.amount);
            case 33: return levels(s, -1, true, depth);
            case 34: return levels(s, 1, true, depth);
            case 35: return levels(s, -1, false, depth);
            case 36: return levels(s, 1, false, depth);
            default: return "";
        }
    }

    /**
     * Book levels: prices one tick apart from the latest, volumes from the stock's volume. The ask
     * side (fields 34 and 36) carries "|orders" after each item.
     */
    private static String levels(Stock s, int side, boolean prices, int depth) {
        StringBuilder b = new StringBuilder();
        for (int k = 1; k <= depth; k++) {
            long v = prices ? s.raw(s.latest.add(s.tick().multiply(BigDecimal.valueOf((long) side * k))))
                    : (s.volume / 1000 + 1) * (depth + 1 - k) * (side > 0 ? 2 : 3);
            b.append(k > 1 ? "," : "").append(QuoteHttpServerMarket.b93(v));
            if (side > 0) {
                b.append('|').append(QuoteHttpServerMarket.b93(k * 3L));
            }
        }
        return b.toString();
    }

    // ---- ticks ----

    private String ticks(Stock s) {
        if (s == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            BigDecimal price = s.latest.add(s.tick().multiply(BigDecimal.valueOf((i % 3) - 1)));
            int hhmmss = 93000 + i * 100;
            b.append(i > 0 ? String.valueOf(ROW) : "").append("{\"f\":\"").append(i % 2 == 0 ? "B" : "S")
                    .append("\",\"t\":").append(QuoteHttpServerMarket.json(QuoteHttpServerMarket.b93(hhmmss)))
                    .append(",\"q\":").append(QuoteHttpServerMarket.json(QuoteHttpServerMarket.b93(100L * (i + 1))))
                    .append(",\"p\":").append(QuoteHttpServerMarket.json(QuoteHttpServerMarket.b93(s.raw(price))))
                    .append(",\"i\":\"").append(i + 1).append("|0\"}");
        }
        return b.toString();
    }

    // ---- intraday lines ----

    /** Minute rows of the last days trading days, oldest first; after the time given only, if one is. */
    private String line(Stock s, int days, String after) {
        if (s == null) {
            return null;
        }
        DispatchServer.Stock d = new DispatchServer.Stock();
        d.code = s.market.toUpperCase(Locale.ROOT) + s.code.substring(0, s.code.indexOf('.'));
        d.decimals = s.decimals;
        d.volume = (int) s.volume;
        d.amount = s.amount;
        d.prevClose = (int) s.raw(s.prevClose);
        d.open = (int) s.raw(s.open);
        d.high = (int) s.raw(s.high);
        d.low = (int) s.raw(s.low);
        d.latest = (int) s.raw(s.latest);
        int[][] bars = ChartReplies.dayBars(d, days + 1);
        StringBuilder b = new StringBuilder();
        for (int day = 1; day <= days; day++) {
            int[] bar = bars[day];
            DispatchServer.Stock ofDay = new DispatchServer.Stock();
            ofDay.code = d.code;
            ofDay.open = bar[1];
            ofDay.high = bar[2];
            ofDay.low = bar[3];
            ofDay.latest = bar[4];
            ofDay.volume = bar[5];
            for (int[] row : ChartReplies.minutes(ofDay)) {
                String time = bar[0] + String.format(Locale.ROOT, "%04d", row[0]);
                if (after != null && time.compareTo(after) <= 0) {
                    continue;
                }
                b.append(b.length() > 0 ? String.valueOf(ROW) : "").append(QuoteHttpServerMarket.b93(row[1])).append(SUB)
                        .append(QuoteHttpServerMarket.b93(row[3])).append(SUB).append(QuoteHttpServerMarket.b93(Long.parseLong(time)))
                        .append(SUB).append(QuoteHttpServerMarket.b93(row[2])).append(SUB)
                        .append(QuoteHttpServerMarket.b93(bars[day - 1][4]));
            }
        }
        return b.toString();
    }

    // ---- K-lines ----

    /** K-line rows: date, time, open, high, low, close, volume, reference, amount (base 93). */
    private String kline(Stock s, String period) {
        if (s == null) {
            return null;
        }
        List<BigDecimal> closes = QuoteHttpServerMarket.dailyCloses(s, KLINE_BARS + 1);
        boolean minute = period.startsWith("m") && !period.equals("monthk");
        int step = period.equals("weekk") ? 5 : period.equals("monthk") ? 21 : 1;
        StringBuilder b = new StringBuilder();
        for (int i = 1; i <= KLINE_BARS; i++) {
            BigDecimal close = closes.get(i);
            BigDecimal ref = closes.get(i - 1);
            BigDecimal open = ref.add(close).divide(BigDecimal.valueOf(2), s.decimals, RoundingMode.HALF_UP);
            BigDecimal high = close.max(open).add(s.tick());
            BigDecimal low = close.min(open).subtract(s.tick());
            int back = KLINE_BARS - i;
            String date = minute ? QuoteHttpServerMarket.today() : QuoteHttpServerMarket.dayBack(back * step);
            int minutes = minute ? Integer.parseInt(period.substring(1)) * i : 0;
            int hhmm = minute ? (930 + (minutes / 60) * 100 + minutes % 60) : 1500;
            if (hhmm % 100 >= 60) {
                hhmm += 40;
            }
            long volume = s.volume / KLINE_BARS + i * 10L;
            b.append(i > 1 ? String.valueOf(ROW) : "")
                    .append(QuoteHttpServerMarket.b93(Long.parseLong(date))).append(SUB)
                    .append(QuoteHttpServerMarket.b93(hhmm * 100L)).append(SUB)
                    .append(QuoteHttpServerMarket.b93(s.raw(open))).append(SUB)
                    .append(QuoteHttpServerMarket.b93(s.raw(high))).append(SUB)
                    .append(QuoteHttpServerMarket.b93(s.raw(low))).append(SUB)
                    .append(QuoteHttpServerMarket.b93(s.raw(close))).append(SUB)
                    .append(QuoteHttpServerMarket.b93(volume)).append(SUB)
                    .append(QuoteHttpServerMarket.b93(s.raw(ref))).append(SUB)
                    .append(QuoteHttpServerMarket.b93(close.multiply(BigDecimal.valueOf(volume * 100)).longValue()));
        }
        return b.toString();
    }

    /** One cash dividend (0.20 per share, type 05) ten trading days ago. */
    private String xrStock(Stock s) {
        if (s == null) {
            return null;
        }
        return "{\"s\":\"" + s.code + "\",\"fq\":[[\"" + QuoteHttpServerMarket.dayBack(10) + "\",\"0.20\",\"0\",\"05\"]]}";
    }

    // ---- futures: gi and cff ----

    /** One contract of drateto_futures.txt: code, name, decimals, prevClose .. amount. */
    static final class Contract {
        final String code, name;
        final int decimals;
        final BigDecimal prevClose, open, high, low, latest;
        final long volume, amount;

        Contract(String[] f) {
            code = f[0].trim();
            name = f[1].trim();
            decimals = Integer.parseInt(f[2].trim());
            prevClose = new BigDecimal(f[3].trim());
            open = new BigDecimal(f[4].trim());
            high = new BigDecimal(f[5].trim());
            low = new BigDecimal(f[6].trim());
            latest = new BigDecimal(f[7].trim());
            volume = Long.parseLong(f[8].trim());
            amount = Long.parseLong(f[9].trim());
        }

        String plain(BigDecimal v) {
            return v.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
        }
    }

    private static Map<String, Contract> contracts;

    static synchronized Map<String, Contract> contracts() {
        if (contracts == null) {
            Map<String, Contract> map = new LinkedHashMap<String, Contract>();
            File f = new File(System.getProperty("standins.futures", "stubs/stubs/data/drateto_futures.txt"));
            if (!f.exists()) {
                f = new File(System.getProperty("user.dir"), "stubs/stubs/data/drateto_futures.txt");
            }
            try (InputStream res = QuoteHttpServer.class.getResourceAsStream("data/drateto_futures.txt");
                 InputStream in = res != null ? res : new FileInputStream(f)) {
                BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = r.readLine()) != null) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        Contract c = new Contract(line.split("\\|"));
                        map.put(c.code.toLowerCase(Locale.ROOT), c);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("futures data of the quote stand-in not readable", e);
            }
            contracts = map;
        }
        return contracts;
    }

    private static Contract contract(String code) {
        return code == null ? null : contracts().get(code.trim().toLowerCase(Locale.ROOT));
    }

    /** gi quote (one RespData entry per code), line (today or five days) and K-lines. */
    private String gi(String what, String symbol, String query) {
        if (symbol == null) {
            return null;
        }
        StringBuilder b = new StringBuilder("{\"RespData\":[");
        if (what.equals("quote")) {
            boolean first = true;
            for (String code : symbol.split(",")) {
                Contract c = contract(code);
                if (c == null) {
                    continue;
                }
                b.append(first ? "" : ",").append("{\"Obj\":\"").append(c.code.substring(0, c.code.indexOf('.'))).append("\",\"ZhongWenJianCheng\":\"")
                        .append(c.name).append("\",\"XiaoShuWei\":\"").append(c.decimals)
                        .append("\",\"ChengJiaoLiangDanWei\":\"1\",\"ShiJian\":\"").append(System.currentTimeMillis() / 1000)
                        .append("\",\"ZuiXinJia\":\"").append(c.plain(c.latest))
                        .append("\",\"KaiPanJia\":\"").append(c.plain(c.open))
                        .append("\",\"ZuiGaoJia\":\"").append(c.plain(c.high))
                        .append("\",\"ZuiDiJia\":\"").append(c.plain(c.low))
                        .append("\",\"ZuoShou\":\"").append(c.plain(c.prevClose))
                        .append("\",\"ChengJiaoLiang\":\"").append(c.volume)
                        .append("\",\"ChengJiaoE\":\"").append(c.amount).append("\"}");
                first = false;
            }
            return b.append("]}").toString();
        }
        Contract c = contract(symbol);
        if (c == null) {
            return null;
        }
        boolean line = what.equals("line");
        int days = line && query != null && query.contains("days=5") ? 5 : 1;
        int bars = line ? days * 4 : KLINE_BARS;
        long dayStart = startOfToday();
        for (int i = 0; i < bars; i++) {
            long t;
            if (line) {
                int day = days - 1 - i / 4;
                t = dayStart - day * 86400L + 9 * 3600 + 30 * 60 + (i % 4) * 3600L;
            } else {
                t = dayStart - (bars - 1 - i) * 86400L + 15 * 3600;
            }
            BigDecimal price = c.latest.add(BigDecimal.ONE.movePointLeft(c.decimals).multiply(BigDecimal.valueOf((i % 5) - 2)));
            b.append(i == 0 ? "" : ",").append("{\"ShiJian\":\"").append(t)
                    .append("\",\"KaiPanJia\":\"").append(c.plain(price))
                    .append("\",\"ZuiGaoJia\":\"").append(c.plain(price.max(c.latest)))
                    .append("\",\"ZuiDiJia\":\"").append(c.plain(price.min(c.latest)))
                    .append("\",\"ZuiXinJia\":\"").append(c.plain(price))
                    .append("\",\"JunJia\":\"").append(c.plain(price))
                    .append("\",\"ChengJiaoLiang\":\"").append(c.volume / bars)
                    .append("\",\"ChengJiaoE\":\"").append(c.amount / bars).append("\"}");
        }
        return b.append("]}").toString();
    }

    private static long startOfToday() {
        java.util.Calendar cal = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
        cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
        cal.set(java.util.Calendar.MINUTE, 0);
        cal.set(java.util.Calendar.SECOND, 0);
        cal.set(java.util.Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() / 1000;
    }

    /** cff K-line: 30 rows of date, open, high, low, close, volume, amount, prevClose. */
    private String cffKline(String code, boolean minutes) {
        Contract c = contract(code + ".cff");
        if (c == null) {
            return null;
        }
        StringBuilder b = new StringBuilder("{\"code\":\"").append(code).append("\",\"total\":").append(KLINE_BARS)
                .append(",\"begin\":0,\"end\":").append(KLINE_BARS - 1).append(",\"kline\":[");
        BigDecimal step = BigDecimal.ONE.movePointLeft(c.decimals);
        BigDecimal prev = c.prevClose;
        for (int i = 0; i < KLINE_BARS; i++) {
            BigDecimal close = i == KLINE_BARS - 1 ? c.latest : c.prevClose.add(step.multiply(BigDecimal.valueOf((i % 7) - 3)));
            String date = minutes ? QuoteHttpServerMarket.today() + String.format(Locale.ROOT, "%02d%02d", 9 + (30 + i) / 60, (30 + i) % 60)
                    : QuoteHttpServerMarket.dayBack(KLINE_BARS - 1 - i);
            b.append(i == 0 ? "" : ",").append("[\"").append(date).append("\",\"").append(c.plain(prev)).append("\",\"")
                    .append(c.plain(close.max(prev).add(step))).append("\",\"").append(c.plain(close.min(prev).subtract(step)))
                    .append("\",\"").append(c.plain(close)).append("\",\"").append(c.volume / KLINE_BARS).append("\",\"")
                    .append(c.amount / KLINE_BARS).append("\",\"").append(c.plain(prev)).append("\"]");
            prev = close;
        }
        return b.append("]}").toString();
    }

    /** cff snapshot list: one row per contract, columns in the library's cff field order. */
    private String cffList(String codes) {
        StringBuilder b = new StringBuilder("{\"date\":\"").append(QuoteHttpServerMarket.today())
                .append("\",\"time\":\"").append(now("HHmmss")).append("\",\"list\":[");
        boolean first = true;
        for (String code : codes.split("_")) {
            Contract c = contract(code + ".cff");
            if (c == null) {
                continue;
            }
            BigDecimal change = c.latest.subtract(c.prevClose);
            String rate = change.multiply(BigDecimal.valueOf(100)).divide(c.prevClose, 2, RoundingMode.HALF_UP).toPlainString();
            // code, name, type, prev_close, open, high, low, last, avg, change, chg_rate, volume, amount
            b.append(first ? "" : ",").append("[\"").append(code).append("\",\"").append(c.name).append("\",\"1\",\"")
                    .append(c.plain(c.prevClose)).append("\",\"").append(c.plain(c.open)).append("\",\"")
                    .append(c.plain(c.high)).append("\",\"").append(c.plain(c.low)).append("\",\"")
                    .append(c.plain(c.latest)).append("\",\"").append(c.plain(c.latest)).append("\",\"")
                    .append(c.plain(change)).append("\",\"").append(rate).append("\",\"")
                    .append(c.volume).append("\",\"").append(c.amount).append("\"]");
            first = false;
        }
        return b.append("]}").toString();
    }
}
