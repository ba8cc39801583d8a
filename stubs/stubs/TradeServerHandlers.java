/*
 * The functions the trade stand-in answers (not part of the app), one handler per function id;
 * the trade screens' helpers add theirs with register(id, handler). Answers are built from
 * TradeServerState with the field ids the screens read.
 */
package stubs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.TradeServerRecord.Answer;
import stubs.TradeServerState.Customer;
import stubs.TradeServerState.Holding;
import stubs.TradeServerState.Order;
import stubs.TradeServerState.Stock;

public final class TradeServerHandlers {

    /** Answers one request; customer is null before the trade-account login. */
    public interface Handler {
        String handle(TradeServerRecord request, Customer customer, TradeServerState state);
    }

    /** Functions that need no logged-in customer. */
    private final Map<String, Handler> open = new LinkedHashMap<String, Handler>();
    private final Map<String, Handler> logged = new LinkedHashMap<String, Handler>();
    private final TradeServerState state;

    public TradeServerHandlers(TradeServerState state) {
        this.state = state;
        registerOpen("13028", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String phone = r.get("2002");
                if (phone.length() != 11) {
                    return Answer.error("13028", "手机号码不正确");
                }
                s.issueSmsKey(phone);
                return new Answer("13028").put("1208", "短信已发送").build();
            }
        });
        registerOpen("13008", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                // branch chosen by the server: mode 0, default branch 0001
                return new Answer("13008").put("32003", "0").put("32002", "0001").build();
            }
        });
        registerOpen("12010", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return new Answer("12010")
                        .row(row("1021", "ZJZH", "1004", "资金账号", "6004", "1111"))
                        .row(row("1021", "KHH", "1004", "客户号", "6004", "1111"))
                        .build();
            }
        });
        registerOpen("12000", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Customer who = s.login(r.get("1016"), r.get("1030"));
                if (who == null) {
                    return Answer.error("12000", "账号或交易密码错误");
                }
                String token = s.openSession(who);
                Answer a = new Answer("12000").put("1750", token).put("1022", TradeServerState.today())
                        .put("1034", who.name).put("1035", who.creditAccount);
                for (String[] h : who.shareholders) {
                    a.row(row("1021", h[0], "1019", h[1], "1213", h[2]));
                }
                return a.build();
            }
        });
        register("11104", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                BigDecimal value = BigDecimal.ZERO;
                BigDecimal profit = BigDecimal.ZERO;
                for (Holding h : c.holdings.values()) {
                    Stock st = s.stock(h.code);
                    BigDecimal q = BigDecimal.valueOf(h.quantity);
                    value = value.add(st.price.multiply(q));
                    profit = profit.add(st.price.subtract(h.cost).multiply(q));
                }
                return new Answer("11104").row(row("1028", "0", "1078", money(c.available()), "1079",
                        money(c.available()), "1087", money(value), "1064", money(profit), "1065", money(c.balance.add(value).add(TradeAHandlers.otherAssets(c))),
                        "1415", "1")).build();
            }
        });
        register("11146", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (Holding h : c.holdings.values()) {
                    Stock st = s.stock(h.code);
                    BigDecimal q = BigDecimal.valueOf(h.quantity);
                    rows.add(row("1036", h.code, "1037", st.name, "1021", st.market, "1019", c.holder(st.market),
                            "1060", String.valueOf(h.available), "1061", String.valueOf(h.quantity), "1062", h.cost.toPlainString(),
                            "1181", st.price.toPlainString(), "1064", money(st.price.subtract(h.cost).multiply(q)),
                            "1065", money(st.price.multiply(q)), "1320",
                            percent(st.price.subtract(h.cost), h.cost)));
                }
                return page("11146", r, rows);
            }
        });
        register("11102", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Stock st = s.stock(r.get("1036"));
                if (st == null) {
                    return Answer.error("11102", "证券代码不存在");
                }
                String board = ("3".equals(st.market) ? "SH" : "SZ") + st.code;
                BigDecimal up = QuoteHttpServerMarket.limit(board, st.prevClose, true);
                BigDecimal down = QuoteHttpServerMarket.limit(board, st.prevClose, false);
                Holding h = c.holdings.get(st.code);
                return new Answer("11102").put("3801", "2").row(row("1036", st.code, "1037", st.name, "1021", st.market,
                        "1019", c.holder(st.market), "1181", st.price.toPlainString(), "1178", st.prevClose.toPlainString(),
                        "1172", up.toPlainString(), "1173", down.toPlainString(), "1156", st.price.toPlainString(),
                        "1167", st.price.toPlainString(), "1060", h == null ? "0" : String.valueOf(h.available),
                        "1078", money(c.available()))).build();
            }
        });
        register("11116", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                try {
                    Order o = s.order(c, r.get("1036"), "1".equals(r.get("1026")) ? 1 : 0,
                            new BigDecimal(r.get("1041").trim()), Long.parseLong(r.get("1040").trim()));
                    return new Answer("11116").row(row("1042", o.no, "1208", "委托已提交，合同号：" + o.no)).build();
                } catch (NumberFormatException e) {
                    return Answer.error("11116", "委托价格或数量不正确");
                } catch (IllegalStateException e) {
                    return Answer.error("11116", e.getMessage());
                }
            }
        });
        register("11114", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String no = r.get("1042").length() > 0 ? r.get("1042") : r.get("1800");
                String refused = s.cancel(c, no);
                if (refused != null) {
                    return Answer.error("11114", refused);
                }
                return new Answer("11114").row(row("1208", "撤单请求已提交")).build();
            }
        });
        Handler orders = new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String fid = r.functionId();
                String from = r.get("1022");
                String to = r.get("1023");
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (int i = c.orders.size() - 1; i >= 0; i--) {
                    Order o = c.orders.get(i);
                    boolean today = o.date.equals(TradeServerState.today());
                    if ("11132".equals(fid) && o.status != 0) {
                        continue;
                    }
                    if (("11134".equals(fid) || "11140".equals(fid)) && !today) {
                        continue;
                    }
                    if (("11140".equals(fid) || "11142".equals(fid)) && o.status != 1) {
                        continue;
                    }
                    if (("11136".equals(fid) || "11142".equals(fid)) && from.length() == 8 && to.length() == 8
                            && (o.date.compareTo(from) < 0 || o.date.compareTo(to) > 0)) {
                        continue;
                    }
                    Stock st = s.stock(o.code);
                    rows.add(row("1042", o.no, "1800", o.no, "1036", o.code, "1037", st.name, "1026",
                            String.valueOf(o.direction), "1027", o.directionName(), "1021", st.market, "1019", c.holder(st.market),
                            "1041", o.price.toPlainString(), "1040", String.valueOf(o.quantity),
                            "1047", String.valueOf(o.dealQuantity), "1048", o.status == 1 ? o.dealPrice.toPlainString() : "0",
                            "1043", o.statusName(), "1038", o.date, "1039", o.time, "1046", o.time));
                }
                return page(fid, r, rows);
            }
        };
        register("11132", orders);
        register("11134", orders);
        register("11136", orders);
        register("11140", orders);
        register("11142", orders);
        register("11150", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (int i = c.flows.size() - 1; i >= 0; i--) {
                    String[] f = c.flows.get(i);
                    rows.add(row("1038", f[0], "1039", f[1], "1044", f[2], "1078", f[3], "1043", f[4], "1028", "0"));
                }
                return page("11150", r, rows);
            }
        });
        register("11152", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return page("11152", r, deals(r, c, s));
            }
        });
        // 对账单: the cash flow in the dates 1022..1023; a flow of a fill names the order's security, count and price
        register("11164", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (int i = c.flows.size() - 1; i >= 0; i--) {
                    String[] f = c.flows.get(i);
                    if (!inDates(r, f[0])) {
                        continue;
                    }
                    Map<String, String> m = row("1038", f[0], "1039", f[1], "1043", f[4], "1044", f[2], "1078", f[3], "1028", "0");
                    for (Order o : f.length > 5 ? c.orders : new ArrayList<Order>()) {
                        if (o.no.equals(f[5])) {
                            Stock st = s.stock(o.code);
                            m.putAll(row("1036", o.code, "1037", st.name, "1047", String.valueOf(o.dealQuantity),
                                    "1048", o.dealPrice.toPlainString(), "1042", o.no));
                        }
                    }
                    rows.add(m);
                }
                return page("11164", r, rows);
            }
        });
        registerServices();
        registerWarrant();
    }

    /** 交割单: each filled order in the dates 1022..1023 at its fill price, with the amount paid or received. */
    static List<Map<String, String>> deals(TradeServerRecord r, Customer c, TradeServerState s) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (int i = c.orders.size() - 1; i >= 0; i--) {
            Order o = c.orders.get(i);
            if (o.status != 1 || !inDates(r, o.date)) {
                continue;
            }
            Stock st = s.stock(o.code);
            String market = TradeAHandlers.market(o, st);
            BigDecimal amount = o.dealPrice.multiply(BigDecimal.valueOf(o.dealQuantity));
            rows.add(row("1038", o.date, "1046", o.time, "1036", o.code, "1037", st.name, "1026",
                    String.valueOf(o.direction), "1027", o.directionName(), "1048", o.dealPrice.toPlainString(),
                    "1047", String.valueOf(o.dealQuantity), "1049", money(amount), "1044",
                    (o.direction == 1 ? "" : "-") + money(amount), "1042", o.no, "1021", market,
                    "1019", c.holder(market)));
        }
        return rows;
    }

    /** Whether a date (yyyyMMdd) lies in the request's 1022..1023 (no dates sent: any). */
    static boolean inDates(TradeServerRecord r, String date) {
        String from = r.get("1022");
        String to = r.get("1023");
        return from.length() != 8 || to.length() != 8 || (date.compareTo(from) >= 0 && date.compareTo(to) <= 0);
    }

    /**
     * Largest quantity (11110: buy 1026 0 at the price 1041, sell 1, warrant exercise 12; screens read
     * 1061 or 1462), the exercise price (12444) and the warrant exercise order (12020).
     */
    private void registerWarrant() {
        register("11110", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Stock st = s.stock(r.get("1036"));
                if (st == null) {
                    return Answer.error("11110", "证券代码不存在");
                }
                String type = r.get("1026");
                Holding h = c.holdings.get("12".equals(type) ? s.warrantOf(st.code) : st.code);
                long max = h == null ? 0 : h.available;
                if (!"12".equals(type) && !"1".equals(type)) {
                    BigDecimal price;
                    try {
                        price = r.get("1041").trim().length() > 0 ? new BigDecimal(r.get("1041").trim()) : st.price;
                    } catch (NumberFormatException e) {
                        return Answer.error("11110", "委托价格不正确");
                    }
                    max = price.signum() <= 0 ? 0 : c.available().divide(price, 0, RoundingMode.DOWN).longValue() / 100 * 100;
                }
                return new Answer("11110").row(row("1036", st.code, "1021", st.market, "1019", c.holder(st.market),
                        "1061", String.valueOf(max), "1462", String.valueOf(max))).build();
            }
        });
        register("12444", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                if (s.warrantOf(r.get("1036")) == null) {
                    return Answer.error("12444", "行权代码不存在");
                }
                return new Answer("12444").row(row("1036", r.get("1036"), "1041", s.stock(r.get("1036")).price.toPlainString()))
                        .build();
            }
        });
        register("12020", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                try {
                    Order o = s.exercise(c, r.get("1036"), Long.parseLong(r.get("1040").trim()));
                    return new Answer("12020").row(row("1042", o.no, "1208", "行权委托已提交，合同号：" + o.no)).build();
                } catch (NumberFormatException e) {
                    return Answer.error("12020", "行权数量不正确");
                } catch (IllegalStateException e) {
                    return Answer.error("12020", e.getMessage());
                }
            }
        });
    }

    /** The phone whose handshake opened the connection of the request being answered. */
    private final ThreadLocal<String> requestPhone = new ThreadLocal<String>();

    /** Branch list text of 10004 (RegionParser's [YYB]/[ZONE]/[n] sections). */
    static final String REGION_TEXT = "[YYB]\nN=3\n[ZONE]\nN=2\n"
            + "ZCODE1=01\nZNAME1=深圳\nZYYB1=0001,0002\n"
            + "ZCODE2=02\nZNAME2=上海\nZYYB2=0003\n"
            + "[1]\nyyb_code=0001\nyyb_name=深圳福田营业部\n"
            + "[2]\nyyb_code=0002\nyyb_name=深圳南山营业部\n"
            + "[3]\nyyb_code=0003\nyyb_name=上海浦东营业部\n";

    /** Phone registration, branch list and the account services / appropriateness functions. */
    private void registerServices() {
        registerOpen("10004", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return new Answer("10004").row(row("1208", REGION_TEXT)).build();
            }
        });
        registerOpen("13016", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String key = s.commPassword(r.get("2002"));
                if (key == null || !key.equals(r.get("2007"))) {
                    return Answer.error("13016", "验证码不正确");
                }
                return new Answer("13016").put("2002", r.get("2002")).put("2007", key).build();
            }
        });
        registerOpen("13048", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return new Answer("13048").put("1208", s.newRegistrationToken()).put("2007", TradeServerState.SMS_NUMBER)
                        .build();
            }
        });
        registerOpen("13050", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String[] sms = s.smsRegistration(r.get("1208"));
                if (sms == null) {
                    return Answer.error("13050", "尚未收到注册短信，请稍候");
                }
                StringBuilder pwd = new StringBuilder();
                StringBuilder hex = new StringBuilder();
                java.security.SecureRandom random = new java.security.SecureRandom();
                for (int i = 0; i < 6; i++) {
                    int digit = random.nextInt(10);
                    int key = sms[1].charAt(i % sms[1].length()) - '0';
                    pwd.append(digit);
                    hex.append(String.format(java.util.Locale.ROOT, "%02x", digit ^ key));
                }
                s.registerPhone(sms[0], pwd.toString());
                return new Answer("13050").put("2002", sms[0]).put("2007", hex.toString()).build();
            }
        });
        register("13070", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                if (!s.changeCommPassword(requestPhone.get(), r.get("1324"), r.get("1208"))) {
                    return Answer.error("13070", "原通信密码不正确");
                }
                return new Answer("13070").put("1208", "通信密码修改成功").build();
            }
        });
        register("13036", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                c.profile.put("9007", r.get("9007"));
                return new Answer("13036").put("1208", "预留信息设置成功").row(row("9007", r.get("9007"))).build();
            }
        });
        register("12282", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return new Answer("12282").row(row("1322", profile(c, "1322", "C3"), "1336", profile(c, "1336", "稳健型"), "1337", profile(c, "1337", "20291231"),
                        "1351", profile(c, "1351", TradeServerState.today()), "1393", profile(c, "1393", "56"),
                        "1208", "您的风险承受能力为" + profile(c, "1336", "稳健型"), "6073", "0", "1580", "", "6079", "", "6080", "",
                        "6217", "", "6222", "", "6228", "", "6233", "", "6234", "")).build();
            }
        });
        register("12184", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Answer a = new Answer("12184");
                // ApproriatenessTest (the only caller sending 2315 "0") reads the text in 1673 and the number in 1360,
                // RiskEvaluationNew and RiskEvaluation the number in 1673 and the text in 1360
                boolean test = "0".equals(r.get("2315"));
                for (int i = 0; i < QUESTIONS.length; i++) {
                    // the options once more as a count (1381) and one field each (1361..), as RiskEvaluationNew reads them
                    String[] o = QUESTIONS[i][1].split("\\|");
                    a.row(row("1672", "0", "1360", test ? String.valueOf(i + 1) : QUESTIONS[i][0], "1673", test ? QUESTIONS[i][0] : String.valueOf(i + 1),
                            "1867", QUESTIONS[i][1], "1333", "",
                            "1381", String.valueOf(o.length), "1361", o[0], "1362", o[1], "1363", o[2], "1364", o[3]));
                }
                return a.build();
            }
        });
        register("12186", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String[] answers = r.get("1333").split(";");
                if (answers.length != QUESTIONS.length) {
                    return Answer.error("12186", "请回答全部题目");
                }
                int points = 0;
                for (String answer : answers) {
                    int best = 0;
                    for (String option : answer.split(",")) {
                        if (option.length() > 0) {
                            best = Math.max(best, Integer.parseInt(option));
                        }
                    }
                    points += best;
                }
                int score = points * 100 / (QUESTIONS.length * 4);
                int level = score < 40 ? 0 : score < 55 ? 1 : score < 70 ? 2 : score < 85 ? 3 : 4;
                c.profile.put("1322", "C" + (level + 1));
                c.profile.put("1336", LEVEL_NAMES[level]);
                c.profile.put("1393", String.valueOf(score));
                c.profile.put("1351", TradeServerState.today());
                return new Answer("12186").row(row("1208", "您的风险承受能力为" + LEVEL_NAMES[level] + "（C" + (level + 1) + "）", "6191", "1",
                        "1322", "C" + (level + 1), "1336", LEVEL_NAMES[level])).build();
            }
        });
        register("12364", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return new Answer("12364").row(row("1016", c.account, "1018", c.name, "1024", profile(c, "1024", "0755-83000000"),
                        "1025", profile(c, "1025", "test@example.com"), "1182", profile(c, "1182", "深圳市福田区深南大道1号"),
                        "1183", profile(c, "1183", "440301199001011234"), "1185", profile(c, "1185", "518000"),
                        "1853", profile(c, "1853", "深圳市福田区"), "2002", profile(c, "2002", TradeServerState.DEMO_PHONE),
                        "3147", profile(c, "3147", "0755-83000001"), "1208", "")).build();
            }
        });
        register("12366", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                for (String key : new String[]{"1024", "1025", "1182", "1183", "1185", "1853", "2002", "3147"}) {
                    if (r.get(key).length() > 0) {
                        c.profile.put(key, r.get(key));
                    }
                }
                return new Answer("12366").row(row("1208", "客户资料修改成功")).build();
            }
        });
        register("12474", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Answer a = new Answer("12474");
                for (String[] right : RIGHTS) {
                    a.row(row("1819", right[0], "1925", right[1], "1956", right[2], "1021", right[3]));
                }
                return a.build();
            }
        });
        register("12476", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Answer a = new Answer("12476");
                String right = r.get("1925");
                List<String[]> holders = new ArrayList<String[]>();
                if (r.get("1021").length() == 0) {
                    holders.add(new String[]{"", c.account});
                } else {
                    for (String[] h : c.shareholders) {
                        if (("," + r.get("1021") + ",").contains("," + h[0] + ",")) {
                            holders.add(h);
                        }
                    }
                }
                for (String[] h : holders) {
                    boolean open = "1".equals(c.profile.get("right." + right + "." + h[1]));
                    a.row(row("1019", h[1], "1021", h[0], "1043", open ? "已开通" : "未开通",
                            "1208", "请确认已阅读并理解相关风险揭示书", "1863", open ? "1" : "0", "1925", right));
                }
                return a.build();
            }
        });
        register("12478", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                boolean open = !"1".equals(r.get("1026"));
                c.profile.put("right." + r.get("1925") + "." + r.get("1019"), open ? "1" : "0");
                return new Answer("12478").row(row("1208", open ? "权限开通成功" : "权限取消成功")).build();
            }
        });
        register("12332", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<String> types = new ArrayList<String>();
                for (String[] h : c.shareholders) {
                    if (Arrays.asList(EXCHANGE_TYPES.getOrDefault(r.get("1021"), new String[0])).contains(h[0])) {
                        types.add(h[0]);
                    }
                }
                String board = "1".equals(r.get("1820")) ? "风险警示板" : "退市整理板";
                return new Answer("12332").row(row("1208", "本人已阅读并理解《" + board + "风险揭示书》，自愿开通" + board + "交易。",
                        "1819", types.isEmpty() ? "0" : "1", "1021", String.join(",", types))).build();
            }
        });
        register("12334", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                for (String account : (r.get("1019").length() == 0 ? c.account : r.get("1019")).split(",")) {
                    c.profile.put("protocol." + r.get("1820") + "." + account, "1");
                }
                return new Answer("12334").row(row("1208", "开通成功")).build();
            }
        });
        register("22012", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String level = profile(c, "1322", "C3");
                String need = PRODUCT_LEVELS.get(r.get("1026"));
                if (need != null && level.compareTo(need) < 0) {
                    return Answer.error("22012", "您的风险等级" + level + "低于该业务要求的" + need + "，不能办理");
                }
                if (r.get("1036").length() > 0) {
                    // a product order (OTC subscription): step 2 with a confirming tip (6040 4); the flow then
                    // hands the order back to the screen
                    return new Answer("22012").row(row("1796", "2", "6226", "1", "6040", "4", "1010", "0",
                            "6002", r.get("1036"), "1018", c.name,
                            "1208", "您的风险承受能力与产品" + r.get("1036") + "的风险等级相匹配")).build();
                }
                return new Answer("22012").row(row("1796", "3", "6226", "1", "6221", "0", "1010", "0", "1322", level,
                        "1336", profile(c, "1336", "稳健型"), "1018", c.name, "1208", "")).build();
            }
        });
    }

    /** The exchanges of 12332 (3 Shanghai, 2 Shenzhen): the shareholder account types on each. */
    static final Map<String, String[]> EXCHANGE_TYPES = new LinkedHashMap<String, String[]>();
    /** The lowest customer risk level 22012 lets through, by product type (12 delisting, 13 risk-warning board). */
    static final Map<String, String> PRODUCT_LEVELS = new LinkedHashMap<String, String>();

    static {
        EXCHANGE_TYPES.put("3", new String[]{"3", "5", "13"});
        EXCHANGE_TYPES.put("2", new String[]{"2", "4", "12"});
        PRODUCT_LEVELS.put("12", "C3");
        PRODUCT_LEVELS.put("13", "C3");
    }

    /** The questionnaire of 12184: title, options (each worth its number of points, 1 to 4). */
    static final String[][] QUESTIONS = {
            {"您的投资经验有多久？", "没有经验|1年以内|1至5年|5年以上"},
            {"您能承受的最大本金亏损是多少？", "不能亏损|10%以内|10%至30%|30%以上"},
            {"您的投资目标是什么？", "保本|稳定收益|较高收益|高收益"},
    };
    static final String[] LEVEL_NAMES = {"保守型", "谨慎型", "稳健型", "积极型", "激进型"};

    /** The rights of 12474: query type (1 per shareholder account), right code, name, markets it applies to. */
    static final String[][] RIGHTS = {
            {"1", "CYB", "创业板交易权限", "2"},
            {"1", "FXJS", "风险警示股票交易权限", "3,2"},
    };

    static String profile(Customer c, String key, String def) {
        String v = c.profile.get(key);
        return v == null ? def : v;
    }

    TradeServerState state() {
        return state;
    }

    /** Adds or replaces the handler of a function that needs the logged-in customer. */
    public void register(String functionId, Handler handler) {
        logged.put(functionId, handler);
    }

    /** The handler a function has now (so a product part can answer its own codes and pass the rest on). */
    Handler handler(String functionId) {
        return logged.get(functionId);
    }

    /** Adds or replaces the handler of a function answered before the trade-account login. */
    public void registerOpen(String functionId, Handler handler) {
        open.put(functionId, handler);
    }

    String handle(TradeServerRecord request, String phone) {
        String fid = request.functionId();
        Handler h = open.get(fid);
        if (h != null) {
            return h.handle(request, null, state);
        }
        h = logged.get(fid);
        if (h == null) {
            return Answer.error(fid, "功能 " + fid + " 暂未开通");
        }
        Customer c = state.session(request.get("1750"));
        if (c == null) {
            return Answer.error(fid, "交易会话已失效，请重新登录");
        }
        requestPhone.set(phone);
        return h.handle(request, c, state);
    }

    /** Rows from 1206 (start) for 1277 (count; empty = all), with the total in 1289. */
    static String page(String fid, TradeServerRecord r, List<Map<String, String>> rows) {
        int start = Math.max(0, r.getInt("1206", 0));
        int count = r.getInt("1277", rows.size());
        if (count <= 0) {
            count = rows.size();
        }
        Answer a = new Answer(fid).put("1289", rows.size());
        for (int i = start; i < rows.size() && i < start + count; i++) {
            a.row(rows.get(i));
        }
        return a.build();
    }

    static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String percent(BigDecimal diff, BigDecimal base) {
        if (base.signum() == 0) {
            return "0.00";
        }
        return diff.multiply(new BigDecimal(100)).divide(base, 2, RoundingMode.HALF_UP).toPlainString();
    }
}
