/*
 * Trade stand-in (not part of the app): 现金宝's orders and queries, 余额增值, 定期理财产品份额 and the OTC/理财
 * registration accounts, added to the trade stand-in's handler registry with TradeCashBao.register(handlers)
 * (from TradeServer, after TradeAHandlers and TradeAccountServices, whose cash product 000009, its signing,
 * units, quick cash and 12898 these answer from). A 申购 (22030) buys units of the signed cash product at once
 * through the fund purchase (12694); a 赎回 (12492) holds units back until it is withdrawn (12008); the queries
 * list those orders, the quick withdrawals (12888) and the e-contracts signed (12384). The registration
 * institutions (12898 with 1026) are the companies of TradeAHandlers.FUNDS; 12900 opens the customer's account
 * at one, and a risk evaluation there (12186 category 7, kept by TradeAccountServices) spares the next opening
 * its warning. 预约取款 (12312, kept by TradeAHandlers): 12318 lists the days still free to book, and 12312 with 1026
 * "1" changes a reservation's amount.
 */
package stubs;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.TradeServerHandlers.Handler;
import stubs.TradeServerRecord.Answer;
import stubs.TradeServerState.Customer;

public final class TradeCashBao {
    /** the cash product of TradeAHandlers (its net value 1.0000: a unit is 1 元) */
    private static final String CODE = "000009";
    /** the company of the 理财 products among TradeAHandlers.FUNDS (稳健收益1号, 增利理财2号) */
    private static final String FINANCIAL_COMPANY = "80000333";
    private static int nextNo = 1;
    /** 预约取款 books one of the coming days (12318 lists those not booked yet) */
    private static final int RESERVE_DAYS = 5;

    private TradeCashBao() {
    }

    /** The units of the cash product held less those the pending redemptions hold back. */
    static synchronized BigDecimal redeemable(Customer c) {
        return held(c).subtract(heldBack(c));
    }

    /** The units of the cash product held. */
    private static BigDecimal held(Customer c) {
        return TradeAHandlers.shares(c).getOrDefault(CODE, BigDecimal.ZERO);
    }

