/*
 * Stand-in for the broker's account-statement page (not part of the app): /pages/stock_master.html, which the
 * trade menu's 对账单 opens in BrowserActivity (FundWebHelper.buildStockMasterUrl) with the trade session's token
 * (1750) as ENCRYTP_TOKEN. It shows that session's customer from the trade stand-in's state: the account, its deals
 * (the filled orders, as 交割单 11152 lists them) and its money flows with the balance, newest first, a paragraph
 * a row (the start runner shows a page's paragraphs). A token no session holds is refused. Registered on the HTTP
 * stand-in.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubs.TradeServerState.Customer;

public final class StatementPage {

    private StatementPage() {
    }

    public static void register(HttpServer http) {
        http.register("/pages/stock_master.html", e -> {
            String token = null;
            for (String p : String.valueOf(e.getRequestURI().getQuery()).split("&")) {
                token = p.startsWith("ENCRYTP_TOKEN=") ? p.substring("ENCRYTP_TOKEN=".length()) : token;
            }
            TradeServerState s = StandIns.trade == null ? null : StandIns.trade.getState();
            Customer c = s == null ? null : s.session(token);
            if (c == null) {
                return page(403, "<p>交易登录已失效，请重新登录后查看对账单。</p>");
            }
            StringBuilder b = new StringBuilder("<p>资金账号：" + c.account + "（" + c.name + "）</p><h4>成交</h4>"
                    + "<p>日期 | 代码 | 名称 | 买卖 | 成交数量 | 成交价格 | 成交金额</p>");
            synchronized (s) {
                for (Map<String, String> d : TradeServerHandlers.deals(TradeServerRecord.parse(""), c, s)) {
                    b.append("<p>").append(String.join(" | ", d.get("1038"), d.get("1036"), d.get("1037"), d.get("1027"),
                            d.get("1047"), d.get("1048"), d.get("1049"))).append("</p>");
                }
                b.append("<h4>资金流水</h4><p>日期 | 时间 | 摘要 | 发生金额 | 资金余额</p>");
                for (int i = c.flows.size() - 1; i >= 0; i--) {
                    String[] f = c.flows.get(i);
                    b.append("<p>").append(String.join(" | ", f[0], f[1], f[4], f[2], f[3])).append("</p>");
                }
                b.append("<p>资金余额：").append(TradeServerHandlers.money(c.balance)).append("，可用资金：")
                        .append(TradeServerHandlers.money(c.available())).append("</p>");
            }
            return page(200, b.toString());
        });
    }

    private static HttpServer.Reply page(int status, String body) {
        return new HttpServer.Reply(status, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>对账单"
                + "</title></head><body><h3>对账单</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
