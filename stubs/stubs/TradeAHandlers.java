/*
 * Trade stand-in (not part of the app): the functions of the product screens in the first half of
 * ui/delegate/screen, agreedrepurchase to newstocktwo (bank,
 * new stocks and bonds, HK connect, margin, funds, cash management, financial products, the
 * new-stock robot), added to TradeServerHandlers with register(id, handler). Orders go through
 * TradeServerState.order / cancel, so they change the balance, holdings and order lists the
 * other queries answer from; the credit-account twins of a function (12938 for 12924, ...) answer
 * the same way for the credit customer that is logged in.
 * Hook: TradeAHandlers.register(handlers) once the TradeServerHandlers exist.
 */
package stubs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.TradeServerHandlers.Handler;
import stubs.TradeServerRecord.Answer;
import stubs.TradeServerState.Customer;
import stubs.TradeServerState.Holding;
import stubs.TradeServerState.Order;
import stubs.TradeServerState.Stock;

public final class TradeAHandlers {

    /** Today's new issues: code, name, market, issue price, upper limit, kind ("1" stock, "2" bond). */
    static final String[][] ISSUES = {
            {"732001", "示例新股", "3", "12.50", "10000", "1"},
            {"002999", "示例科技", "2", "8.88", "5000", "1"},
            {"783001", "示例转债", "3", "100.00", "1000", "2"},
    };

    /** Funds the fund and OTC product screens trade: code, name, company code, company name, net value. */
    static final String[][] FUNDS = {
            {"000001", "示例成长混合", "80000222", "示例基金公司", "1.2345"},
            {"000009", "示例货币A", "80000222", "示例基金公司", "1.0000"},
            {"S00001", "稳健收益1号", "80000333", "示例理财公司", "1.0000"},
            {"S00002", "增利理财2号", "80000333", "示例理财公司", "1.0000"},
    };

    /** Per customer account: fund shares (code -> shares), fund orders (and IPO, plan and contract-extension lists), fund dividend modes, signed items. */
    private static final Map<String, Map<String, BigDecimal>> FUND_SHARES = new LinkedHashMap<String, Map<String, BigDecimal>>();
    private static final Map<String, List<Map<String, String>>> FUND_ORDERS = new LinkedHashMap<String, List<Map<String, String>>>();
    private static final Map<String, Map<String, String>> SIGNED = new LinkedHashMap<String, Map<String, String>>();

    private TradeAHandlers() {
    }

    /** Business names of the fund orders' kinds (1026): 认购, 申购, 赎回 (12694), 转换 (12866). */
    private static final String[] FUND_BUSINESS = {"认购", "申购", "赎回", "转换"};