    private static BigDecimal heldBack(Customer c) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, String> o : TradeAHandlers.cashList(c, "cashbao:")) {
            if ("2".equals(o.get("1026")) && "已报".equals(o.get("1043"))) {
                sum = sum.add(new BigDecimal(o.get("1040")));
            }
        }
        return sum;
    }

    /** Adds a row of the cash product (1026 kind, 1027 its name, 1040 amount ...) to a list of the customer's, numbered and dated now. */
    static synchronized Map<String, String> record(Customer c, String list, String status, Map<String, String> fields) {
        String no = "X" + (nextNo++);
        Map<String, String> o = TradeServerHandlers.row("1042", no, "1800", no, "1090", CODE, "1091", TradeAHandlers.fund(CODE)[1],
                "1115", TradeAHandlers.fund(CODE)[2], "1089", TradeAHandlers.fund(CODE)[3], "1038", TradeServerState.today(),
                "1039", TradeServerState.now(), "1043", status);
        o.putAll(fields);
        o.put("1111", o.get("1040"));
        TradeAHandlers.cashList(c, list).add(o);
        return o;
    }

    private static boolean signed(Customer c) {
        return "1".equals(TradeAHandlers.signed(c).get("6041"));
    }

    /** The rows of a list, newest first, in the request's dates (1022..1023) and, when given, of one status. */
    private static List<Map<String, String>> rows(Customer c, String list, TradeServerRecord r, String status) {
        List<Map<String, String>> all = TradeAHandlers.cashList(c, list);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, String> o = all.get(i);
            if (TradeServerHandlers.inDates(r, o.get("1038")) && (status == null || status.equals(o.get("1043")))) {
                rows.add(o);
            }
        }
        return rows;
    }

    private static Handler list(final String list, final String status) {
        return new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                synchronized (TradeCashBao.class) {
                    return TradeServerHandlers.page(r.functionId(), r, rows(c, list, r, status));
                }
            }
        };
    }

    public static void register(final TradeServerHandlers h) {
        // 现金宝申购: 1044 yuan of the product 6002 (the signed one) bought at once through the fund purchase
        h.register("22030", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                if (!CODE.equals(r.get("6002")) || !signed(c)) {
                    return Answer.error("22030", "未签约该现金产品");
                }
                String amount = r.get("1044").trim();
                String answer = h.handler("12694").handle(TradeServerRecord.parse("21004=12694\u00016002=" + CODE
                        + "\u00011026=1\u00011040=" + amount + "\u0001"), c, s);
                TradeServerRecord bought = TradeServerRecord.parse(answer);
                if (!"0".equals(bought.get("21008"))) {
                    return Answer.error("22030", bought.get("21009"));
                }
                Map<String, String> o = record(c, "cashbao:", "已成", TradeServerHandlers.row("1026", "1", "1027", "申购",
                        "1040", new BigDecimal(amount).toPlainString(), "1044", new BigDecimal(amount).toPlainString(), "1048", "1.0000",
                        "1049", new BigDecimal(amount).toPlainString()));
                return new Answer("22030").row(TradeServerHandlers.row("1042", o.get("1042"),
                        "1208", "现金宝申购成功，" + o.get("1040") + "元已转入" + o.get("1091"))).build();
            }
        });
        // 现金宝赎回: 1092 units of the product 1090, held back till the redemption settles or is withdrawn
        h.register("12492", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                BigDecimal units;
                try {
                    units = new BigDecimal(r.get("1092").trim());
                } catch (NumberFormatException e) {
                    units = BigDecimal.ZERO;
                }
                if (!CODE.equals(r.get("1090")) || !signed(c)) {
                    return Answer.error("12492", "未签约该现金产品");
                }
                if (units.signum() <= 0 || units.compareTo(redeemable(c)) > 0) {
                    return Answer.error("12492", "赎回份额不正确或超过可赎回份额");
                }
                Map<String, String> o = record(c, "cashbao:", "已报", TradeServerHandlers.row("1026", "2", "1027", "赎回",
                        "1040", units.toPlainString(), "1044", "0"));
                return new Answer("12492").row(TradeServerHandlers.row("1042", o.get("1042"),
                        "1208", "现金宝赎回已提交，委托编号" + o.get("1042"))).build();
            }
        });
        // 委托查询 / 历史委托查询 (12454), 历史成交查询 (12456: the dealt ones), 赎回撤单's list (12520: the pending),
        // 快速取款查询 (12976: the quick withdrawals of 12888)
        h.register("12454", list("cashbao:", null));
        h.register("12456", list("cashbao:", "已成"));
        h.register("12520", list("cashbao:", "已报"));
        h.register("12976", list("quick:", null));
        // 赎回撤单: the pending redemption 1800 is withdrawn, its units free again
        h.register("12008", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                synchronized (TradeCashBao.class) {
                    for (Map<String, String> o : TradeAHandlers.cashList(c, "cashbao:")) {
                        if (o.get("1800").equals(r.get("1800")) && "已报".equals(o.get("1043"))) {
                            o.put("1043", "已撤");
                            return new Answer("12008").row(TradeServerHandlers.row("1208", "撤单成功，" + o.get("1040") + "份已解冻")).build();
                        }
                    }
                }
                return Answer.error("12008", "委托不存在或已不能撤单");
            }
        });
        // 已签电子合同查询: the e-contracts signed (12384) and not revoked
        h.register("12302", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (Map<String, String> m : TradeAHandlers.contracts(c)) {
                    if ("1".equals(m.get("1863"))) {
                        rows.add(m);
                    }
                }
                return TradeServerHandlers.page("12302", r, rows);
            }
        });
        // 现金宝冻结查询 and 余额增值 (1552): the cash product's account, 1011 "1" once signed (the menu's 余额增值
        // opens MyDailyEarning, "0" DailyEarningsCanYu), its units and those redemptions hold back
        h.register("12298", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                synchronized (TradeCashBao.class) {
                    List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                    rows.add(TradeServerHandlers.row("1090", CODE, "1091", TradeAHandlers.fund(CODE)[1], "1115", TradeAHandlers.fund(CODE)[2],
                            "1089", TradeAHandlers.fund(CODE)[3], "1011", signed(c) ? "1" : "0", "1043", signed(c) ? "已签约" : "未签约",
                            "1098", TradeServerHandlers.money(held(c)), "1099", TradeServerHandlers.money(heldBack(c)),
                            "1448", TradeServerHandlers.money(redeemable(c))));
                    return TradeServerHandlers.page("12298", r, rows);
                }
            }
        });
        // 定期理财产品份额: the customer's units of the 理财 products at their net value
        h.register("12374", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (Map.Entry<String, BigDecimal> e : TradeAHandlers.shares(c).entrySet()) {
                    String[] f = TradeAHandlers.fund(e.getKey());
                    if (f != null && FINANCIAL_COMPANY.equals(f[2]) && e.getValue().signum() > 0) {
                        rows.add(TradeServerHandlers.row("1090", f[0], "1091", f[1], "1098", e.getValue().toPlainString(), "1094", f[4],
                                "1065", TradeServerHandlers.money(e.getValue().multiply(new BigDecimal(f[4]))), "1089", f[3], "1115", f[2]));
                    }
                }
                return TradeServerHandlers.page("12374", r, rows);
            }
        });
        registerOtcAccounts(h);
        registerReservations(h);
    }

    private static void registerReservations(final TradeServerHandlers h) {
        // 新增预约's list (12318): the signed cash product on each day still free to book (1287, yyyyMMdd)
        h.register("12318", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                Calendar day = Calendar.getInstance();
                for (int i = 0; i < RESERVE_DAYS && signed(c); i++) {
                    day.add(Calendar.DATE, 1);
                    String date = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(day.getTime());
                    boolean booked = false;
                    for (Map<String, String> o : TradeAHandlers.cashList(c, "reserve:")) {
                        booked |= date.equals(o.get("1287"));
                    }
                    if (!booked) {
                        rows.add(TradeServerHandlers.row("1287", date, "1090", CODE, "1091", TradeAHandlers.fund(CODE)[1],
                                "1115", TradeAHandlers.fund(CODE)[2], "1089", TradeAHandlers.fund(CODE)[3],
                                "1078", TradeServerHandlers.money(c.available())));
                    }
                }
                return TradeServerHandlers.page("12318", r, rows);
            }
        });
        // 12312 with 1026 "1" (修改) sets the amount 1192 of the customer's reservation 1800, "2" (the row's 撤销)
        // withdraws it; "0" books a new one as before
        final Handler book = h.handler("12312");
        h.register("12312", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                if (!"1".equals(r.get("1026")) && !"2".equals(r.get("1026"))) {
                    return book.handle(r, c, s);
                }
                BigDecimal amount = TradeAHandlers.decimal(r.get("1192").trim(), "0");
                List<Map<String, String>> list = TradeAHandlers.cashList(c, "reserve:");
                for (Map<String, String> o : list) {
                    if (o.get("1800").equals(r.get("1800"))) {
                        if ("2".equals(r.get("1026"))) {
                            list.remove(o);
                            return new Answer("12312").row(TradeServerHandlers.row("1208", "预约已撤销")).build();
                        }
                        if (amount.signum() <= 0 || amount.compareTo(c.available()) > 0) {
                            return Answer.error("12312", "预约金额不正确或超过可用资金");
                        }
                        o.put("1192", amount.toPlainString());
                        return new Answer("12312").row(TradeServerHandlers.row("1208", "预约已修改，预约编号" + o.get("1800")
                                + "，金额" + amount.toPlainString(), "1042", o.get("1800"))).build();
                    }
                }
                return Answer.error("12312", "没有该笔预约");
            }
        });
    }

    /** The customer's registration account at an institution for a business (1026: 1 理财, 2 OTC). */
    private static String otcKey(String kind, String institution) {
        return "otc.account." + kind + "." + institution;
    }

    private static void registerOtcAccounts(final TradeServerHandlers h) {
        // 12898 with a business (1026) lists the registration institutions (6110 code, 3195 name): 1011 "1" those the
        // customer has an account at, "2" the others, "0" all; without one it is the fund companies' list as before
        final Handler companies = h.handler("12898");
        h.register("12898", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String kind = r.get("1026");
                if (kind.length() == 0) {
                    return companies.handle(r, c, s);
                }
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (String[] f : TradeAHandlers.FUNDS) {
                    boolean open = "1".equals(c.profile.get(otcKey(kind, f[2])));
                    boolean listed = false;
                    for (Map<String, String> m : rows) {
                        listed |= m.get("6110").equals(f[2]);
                    }
                    if (!listed && ("0".equals(r.get("1011")) || open == "1".equals(r.get("1011")))) {
                        rows.add(TradeServerHandlers.row("6110", f[2], "3195", f[3], "1115", f[2], "1089", f[3],
                                "1944", open ? "1" : "0", "1043", open ? "已开户" : "未开户"));
                    }
                }
                return TradeServerHandlers.page("12898", r, rows);
            }
        });
        // opens the account at institution 6110; 1580 "0" (no risk evaluation there yet) has the screen warn and
        // start it (RiskEvaluationNew with 6110)
        h.register("12900", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String institution = r.get("6110");
                String kind = r.get("1026");
                String name = null;
                for (String[] f : TradeAHandlers.FUNDS) {
                    name = f[2].equals(institution) ? f[3] : name;
                }
                if (name == null) {
                    return Answer.error("12900", "登记机构代码不正确");
                }
                if ("1".equals(c.profile.get(otcKey(kind, institution)))) {
                    return Answer.error("12900", "已开通该登记机构账户");
                }
                c.profile.put(otcKey(kind, institution), "1");
                boolean evaluated = c.profile.containsKey("otc.risk." + institution);
                return new Answer("12900").row(TradeServerHandlers.row("6110", institution, "1580", evaluated ? "1" : "0",
                        "1208", name + "登记账户开户成功" + (evaluated ? "" : "，请先完成该机构的风险测评"))).build();
            }
        });
    }
}
