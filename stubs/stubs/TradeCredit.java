/*
 * Trade stand-in (not part of the app): the credit account's lists of 综合查询, 标的证券查询 and the
 * repayments' 选择证券, added to the trade stand-in's handler registry with TradeCredit.register(handlers).
 * Each answers from the logged-in credit customer's state: its money movements (资金流水 12148, the rows
 * of 对账单 11164), its deals (交割单 12412, those of 11152), its holdings, which are its collateral
 * (担保品证券查询 12152, at the collateral rate), its open loans (TradeAHandlers.loans: 融券权益查询 12154
 * the short ones, 合同查询 12242 all), the holdings of its ordinary account (普通股份查询 12972), and the
 * A shares of market.txt that may be financed (12252) or sold short (12254), each with how many shares
 * what is left of the financing or short limit buys at the latest price.
 * Fields of their own: 1473 折算率, 1472 担保价值; 1462 可融数量 (as 12124's 1462 最大数量).
 */
package stubs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.TradeServerState.Customer;
import stubs.TradeServerState.Stock;

public final class TradeCredit {
    /** Collateral rate (折算率) of a share in the credit account. */
    private static final BigDecimal COLLATERAL_RATE = new BigDecimal("0.70");

    private TradeCredit() {
    }

    public static void register(final TradeServerHandlers h) {
        h.register("12148", (r, c, s) -> TradeServerHandlers.page("12148", r, rows(h, "11164", r, c, s)));
        h.register("12412", (r, c, s) -> TradeServerHandlers.page("12412", r, rows(h, "11152", r, c, s)));
        h.register("12152", (r, c, s) -> {
            List<Map<String, String>> rows = rows(h, "12974", r, c, s);
            for (Map<String, String> row : rows) {
                row.put("1473", COLLATERAL_RATE.toPlainString());
                row.put("1472", TradeServerHandlers.money(new BigDecimal(row.get("1065")).multiply(COLLATERAL_RATE)));
            }
            return TradeServerHandlers.page("12152", r, rows);
        });
        // a row's contract (6187) beside its code: the short loan whose shares 现券还券 / 买券还券 give back
        h.register("12154", (r, c, s) -> {
            List<Map<String, String>> rows = rows(h, "12028", r, c, s);
            for (Map<String, String> row : rows) {
                row.put("6187", row.get("1221"));
            }
            return TradeServerHandlers.page("12154", r, rows);
        });
        h.register("12242", (r, c, s) -> {
            List<Map<String, String>> rows = rows(h, "12416", r, c, s);
            for (Map<String, String> row : rows) {
                String[] loan = TradeAHandlers.loans(c).get(row.get("1221"));
                row.put("1027", "1".equals(loan[0]) ? "融资" : "融券");
                row.put("1621", loan[4]);
            }
            return TradeServerHandlers.page("12242", r, rows);
        });
        h.register("12972", (r, c, s) -> {
            Customer ordinary = s.ordinary(c);
            return TradeServerHandlers.page("12972", r, ordinary == null ? new ArrayList<Map<String, String>>() : rows(h, "12974", r, ordinary, s));
        });
        h.register("12252", (r, c, s) -> TradeServerHandlers.page("12252", r, eligible(c, s, "1")));
        h.register("12254", (r, c, s) -> TradeServerHandlers.page("12254", r, eligible(c, s, "2")));
    }

    /** All the rows another function answers the customer for the request's dates (no paging). */
    private static List<Map<String, String>> rows(TradeServerHandlers h, String fid, TradeServerRecord r, Customer c, TradeServerState s) {
        TradeServerRecord ask = TradeServerRecord.parse("21004=" + fid + "\u00011022=" + r.get("1022") + "\u00011023=" + r.get("1023") + "\u0001");
        return TradeServerRecord.parse(h.handler(fid).handle(ask, c, s)).rows();
    }

    /**
     * The SH and SZ A shares of the quotes, each with the shares (in hundreds) that what is left of the
     * financing limit (kind "1": less the money lent) or the short limit ("2": less the borrowed shares
     * at their price) buys at its latest price.
     */
    private static List<Map<String, String>> eligible(Customer c, TradeServerState s, String kind) {
        BigDecimal left = new BigDecimal(TradeAHandlers.limits(c)["1".equals(kind) ? 0 : 1]);
        for (String[] loan : TradeAHandlers.loans(c).values()) {
            if (kind.equals(loan[0])) {
                left = left.subtract("1".equals(kind) ? new BigDecimal(loan[1]) : new BigDecimal(loan[1]).multiply(s.stock(loan[3]).price));
            }
        }
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (QuoteHttpServerMarket.Stock q : QuoteHttpServerMarket.stocks().values()) {
            Stock st = s.stock(q.code.substring(0, q.code.indexOf('.')));
            if (q.type != 1 || !"sh".equals(q.market) && !"sz".equals(q.market) || st == null) {
                continue;
            }
            long max = left.signum() <= 0 ? 0 : left.divide(st.price, 0, RoundingMode.DOWN).longValue() / 100 * 100;
            rows.add(TradeServerHandlers.row("1036", st.code, "1037", st.name, "1021", st.market, "1019", c.holder(st.market),
                    "1181", st.price.toPlainString(), "1462", String.valueOf(max)));
        }
        return rows;
    }
}
