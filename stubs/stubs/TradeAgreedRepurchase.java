/*
 * Trade stand-in (not part of the app): 约定购回's 品种信息查询 (12390), the agreed-repurchase products the broker
 * offers, added to the trade stand-in's handler registry with TradeAgreedRepurchase.register(handlers). Each
 * product is offered from a day to a day (counted from today); the query lists those offered on some day of its
 * range (1022 to 1023), under the 12391 layout.
 */
package stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.TradeServerHandlers.Handler;
import stubs.TradeServerState.Customer;

public final class TradeAgreedRepurchase {
    /** code, name, term (days), annual rate %, early repurchase rate %, first and last day offered (days from today) */
    private static final Object[][] PRODUCTS = {
            {"YD0007", "约定购回7天", "7", "6.50", "3.00", -30, 60},
            {"YD0028", "约定购回28天", "28", "6.80", "3.00", -30, 180},
            {"YD0091", "约定购回91天", "91", "7.20", "3.50", 3, 180},
            {"YD0182", "约定购回182天", "182", "7.50", "3.50", -90, -1}};

    private TradeAgreedRepurchase() {
    }

    static void register(TradeServerHandlers h) {
        h.register("12390", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String from = r.get("1022") == null ? "" : r.get("1022");
                String to = r.get("1023") == null || r.get("1023").isEmpty() ? "99999999" : r.get("1023");
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (Object[] p : PRODUCTS) {
                    String first = day((Integer) p[5]);
                    String last = day((Integer) p[6]);
                    if (first.compareTo(to) <= 0 && last.compareTo(from) >= 0) {
                        rows.add(TradeServerHandlers.row("1036", (String) p[0], "1037", (String) p[1], "1686", (String) p[2],
                                "1683", (String) p[3], "1684", (String) p[4], "1022", first, "1023", last));
                    }
                }
                return TradeServerHandlers.page("12390", r, rows);
            }
        });
    }

    private static String day(int offset) {
        Calendar d = Calendar.getInstance();
        d.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(d.getTime());
    }
}
