/*
 * Stand-in (not part of the app): the NEEQ tender offers (新三板要约收购) of stubs/stubs/data/neeq_offers.txt.
 * The quote stand-in answers 3333 (asked as "SO" + offer code with a field mask, 511 for all) in the layout
 * SanBanYaoYue reads and ThreeTradeTenderOffer reads in the same order: decimals u8, rate decimals u8, the
 * mask i64, then the fields of its bits: 0 offer code, 1 name, 2 subject code (strings), 3 state u8 (70 open,
 * 84 ended), 4 shares sought i64, 5 direction u8 (1 收购, 2 回购), 6 first and last day (yyyyMMdd), 7 the 收购
 * and the 回购 price, 8 the subject's latest price (packed longs: below 2^30 a plain i32). An unknown code
 * answers the name "--" (no offer). The trade stand-in's 要约申报 (22088 1026 "0") holds that many free shares
 * of the subject in the customer's holdings, 要约解除 ("1") frees declared ones, both then booked as TradeB's
 * NEEQ orders; 22032 gives the shares free to declare.
 */
package stubs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import stubs.TradeServerHandlers.Handler;
import stubs.TradeServerRecord.Answer;
import stubs.TradeServerState.Customer;
import stubs.TradeServerState.Holding;

public final class NeeqTenderOffers {
    /** offer code -> the file's columns */
    private static final Map<String, String[]> OFFERS = new LinkedHashMap<String, String[]>();
    /** customer account + "/" + offer code -> shares declared to it */
    private static final Map<String, Long> DECLARED = new LinkedHashMap<String, Long>();

    private NeeqTenderOffers() {
    }

    static {
        try (InputStream in = NeeqTenderOffers.class.getResourceAsStream("data/neeq_offers.txt");
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.startsWith("#") && line.trim().length() > 0) {
                    String[] f = line.trim().split("\\|");
                    OFFERS.put(f[0], f);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in: no NEEQ tender offers", e);
        }
    }

    public static void register(final DispatchServer d) {
        d.register(3333, (request, session, out) -> reply3333(d, request, out));
    }

    public static void register(TradeServerHandlers h) {
        final Handler booked = h.handler("22088");
        h.register("22088", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String[] o = OFFERS.get(r.get("1036"));
                if (o == null || !open(o)) {
                    return Answer.error("22088", "该要约代码不存在或已截止");
                }
                long qty = Long.parseLong("0" + r.get("1040").replaceAll("[^0-9]", ""));
                boolean declare = !"1".equals(r.get("1026"));
                synchronized (s) {
                    Holding held = c.holdings.get(o[2]);
                    String key = c.account + "/" + o[0];
                    long now = DECLARED.containsKey(key) ? DECLARED.get(key) : 0;
                    if (held == null || qty <= 0 || (declare ? held.available : now) < qty) {
                        return Answer.error("22088", declare ? "可申报数量不足" : "可解除数量不足");
                    }
                    held.available += declare ? -qty : qty;
                    DECLARED.put(key, now + (declare ? qty : -qty));
                }
                return booked.handle(r, c, s);
            }
        });
    }

    /** The file's columns of the offer with this code, or null. */
    static String[] offer(String code) {
        return OFFERS.get(code);
    }

    private static void reply3333(DispatchServer d, DispatchServer.Frame request, DispatchServer.Replies out) {
        DispatchServer.In in = request.reader();
        String code = in.str();
        long mask = in.i64() & 511;
        String[] o = OFFERS.get(code.substring(Math.min(2, code.length())));
        DispatchServer.Stock subject = o == null ? null : d.stock("SO" + o[2]);
        int decimals = subject == null ? 2 : subject.decimals;
        int price = o == null ? 0 : new java.math.BigDecimal(o[4]).movePointRight(decimals).intValue();
        DispatchServer.Out a = new DispatchServer.Out().u8(decimals).u8(2).i64(mask);
        for (int bit = 0; bit <= 8; bit++) {
            if ((mask & (1 << bit)) == 0) {
                continue;
            }
            if (bit == 0) {
                a.str(o == null ? code : o[0]);
            } else if (bit == 1) {
                a.str(o == null ? "--" : o[1]);
            } else if (bit == 2) {
                a.str(o == null ? "" : o[2]);
            } else if (bit == 3) {
                a.u8(o == null ? 0 : open(o) ? 70 : 84);
            } else if (bit == 4) {
                a.i64(o == null ? 0 : Long.parseLong(o[5]));
            } else if (bit == 5) {
                a.u8(o == null ? 0 : Integer.parseInt(o[3]));
            } else if (bit == 6) {
                a.i32(o == null ? 0 : Integer.parseInt(day(o[6]))).i32(o == null ? 0 : Integer.parseInt(day(o[7])));
            } else if (bit == 7) {
                a.i32(o != null && "1".equals(o[3]) ? price : 0).i32(o != null && "2".equals(o[3]) ? price : 0);
            } else {
                a.i32(subject == null ? 0 : subject.latest);
            }
        }
        out.add(3333, a);
    }

    /** yyyyMMdd of the day that many days from today */
    private static String day(String days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(days));
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(c.getTime());
    }

    private static boolean open(String[] o) {
        String today = TradeServerState.today();
        return day(o[6]).compareTo(today) <= 0 && today.compareTo(day(o[7])) <= 0;
    }
}
