/*
 * Stand-in (not part of the app): the on-exchange fund orders of LOF基金, 场内基金 and 分级基金 (LOFFundEntrust and
 * its subclasses, StructuredFundShengouOrRengou): the order 12896 (1026 "1" 认购 and "2" 申购 of an amount 1040,
 * "3" 赎回 of 1040 shares), placed through TradeServerState.order at the fund's price, so that the funds, holdings
 * and order lists show it; the forms' limits (12124 1026 "73" 认购, "74" 申购, "75" 赎回) with the usable funds
 * 1078; the suitability confirmation 22010 that the order's appropriateness check sends; and the fund's detail
 * page the LOF dialog opens (the 三板 config's jjxq entry). Added with TradeLof.register(handlers) and
 * TradeLof.registerPages(http).
 */
package stubs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;

import stubs.TradeServerHandlers.Handler;
import stubs.TradeServerRecord.Answer;
import stubs.TradeServerState.Customer;
import stubs.TradeServerState.Holding;
import stubs.TradeServerState.Order;
import stubs.TradeServerState.Stock;

public final class TradeLof {

    private TradeLof() {
    }

    public static void register(TradeServerHandlers h) {
        h.register("12896", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Stock fund = s.stock(r.get("1036"));
                if (fund == null) {
                    return Answer.error("12896", "基金代码不存在");
                }
                boolean redeem = "3".equals(r.get("1026"));
                try {
                    Order o;
                    synchronized (s) {
                        if (redeem) {
                            o = s.order(c, fund.code, 1, fund.price, Long.parseLong(r.get("1040").trim()));
                        } else {
                            // an amount buys the whole shares it pays for at the fund's price
                            BigDecimal amount = new BigDecimal(r.get("1040").trim());
                            long shares = amount.signum() <= 0 ? 0 : amount.divide(fund.price, 0, RoundingMode.DOWN).longValue();
                            if (shares <= 0) {
                                return Answer.error("12896", "金额不足一份基金份额");
                            }
                            if (c.available().compareTo(amount) < 0) {
                                return Answer.error("12896", "可用资金不足");
                            }
                            o = s.order(c, fund.code, 0, fund.price, shares);
                        }
                    }
                    return new Answer("12896").row(TradeServerHandlers.row("1042", o.no, "1208", (redeem ? "赎回" : "申购")
                            + fund.name + o.quantity + "份，合同号：" + o.no)).build();
                } catch (NumberFormatException e) {
                    return Answer.error("12896", redeem ? "赎回份额不正确" : "金额不正确");
                } catch (IllegalStateException e) {
                    return Answer.error("12896", redeem && e.getMessage().startsWith("可卖") ? "可赎回份额不足" : e.getMessage());
                }
            }
        });
        // 认购/申购 take up to the usable funds, 赎回 the shares free; every form shows the usable funds
        final Handler limits = h.handler("12124");
        h.register("12124", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String kind = r.get("1026");
                if (!"73".equals(kind) && !"74".equals(kind) && !"75".equals(kind)) {
                    return limits.handle(r, c, s);
                }
                synchronized (s) {
                    Holding held = c.holdings.get(r.get("1036"));
                    String money = TradeServerHandlers.money(c.available());
                    return new Answer("12124").row(TradeServerHandlers.row("1462", !"75".equals(kind) ? money
                            : String.valueOf(held == null ? 0 : held.available), "1078", money)).build();
                }
            }
        });
        // the suitability confirmation: 1273 "code|name|business|kind|market|account|account kind|" (or a product
        // kind 1026 and record 1800), confirmed for the customer; 6225 carries it on to the order
        h.register("22010", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String report = r.get("1273").length() > 0 ? r.get("1273") : r.get("1026") + "|" + r.get("1800") + "|";
                String[] part = report.split("\\|");
                String product = part.length > 1 && part[1].length() > 0 ? part[1] + "(" + part[0] + ")" : part[0];
                return new Answer("22010").row(TradeServerHandlers.row("1208", c.name + "（" + c.account + "）已确认"
                        + product + "的适当性匹配", "6225", c.account + "|" + report)).build();
            }
        });
    }

    /** The fund's detail page (fundcode=): its name, code and price from the trade stand-in's securities. */
    public static void registerPages(HttpServer http) {
        http.register("/fund/detail.html", e -> {
            String query = String.valueOf(e.getRequestURI().getQuery());
            String code = query.replaceAll(".*fundcode=([^&]*).*", "$1");
            Stock fund = StandIns.trade == null ? null : StandIns.trade.getState().stock(code);
            String body = fund == null ? "<h3>基金产品详情</h3><p>基金" + code + "不存在。</p>"
                    : "<h3>" + fund.name + "（" + fund.code + "）</h3><p>最新净值：" + fund.price.toPlainString() + "</p>";
            return new HttpServer.Reply(200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\">"
                    + "<title>基金产品详情</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
        });
    }
}
