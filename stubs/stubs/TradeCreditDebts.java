/*
 * Trade stand-in (not part of the app): the credit account's debt history, added to the trade stand-in's
 * handler registry with TradeCreditDebts.register(handlers). note(c), called where TradeAHandlers opens,
 * cancels, repays or returns a loan (12026, 12136, close()), compares the open loans (TradeAHandlers.loans)
 * with what it saw last and records each change: 负债变动流水 (12320) lists them in the dates 1022..1023
 * with the debt and interest owed after each; a contract with nothing left owed is kept for
 * 已了结融资负债 (12322) and 已了结融券负债 (12324), in the dates it was closed on.
 * 1044 is the change of a financing's debt (money, interest included) or of a short loan's shares (its
 * interest where the shares stay); 1023 is the day a contract was closed.
 */
package stubs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.TradeServerState.Customer;
import stubs.TradeServerState.Order;
import stubs.TradeServerState.Stock;

public final class TradeCreditDebts {
    /** Per account: contract -> {kind, owed, interest, code, opened date, opened amount} as last noted. */
    private static final Map<String, Map<String, String[]>> SEEN = new LinkedHashMap<String, Map<String, String[]>>();
    /** Per account: the debt changes (12320) and the closed contracts (12322 / 12324), oldest first. */
    private static final Map<String, List<Map<String, String>>> CHANGES = new LinkedHashMap<String, List<Map<String, String>>>();
    private static final Map<String, List<Map<String, String>>> CLOSED = new LinkedHashMap<String, List<Map<String, String>>>();

    private TradeCreditDebts() {
    }

    public static void register(TradeServerHandlers h) {
        h.register("12320", (r, c, s) -> TradeServerHandlers.page("12320", r, rows(r, c, s, CHANGES, "1038", "")));
        h.register("12322", (r, c, s) -> TradeServerHandlers.page("12322", r, rows(r, c, s, CLOSED, "1023", "1")));
        h.register("12324", (r, c, s) -> TradeServerHandlers.page("12324", r, rows(r, c, s, CLOSED, "1023", "2")));
    }

    /** 已用融券 (12352's 1835): the shares the open short loans owe at their latest price. */
    static String shortUsed(Customer c, TradeServerState s) {
        BigDecimal used = BigDecimal.ZERO;
        for (String[] loan : TradeAHandlers.loans(c).values()) {
            used = "2".equals(loan[0]) ? used.add(new BigDecimal(loan[1]).multiply(s.stock(loan[3]).price)) : used;
        }
        return TradeServerHandlers.money(used);
    }

    private static <T> List<T> of(Map<String, List<T>> m, Customer c) {
        return m.computeIfAbsent(c.account, k -> new ArrayList<T>());
    }

    /** The rows of a kind ("" all) whose date field is in the request's dates, newest first, with their security's name. */
    private static List<Map<String, String>> rows(TradeServerRecord r, Customer c, TradeServerState s,
            Map<String, List<Map<String, String>>> from, String dateField, String kind) {
        note(c);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        List<Map<String, String>> all = of(from, c);
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, String> row = new LinkedHashMap<String, String>(all.get(i));
            Stock st = s.stock(row.get("1036"));
            String k = row.remove("kind");
            if (TradeServerHandlers.inDates(r, row.get(dateField)) && (kind.length() == 0 || kind.equals(k))) {
                row.put("1037", st == null ? "" : st.name);
                rows.add(row);
            }
        }
        return rows;
    }

    /** Records what changed in the customer's loans since the last note; keeps the contracts repaid in full. */
    static void note(Customer c) {
        Map<String, String[]> seen = SEEN.computeIfAbsent(c.account, k -> new LinkedHashMap<String, String[]>());
        Map<String, String[]> loans = TradeAHandlers.loans(c);
        for (Map.Entry<String, String[]> e : loans.entrySet()) {
            String[] loan = e.getValue();
            String[] was = seen.get(e.getKey());
            boolean money = "1".equals(loan[0]);
            if (was == null) {
                seen.put(e.getKey(), new String[]{loan[0], loan[1], loan[2], loan[3], TradeServerState.today(), loan[1]});
                change(c, e.getKey(), loan, money ? "融资借款" : "融券卖出",
                        money ? new BigDecimal(loan[1]).add(new BigDecimal(loan[2])) : new BigDecimal(loan[1]));
                continue;
            }
            BigDecimal owed = new BigDecimal(loan[1]).subtract(new BigDecimal(was[1]));
            BigDecimal interest = new BigDecimal(loan[2]).subtract(new BigDecimal(was[2]));
            if (owed.signum() == 0 && interest.signum() == 0) {
                continue;
            }
            was[1] = loan[1];
            was[2] = loan[2];
            change(c, e.getKey(), loan, owed.signum() == 0 ? (money ? "偿还利息" : "归还融券利息") : money ? "偿还融资" : "还券",
                    money ? owed.add(interest) : owed.signum() == 0 ? interest : owed);
            if (new BigDecimal(loan[1]).signum() == 0 && new BigDecimal(loan[2]).signum() == 0) {
                long qty = 0;
                for (Order o : c.orders) {
                    qty = o.no.equals(e.getKey()) ? o.quantity : qty;
                }
                of(CLOSED, c).add(TradeServerHandlers.row("kind", loan[0], "1036", loan[3], "1040", String.valueOf(qty),
                        "1044", money ? TradeServerHandlers.money(new BigDecimal(was[5])) : was[5], "1038", was[4],
                        "1023", TradeServerState.today(), "1911", e.getKey()));
            }
        }
        // a loan gone with something owed: its order was cancelled and the loan taken back
        for (Iterator<Map.Entry<String, String[]>> it = seen.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String[]> e = it.next();
            if (!loans.containsKey(e.getKey())) {
                String[] was = e.getValue();
                if (new BigDecimal(was[1]).signum() != 0 || new BigDecimal(was[2]).signum() != 0) {
                    boolean money = "1".equals(was[0]);
                    BigDecimal owed = new BigDecimal(was[1]).add(money ? new BigDecimal(was[2]) : BigDecimal.ZERO);
                    change(c, e.getKey(), new String[]{was[0], "0", "0", was[3]}, "撤单", owed.negate());
                }
                it.remove();
            }
        }
    }

    private static void change(Customer c, String no, String[] loan, String what, BigDecimal amount) {
        boolean money = "1".equals(loan[0]);
        of(CHANGES, c).add(TradeServerHandlers.row("1038", TradeServerState.today(), "1043", what, "1036", loan[3],
                "1044", money ? TradeServerHandlers.money(amount) : amount.toPlainString(),
                "1830", money ? TradeServerHandlers.money(new BigDecimal(loan[1])) : loan[1],
                "1921", TradeServerHandlers.money(new BigDecimal(loan[2])), "1911", no, "1039", TradeServerState.now()));
    }
}