    /** The customer's fund orders (12694, 12866), oldest first, as 12702 lists them: the business named. */
    static List<Map<String, String>> fundOrders(String account) {
        List<Map<String, String>> list = FUND_ORDERS.get(account);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> o : list == null ? rows : list) {
            Map<String, String> named = new LinkedHashMap<String, String>(o);
            String kind = o.get("1026");
            named.put("1026", kind.matches("[0-3]") ? FUND_BUSINESS[kind.charAt(0) - '0'] : kind);
            rows.add(named);
        }
        return rows;
    }

    public static void register(TradeServerHandlers h) {
        registerBank(h);
        registerNewStock(h);
        registerGgt(h);
        registerMargin(h);
        registerFund(h);
        registerCashBao(h);
        registerFinancial(h);
        registerRepo(h);
        registerContracts(h);
        // agreed repurchase: the securities that may be pledged (12388) are the customer's holdings
        h.register("12388", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return TradeServerHandlers.page("12388", r, holdingRows(c, s));
            }
        });
    }

    private static Map<String, String> row(String... kv) {
        return TradeServerHandlers.row(kv);
    }

    static BigDecimal decimal(String text, String def) {
        try {
            return new BigDecimal(text.length() == 0 ? def : text);
        } catch (NumberFormatException e) {
            return new BigDecimal(def);
        }
    }

    /** An order through the state (through a 港股通 market, or null): the answer holds the entrust number (1042) or the refusal. */
    private static String order(String fid, Customer c, TradeServerState s, String code, String market, int direction, String price, String qty) {
        Stock st = s.stock(code);
        BigDecimal p = price.length() == 0 && st != null ? st.price : decimal(price, "0");
        long q;
        try {
            q = Long.parseLong(qty.length() == 0 ? "0" : qty);
        } catch (NumberFormatException e) {
            q = 0;
        }
        try {
            Order o = s.order(c, code, market, direction, p, q);
            return new Answer(fid).row(row("1042", o.no, "1208", "委托已提交")).build();
        } catch (IllegalStateException e) {
            return Answer.error(fid, e.getMessage());
        }
    }

    static String cancel(String fid, Customer c, TradeServerState s, String no) {
        String refused = s.cancel(c, no);
        if (refused != null) {
            return Answer.error(fid, refused);
        }
        return new Answer(fid).row(row("1208", "撤单请求已提交")).build();
    }

    /** The market (1021) of an order: the one a 港股通 order went through, else its share's. */
    static String market(Order o, Stock st) {
        return o.market != null && o.market.length() > 0 ? o.market : st == null ? "3" : st.market;
    }

    /** The customer's orders, newest first; with status 0 (waiting) or 1 (filled) only those, -1 all. */
    static List<Map<String, String>> orderRows(Customer c, TradeServerState s, int status) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (int i = c.orders.size() - 1; i >= 0; i--) {
            Order o = c.orders.get(i);
            if (status >= 0 && o.status != status) {
                continue;
            }
            Stock st = s.stock(o.code);
            String name = st == null ? o.code : st.name;
            String market = market(o, st);
            rows.add(row("1042", o.no, "1800", o.no, "1036", o.code, "1037", name, "1026", String.valueOf(o.direction),
                    "1027", o.directionName(), "1021", market, "1019", c.holder(market), "1041", o.price.toPlainString(), "1040",
                    String.valueOf(o.quantity), "1047", String.valueOf(o.dealQuantity), "1043", o.statusName(),
                    "1038", o.date, "1039", o.time, "1048", o.dealPrice.toPlainString(), "1046", o.time));
        }
        return rows;
    }

    private static List<Map<String, String>> holdingRows(Customer c, TradeServerState s) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Holding hd : c.holdings.values()) {
            Stock st = s.stock(hd.code);
            String market = hd.market != null ? hd.market : st == null ? "3" : st.market;
            BigDecimal price = st == null ? hd.cost : st.price;
            rows.add(row("1036", hd.code, "1037", st == null ? hd.code : st.name, "1021", market, "1019",
                    c.holder(market), "1060", String.valueOf(hd.available), "1061", String.valueOf(hd.quantity),
                    "1062", hd.cost.toPlainString(), "1181", price.toPlainString(), "1065",
                    TradeServerHandlers.money(price.multiply(BigDecimal.valueOf(hd.quantity)))));
        }
        return rows;
    }

    private static Map<String, String> capitalRow(Customer c) {
        return row("1017", c.account, "1028", "0", "1077", TradeServerHandlers.money(c.balance), "1078",
                TradeServerHandlers.money(c.available()), "1079", TradeServerHandlers.money(c.available()),
                "1186", "01", "1187", "示例银行", "1415", "1", "1462", TradeServerHandlers.money(c.available()));
    }

    // ------------------------------------------------------------------ bank (12092-12100)

    /** Fund accounts a customer keeps at other banks besides the main one: account -> balance. */
    private static final Map<String, Map<String, BigDecimal>> SUB_ACCOUNTS = new LinkedHashMap<String, Map<String, BigDecimal>>();

    /** The other fund accounts of a customer; every customer starts with 20000.00 in one at a second bank. */
    private static Map<String, BigDecimal> subAccounts(Customer c) {
        Map<String, BigDecimal> m = SUB_ACCOUNTS.get(c.account);
        if (m == null) {
            m = new LinkedHashMap<String, BigDecimal>();
            m.put(c.account + "1", new BigDecimal("20000.00"));
            SUB_ACCOUNTS.put(c.account, m);
        }
        return m;
    }

    /** The money an account can move (the main account's available funds), or null for an unknown account. */
    private static BigDecimal movable(Customer c, String account) {
        return c.account.equals(account) ? c.available() : subAccounts(c).get(account);
    }

    /** Moves money between two of the customer's fund accounts and notes it in the main account's flows. */
    private static void move(Customer c, String out, String in, BigDecimal amount, String text) {
        if (c.account.equals(out)) {
            c.balance = c.balance.subtract(amount);
        } else {
            subAccounts(c).put(out, subAccounts(c).get(out).subtract(amount));
        }
        if (c.account.equals(in)) {
            c.balance = c.balance.add(amount);
        } else {
            subAccounts(c).put(in, subAccounts(c).get(in).add(amount));
        }
        c.flows.add(new String[]{TradeServerState.today(), TradeServerState.now(),
                (c.account.equals(out) ? "-" : "") + TradeServerHandlers.money(amount), TradeServerHandlers.money(c.balance), text});
    }

    private static void registerBank(TradeServerHandlers h) {
        h.register("12092", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Answer a = new Answer("12092").put("1289", 1 + subAccounts(c).size()).row(capitalRow(c));
                for (Map.Entry<String, BigDecimal> e : subAccounts(c).entrySet()) {
                    String money = TradeServerHandlers.money(e.getValue());
                    a.row(row("1017", e.getKey(), "1028", "0", "1077", money, "1078", money, "1079", money,
                            "1186", "02", "1187", "示例银行二", "1415", "0"));
                }
                return a.build();
            }
        });
        Handler statement = new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                boolean today = "12098".equals(r.functionId());
                for (int i = c.flows.size() - 1; i >= 0; i--) {
                    String[] f = c.flows.get(i);
                    if (today && !f[0].equals(TradeServerState.today())) {
                        continue;
                    }
                    rows.add(row("1038", f[0], "1039", f[1], "1044", f[2], "1078", f[3], "1043", f[4], "1028", "0"));
                }
                return TradeServerHandlers.page(r.functionId(), r, rows);
            }
        };
        h.register("12096", statement);
        h.register("12098", statement);
        // 12094 moves 1192 from the account 1405 to the account 1406
        h.register("12094", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                BigDecimal amount = decimal(r.get("1192"), "0");
                BigDecimal out = movable(c, r.get("1405"));
                if (out == null || movable(c, r.get("1406")) == null || r.get("1405").equals(r.get("1406"))) {
                    return Answer.error("12094", "转出或转入账号不正确");
                }
                if (amount.signum() <= 0 || amount.compareTo(out) > 0) {
                    return Answer.error("12094", "调拨金额不正确");
                }
                move(c, r.get("1405"), r.get("1406"), amount, "资金调拨");
                return new Answer("12094").row(row("1208", "转账请求已提交", "1042", String.valueOf(c.flows.size()))).build();
            }
        });
        // 12100 sweeps every other account of the customer into the account 1406
        h.register("12100", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String in = r.get("1406");
                if (movable(c, in) == null) {
                    return Answer.error("12100", "转入账号不正确");
                }
                List<String> others = new ArrayList<String>(subAccounts(c).keySet());
                others.add(c.account);
                for (String out : others) {
                    BigDecimal amount = movable(c, out);
                    if (!out.equals(in) && amount.signum() > 0) {
                        move(c, out, in, amount, "资金归集");
                    }
                }
                return new Answer("12100").row(row("1208", "转账请求已提交", "1042", String.valueOf(c.flows.size()))).build();
            }
        });
    }

    // ------------------------------------------------------------------ new stocks and bonds

    private static List<Map<String, String>> issueRows(Customer c, String kind) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (String[] i : ISSUES) {
            if (kind.length() > 0 && !kind.equals(i[5]) && ("1".equals(kind) || "2".equals(kind))) {
                continue;
            }
            rows.add(row("1036", i[0], "1037", i[1], "1021", i[2], "1019", c.holder(i[2]), "1116", i[3],
                    "2323", i[4], "2418", String.valueOf(unit(i)), "2420", i[4], "6138", i[4], "1003", "0"));
        }
        return rows;
    }

    /** Shares (bonds) an allotment number stands for: Shanghai 1000, Shenzhen 500, bonds 10. */
    private static long unit(String[] issue) {
        return "2".equals(issue[5]) ? 10 : "3".equals(issue[2]) ? 1000 : 500;
    }

    /** What the customer may still subscribe of an issue (可申购): its upper limit less today's subscriptions of it. */
    static long quotaLeft(Customer c, String[] issue) {
        long left = Long.parseLong(issue[4]);
        for (Map<String, String> m : subscriptions(c)) {
            if (issue[0].equals(m.get("1036")) && TradeServerState.today().equals(m.get("1285"))) {
                left -= decimal(m.get("1040").trim(), "0").longValue();
            }
        }
        return Math.max(0, left);
    }

    /** The refusal of a subscription above what the customer may still subscribe of the issue, or null. */
    static String overQuota(Customer c, String[] issue, String qty) {
        long left = quotaLeft(c, issue);
        return decimal(qty == null ? "" : qty.trim(), "0").compareTo(BigDecimal.valueOf(left)) > 0 ? "超过可申购数量" + left : null;
    }

    private static void registerNewStock(TradeServerHandlers h) {
        Handler issues = new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String code = r.get("1036");
                List<Map<String, String>> rows = issueRows(c, r.get("1026"));
                if (code.length() > 0) {
                    List<Map<String, String>> one = new ArrayList<Map<String, String>>();
                    for (Map<String, String> m : rows) {
                        if (code.equals(m.get("1036"))) {
                            one.add(m);
                        }
                    }
                    rows = one;
                }
                return TradeServerHandlers.page(r.functionId(), r, rows);
            }
        };
        h.register("12924", issues);
        h.register("12938", issues);
        Handler quota = new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return new Answer(r.functionId()).put("1289", 2)
                        // 1021 the exchange, as OneKeyStock reads it (3 Shanghai, 2 Shenzhen)
                        // and in 1003 with the quota again in 6138, as NewRobotEntrust reads them
                        .row(row("1021", "3", "1019", c.holder("3"), "1060", "10000", "6288", "10000", "1003", "3", "6138", "10000"))
                        .row(row("1021", "2", "1019", c.holder("2"), "1060", "5000", "6288", "5000", "1003", "2", "6138", "5000")).build();
            }
        };
        h.register("12556", quota);
        h.register("12558", quota);
        Handler subscribe = new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String fid = r.functionId();
                String code = r.get("1036");
                for (String[] i : ISSUES) {
                    if (i[0].equals(code)) {
                        String refused = overQuota(c, i, r.get("1040"));
                        return refused != null ? Answer.error(fid, refused)
                                : new Answer(fid).row(row("1042", subscribeRecord(c, i, r.get("1040")), "1208", "申购已提交")).build();
                    }
                }
                return Answer.error(fid, "不是可申购的新股/新债");
            }
        };
        h.register("12508", subscribe);
        h.register("12512", subscribe);
        // one answer row per subscription, in order: 6146 "1" taken (6147 its number), "0" refused (6147 why)
        Handler batch = new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Answer a = new Answer(r.functionId());
                for (Map<String, String> one : r.rows()) {
                    String[] i = find(ISSUES, one.get("1036"));
                    String refused = i == null ? "不是可申购的新股/新债" : overQuota(c, i, one.get("1040"));
                    a.row(refused != null ? row("1036", one.get("1036"), "6146", "0", "6147", refused)
                            : row("1036", i[0], "6146", "1", "6147", subscribeRecord(c, i, one.get("1040"))));
                }
                return a.build();
            }
        };
        h.register("18400", batch);
        h.register("18402", batch);
        Handler lots = new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return TradeServerHandlers.page(r.functionId(), r, new ArrayList<Map<String, String>>(subscriptions(c)));
            }
        };
        for (String fid : new String[]{"11148", "12510", "18416", "18418"}) {
            h.register(fid, lots);
        }
        // 中签: the subscriptions with a won number (1060 > 0)
        Handler won = new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (Map<String, String> m : subscriptions(c)) {
                    if (Long.parseLong(m.get("1060")) > 0) {
                        rows.add(m);
                    }
                }
                return TradeServerHandlers.page(r.functionId(), r, rows);
            }
        };
        h.register("12024", won);
        h.register("12522", won);
        h.register("18016", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                boolean signed = "1".equals(signed(c).get("robot"));
                return new Answer("18016").row(row("1863", signed ? "1" : "0", "1208", "新股机器人风险揭示书：申购有风险，请确认已阅读并同意。")).build();
            }
        });
        h.register("18018", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                signed(c).put("robot", "1");
                return new Answer("18018").row(row("1208", "协议已签署")).build();
            }
        });
    }

    /** The customer's subscriptions (12508, 18400 ...), oldest first; 18406 sets their priorities (3204). */
    static List<Map<String, String>> subscriptions(Customer c) {
        return FUND_ORDERS.computeIfAbsent("ipo:" + c.account, k -> new ArrayList<Map<String, String>>());
    }

    /** Keeps a subscription (allotment numbers start at 100001) and returns its number. */
    private static String subscribeRecord(Customer c, String[] issue, String qty) {
        List<Map<String, String>> list = subscriptions(c);
        String no = String.valueOf(list.size() + 1);
        // one allotment number per unit subscribed (Shanghai 1000 shares, Shenzhen 500, bonds 10), numbered on
        // from the customer's earlier subscriptions; a number ending in the issue code's last digit wins a unit
        long unit = unit(issue);
        long start = 100001;
        for (Map<String, String> m : list) {
            start += Long.parseLong(m.get("1058"));
        }
        long count = Math.max(0, decimal(qty == null ? "" : qty.trim(), "0").longValue() / unit);
        long wins = 0;
        for (long n = start; n < start + count; n++) {
            if (n % 10 == issue[0].charAt(issue[0].length() - 1) - '0') {
                wins++;
            }
        }
        String won = String.valueOf(wins * unit);
        list.add(row("1042", no, "1800", no, "1036", issue[0], "1037", issue[1], "1021", issue[2], "1019",
                c.holder(issue[2]), "1116", issue[3], "1040", qty == null ? "0" : qty, "1047", qty == null ? "0" : qty,
                "1285", TradeServerState.today(), "1056", TradeServerState.today(), "1057", String.valueOf(start), "1058",
                String.valueOf(count), "1279", TradeServerState.today(), "1060", won, "1078",
                TradeServerHandlers.money(new BigDecimal(issue[3]).multiply(BigDecimal.valueOf(wins * unit))), "1273", "1", "3204", "1"));
        return no;
    }

    private static String flag(Map<String, String> m, String key) {
        return m.containsKey(key) ? "1" : "0";
    }

    static Map<String, String> signed(Customer c) {
        Map<String, String> m = SIGNED.get(c.account);
        if (m == null) {
            m = new LinkedHashMap<String, String>();
            SIGNED.put(c.account, m);
        }
        return m;
    }

    // ------------------------------------------------------------------ HK connect (126xx)

    private static void registerGgt(TradeServerHandlers h) {
        h.register("12876", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String open = signed(c).get("ggt" + r.get("6738"));
                return new Answer("12876").row(row("6069", open == null ? "0" : "1", "6202", c.account,
                        "6072", "1", "6117", "1", "6118", "1", "6189", "1", "6192", "1", "6193", "1")).build();
            }
        });
        h.register("12380", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                signed(c).put("ggt0", "1");
                signed(c).put("ggt1", "1");
                return new Answer("12380").row(row("1208", "协议已签署")).build();
            }
        });
        h.register("12650", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                if (signed(c).get("ggt0") == null && signed(c).get("ggt1") == null) {
                    return Answer.error("12650", "尚未开通港股通权限");
                }
                Stock st = s.stock(r.get("1036"));
                if (st != null && !"17".equals(st.market)) {
                    return Answer.error("12650", "非港股通标的证券，不能委托");
                }
                return order("12650", c, s, r.get("1036"), ggtMarket(r), "1".equals(r.get("1026")) ? 1 : 0, r.get("1041"), r.get("1040"));
            }
        });
        // 交割单: the deals of the market asked, as 11152 lists them
        h.register("12676", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return TradeServerHandlers.page("12676", r, ggtRows(r, TradeServerHandlers.deals(r, c, s)));
            }
        });
        // 标的证券: the HK shares of the quotes (market 17 here), which either market may trade
        h.register("12778", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (QuoteHttpServerMarket.Stock q : QuoteHttpServerMarket.stocks().values()) {
                    Stock st = s.stock(q.code.substring(0, q.code.indexOf('.')));
                    if (q.type == 11 && st != null) {
                        rows.add(row("1036", st.code, "1037", st.name, "1181", st.price.toPlainString(), "1021", ggtMarket(r)));
                    }
                }
                return TradeServerHandlers.page("12778", r, rows);
            }
        });
        h.register("12652", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return cancel("12652", c, s, r.get("1800"));
            }
        });
        h.register("12654", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = ggtRows(r, holdingRows(c, s));
                rows.add(0, capitalRow(c));
                return TradeServerHandlers.page("12654", r, rows);
            }
        });
        // 撤单 (12656) lists the waiting orders, 当日成交 (12660) and 历史成交 (12664) the filled ones
        Handler orders = new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String fid = r.functionId();
                int status = "12656".equals(fid) ? 0 : "12660".equals(fid) || "12664".equals(fid) ? 1 : -1;
                return TradeServerHandlers.page(fid, r, ggtRows(r, orderRows(c, s, status)));
            }
        };
        for (String fid : new String[]{"12656", "12658", "12660", "12662", "12664"}) {
            h.register(fid, orders);
        }
    }

    /** The HK-connect market a 港股通 request names: 1021, or 6738 (0 沪港通 17, 1 深港通 21). */
    static String ggtMarket(TradeServerRecord r) {
        return r.get("1021").length() > 0 ? r.get("1021") : "1".equals(r.get("6738")) ? "21" : "17";
    }

    /** The rows of the HK-connect market a 港股通 query asks (ggtMarket). */
    private static List<Map<String, String>> ggtRows(TradeServerRecord r, List<Map<String, String>> rows) {
        String market = ggtMarket(r);
        List<Map<String, String>> asked = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : rows) {
            if (market.equals(row.get("1021"))) {
                asked.add(row);
            }
        }
        return asked;
    }

    // ------------------------------------------------------------------ margin (credit account)

    /** Yearly interest rate of a credit loan; a day's interest is owed from the day of lending. */
    private static final BigDecimal RATE = new BigDecimal("0.0835");
    /** Days a loan runs; an extension (18404) adds as many again. */
    private static final int TERM = 180;

    /** Credit limits of a customer: {financing (1475), short (1485), total (1705)}. */
    private static final Map<String, String[]> LIMITS = new LinkedHashMap<String, String[]>();
    /** Limit change applications (12420) of a customer: {number, kind 1/2/3, new limit, date}. */
    private static final Map<String, List<String[]>> LIMIT_CHANGES = new LinkedHashMap<String, List<String[]>>();
    /** Bounds of a limit change: upper (1476 / 1486 / 6235), lower (6236). */
    private static final String LIMIT_UPPER = "500000.00";
    private static final String LIMIT_LOWER = "10000.00";

    public static String[] limits(Customer c) {
        String[] l = LIMITS.get(c.account);
        if (l == null) {
            l = new String[]{"60000.00", "40000.00", "100000.00"};
            LIMITS.put(c.account, l);
        }
        return l;
    }

    private static String later(String date, int days) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        try {
            cal.setTime(new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.ROOT).parse(date));
        } catch (java.text.ParseException e) {
            return date;
        }
        cal.add(java.util.Calendar.DAY_OF_MONTH, days);
        return new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.ROOT).format(cal.getTime());
    }

    /**
     * Open credit loans of a customer: order number (the contract's 1911 / 1221) ->
     * {"1" money lent for a buy / "2" shares lent for a sale, amount owed, interest owed, code, due date,
     * 6207 "2" for a 专项 (special) loan}.
     */
    private static final Map<String, Map<String, String[]>> LOANS = new LinkedHashMap<String, Map<String, String[]>>();

    public static Map<String, String[]> loans(Customer c) {
        Map<String, String[]> m = LOANS.get(c.account);
        if (m == null) {
            m = new LinkedHashMap<String, String[]>();
            LOANS.put(c.account, m);
        }
        return m;
    }

    /** Lends (sign 1) or takes back (sign -1) the money of a financed buy or the shares of a short sale. */
    private static void lend(Customer c, String kind, String code, BigDecimal amount, int sign) {
        if ("1".equals(kind)) {
            c.balance = c.balance.add(amount.multiply(BigDecimal.valueOf(sign)));
            return;
        }
        Holding hd = c.holdings.get(code);
        if (hd == null) {
            hd = new Holding(code, 0, BigDecimal.ZERO);
            c.holdings.put(code, hd);
        }
        hd.quantity += sign * amount.longValue();
        hd.available += sign * amount.longValue();
        if (hd.quantity == 0) {
            c.holdings.remove(code);
        }
    }

    /** The open loans of one kind, or the one contract named by 1221. */
    private static List<String[]> debts(Customer c, String kind, String serial) {
        List<String[]> out = new ArrayList<String[]>();
        for (Map.Entry<String, String[]> e : loans(c).entrySet()) {
            if (kind.equals(e.getValue()[0]) && (serial.length() == 0 || serial.equals(e.getKey()))) {
                out.add(e.getValue());
            }
        }
        return out;
    }

    /**
     * Pays up to money on the loans (interest first; with onlyInterest the amount stays); what is paid
     * leaves the balance and is noted in its flows. A loan with nothing left owed is closed. Returns the money paid.
     */
    private static BigDecimal repay(Customer c, List<String[]> debts, BigDecimal money, boolean onlyInterest) {
        BigDecimal paid = BigDecimal.ZERO;
        for (String[] loan : debts) {
            BigDecimal interest = new BigDecimal(loan[2]).min(money.subtract(paid));
            loan[2] = new BigDecimal(loan[2]).subtract(interest).toPlainString();
            paid = paid.add(interest);
            if (!onlyInterest && "1".equals(loan[0])) {
                BigDecimal part = new BigDecimal(loan[1]).min(money.subtract(paid));
                loan[1] = new BigDecimal(loan[1]).subtract(part).toPlainString();
                paid = paid.add(part);
            }
        }
        c.balance = c.balance.subtract(paid);
        if (paid.signum() > 0) {
            c.flows.add(new String[]{TradeServerState.today(), TradeServerState.now(), "-" + TradeServerHandlers.money(paid),
                    TradeServerHandlers.money(c.balance), onlyInterest ? "偿还利息" : "偿还融资"});
        }
        close(c);
        return paid;
    }

    /** Gives back up to qty shares of a code on the short loans; returns how many were given back. */
    private static long giveBack(Customer c, List<String[]> debts, String code, long qty) {
        long back = 0;
        for (String[] loan : debts) {
            if (code.equals(loan[3])) {
                long part = Math.min(new BigDecimal(loan[1]).longValue(), qty - back);
                loan[1] = String.valueOf(new BigDecimal(loan[1]).longValue() - part);
                back += part;
            }
        }
        lend(c, "2", code, BigDecimal.valueOf(back), -1);
        close(c);
        return back;
    }

    /** Records a direct repayment (its kind 1026, the money paid or shares given back) and returns its contract number. */
    private static String repayment(Customer c, String kind, String amount) {
        List<Map<String, String>> list = cashList(c, "repay:");
        String no = "H" + (list.size() + 1);
        list.add(row("1042", no, "1026", kind, "1041", amount, "1038", TradeServerState.today()));
        return no;
    }

    private static void close(Customer c) {
        TradeCreditDebts.note(c);
        java.util.Iterator<String[]> it = loans(c).values().iterator();
        while (it.hasNext()) {
            String[] loan = it.next();
            if (new BigDecimal(loan[1]).signum() == 0 && new BigDecimal(loan[2]).signum() == 0) {
                it.remove();
            }
        }
    }

    private static BigDecimal owed(List<String[]> debts, boolean onlyInterest) {
        BigDecimal sum = BigDecimal.ZERO;
        for (String[] loan : debts) {
            sum = sum.add(new BigDecimal(loan[2]));
            if (!onlyInterest && "1".equals(loan[0])) {
                sum = sum.add(new BigDecimal(loan[1]));
            }
        }
        return sum;
    }

    private static void registerMargin(TradeServerHandlers h) {
        h.register("12132", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                BigDecimal market = BigDecimal.ZERO;
                for (Holding hd : c.holdings.values()) {
                    Stock st = s.stock(hd.code);
                    market = market.add((st == null ? hd.cost : st.price).multiply(BigDecimal.valueOf(hd.quantity)));
                }
                // 总负债 (6099): the financing loans and the borrowed shares at their price, interest included
                BigDecimal debt = BigDecimal.ZERO;
                for (String[] loan : loans(c).values()) {
                    BigDecimal owed = new BigDecimal(loan[1]);
                    debt = debt.add("1".equals(loan[0]) ? owed : owed.multiply(s.stock(loan[3]).price)).add(new BigDecimal(loan[2]));
                }
                return new Answer("12132").row(row("1415", "1", "1028", "0", "2223", TradeServerHandlers.money(c.balance.add(market)),
                        "1064", TradeServerHandlers.money(market), "6099", TradeServerHandlers.money(debt), "1078", TradeServerHandlers.money(c.available()))).build();
            }
        });
        h.register("12124", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Stock st = s.stock(r.get("1036"));
                BigDecimal price = decimal(r.get("1041"), st == null ? "0" : st.price.toPlainString());
                long max = 0;
                String need = "0.00";
                // sell kinds: 1 sale, 35 fund redemption, 45 NEEQ limit sale, 79 NEEQ block (大宗) sale
                if ("1".equals(r.get("1026")) || "35".equals(r.get("1026")) || "45".equals(r.get("1026")) || "79".equals(r.get("1026"))) {
                    Holding hd = c.holdings.get(r.get("1036"));
                    max = hd == null ? 0 : hd.available;
                } else if ("38".equals(r.get("1026")) || "39".equals(r.get("1026"))) {
                    // bond pledge: 38 in (the free bonds), 39 out (the pledged ones no open financing needs)
                    long[] bond = bonds(c).get(r.get("1036"));
                    max = bond == null ? 0 : "38".equals(r.get("1026")) ? bond[0] : unpledgeable(c, r.get("1036"));
                } else if ("80".equals(r.get("1026")) || "81".equals(r.get("1026"))) {
                    // bond repo on a repo code: 80 financing (the standard bonds in pledge not yet borrowed on),
                    // 81 lending (the units of 100.00 the balance lends); 6208 the repo's days
                    String[] t = find(REPOS, r.get("1036"));
                    max = t == null ? 0 : "80".equals(r.get("1026")) ? financeable(c, t[2])
                            : c.available().divide(new BigDecimal("100"), 0, java.math.RoundingMode.DOWN).longValue();
                    return new Answer("12124").row(row("1462", String.valueOf(max), "1568", need, "6208", t == null ? "" : t[3])).build();
                } else if ("5".equals(r.get("1026"))) {
                    // 还款: the cash that can pay, and what the contract (1221) owes
                    need = TradeServerHandlers.money(owed(debts(c, "1", r.get("1221")), "2".equals(r.get("1558"))));
                    return new Answer("12124").row(row("1462", TradeServerHandlers.money(c.available()), "1568", need)).build();
                } else if (price.signum() > 0) {
                    max = c.available().divide(price, 0, java.math.RoundingMode.DOWN).longValue() / 100 * 100;
                }
                return new Answer("12124").row(row("1462", String.valueOf(max), "1568", need)).build();
            }
        });
        // a credit order "1026" 5 还款 / 6 还券 pays the contract it names (1221), or the open ones oldest first:
        // a sale's money (卖券还款), a purchase's shares (买券还券; refused where no such loan owes shares of the code)
        h.register("12134", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                boolean sell = "1".equals(r.get("1026")) || "5".equals(r.get("1026"));
                if ("6".equals(r.get("1026"))) {
                    long owing = 0;
                    for (String[] loan : debts(c, "2", r.get("1221"))) {
                        owing += loan[3].equals(r.get("1036")) ? new BigDecimal(loan[1]).longValue() : 0;
                    }
                    if (owing == 0) {
                        return Answer.error("12134", "没有需要归还的融券负债");
                    }
                }
                int placed = c.orders.size();
                String answer = order("12134", c, s, r.get("1036"), null, sell ? 1 : 0, r.get("1041"), r.get("1040"));
                Order o = c.orders.size() > placed ? c.orders.get(placed) : null;
                if (("5".equals(r.get("1026")) || "6".equals(r.get("1026"))) && o != null && o.status == 1) {
                    if (sell) {
                        repay(c, debts(c, "1", r.get("1221")), s.stock(o.code).price.multiply(BigDecimal.valueOf(o.quantity)), false);
                    } else {
                        giveBack(c, debts(c, "2", r.get("1221")), o.code, o.quantity);
                    }
                }
                return answer;
            }
        });
        // 融资买入 / 融券卖出 (12026 "1026" = "1" / "2"): the money or the shares are lent to the credit account
        // and the order placed with them; the loan stays open (12126 / 12028) until repaid or the order is cancelled.
        // 直接还款 "5" (1558 "2": interest only) pays financing loans with cash, 直接还券 "6" gives back held
        // shares, "7" pays the interest of the short loans (归还融券利息).
        h.register("12026", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String kind = r.get("1026");
                if ("5".equals(kind) || "7".equals(kind)) {
                    BigDecimal money = decimal(r.get("1041"), "0");
                    List<String[]> debts = debts(c, "5".equals(kind) ? "1" : "2", r.get("1221"));
                    if (money.signum() <= 0 || money.compareTo(c.available()) > 0) {
                        return Answer.error("12026", "还款金额不正确或可用资金不足");
                    }
                    boolean onlyInterest = "7".equals(kind) || "2".equals(r.get("1558"));
                    if (owed(debts, onlyInterest).signum() == 0) {
                        return Answer.error("12026", "没有需要归还的负债");
                    }
                    BigDecimal paid = repay(c, debts, money, onlyInterest);
                    String no = repayment(c, kind, TradeServerHandlers.money(paid));
                    return new Answer("12026").row(row("1042", no, "1208", "还款已完成，还款金额" + TradeServerHandlers.money(paid))).build();
                }
                if ("6".equals(kind)) {
                    Holding hd = c.holdings.get(r.get("1036"));
                    long qty = decimal(r.get("1040"), "0").longValue();
                    if (qty <= 0 || hd == null || hd.available < qty) {
                        return Answer.error("12026", "可用数量不足");
                    }
                    long back = giveBack(c, debts(c, "2", r.get("1221")), r.get("1036"), qty);
                    if (back == 0) {
                        return Answer.error("12026", "没有需要归还的融券负债");
                    }
                    String no = repayment(c, kind, String.valueOf(back));
                    return new Answer("12026").row(row("1042", no, "1208", "还券已完成，还券数量" + back)).build();
                }
                if (!"1".equals(kind) && !"2".equals(kind)) {
                    return Answer.error("12026", "暂不支持该信用业务");
                }
                BigDecimal price = decimal(r.get("1041"), "0");
                BigDecimal qty = decimal(r.get("1040"), "0");
                BigDecimal amount = "1".equals(kind) ? price.multiply(qty).setScale(2, java.math.RoundingMode.HALF_UP) : qty;
                int flows = c.flows.size();
                lend(c, kind, r.get("1036"), amount, 1);
                try {
                    Order o = s.order(c, r.get("1036"), "1".equals(kind) ? 0 : 1, price, qty.longValue());
                    // a filled financing owes the fill amount: what was lent above it goes back
                    BigDecimal lent = o.status == 1 ? o.dealPrice : price;
                    if ("1".equals(kind)) {
                        BigDecimal owed = lent.multiply(qty).setScale(2, java.math.RoundingMode.HALF_UP);
                        lend(c, kind, o.code, amount.subtract(owed), -1);
                        amount = owed;
                        if (o.status == 1) {
                            // the loan is noted in the flows before the fill it paid for; after both the balance is as it was
                            c.flows.add(flows, new String[]{o.date, o.time, TradeServerHandlers.money(owed),
                                    TradeServerHandlers.money(c.balance.add(owed)), "融资借款", o.no});
                            c.flows.get(flows + 1)[3] = TradeServerHandlers.money(c.balance);
                        }
                    }
                    BigDecimal interest = lent.multiply(qty).multiply(RATE).divide(new BigDecimal(360), 2, java.math.RoundingMode.HALF_UP);
                    loans(c).put(o.no, new String[]{kind, amount.toPlainString(), interest.toPlainString(), o.code, later(o.date, TERM), r.get("6207")});
                    TradeCreditDebts.note(c);
                    return new Answer("12026").row(row("1042", o.no, "1208", "委托已提交")).build();
                } catch (IllegalStateException e) {
                    lend(c, kind, r.get("1036"), amount, -1);
                    return Answer.error("12026", e.getMessage());
                }
            }
        });
        // open debts: 12126 financing / 12028 short (MarginDebtQueryMenu), 12368 / 12370 the contracts to repay
        // (with 6207 "2" the special ones only), 12416 all credit debts (MarginAlsoInterest's choice),
        // 22018 / 22016 the special financing / short loans (MarginSpecialMenu)
        Handler debts = new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String fid = r.functionId();
                String kind = "12126".equals(fid) || "12368".equals(fid) || "22018".equals(fid) ? "1" : "12416".equals(fid) ? "" : "2";
                boolean special = fid.startsWith("22") || "2".equals(r.get("6207"));
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (Order o : c.orders) {
                    String[] loan = loans(c).get(o.no);
                    if (loan != null && (kind.length() == 0 || kind.equals(loan[0])) && (!special || "2".equals(loan[5]))) {
                        Stock st = s.stock(o.code);
                        String owed = "1".equals(loan[0]) ? TradeServerHandlers.money(new BigDecimal(loan[1])) : loan[1];
                        String total = "1".equals(loan[0]) ? TradeServerHandlers.money(new BigDecimal(loan[1]).add(new BigDecimal(loan[2]))) : owed;
                        rows.add(row("1036", o.code, "1037", st.name, "1021", st.market, "1019", c.holder(st.market),
                                "1040", String.valueOf(o.quantity), "1041", o.price.toPlainString(), "1911", o.no, "1221", o.no,
                                "1830", owed, "1921", loan[2], "1463", total, "1038", o.date));
                    }
                }
                return TradeServerHandlers.page(fid, r, rows);
            }
        };
        for (String fid : new String[]{"12126", "12028", "12368", "12370", "12416", "22016", "22018"}) {
            h.register(fid, debts);
        }
        // 归还融券利息 (PayMarginInterest): the fund account (1017) and the interest owed on the short loans; no fees are charged here
        h.register("12472", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String interest = TradeServerHandlers.money(owed(debts(c, "2", ""), true));
                return new Answer("12472").row(row("1017", c.account, "1078", TradeServerHandlers.money(c.available()),
                        "1986", interest, "1987", interest, "1988", "0.00")).build();
            }
        });
        // 合约展期: the open contracts (12952) and the extension of the chosen ones (18404, one row each)
        h.register("12952", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (Map.Entry<String, String[]> e : loans(c).entrySet()) {
                    String[] loan = e.getValue();
                    rows.add(row("1800", e.getKey(), "1911", e.getKey(), "1036", loan[3], "1037", s.stock(loan[3]).name,
                            "1830", loan[1], "1921", loan[2], "1621", loan[4]));
                }
                return TradeServerHandlers.page("12952", r, rows);
            }
        });
        h.register("18404", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Answer a = new Answer("18404");
                for (Map<String, String> one : r.rows()) {
                    String no = one.get("1800") == null ? "" : one.get("1800");
                    String[] loan = loans(c).get(no);
                    if (loan != null) {
                        loan[4] = later(loan[4], TERM);
                        FUND_ORDERS.computeIfAbsent("ext:" + c.account, k -> new ArrayList<Map<String, String>>()).add(row("1800", no,
                                "1911", no, "1036", loan[3], "1037", s.stock(loan[3]).name, "1621", loan[4], "1038", TradeServerState.today(), "1043", "已展期"));
                    }
                    a.row(row("1273", "展期申请已处理", "6146", "0", "6147", loan == null ? "合约" + no + "不存在" : "合约" + no + "展期至" + loan[4]));
                }
                return a.build();
            }
        });
        // 展期查询 (the query tab of 合约展期, 12958): the extensions that 18404 made
        h.register("12958", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return TradeServerHandlers.page("12958", r, FUND_ORDERS.computeIfAbsent("ext:" + c.account, k -> new ArrayList<Map<String, String>>()));
            }
        });
        // 授信变更: the limits (12352), a change (12420 "1026" 1 financing 1475 / 2 short 1485 / 3 total 1876), the changes (12422)
        h.register("12352", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String[] l = limits(c);
                return new Answer("12352").row(row("1475", l[0], "1485", l[1], "1705", l[2],
                        "1836", TradeServerHandlers.money(owed(debts(c, "1", ""), false)), "1835", TradeCreditDebts.shortUsed(c, s),
                        "1476", LIMIT_UPPER, "1486", LIMIT_UPPER, "6235", LIMIT_UPPER, "6236", LIMIT_LOWER,
                        "1238", TradeServerHandlers.money(c.balance))).build();
            }
        });
        h.register("12420", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                int kind = r.getInt("1026", 0);
                String value = kind == 1 ? r.get("1475") : kind == 2 ? r.get("1485") : kind == 3 ? r.get("1876") : "";
                BigDecimal limit = decimal(value, "0");
                if (limit.compareTo(new BigDecimal(LIMIT_LOWER)) < 0 || limit.compareTo(new BigDecimal(LIMIT_UPPER)) > 0) {
                    return Answer.error("12420", "申请额度不在可调整范围内");
                }
                limits(c)[kind - 1] = TradeServerHandlers.money(limit);
                List<String[]> changes = LIMIT_CHANGES.get(c.account);
                if (changes == null) {
                    changes = new ArrayList<String[]>();
                    LIMIT_CHANGES.put(c.account, changes);
                }
                String no = String.valueOf(changes.size() + 1);
                changes.add(new String[]{no, String.valueOf(kind), TradeServerHandlers.money(limit), TradeServerState.today()});
                return new Answer("12420").row(row("1042", no)).build();
            }
        });
        h.register("12422", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                if (LIMIT_CHANGES.get(c.account) != null) {
                    for (String[] ch : LIMIT_CHANGES.get(c.account)) {
                        rows.add(row("1042", ch[0], "1026", ch[1], "1876", ch[2], "1038", ch[3], "1208", "已生效"));
                    }
                }
                return TradeServerHandlers.page("12422", r, rows);
            }
        });
        h.register("12136", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String no = r.get("1042").length() > 0
 ? r.get("1042") : r.get("1800");
                String refused = s.cancel(c, no);
                if (refused != null) {
                    return Answer.error("12136", refused);
                }
                String[] loan = loans(c).remove(no);
                TradeCreditDebts.note(c);
                for (Order o : c.orders) {
                    if (loan != null && o.no.equals(no)) {
                        lend(c, loan[0], o.code, new BigDecimal(loan[1]), -1);
                    }
                }
                return new Answer("12136").row(row("1208", "撤单请求已提交")).build();
            }
        });
        Handler orders = new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return TradeServerHandlers.page(r.functionId(), r, orderRows(c, s, "12140".equals(r.functionId()) ? 0 : -1));
            }
        };
        for (String fid : new String[]{"12138", "12140", "12144"}) {
            h.register(fid, orders);
        }
        // 当日成交 (today's) and 历史成交 (in the dates 1022..1023): the fills at their price, as 交割单 lists them
        Handler deals = (r, c, s) -> {
            List<Map<String, String>> rows = TradeServerHandlers.deals(r, c, s);
            if ("12142".equals(r.functionId())) {
                rows.removeIf(m -> !TradeServerState.today().equals(m.get("1038")));
            }
            return TradeServerHandlers.page(r.functionId(), r, rows);
        };
        h.register("12142", deals);
        h.register("12146", deals);
        h.register("12974", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return TradeServerHandlers.page("12974", r, holdingRows(c, s));
            }
        });
    }

    // ------------------------------------------------------------------ funds and financial products

    static Map<String, BigDecimal> shares(Customer c) {
        Map<String, BigDecimal> m = FUND_SHARES.get(c.account);
        if (m == null) {
            m = new LinkedHashMap<String, BigDecimal>();
            FUND_SHARES.put(c.account, m);
        }
        return m;
    }

    static String[] fund(String code) {
        for (String[] f : FUNDS) {
            if (f[0].equals(code)) {
                return f;
            }
        }
        return null;
    }

    private static boolean fundAccount(Customer c, String company) {
        return "80000222".equals(company) || "1".equals(c.profile.get("fund.account." + company));
    }

    private static List<Map<String, String>> plans(Customer c) {
        List<Map<String, String>> list = FUND_ORDERS.get("plan:" + c.account);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            FUND_ORDERS.put("plan:" + c.account, list);
        }
        return list;
    }

    private static void registerFund(TradeServerHandlers h) {
        Handler info = new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String code = r.get("1090").length() > 0 ? r.get("1090") : r.get("6002");
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (String[] f : FUNDS) {
                    if (code.length() == 0 || f[0].equals(code)) {
                        rows.add(row("1090", f[0], "6002", f[0], "1091", f[1], "1115", f[2], "1089", f[3], "1094", f[4], "2421", f[4], "2363", f[1], "2364", f[3], "6003", f[2]));
                    }
                }
                return TradeServerHandlers.page(r.functionId(), r, rows);
            }
        };
        h.register("11916", info);
        h.register("12692", info);
        Handler holdings = new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String code = r.get("1090").length() > 0 ? r.get("1090") : r.get("6002");
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (Map.Entry<String, BigDecimal> e : shares(c).entrySet()) {
                    String[] f = fund(e.getKey());
                    if (f == null || e.getValue().signum() <= 0 || code.length() > 0 && !code.equals(f[0])) {
                        continue;
                    }
                    rows.add(row("1090", f[0], "6002", f[0], "1091", f[1], "1115", f[2], "1089", f[3],
                            "1098", e.getValue().toPlainString(), "1094", f[4]));
                }
                return TradeServerHandlers.page(r.functionId(), r, rows);
            }
        };
        h.register("11906", holdings);
        h.register("12696", holdings);
        h.register("12694", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String[] f = fund(r.get("6002"));
                BigDecimal amount = decimal(r.get("1040"), "0");
                if (f == null) {
                    return Answer.error("12694", "基金代码不存在");
                }
                if (amount.signum() <= 0) {
                    return Answer.error("12694", "金额或份额不正确");
                }
                BigDecimal nav = new BigDecimal(f[4]);
                Map<String, BigDecimal> m = shares(c);
                BigDecimal held = m.containsKey(f[0]) ? m.get(f[0]) : BigDecimal.ZERO;
                // the shares booked at once (成交数量 1044): those redeemed, or those the amount buys at the net value;
                // a 认购 (0, the OTC page's 100) waits for the issue to close: its money is held, the order 已报 and cancellable
                BigDecimal booked = amount;
                boolean subscribe = "0".equals(r.get("1026")) || "100".equals(r.get("1026"));
                if ("2".equals(r.get("1026"))) {
                    if (held.compareTo(amount) < 0) {
                        return Answer.error("12694", "可赎回份额不足");
                    }
                    m.put(f[0], held.subtract(amount));
                    c.flow(amount.multiply(nav).setScale(2, java.math.RoundingMode.HALF_UP), "基金赎回 " + f[1]);
                } else {
                    if (c.available().compareTo(amount) < 0) {
                        return Answer.error("12694", "可用资金不足");
                    }
                    if (subscribe) {
                        c.frozen = c.frozen.add(amount);
                        booked = BigDecimal.ZERO;
                    } else {
                        c.flow(amount.negate(), "基金申购 " + f[1]);
                        booked = amount.divide(nav, 2, java.math.RoundingMode.DOWN);
                        m.put(f[0], held.add(booked));
                    }
                }
                List<Map<String, String>> list = FUND_ORDERS.get(c.account);
                if (list == null) {
                    list = new ArrayList<Map<String, String>>();
                    FUND_ORDERS.put(c.account, list);
                }
                String no = "F" + (list.size() + 1);
                list.add(row("1042", no, "1800", no, "1090", f[0], "1091", f[1], "1036", f[0], "1037", f[1], "1026", r.get("1026"), "1040",
                        amount.toPlainString(), "1041", f[4], "1044", booked.toPlainString(), "1038", TradeServerState.today(), "1043", subscribe ? "已报" : "已成"));
                return new Answer("12694").row(row("1042", no, "1208", "委托已提交")).build();
            }
        });
        Handler fundOrders = new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                List<Map<String, String>> list = FUND_ORDERS.get(c.account);
                // the cancel lists (11908, 12698) keep only the orders not yet dealt
                boolean cancels = "11908".equals(r.functionId()) || "12698".equals(r.functionId());
                for (int i = list == null ? -1 : list.size() - 1; i >= 0; i--) {
                    if (!cancels || "已报".equals(list.get(i).get("1043"))) {
                        rows.add(list.get(i));
                    }
                }
                return TradeServerHandlers.page(r.functionId(), r, rows);
            }
        };
        for (String fid : new String[]{"11908", "11912", "12698", "12708", "12610", "12614"}) {
            h.register(fid, fundOrders);
        }
        // the cancel of an order 12698 lists (1800): the order stays listed as cancelled, its money freed; a dealt one is refused
        h.register("12700", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> list = FUND_ORDERS.get(c.account);
                Map<String, String> o = null;
                for (int i = 0; list != null && i < list.size(); i++) {
                    if (list.get(i).get("1800").equals(r.get("1800")) && "已报".equals(list.get(i).get("1043"))) {
                        o = list.get(i);
                        o.put("1043", "已撤");
                        break;
                    }
                }
                if (o == null) {
                    return Answer.error("12700", "委托不存在或已不能撤单");
                }
                c.frozen = c.frozen.subtract(new BigDecimal(o.get("1040")));
                return new Answer("12700").row(row("1042", o.get("1042"), "1208", "撤单已提交，委托" + o.get("1042") + "已撤销")).build();
            }
        });
        // fund-company accounts (11924): the companies of FUNDS, 1944 "1" where the customer has one (every
        // customer has one at 80000222, others once "fund.account.<company>" is set in the profile)
        h.register("11924", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (String[] f : FUNDS) {
                    boolean listed = false;
                    for (Map<String, String> m : rows) {
                        listed |= m.get("1115").equals(f[2]);
                    }
                    if (!listed && (r.get("1115").length() == 0 || r.get("1115").equals(f[2]))) {
                        rows.add(row("1115", f[2], "1089", f[3], "1944", fundAccount(c, f[2]) ? "1" : "0"));
                    }
                }
                return TradeServerHandlers.page("11924", r, rows);
            }
        });
        // fixed-investment plans: 12082 adds one (amount 1093 from 1022 to 1023, cycle 1398 on day 1397), 12086 lists them
        h.register("12082", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String[] f = fund(r.get("1090"));
                if (f == null || !f[2].equals(r.get("1115"))) {
                    return Answer.error("12082", "基金代码不正确");
                }
                if (!fundAccount(c, f[2])) {
                    return Answer.error("12082", "尚未开通该基金公司账户");
                }
                if (decimal(r.get("1093"), "0").signum() <= 0 || r.get("1022").compareTo(r.get("1023")) > 0) {
                    return Answer.error("12082", "定投金额或日期不正确");
                }
                List<Map<String, String>> list = plans(c);
                String no = "D" + (list.size() + 1);
                list.add(row("1042", no, "1800", no, "1090", f[0], "1091", f[1], "1115", f[2], "1089", f[3], "1093",
                        r.get("1093"), "1022", r.get("1022"), "1023", r.get("1023"), "1397", r.get("1397"), "1398",
                        r.get("1398"), "1043", "有效"));
                return new Answer("12082").row(row("1042", no, "1208", "定投计划已新增")).build();
            }
        });
        h.register("12086", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return TradeServerHandlers.page("12086", r, plans(c));
            }
        });
        // dividend mode of a held fund (1096), kept in the customer's profile as "fund.dividend.<code>"
        Handler dividend = new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String code = r.get("1090").length() > 0 ? r.get("1090") : r.get("6002");
                if (!shares(c).containsKey(code) || shares(c).get(code).signum() <= 0) {
                    return Answer.error(r.functionId(), "未持有该基金");
                }
                if (r.get("1096").length() == 0) {
                    return Answer.error(r.functionId(), "分红方式不正确");
                }
                c.profile.put("fund.dividend." + code, r.get("1096"));
                return new Answer(r.functionId()).row(row("1208", "分红方式修改成功")).build();
            }
        };
        h.register("11914", dividend);
        h.register("12868", dividend);
        // conversion of 1040 shares of 6002 into 6067 of the same company at the two net values; the
        // answer holds only the entrust number, a 1208 text would be a question put back to the customer
        h.register("12866", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String[] out = fund(r.get("6002"));
                String[] in = fund(r.get("6067"));
                BigDecimal amount = decimal(r.get("1040"), "0");
                Map<String, BigDecimal> m = shares(c);
                if (out == null || in == null || out == in) {
                    return Answer.error("12866", "基金代码不正确");
                }
                if (!out[2].equals(in[2])) {
                    return Answer.error("12866", "只能转换为同一基金公司的基金");
                }
                if (amount.signum() <= 0 || !m.containsKey(out[0]) || m.get(out[0]).compareTo(amount) < 0) {
                    return Answer.error("12866", "可转换份额不足");
                }
                BigDecimal held = m.containsKey(in[0]) ? m.get(in[0]) : BigDecimal.ZERO;
                m.put(out[0], m.get(out[0]).subtract(amount));
                m.put(in[0], held.add(amount.multiply(new BigDecimal(out[4])).divide(new BigDecimal(in[4]), 2, java.math.RoundingMode.DOWN)));
                List<Map<String, String>> list = FUND_ORDERS.get(c.account);
                if (list == null) {
                    list = new ArrayList<Map<String, String>>();
                    FUND_ORDERS.put(c.account, list);
                }
                String no = "F" + (list.size() + 1);
                list.add(row("1042", no, "1800", no, "1090", out[0], "1091", out[1], "1036", out[0], "1037", out[1], "1026", "3", "1040",
                        amount.toPlainString(), "1041", out[4], "1044", amount.toPlainString(), "1038", TradeServerState.today(), "1043", "已成"));
                return new Answer("12866").row(row("1042", no)).build();
            }
        });
    }

    // ------------------------------------------------------------------ cash management (cashbao)

    private static final String QUICK_CASH_DAY_LIMIT = "50000";

    static List<Map<String, String>> cashList(Customer c, String kind) {
        List<Map<String, String>> list = FUND_ORDERS.get(kind + c.account);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            FUND_ORDERS.put(kind + c.account, list);
        }
        return list;
    }

    private static BigDecimal quickCashUsed(Customer c) {
        String used = signed(c).get("quickcash." + TradeServerState.today());
        return used == null ? BigDecimal.ZERO : new BigDecimal(used);
    }

    /** The units of the cash product held and not held back by a redemption, at most what is left of today's quick-cash limit. */
    private static BigDecimal quickCashLeft(Customer c) {
        BigDecimal held = TradeCashBao.redeemable(c);
        return held.min(new BigDecimal(QUICK_CASH_DAY_LIMIT).subtract(quickCashUsed(c)));
    }

    private static void registerCashBao(TradeServerHandlers h) {
        // sign state of the cash product (000009): one flag a signed item (6040 contract, 6041 TA account,
        // 6154 e-sign, 6156 retained amount), 1863 the risk check, 1946 all of them
        h.register("12796", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Map<String, String> m = signed(c);
                String all = m.containsKey("6040") && m.containsKey("6041") && m.containsKey("6154") && m.containsKey("6156") ? "1" : "0";
                return new Answer("12796").row(row("1090", "000009", "1115", "80000222", "1800", "0", "1863", "1",
                        "6040", flag(m, "6040"), "6041", flag(m, "6041"), "6154", flag(m, "6154"), "6156", flag(m, "6156"),
                        "1946", all, "1208", "")).build();
            }
        });
        // one-key sign: 6155 holds a "1" for each item to sign (contract, TA, e-sign, retained amount 1737)
        h.register("12962", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String items = r.get("6155");
                String[] ids = {"6040", "6041", "6154", "6156"};
                for (int i = 0; i < ids.length && i < items.length(); i++) {
                    if (items.charAt(i) == '1') {
                        signed(c).put(ids[i], "1");
                    }
                }
                if (items.length() > 3 && items.charAt(3) == '1') {
                    signed(c).put("1737", decimal(r.get("1737"), "0").toPlainString());
                }
                return new Answer("12962").row(row("1208", "签约成功")).build();
            }
        });
        // the signed cash product with its retained amount (1737), and the setting of that amount
        h.register("12300", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                if ("1".equals(signed(c).get("6041"))) {
                    rows.add(row("1090", "000009", "1091", fund("000009")[1], "1115", "80000222", "1042", "1", "1800", "0",
                            "1026", signed(c).containsKey("1026") ? signed(c).get("1026") : "1", "1737", signed(c).containsKey("1737") ? signed(c).get("1737") : "0",
                            "1089", fund("000009")[3], "1448", TradeCashBao.redeemable(c).toPlainString()));
                }
                return TradeServerHandlers.page("12300", r, rows);
            }
        });
        h.register("12308", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                BigDecimal amount = decimal(r.get("1737"), "-1");
                if (!"000009".equals(r.get("1090")) || !"1".equals(signed(c).get("6041"))) {
                    return Answer.error("12308", "未签约该现金产品");
                }
                if (amount.signum() < 0) {
                    return Answer.error("12308", "保留金额不正确");
                }
                signed(c).put("1737", amount.toPlainString());
                signed(c).put("6156", "1");
                return new Answer("12308").row(row("1208", "保留金额设置成功")).build();
            }
        });
        // 现金宝签约 (CashBaoHandler 12296): the cash products (12294), the signing of the chosen one with its
        // retained amount (1737); 现金宝解约 (12306) undoes it; 现金宝状态维护 (12304) keeps the product's state (1026)
        h.register("12294", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                rows.add(row("1090", "000009", "1091", fund("000009")[1], "1115", "80000222", "1089", fund("000009")[3],
                        "1042", "1", "1800", "0", "1026", flag(signed(c), "6041")));
                return TradeServerHandlers.page("12294", r, rows);
            }
        });
        h.register("12296", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                BigDecimal amount = decimal(r.get("1737"), "-1");
                if (!"000009".equals(r.get("1090"))) {
                    return Answer.error("12296", "现金产品代码不正确");
                }
                if (amount.signum() < 0) {
                    return Answer.error("12296", "保留金额不正确");
                }
                for (String id : new String[]{"6040", "6041", "6156"}) {
                    signed(c).put(id, "1");
                }
                signed(c).put("1737", amount.toPlainString());
                return new Answer("12296").row(row("1208", "现金宝签约成功，保留金额" + amount.toPlainString() + "元")).build();
            }
        });
        h.register("12306", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                if (!"000009".equals(r.get("1090")) || !"1".equals(signed(c).get("6041"))) {
                    return Answer.error("12306", "未签约该现金产品");
                }
                for (String id : new String[]{"6040", "6041", "6156", "1737", "1026"}) {
                    signed(c).remove(id);
                }
                return new Answer("12306").row(row("1208", "现金宝解约成功")).build();
            }
        });
        h.register("12304", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                if (!"000009".equals(r.get("1090")) || !"1".equals(signed(c).get("6041"))) {
                    return Answer.error("12304", "未签约该现金产品");
                }
                signed(c).put("1026", r.get("1026"));
                return new Answer("12304").row(row("1208", "1".equals(r.get("1026")) ? "现金宝已暂停" : "现金宝已恢复")).build();
            }
        });
        // reserved withdrawals (预约取款, 12312: 1192 amount, 1287 date yyyyMMdd, 1186 bank) listed by 12314
        h.register("12312", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                BigDecimal amount = decimal(r.get("1192"), "0");
                if (!"1".equals(signed(c).get("6041"))) {
                    return Answer.error("12312", "未签约该现金产品");
                }
                if (amount.signum() <= 0 || amount.compareTo(c.available()) > 0) {
                    return Answer.error("12312", "预约金额不正确或超过可用资金");
                }
                if (r.get("1287").compareTo(TradeServerState.today()) < 0) {
                    return Answer.error("12312", "预约日期不能早于今天");
                }
                List<Map<String, String>> list = cashList(c, "reserve:");
                String no = "Y" + (list.isEmpty() ? 1 : Integer.parseInt(list.get(list.size() - 1).get("1800").substring(1)) + 1);
                list.add(row("1800", no, "1042", no, "1090", "000009", "1115", "80000222", "1186", r.get("1186"),
                        "1192", amount.toPlainString(), "1287", r.get("1287"), "1043", "已预约"));
                return new Answer("12312").row(row("1208", "预约取款已受理，预约编号" + no, "1042", no)).build();
            }
        });
        h.register("12314", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return TradeServerHandlers.page("12314", r, cashList(c, "reserve:"));
            }
        });
        // withdrawing a reservation (12316, by its number 1800) removes it
        h.register("12316", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> list = cashList(c, "reserve:");
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).get("1800").equals(r.get("1800"))) {
                        list.remove(i);
                        return new Answer("12316").row(row("1208", "预约已撤销")).build();
                    }
                }
                return Answer.error("12316", "没有该笔预约");
            }
        });
        // quick cash: the signed customer's units of the cash product (000009, net value 1) paid out at once,
        // up to 50000 a day; 12310 answers the product with what can still be taken (1098), 12888 takes it
        h.register("12310", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                if ("1".equals(signed(c).get("6041"))) {
                    rows.add(row("1090", "000009", "1091", fund("000009")[1], "1115", "80000222", "1089", "正常",
                            "1098", quickCashLeft(c).toPlainString(), "1984", QUICK_CASH_DAY_LIMIT, "1026", "0"));
                }
                return TradeServerHandlers.page("12310", r, rows);
            }
        });
        h.register("12888", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                BigDecimal amount = decimal(r.get("1040"), "0");
                if (!"000009".equals(r.get("1090")) || !"1".equals(signed(c).get("6041"))) {
                    return Answer.error("12888", "未签约该现金产品");
                }
                if (amount.signum() <= 0 || amount.compareTo(quickCashLeft(c)) > 0) {
                    return Answer.error("12888", "快取金额超过可取额度");
                }
                shares(c).put("000009", shares(c).get("000009").subtract(amount));
                c.flow(amount, "现金宝快速取款");
                signed(c).put("quickcash." + TradeServerState.today(), quickCashUsed(c).add(amount).toPlainString());
                TradeCashBao.record(c, "quick:", "已到账", row("1026", "3", "1027", "快速取款", "1040", amount.toPlainString(),
                        "1044", amount.toPlainString()));
                return new Answer("12888").row(row("1208", "快速取现成功，" + amount.toPlainString() + "元已到账")).build();
            }
        });
        // the documents to sign: 1862 the name ElectronSginMenu lists, 1863 "1" signed, 1871 "1" may be signed
        Handler signList = new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                if ("4".equals(r.get("1026")) || "9".equals(r.get("1026"))) {
                    // the HK-connect agreement GgtAuthorityActivity asks (4 Shanghai, 9 Shenzhen); signing it (12378)
                    // opens that side's authority (12876)
                    String side = "4".equals(r.get("1026")) ? "0" : "1";
                    String name = ("0".equals(side) ? "沪" : "深") + "港通交易风险揭示书";
                    String state = signed(c).get("ggt" + side) == null ? "0" : "1";
                    return new Answer(r.functionId()).put("1289", 1).row(row("1021", "1", "1800", side, "1819", "HK" + side,
                            "1864", "HK" + side, "1865", "请阅读并签署" + name, "1866", name, "1867", "HK" + side + "\u00020\u0002" + name + "\u0002",
                            "1862", name, "1863", state, "1871", "1", "1043", "1".equals(state) ? "已签署" : "未签署")).build();
                }
                String state = signed(c).get("doc") == null ? "0" : "1";
                String text = "甲方（投资者）：" + c.name + "\n甲方同意以电子签名方式签署与本公司之间的业务协议、合同、风险揭示书等文件，"
                        + "电子签名与书面签名具有同等法律效力；凡以甲方交易密码确认的电子签名，均视为甲方本人所为。";
                return new Answer(r.functionId()).put("1289", 1).row(row("1021", "1",
                        "1800", "1", "1819", "P001", "1864", "P001", "1865", "请阅读并签署电子签名约定书", "1866", "电子签名约定书",
                        "1867", "P001\u00020\u0002电子签名约定书\u0002" + text, "1862", "电子签名约定书", "1863", state, "1871", "1", "1043", "1".equals(state) ? "已签署" : "未签署")).build();
            }
        };
        h.register("12376", signList);
        // 12382 with 1863 is the book of fund agreements (FundsCommitment): one agreement (1866 the count,
        // 1867 name/id/type/content) per fund, 6002 one fund, 1863 "1" the unsigned / "2" the signed ones;
        // 12386 signs it. Without 1863 it is the cash product's e-contract list (6002 the product, if asked): its
        // contract (1867 code/type/name/text as the sign screens read it), 1863 "1" once 12384 has signed it.
        h.register("12382", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                if (r.get("1863").length() == 0) {
                    String[] f = fund("000009");
                    List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                    if (r.get("6002").length() == 0 || f[0].equals(r.get("6002"))) {
                        String state = "0";
                        for (Map<String, String> m : contracts(c)) {
                            state = f[0].equals(m.get("1090")) && "1".equals(m.get("1863")) ? "1" : state;
                        }
                        String name = f[1] + "电子合同";
                        String text = "甲方（投资者）：" + c.name + "\n乙方（管理人）：" + f[3] + "（" + f[2] + "）\n甲方委托乙方以" + f[1] + "（"
                                + f[0] + "）管理其资金账户的闲置资金，份额每日计算收益；甲方可随时赎回或快速取现，乙方按本合同及产品说明书履行管理职责。";
                        rows.add(row("1021", "1", "1090", f[0], "1115", f[2], "1800", "C" + f[0], "1819", "C" + f[0], "1864", "C" + f[0],
                                "1865", "请阅读并签署" + name, "1866", name, "1867", "C" + f[0] + "\u00020\u0002" + name + "\u0002" + text,
                                "1862", name, "1863", state, "1871", "1", "1043", "1".equals(state) ? "已签署" : "未签署"));
                    }
                    return TradeServerHandlers.page("12382", r, rows);
                }
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (String[] f : FUNDS) {
                    String done = signed(c).containsKey("commit:" + f[0]) ? "2" : "1";
                    if ((r.get("6002").length() == 0 || f[0].equals(r.get("6002"))) && done.equals(r.get("1863"))) {
                        rows.add(row("1090", f[0], "1091", f[1], "1089", f[3], "1115", f[2], "1261", "个人投资者", "1866", "1",
                                "1336", "中风险", "1865", "请阅读" + f[1] + "基金合同", "1867", f[1] + "基金合同\u0002C" + f[0] + "\u00020\u0002",
                                "1800", f[0], "1862", "2".equals(done) ? "1" : "0"));
                    }
                }
                return TradeServerHandlers.page("12382", r, rows);
            }
        });
        h.register("12386", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                if (fund(r.get("1090")) == null) {
                    return Answer.error("12386", "基金代码不存在");
                }
                signed(c).put("commit:" + r.get("1090"), TradeServerState.today());
                return new Answer("12386").row(row("1208", "协议签署成功", "1947", "")).build();
            }
        });
        Handler sign = new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                signed(c).put(r.get("1864").startsWith("HK") ? "ggt" + r.get("1864").substring(2) : "doc", "1");
                return new Answer(r.functionId()).row(row("1208", "签署成功")).build();
            }
        };
        h.register("12378", sign);
        h.register("12384", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> list = contracts(c);
                String no = String.valueOf(list.size() + 1);
                String product = fund(r.get("1090")) == null ? r.get("1090") : fund(r.get("1090"))[1];
                list.add(row("1042", no, "1800", no, "1090", r.get("1090"), "1115", r.get("1115"), "1091", product,
                        "1038", TradeServerState.today(), "1043", "已签署", "1862", product + "电子合同", "1863", "1"));
                return new Answer("12384").row(row("1208", "签署成功", "1042", no)).build();
            }
        });
    }

    // ------------------------------------------------------------------ e-contracts (12436-12442)

    static List<Map<String, String>> contracts(Customer c) {
        List<Map<String, String>> list = FUND_ORDERS.get("contract:" + c.account);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            FUND_ORDERS.put("contract:" + c.account, list);
        }
        return list;
    }

    private static void registerContracts(TradeServerHandlers h) {
        Handler list = new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                boolean revocable = "12440".equals(r.functionId());
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (Map<String, String> m : contracts(c)) {
                    if (!revocable || "1".equals(m.get("1863"))) {
                        rows.add(m);
                    }
                }
                return TradeServerHandlers.page(r.functionId(), r, rows);
            }
        };
        h.register("12436", list);
        h.register("12438", list);
        h.register("12440", list);
        h.register("12442", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return revokeContract(r, c, "12442");
            }
        });
    }

    /** Revokes the signed e-contract 1800 (else 1042): 12442, and 12348 as ElectronContractQuiry sends it. */
    static String revokeContract(TradeServerRecord r, Customer c, String fid) {
        String no = r.get("1800").length() > 0 ? r.get("1800") : r.get("1042");
        for (Map<String, String> m : contracts(c)) {
            if (no.equals(m.get("1800")) && "1".equals(m.get("1863"))) {
                m.put("1863", "0");
                m.put("1043", "已撤销");
                return new Answer(fid).row(row("1208", "电子合同已撤销")).build();
            }
        }
        return Answer.error(fid, "没有可撤销的电子合同");
    }

    // ------------------------------------------------------------------ national-debt reverse repo, bond pledge

    /** Repo varieties: code, name, market, days. Each unit lends 100.00. */
    static final String[][] REPOS = {
            {"204001", "GC001", "3", "1"},
            {"204007", "GC007", "3", "7"},
            {"131810", "R-001", "2", "1"},
    };

    /** Pledgeable bonds: code, name, market, conversion rate to standard bonds. */
    static final String[][] BONDS = {
            {"019547", "16国债19", "3", "0.98"},
    };

    static String[] find(String[][] table, String code) {
        for (String[] t : table) {
            if (t[0].equals(code)) {
                return t;
            }
        }
        return null;
    }

    /** Bond holdings of a customer: code -> [held, pledged]; the demo starts with 1000 of each bond. */
    private static Map<String, long[]> bonds(Customer c) {
        Map<String, long[]> m = BOND_HOLDINGS.get(c.account);
        if (m == null) {
            m = new LinkedHashMap<String, long[]>();
            for (String[] b : BONDS) {
                m.put(b[0], new long[]{1000, 0});
            }
            BOND_HOLDINGS.put(c.account, m);
        }
        return m;
    }

    private static final Map<String, Map<String, long[]>> BOND_HOLDINGS = new LinkedHashMap<String, Map<String, long[]>>();

    /** What 总资产 (11104) counts besides cash and shares: reverse-repo lends not yet due, fund shares at their net value, quoted-repo holdings. */
    static BigDecimal otherAssets(Customer c) {
        BigDecimal sum = TradeB.repoHeld(c);
        for (Map<String, String> lent : repoLends(c)) {
            sum = sum.add(new BigDecimal(lent.get("1044")));
        }
        for (Map.Entry<String, BigDecimal> e : shares(c).entrySet()) {
            String[] f = fund(e.getKey());
            sum = f == null ? sum : sum.add(e.getValue().multiply(new BigDecimal(f[4])));
        }
        return sum;
    }

    /** The customer's reverse-repo lends (11116 on a repo code) not yet due, newest first. */
    static List<Map<String, String>> repoLends(Customer c) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        List<Map<String, String>> lent = FUND_ORDERS.get("repo:" + c.account);
        for (int i = lent == null ? -1 : lent.size() - 1; i >= 0; i--) {
            if (lent.get(i).get("1598").compareTo(TradeServerState.today()) > 0) {
                rows.add(lent.get(i));
            }
        }
        return rows;
    }

    /** The customer's financing repos (债券回购, 11116 1026 2). */
    static List<Map<String, String>> financings(Customer c) {
        List<Map<String, String>> list = FUND_ORDERS.get("finrepo:" + c.account);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            FUND_ORDERS.put("finrepo:" + c.account, list);
        }
        return list;
    }

    /** Units (100.00 each) a financing repo of this market can borrow: the standard bonds in pledge (12458's 1462) less those not yet due. */
    private static long financeable(Customer c, String market) {
        long left = 0;
        for (Map.Entry<String, long[]> e : bonds(c).entrySet()) {
            String[] b = find(BONDS, e.getKey());
            if (b[2].equals(market)) {
                left += new BigDecimal(b[3]).multiply(BigDecimal.valueOf(e.getValue()[1])).setScale(0, java.math.RoundingMode.DOWN).longValue();
            }
        }
        for (Map<String, String> f : financings(c)) {
            if (market.equals(f.get("1021")) && f.get("1598").compareTo(TradeServerState.today()) > 0) {
                left -= Long.parseLong(f.get("1040"));
            }
        }
        return Math.max(0, left);
    }

    /** Pledged bonds of this code that can leave the pledge: those whose standard bonds no open financing needs. */
    private static long unpledgeable(Customer c, String code) {
        String[] b = find(BONDS, code);
        return Math.min(bonds(c).get(code)[1], BigDecimal.valueOf(financeable(c, b[2])).divide(new BigDecimal(b[3]), 0, java.math.RoundingMode.DOWN).longValue());
    }

    private static void registerRepo(final TradeServerHandlers h) {
        final Handler lookup = h.handler("11102");
        final Handler entrust = h.handler("11116");
        h.register("11102", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String[] t = find(REPOS, r.get("1036"));
                if (t == null) {
                    t = find(BONDS, r.get("1036"));
                }
                if (t == null) {
                    return lookup.handle(r, c, s);
                }
                return new Answer("11102").row(row("1036", t[0], "1037", t[1], "1021", t[2], "1019", c.holder(t[2]),
                        "1181", "100.00", "1060", "0", "1078", TradeServerHandlers.money(c.available()))).build();
            }
        });
        // 11146 on a repo code (TransactionLending): the variety's days (6208), first and last day of
        // the money's use (6209, 6210), units the balance can lend (1061, unit 6203) and the lot (6211, 100.00 as 11116 takes)
        final Handler holdings = h.handler("11146");
        h.register("11146", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String[] t = find(REPOS, r.get("1036"));
                if (t == null) {
                    return holdings.handle(r, c, s);
                }
                java.time.LocalDate start = java.time.LocalDate.now();
                String end = start.plusDays(Long.parseLong(t[3])).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
                return new Answer("11146").row(row("1036", t[0], "1037", t[1], "6208", t[3], "6209",
                        start.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE), "6210", end, "1061",
                        c.available().divide(new BigDecimal("100"), 0, java.math.RoundingMode.DOWN).toPlainString(),
                        "6203", "张", "6211", "100")).build();
            }
        });
        // a reverse-repo lend (1026 1, or 3 from 质押式逆回购, on a repo code) is dealt at once: 100.00 a unit
        // leaves the balance; a financing (1026 2, 债券回购) borrows 100.00 a unit against the standard bonds in pledge
        h.register("11116", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String[] t = find(REPOS, r.get("1036"));
                if (t == null) {
                    return entrust.handle(r, c, s);
                }
                long qty;
                BigDecimal rate;
                try {
                    qty = Long.parseLong(r.get("1040").trim());
                    rate = new BigDecimal(r.get("1041").trim());
                } catch (NumberFormatException e) {
                    return Answer.error("11116", "委托价格或数量不正确");
                }
                BigDecimal amount = BigDecimal.valueOf(qty).multiply(new BigDecimal("100"));
                String due = java.time.LocalDate.now().plusDays(Long.parseLong(t[3])).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
                if ("2".equals(r.get("1026")) && qty > 0 && rate.signum() > 0) {
                    long most = financeable(c, t[2]);
                    if (qty > most) {
                        return Answer.error("11116", "质押标准券不足，最大可融" + most);
                    }
                    String no = "F" + (financings(c).size() + 1);
                    financings(c).add(row("1042", no, "1036", t[0], "1037", t[1], "1027", "融资", "1040", String.valueOf(qty), "1041", rate.toPlainString(),
                            "1684", rate.toPlainString(), "1038", TradeServerState.today(), "1044", TradeServerHandlers.money(amount), "1598", due,
                            "1043", "已成", "1021", t[2], "1019", c.holder(t[2])));
                    c.balance = c.balance.add(amount);
                    c.flows.add(new String[]{TradeServerState.today(), TradeServerState.now(), TradeServerHandlers.money(amount),
                            TradeServerHandlers.money(c.balance), "债券融资回购 " + t[1]});
                    return new Answer("11116").row(row("1042", no, "1208", "委托已提交，合同号：" + no)).build();
                }
                if ((!"1".equals(r.get("1026")) && !"3".equals(r.get("1026"))) || qty <= 0 || rate.signum() <= 0) {
                    return Answer.error("11116", "逆回购只能融券（借出）");
                }
                if (c.available().compareTo(amount) < 0) {
                    return Answer.error("11116", "可用资金不足");
                }
                // kept apart from c.orders: the stock order lists know only the stocks of the state
                List<Map<String, String>> lent = FUND_ORDERS.get("repo:" + c.account);
                if (lent == null) {
                    lent = new ArrayList<Map<String, String>>();
                    FUND_ORDERS.put("repo:" + c.account, lent);
                }
                String no = "R" + (lent.size() + 1);
                lent.add(row("1042", no, "1036", t[0], "1037", t[1], "1027", "融券", "1040", String.valueOf(qty), "1041", rate.toPlainString(),
                        "1038", TradeServerState.today(), "1039", TradeServerState.now(), "1684", rate.toPlainString(),
                        "1044", TradeServerHandlers.money(amount), "1598", due, "1043", "已成", "1021", t[2], "1019", c.holder(t[2])));
                c.balance = c.balance.subtract(amount);
                c.flows.add(new String[]{TradeServerState.today(), TradeServerState.now(), "-" + TradeServerHandlers.money(amount),
                        TradeServerHandlers.money(c.balance), "国债逆回购 " + t[1]});
                return new Answer("11116").row(row("1042", no, "1208", "委托已提交，合同号：" + no)).build();
            }
        });
        // bond pledge: 12462 with 1026 0 moves bonds into the pledge library, 1 takes them out
        h.register("12462", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String[] b = find(BONDS, r.get("1036"));
                if (b == null) {
                    return Answer.error("12462", "该债券不可质押");
                }
                long qty;
                try {
                    qty = Long.parseLong(r.get("1040").trim());
                } catch (NumberFormatException e) {
                    qty = 0;
                }
                long[] held = bonds(c).get(b[0]);
                boolean in = "0".equals(r.get("1026"));
                if (qty <= 0 || (in ? held[0] : unpledgeable(c, b[0])) < qty) {
                    return Answer.error("12462", in ? "可入库数量不足" : "可出库数量不足");
                }
                held[0] += in ? -qty : qty;
                held[1] += in ? qty : -qty;
                return new Answer("12462").row(row("1042", "P" + System.nanoTime() % 100000, "1208", in ? "入库已提交" : "出库已提交")).build();
            }
        });
        h.register("12458", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (Map.Entry<String, long[]> e : bonds(c).entrySet()) {
                    String[] b = find(BONDS, e.getKey());
                    long pledged = e.getValue()[1];
                    rows.add(row("1036", b[0], "1037", b[1], "1021", b[2], "1019", c.holder(b[2]), "1060",
                            String.valueOf(e.getValue()[0]), "1061", String.valueOf(pledged), "1462",
                            new BigDecimal(b[3]).multiply(BigDecimal.valueOf(pledged)).setScale(0, java.math.RoundingMode.DOWN).toPlainString()));
                }
                return TradeServerHandlers.page("12458", r, rows);
            }
        });
    }

    // ------------------------------------------------------------------ financial products (126xx)

    private static void registerFinancial(TradeServerHandlers h) {
        h.register("12604", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                BigDecimal amount = decimal(r.get("1040"), "0");
                if (r.get("6002").length() == 0 || amount.signum() <= 0) {
                    return Answer.error("12604", "产品代码或金额不正确");
                }
                if (c.available().compareTo(amount) < 0) {
                    return Answer.error("12604", "可用资金不足");
                }
                c.frozen = c.frozen.add(amount);
                List<Map<String, String>> list = FUND_ORDERS.get("fin:" + c.account);
                if (list == null) {
                    list = new ArrayList<Map<String, String>>();
                    FUND_ORDERS.put("fin:" + c.account, list);
                }
                String no = "L" + (list.size() + 1);
                list.add(row("1042", no, "1800", no, "6002", r.get("6002"), "2363", r.get("6002"), "1026", r.get("1026"),
                        "1040", amount.toPlainString(), "1041", "1.00", "1027", "理财认申购", "1039", TradeServerState.today()));
                return new Answer("12604").row(row("1042", no, "1208", "委托已提交")).build();
            }
        });
        Handler list = new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                List<Map<String, String>> all = FUND_ORDERS.get("fin:" + c.account);
                if (all != null) {
                    for (int i = all.size() - 1; i >= 0; i--) {
                        rows.add(all.get(i));
                    }
                }
                return TradeServerHandlers.page(r.functionId(), r, rows);
            }
        };
        for (String fid : new String[]{"12616", "12618", "12620", "12624", "12626"}) {
            h.register(fid, list);
        }
        h.register("12608", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> all = FUND_ORDERS.get("fin:" + c.account);
                if (all != null) {
                    for (Map<String, String> o : all) {
                        if (o.get("1800").equals(r.get("1800"))) {
                            all.remove(o);
                            c.frozen = c.frozen.subtract(new BigDecimal(o.get("1040")));
                            return new Answer("12608").row(row("1208", "撤单请求已提交")).build();
                        }
                    }
                }
                return Answer.error("12608", "委托不存在");
            }
        });
    }
}
