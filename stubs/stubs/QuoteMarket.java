/*
 * Stand-in (not part of the app): the quote stand-in's market types, futures and options lists and the
 * watchlists it keeps for each phone, registered into DispatchServer through register() like
 * QuoteReplies. Futures and options are the type 7 and 8 rows of stubs/stubs/data/market.txt, whose
 * extra columns this file reads (futures: market id, settlement, open interest, previous open
 * interest; options: underlying, expiry, strike, C/P).
 *
 *  2991 market types (MarketManager.sendMarketType): no payload -> u16 n, n x (str parent ("" at the
 *       top), str name, u8 menu, u8 page, i32 id, u8 type, str code): the market entries and their
 *       child lists; an option entry names its underlying's code.
 *  2938 futures list (FuturesActivity): u16 market id, u8 order (0 largest first), u8 sort (4 latest,
 *       1 change rate, else file order), u16 start, u16 count [, u8 1] -> u16 total, u16 n, n x (str code,
 *       str name, u8 decimals, u16 0, i32 latest, i32 previous settlement, i32 volume, i32 open,
 *       i32 high, i32 low, i32 0, i32 settlement, i32 previous settlement, i32 open interest,
 *       i32 previous open interest [, u16 0 with the trailing byte]).
 *  3203 option expiries (OptionListNewActivity): str underlying -> u16 n, n x i32 expiry (yyyyMMdd).
 *  3202 option chain of one expiry: str underlying, i32 expiry, i32 field mask, u8 u8 u8 (sort), u16 start,
 *       u16 count -> i32 mask, u16 0, u16 n, one record a strike, ascending, in Stock3202Vo's layout
 *       for the mask (call as the buy leg, put as the sell leg; figures the file has no column for
 *       are 0).
 *  3003 watchlist sync (SelfSelectedStockManager): str phone, u8 type, str[] codes -> u8 type,
 *       str[] the phone's list after the request: type 1 (upload) makes the codes the phone's list,
 *       type 2 (union) adds to the phone's list the codes it lacks.
 */
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public final class QuoteMarket {

    /** Market types: parent, name, menu, page, id, type, code. */
    static final String[][] MARKETS = {
            {"", "沪深市场", "1", "0", "1", "1", ""},
            {"沪深市场", "沪深A股", "0", "0", "200", "1", ""},
            {"沪深市场", "创业板", "0", "0", "25", "1", ""},
            {"沪深市场", "科创板", "0", "0", "202", "1", ""},
            {"", "决策", "1", "0", "1", "1", ""},
            {"决策", "涨幅榜", "0", "0", "1", "1", ""},
            {"决策", "跌幅榜", "0", "0", "1", "1", ""},
            {"决策", "成交额", "0", "0", "3", "1", ""},
            {"决策", "5分钟涨幅", "0", "0", "25", "1", ""},
            {"", "沪伦通", "1", "0", "71", "1", ""},
            {"沪伦通", "沪伦通CDR", "0", "0", "71", "1", ""},
            {"", "CDR", "1", "0", "71", "1", ""},
            {"", "期货", "1", "0", "-1", "7", ""},
            {"期货", "上期所", "0", "0", "16", "7", ""},
            {"期货", "大商所", "0", "0", "17", "7", ""},
            {"", "50ETF期权", "0", "1", "0", "8", "SH510050"},
    };

    private final DispatchServer server;
    /** code -> the extra columns of its market.txt row */
    private final Map<String, String[]> extras = new LinkedHashMap<String, String[]>();
    private final Map<String, List<String>> watchlists = new HashMap<String, List<String>>();

    private QuoteMarket(DispatchServer server) {
        this.server = server;
        loadExtras();
    }

    /** Adds this file's replies to the dispatch/quote stand-in. */
    public static void register(DispatchServer server) {
        QuoteMarket q = new QuoteMarket(server);
        server.register(2991, q::reply2991);
        server.register(2938, q::reply2938);
        server.register(3203, q::reply3203);
        server.register(3202, q::reply3202);
        server.register(3003, q::reply3003);
    }

    private void loadExtras() {
        try {
            InputStream in = QuoteMarket.class.getResourceAsStream("data/market.txt");
            if (in == null) {
                File f = new File(System.getProperty("standins.market", "stubs/stubs/data/market.txt"));
                in = new FileInputStream(f.exists() ? f : new File(System.getProperty("user.dir"),
                        "stubs/stubs/data/market.txt"));
            }
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                String[] p = line.trim().split("\\|");
                if (!line.startsWith("#") && p.length > 11) {
                    String[] extra = new String[p.length - 11];
                    System.arraycopy(p, 11, extra, 0, extra.length);
                    extras.put(p[0].trim(), extra);
                }
            }
            r.close();
        } catch (IOException e) {
            throw new IllegalStateException("market data file not readable", e);
        }
    }

    private static int scale(String value, int decimals) {
        return new java.math.BigDecimal(value.trim()).movePointRight(decimals).intValue();
    }

    void reply2991(DispatchServer.Frame request, DispatchServer.Session session, DispatchServer.Replies out) {
        DispatchServer.Out o = new DispatchServer.Out().u16(MARKETS.length);
        for (String[] m : MARKETS) {
            o.str(m[0]).str(m[1]).u8(Integer.parseInt(m[2])).u8(Integer.parseInt(m[3])).i32(Integer.parseInt(m[4]))
                    .u8(Integer.parseInt(m[5])).str(m[6]);
        }
        out.add(2991, o);
    }

    void reply2938(DispatchServer.Frame request, DispatchServer.Session session, DispatchServer.Replies out) {
        DispatchServer.In in = request.reader();
        int marketId = in.u16();
        int order = in.u8();
        final int sort = in.u8();
        int start = in.u16();
        int count = in.u16();
        boolean extra = in.remaining() > 0;
        List<DispatchServer.Stock> rows = new ArrayList<DispatchServer.Stock>();
        for (DispatchServer.Stock s : server.getMarket().values()) {
            String[] x = extras.get(s.code);
            if (s.type == 7 && x != null && Integer.parseInt(x[0].trim()) == marketId) {
                rows.add(s);
            }
        }
        if (sort == 4 || sort == 1) {
            rows.sort(Comparator.comparingLong((DispatchServer.Stock s) -> sort == 4 ? s.latest
                    : (s.latest - s.prevClose) * 100000L / s.prevClose));
            if (order == 0) {
                Collections.reverse(rows);
            }
        }
        List<DispatchServer.Stock> page = start < rows.size()
                ? rows.subList(start, Math.min(rows.size(), start + count)) : new ArrayList<DispatchServer.Stock>();
        DispatchServer.Out o = new DispatchServer.Out().u16(rows.size()).u16(page.size());
        for (DispatchServer.Stock s : page) {
            String[] x = extras.get(s.code);
            o.str(s.code).str(s.name).u8(s.decimals).u16(0).i32(s.latest).i32(s.prevClose).i32(s.volume)
                    .i32(s.open).i32(s.high).i32(s.low).i32(0).i32(scale(x[1], s.decimals)).i32(s.prevClose)
                    .i32(Integer.parseInt(x[2].trim())).i32(Integer.parseInt(x[3].trim()));
            if (extra) {
                o.u16(0);
            }
        }
        out.add(2938, o);
    }

    /** The options of an underlying: expiry -> strike -> {call, put}. */
    private TreeMap<Integer, TreeMap<String, DispatchServer.Stock[]>> chain(String underlying) {
        TreeMap<Integer, TreeMap<String, DispatchServer.Stock[]>> chain =
                new TreeMap<Integer, TreeMap<String, DispatchServer.Stock[]>>();
        for (DispatchServer.Stock s : server.getMarket().values()) {
            String[] x = extras.get(s.code);
            if (s.type != 8 || x == null || x.length < 4 || !x[0].trim().equals(underlying)) {
                continue;
            }
            Integer expiry = Integer.valueOf(x[1].trim());
            if (!chain.containsKey(expiry)) {
                chain.put(expiry, new TreeMap<String, DispatchServer.Stock[]>(
                        Comparator.comparing((String k) -> new java.math.BigDecimal(k))));
            }
            TreeMap<String, DispatchServer.Stock[]> strikes = chain.get(expiry);
            if (!strikes.containsKey(x[2].trim())) {
                strikes.put(x[2].trim(), new DispatchServer.Stock[2]);
            }
            strikes.get(x[2].trim())["C".equals(x[3].trim()) ? 0 : 1] = s;
        }
        return chain;
    }

    void reply3203(DispatchServer.Frame request, DispatchServer.Session session, DispatchServer.Replies out) {
        TreeSet<Integer> expiries = new TreeSet<Integer>(chain(request.reader().str()).keySet());
        DispatchServer.Out o = new DispatchServer.Out().u16(expiries.size());
        for (Integer e : expiries) {
            o.i32(e);
        }
        out.add(3203, o);
    }

    void reply3202(DispatchServer.Frame request, DispatchServer.Session session, DispatchServer.Replies out) {
        DispatchServer.In in = request.reader();
        String underlying = in.str();
        int expiry = in.i32();
        int mask = in.i32();
        in.u8();
        in.u8();
        in.u8();
        int start = in.u16();
        int count = in.u16();
        TreeMap<String, DispatchServer.Stock[]> strikes = chain(underlying).get(expiry);
        List<String> keys = strikes == null ? new ArrayList<String>() : new ArrayList<String>(strikes.keySet());
        List<String> page = start < keys.size() ? keys.subList(start, Math.min(keys.size(), start + count))
                : new ArrayList<String>();
        DispatchServer.Out o = new DispatchServer.Out().i32(mask).u16(0).u16(page.size());
        for (String strike : page) {
            DispatchServer.Stock[] legs = strikes.get(strike);
            writeOption(o, mask, legs[0] != null ? legs[0] : legs[1], legs[1] != null ? legs[1] : legs[0], strike);
        }
        out.add(3202, o);
    }

    /** One Stock3202Vo record: per mask bit the fields it reads, call (c) first, put (p) second. */
    private static void writeOption(DispatchServer.Out o, int mask, DispatchServer.Stock c, DispatchServer.Stock p,
            String strike) {
        o.str(c.code).str(c.name).str(p.code).str(p.name);
        for (int bit = 0; bit < 32; bit++) {
            if (((mask >>> bit) & 1) == 0) {
                continue;
            }
            if (bit == 0) {
                o.u8(8).u8(c.decimals).u16(10000).i32(c.prevClose).u8(p.decimals).u16(10000).i32(p.prevClose);
            } else if (bit == 1) {
                o.i32(c.latest).i32(p.latest);
            } else if (bit == 2) {
                o.i32(c.open).i32(c.high).i32(c.low).i32(p.open).i32(p.high).i32(p.low);
            } else if (bit == 3) {
                o.i32((int) (c.amount / 10000L)).i32((int) (p.amount / 10000L));
            } else if (bit == 4) {
                o.i32(c.volume).i32(p.volume);
            } else if (bit == 18) {
                o.u8(0).i32(0).u8(2).u8(0).i32(0).u8(2);
            } else if (bit == 20) {
                o.i32(scale(strike, 3)).u8(3);
            } else if (bit == 24) {
                o.u8(0).u8(0);
            } else if (bit == 27) {
                o.i32(c.latest - 1).i32(c.latest + 1).i32(p.latest - 1).i32(p.latest + 1);
            } else if (bit == 28) {
                o.i32(c.volume / 100).i32(c.volume / 120).i32(p.volume / 100).i32(p.volume / 120);
            } else if (bit == 29) {
                o.i32(c.volume * 3).i32(p.volume * 3);
            } else if (bit == 30) {
                o.i32(c.latest).i32(p.latest);
            } else if (bit == 31) {
                o.i32(c.prevClose).i32(p.prevClose);
            } else if (bit < 25) {
                o.i32(0).u8(2).i32(0).u8(2);
            }
        }
    }

    void reply3003(DispatchServer.Frame request, DispatchServer.Session session, DispatchServer.Replies out) {
        DispatchServer.In in = request.reader();
        String phone = in.str();
        int type = in.u8();
        String[] codes = in.strArray();
        List<String> list;
        synchronized (watchlists) {
            list = watchlists.get(phone);
            if (list == null || type == 1) {
                list = new ArrayList<String>();
                watchlists.put(phone, list);
            }
            for (String code : codes) {
                if (!list.contains(code)) {
                    list.add(code);
                }
            }
            out.add(3003, new DispatchServer.Out().u8(type).strArray(list.toArray(new String[0])));
        }
    }
}
