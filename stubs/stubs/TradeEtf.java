/*
 * Stand-in (not part of the app): the ETF orders of ETF基金 (ETFFundEntrust), in the fund's units: the order 12896
 * with 1026 "4" 场内申购, "6" 现金申购 and "8" 跨市场申购 (the units 1040 bought with the usable funds at the fund's
 * price) or "5" 场内赎回, "7" 现金赎回 and "9" 跨市场赎回 (units held, paid back at that price), placed through
 * TradeServerState.order so that the funds, 持仓 and 当日委托 show them; and the forms' limits 12124 (1026 "91" to
 * "96" in the same order: the units the usable funds buy, or the units held) with the usable funds 1078. The ETFs
 * are the sh/sz funds of data/market.txt the trade state holds (510050). Other kinds go to the handlers before
 * (TradeLof's). Added with TradeEtf.register(handlers).
 */
package stubs;

import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;

import stubs.TradeServerHandlers.Handler;
import stubs.TradeServerRecord.Answer;
import stubs.TradeServerState.Customer;
import stubs.TradeServerState.Holding;
import stubs.TradeServerState.Order;
import stubs.TradeServerState.Stock;

public final class TradeEtf {
    private static final List<String> BUYS = Arrays.asList("4", "6", "8");
    private static final List<String> REDEEMS = Arrays.asList("5", "7", "9");
    private static final List<String> BUY_LIMITS = Arrays.asList("91", "93", "95");
    private static final List<String> REDEEM_LIMITS = Arrays.asList("92", "94", "96");

    private TradeEtf() {
    }

    public static void register(TradeServerHandlers h) {
        final Handler orders = h.handler("12896");
        h.register("12896", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                boolean redeem = REDEEMS.contains(r.get("1026"));
                if (!redeem && !BUYS.contains(r.get("1026"))) {
                    return orders.handle(r, c, s);
                }
                Stock fund = s.stock(r.get("1036"));
                if (fund == null) {
                    return Answer.error("12896", "基金代码不存在");
                }
                try {
                    Order o = s.order(c, fund.code, redeem ? 1 : 0, fund.price, Long.parseLong(r.get("1040").trim()));
                    return new Answer("12896").row(TradeServerHandlers.row("1042", o.no, "1208", (redeem ? "赎回" : "申购")
                            + fund.name + o.quantity + "份，合同号：" + o.no)).build();
                } catch (NumberFormatException e) {
                    return Answer.error("12896", "份额不正确");
                } catch (IllegalStateException e) {
                    return Answer.error("12896", redeem && e.getMessage().startsWith("可卖") ? "可赎回份额不足" : e.getMessage());
                }
            }
        });
        final Handler limits = h.handler("12124");
        h.register("12124", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                boolean redeem = REDEEM_LIMITS.contains(r.get("1026"));
                if (!redeem && !BUY_LIMITS.contains(r.get("1026"))) {
                    return limits.handle(r, c, s);
                }
                Stock fund = s.stock(r.get("1036"));
                synchronized (s) {
                    Holding held = c.holdings.get(r.get("1036"));
                    long units = redeem ? (held == null ? 0 : held.available)
                            : fund == null ? 0 : c.available().divide(fund.price, 0, RoundingMode.DOWN).longValue();
                    return new Answer("12124").row(TradeServerHandlers.row("1462", String.valueOf(units),
                            "1078", TradeServerHandlers.money(c.available()))).build();
                }
            }
        });
    }
}
