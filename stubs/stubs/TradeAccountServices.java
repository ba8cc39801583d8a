/*
 * Trade stand-in (not part of the app): the column configuration of the query tables asked after each
 * login (12004, field 1325, answered from stubs/stubs/data/trade_columns.txt), password changes (12016),
 * the ordinary account's check before the credit screens (12018), collateral transfers between the
 * ordinary and the credit account's holdings (12164), fund-company accounts: the companies (12898) and
 * the opening of an account (11928), the login notices (12002: a new account's 新开户自主回访 until its
 * questions are answered, 12186 of category 8). Hook: TradeAccountServices.register(handlers), from TradeServer.
 */
package stubs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import stubs.TradeServerHandlers.Handler;
import stubs.TradeServerRecord.Answer;
import stubs.TradeServerState.Customer;
import stubs.TradeServerState.Holding;

public final class TradeAccountServices {

    /** Table name -> {headers, field ids}, comma-separated. */
    private static final Map<String, String[]> COLUMNS = loadColumns();
    /** Credit customer -> the ordinary customer whose account and password 12018 checked. */
    private static final Map<Customer, Customer> VERIFIED = new WeakHashMap<Customer, Customer>();
    private static int transfers;

    private TradeAccountServices() {
    }

    private static Map<String, String[]> loadColumns() {
        Map<String, String[]> map = new LinkedHashMap<String, String[]>();
        try (InputStream in = TradeAccountServices.class.getResourceAsStream("data/trade_columns.txt");
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int bar = line.indexOf('|');
                if (line.startsWith("#") || bar < 0) {
                    continue;
                }
                StringBuilder headers = new StringBuilder();
                StringBuilder keys = new StringBuilder();
                for (String column : line.substring(bar + 1).split(",")) {
                    String[] kv = column.split("=", 2);
                    keys.append(keys.length() == 0 ? "" : ",").append(kv[0]);
                    headers.append(headers.length() == 0 ? "" : ",").append(kv[1]);
                }
                for (String table : line.substring(0, bar).split(",")) {
                    map.put(table, new String[]{headers.toString(), keys.toString()});
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("trade stand-in: no column configuration", e);
        }
        return map;
    }

    public static void register(final TradeServerHandlers h) {
        // rows of 1208 text and 1209 type code (10 新开户自主回访); 1210 each notice's countdown seconds as JSON
        h.register("12002", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Answer a = new Answer("12002");
                String seconds = "";
                if ("1".equals(c.profile.get("notice.visit"))) {
                    a.row(TradeServerHandlers.row("1208", "尊敬的" + c.name + "，您的账户为新开账户，请完成新开户自主回访。", "1209", "10"));
                    seconds = "{\"second\":\"0\"}";
                }
                return a.put("1210", "{\"data\":{\"11100\":[" + seconds + "]}}").build();
            }
        });
        // the visit's questions answered (category 1671 8): no longer due; an evaluation at an OTC registration
        // institution (category 7, 6110) is kept for the openings there (TradeCashBao's 12900)
        final Handler answers = h.handler("12186");
        h.register("12186", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String answer = answers.handle(r, c, s);
                if ("8".equals(r.get("1671")) && answer.startsWith("21008=0")) {
                    c.profile.put("notice.visit", "0");
                }
                if ("7".equals(r.get("1671")) && answer.startsWith("21008=0")) {
                    c.profile.put("otc.risk." + r.get("6110"), TradeServerState.today());
                }
                return answer;
            }
        });
        // 1325 "count,table,table,...": each table asked, with its headers (1327) and field ids (1328)
        h.register("12004", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String[] asked = r.get("1325").split(",");
                int count = asked.length > 0 && asked[0].matches("\\d+") ? Integer.parseInt(asked[0]) : 0;
                Map<String, String[]> answered = new LinkedHashMap<String, String[]>();
                for (int i = 1; i <= count && i < asked.length; i++) {
                    if (COLUMNS.containsKey(asked[i])) {
                        answered.put(asked[i], COLUMNS.get(asked[i]));
                    }
                }
                // then the tables the groups leave out but screens key their columns by (the options screens')
                for (Map.Entry<String, String[]> e : COLUMNS.entrySet()) {
                    if (!answered.containsKey(e.getKey())) {
                        answered.put(e.getKey(), e.getValue());
                    }
                }
                Answer a = new Answer("12004");
                for (Map.Entry<String, String[]> e : answered.entrySet()) {
                    a.row(TradeServerHandlers.row("1325", e.getKey(), "1327", e.getValue()[0], "1328", e.getValue()[1]));
                }
                return a.build();
            }
        });
        // 1026 which password (0 trade, 1 fund, 3 communication), 1324 the old one, 1208 the new one
        h.register("12016", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String type = r.get("1026");
                String old = r.get("1324");
                String changed = r.get("1208");
                if (changed.length() == 0) {
                    return Answer.error("12016", "新密码不能为空");
                }
                if ("3".equals(type)) {
                    // the communication password is the one of the phone's handshake, as 13070 changes it
                    return h.handler("13070").handle(r, c, s);
                }
                synchronized (s) {
                    if ("0".equals(type)) {
                        if (!c.password.equals(old)) {
                            return Answer.error("12016", "原交易密码不正确");
                        }
                        c.password = changed;
                        return new Answer("12016").put("1208", "交易密码修改成功").build();
                    }
                    if ("1".equals(type)) {
                        if (!TradeServerHandlers.profile(c, "fund.password", TradeServerState.DEMO_PASSWORD).equals(old)) {
                            return Answer.error("12016", "原资金密码不正确");
                        }
                        c.profile.put("fund.password", changed);
                        return new Answer("12016").put("1208", "资金密码修改成功").build();
                    }
                }
                return Answer.error("12016", "不支持的密码类别");
            }
        });
        // the ordinary account (1016) and its trade password (1030) of the logged-in credit customer
        h.register("12018", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Customer ordinary = s.login(r.get("1016"), r.get("1030"));
                if (ordinary == null || ordinary == c || !c.account.equals(ordinary.creditAccount)) {
                    return Answer.error("12018", "普通资金账号或交易密码错误");
                }
                synchronized (VERIFIED) {
                    VERIFIED.put(c, ordinary);
                }
                return new Answer("12018").put("1208", "普通账户" + ordinary.account + "验证通过").build();
            }
        });
        // 1040 shares of 1036 from the ordinary into the credit account's holdings (1026 "0"), or back ("1")
        h.register("12164", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Customer ordinary;
                synchronized (VERIFIED) {
                    ordinary = VERIFIED.get(c);
                }
                if (ordinary == null) {
                    return Answer.error("12164", "请先验证普通账户");
                }
                String code = r.get("1036");
                long qty;
                try {
                    qty = Long.parseLong(r.get("1040").trim());
                } catch (NumberFormatException e) {
                    qty = 0;
                }
                boolean out = "1".equals(r.get("1026"));
                Customer from = out ? c : ordinary;
                Customer to = out ? ordinary : c;
                synchronized (s) {
                    Holding h = from.holdings.get(code);
                    if (s.stock(code) == null) {
                        return Answer.error("12164", "证券代码不存在");
                    }
                    if (h == null || qty <= 0 || h.available < qty) {
                        return Answer.error("12164", "可划转数量不足");
                    }
                    h.quantity -= qty;
                    h.available -= qty;
                    if (h.quantity == 0) {
                        from.holdings.remove(code);
                    }
                    Holding t = to.holdings.get(code);
                    if (t == null) {
                        t = new Holding(code, 0, BigDecimal.ZERO);
                        to.holdings.put(code, t);
                    }
                    BigDecimal cost = t.cost.multiply(BigDecimal.valueOf(t.quantity)).add(h.cost.multiply(BigDecimal.valueOf(qty)));
                    t.quantity += qty;
                    t.available += qty;
                    t.cost = cost.divide(BigDecimal.valueOf(t.quantity), 3, RoundingMode.HALF_UP);
                    transfers++;
                    return new Answer("12164").row(TradeServerHandlers.row("1042", "H" + transfers,
                            "1208", "担保品划转成功")).build();
                }
            }
        });
        // the fund companies with the customer's account state (1944 "1" opened), as 11924 answers them
        h.register("12898", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Answer a = new Answer("12898");
                for (Map<String, String> company : companies(h, c, s, r.get("1115"))) {
                    company.put("1043", "1".equals(company.get("1944")) ? "已开户" : "未开户");
                    a.row(company);
                }
                return a.build();
            }
        });
        // opens the customer's account at the fund company 1115
        h.register("11928", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String company = r.get("1115");
                List<Map<String, String>> found = company.length() == 0 ? null : companies(h, c, s, company);
                if (found == null || found.isEmpty()) {
                    return Answer.error("11928", "基金公司代码不正确");
                }
                if ("1".equals(found.get(0).get("1944"))) {
                    return Answer.error("11928", "已开通该基金公司账户");
                }
                c.profile.put("fund.account." + company, "1");
                return new Answer("11928").put("1208", found.get(0).get("1089") + "基金账户开户成功").build();
            }
        });
    }

    /** The rows of the fund companies (one, or all for an empty code) that 11924 answers for the customer. */
    private static List<Map<String, String>> companies(TradeServerHandlers h, Customer c, TradeServerState s, String company) {
        TradeServerRecord ask = TradeServerRecord.parse("21004=11924\u00011115=" + company + "\u0001");
        return TradeServerRecord.parse(h.handler("11924").handle(ask, c, s)).rows();
    }
}
