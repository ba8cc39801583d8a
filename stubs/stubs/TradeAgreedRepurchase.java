/*
 * Trade stand-in (not part of the app): 约定购回's 品种信息查询 (12390), the agreed-repurchase products the broker
 * offers, added to the trade stand-in's handler registry with TradeAgreedRepurchase.register(handlers). Each
 * product is offered from a day to a day (counted from today); the query lists those offered on some day of its
 * range (1022 to 1023), under the 12391 layout.
 * The demo customer's contracts of those products, made at the broker's counter, answer the four contract lists by
 * state: 待购回 (12394, still open, by the day it was made), 购回 (12396, bought back), 延期 (12398, extended) and
 * 场外结算 (12400, settled off the exchange), each by the day of that change, within the asked range.
 */
package stubs;

import java.math.BigDecimal;
import java.math.RoundingMode;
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
    /** customer, contract no, security, quantity, initial amount, product (index in PRODUCTS), day made, state (the
     *  function listing it), day of that change (days from today); an extended contract is due a term later */
    private static final Object[][] CONTRACTS = {
            {TradeServerState.DEMO_ACCOUNT, "HG0001", "600000", "1000", "7000.00", 1, -10, "12394", -10},
            {TradeServerState.DEMO_ACCOUNT, "HG0002", "000001", "500", "5000.00", 0, -20, "12396", -13},
            {TradeServerState.DEMO_ACCOUNT, "HG0003", "600000", "2000", "14000.00", 0, -12, "12398", -5},
            {TradeServerState.DEMO_ACCOUNT, "HG0004", "000001", "1000", "9000.00", 0, -20, "12400", -13},
            {TradeServerState.DEMO_ACCOUNT, "HG0000", "600000", "1000", "6500.00", 3, -85, "12396", -40}};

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
        for (final String fid : new String[]{"12394", "12396", "12398", "12400"}) {
            h.register(fid, new Handler() {
                @Override
                public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                    return TradeServerHandlers.page(fid, r, contracts(fid, r, c, s));
                }
            });
        }
    }

    private static List<Map<String, String>> contracts(String fid, TradeServerRecord r, Customer c, TradeServerState s) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Object[] k : CONTRACTS) {
            String changed = day((Integer) k[8]);
            if (!k[0].equals(c.account) || !k[7].equals(fid) || !TradeServerHandlers.inDates(r, changed)) {
                continue;
            }
            Object[] p = PRODUCTS[(Integer) k[5]];
            int term = Integer.parseInt((String) p[2]);
            int made = (Integer) k[6];
            int due = made + ("12398".equals(fid) ? 2 * term : term);
            // bought back before it was due: the early repurchase rate for the days held
            boolean early = "12396".equals(fid) && (Integer) k[8] < due;
            String rate = (String) (early ? p[4] : p[3]);
            int days = early ? (Integer) k[8] - made : due - made;
            BigDecimal amount = new BigDecimal((String) k[4]);
            BigDecimal back = amount.add(amount.multiply(new BigDecimal(rate)).multiply(BigDecimal.valueOf(days))
                    .divide(new BigDecimal(36500), 2, RoundingMode.HALF_UP));
            TradeServerState.Stock st = s.stock((String) k[2]);
            Map<String, String> row = TradeServerHandlers.row("1911", (String) k[1], "1036", (String) k[2],
                    "1037", st.name, "1021", st.market, "1019", c.holder(st.market), "1040", (String) k[3],
                    "1044", (String) k[4], "1049", TradeServerHandlers.money(back), "6002", (String) p[0],
                    "1683", rate, "1038", day(made), "1598", day(due));
            if (!"12394".equals(fid)) {
                row.put("1023", changed);
            }
            rows.add(row);
        }
        return rows;
    }

    private static String day(int offset) {
        Calendar d = Calendar.getInstance();
        d.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(d.getTime());
    }
}
