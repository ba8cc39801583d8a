/*
 * Stand-in (not part of the app): the trade functions of the product screens in the second half of
 * ui/delegate/screen, offerrepurchase to xwr (quoted repo, OTC products, plans, stock options,
 * structured funds, tender offers, NEEQ, exchange funds, voting, pledge financing, the STAR-market
 * permission; the repo agreement and the appropriateness check 22012 the OTC order asks), added to
 * the trade stand-in's handler registry with
 * TradeB.register(handlers). Orders, subscriptions, locks and votes are kept per customer and
 * function family; cancels undo them; queries answer rows of that state with the field ids the
 * screens read.
 */
package stubs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.TradeServerHandlers.Handler;
import stubs.TradeServerRecord.Answer;
import stubs.TradeServerState.Customer;
import stubs.TradeServerState.Holding;
import stubs.TradeServerState.Stock;

public final class TradeB {
    /** customer account + family -> that family's orders, newest last */
    private static final Map<String, List<Map<String, String>>> ORDERS = new LinkedHashMap<String, List<Map<String, String>>>();
    private static int nextNo = 1;
    /** customer account + underlying code -> shares locked for covered options */
    private static final Map<String, Long> LOCKED = new LinkedHashMap<String, Long>();
    /** customer account + target code -> shares declared to a tender offer */
    private static final Map<String, Long> TENDERED = new LinkedHashMap<String, Long>();

    private TradeB() {
    }

    /** Products of each family: code, name, rate/price, term days. */
    private static final String[][] REPO_PRODUCTS = {{"205001", "报价回购7天", "2.80", "7"}, {"205014", "报价回购14天", "3.00", "14"}};
    private static final String[][] PLAN_PRODUCTS = {{"P00001", "定投计划一号", "1.0000", "30"}, {"P00002", "定投计划二号", "1.0000", "90"}};
    /** Structured funds: parent code, A share code, B share code (securities of the trade stand-in). */
    private static final String[][] STRUCTURED_FUNDS = {{"160900", "150900", "150901"}};
    /** NEEQ public offers: code, name, price, fewest and most shares a subscription. */
    private static final String[][] NEEQ_OFFERS = {{"838001", "新三板新股", "6.00", "1000", "100000"}};
    /** Agreed quotes others put up: code, name, price, quantity, contract no. (1347), kind ("90" sell). */
    private static final String[][] NEEQ_QUOTES = {{"830001", "新三板甲", "5.05", "5000", "100001", "90"}};
    /** The broker's trading seat (交易单元) on each market (1021). */
    private static final Map<String, String> SEATS = Map.of("3", "43210", "2", "071200", "9", "800123");
    /** contract no. of an agreed quote -> quantity still open */
    private static final Map<String, Long> QUOTE_LEFT = new LinkedHashMap<String, Long>();
    /** number of a NEEQ order placed through TradeServerState (limit, confirm buy) -> that order, whose status and deal its rows show */
    private static final Map<String, String> STATE_ORDERS = new LinkedHashMap<String, String>();
    /** NEEQ order kinds (12526 1026) that buy: limit buy, fixed-price buy, mutual confirm buy, agreed (mutual) buy. */
    private static final List<String> NEEQ_BUYS = Arrays.asList("81", "83", "87", "89");
    /** NEEQ order kinds that sell: limit sell, fixed-price sell, confirm sell, mutual confirm sell, agreed (mutual) sell. */
    private static final List<String> NEEQ_SELLS = Arrays.asList("82", "84", "86", "88", "90");
    /**
     * The NEEQ orders' kinds as their lists name them: function (21004), code (1026), and the 股转系统 form sending it
     * (12526: 限价 and 定价 ThreeTradeEntrustNew, 成交确认 OrderConfirmEntrust, 互报成交确认 and 大宗 OrderWithEachOtherEntrust(New);
     * 22088: ThreeTradeTenderOffer; 22082: ThreeTradeIPOPurchaseFragment).
     */
    private static final String[][] NEEQ_KINDS = {{"12526", "81", "限价买入"}, {"12526", "82", "限价卖出"},
            {"12526", "83", "定价买入"}, {"12526", "84", "定价卖出"},
            {"12526", "85", "成交确认买入"}, {"12526", "86", "成交确认卖出"}, {"12526", "87", "互报成交确认买入"},
            {"12526", "88", "互报成交确认卖出"}, {"12526", "89", "大宗买入"}, {"12526", "90", "大宗卖出"},
            {"22088", "0", "要约申报"}, {"22088", "1", "要约解除"}, {"22082", "112", "申购"}, {"22082", "111", "询价"}};
    /** Option contracts: code, name, price, underlying, exercise price. */
    private static final String[][] OPTION_CONTRACTS = {{"10000001", "50ETF购3月2500", "0.1500", "510050", "2.500"},
            {"10000002", "50ETF沽3月2500", "0.0800", "510050", "2.500"}};
    /** Tender offers: target code, name, market (1021), purchase code (Shanghai), offer price, acquirer code. */
    private static final String[][] TENDER_OFFERS = {{"600000", "浦发银行", "3", "706001", "10.80", "990001"},
            {"000001", "平安银行", "2", "", "12.50", "990002"}};
    private static final String[][] MEETINGS = {{"M0001", "浦发银行2026年度股东大会", "600000"}};
    private static final String[][] MOTIONS = {{"1.00", "关于2025年度报告的议案"}, {"2.00", "关于利润分配的议案"}};

    public static void register(TradeServerHandlers h) {
        // quoted repo
        registerRepo(h);
        // OTC products: the product info, order, holdings and order lists 12692/12694/12696/12698/12708 are
        // the fund functions the fund screens share (2315 = "2"), served by TradeAHandlers with these products
        h.register("12712", order("otc", "12712"));
        for (String fid : new String[]{"12704", "12706", "12714", "12718", "12720", "12996"}) {
            h.register(fid, query("otc", false));
        }
        h.register("12702", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                // the order list of the OTC and fund menus: OTC orders (12712) and fund orders (12694), newest first
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>(TradeAHandlers.fundOrders(c.account));
                synchronized (TradeB.class) {
                    rows.addAll(orders(c, "otc"));
                }
                Collections.reverse(rows);
                return TradeServerHandlers.page(r.functionId(), r, rows);
            }
        });
        h.register("12710", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                // funds available for an OTC subscription (OtcEntrustGuoSheng reads 1078); the fund home
                // (FundActivity) also shows total assets 1065, floating profit 1064 and withdrawable 1077
                BigDecimal value = BigDecimal.ZERO;
                BigDecimal profit = BigDecimal.ZERO;
                for (Holding hd : c.holdings.values()) {
                    BigDecimal q = BigDecimal.valueOf(hd.quantity);
                    value = value.add(s.stock(hd.code).price.multiply(q));
                    profit = profit.add(s.stock(hd.code).price.subtract(hd.cost).multiply(q));
                }
                return new Answer("12710").row(TradeServerHandlers.row("1028", "0", "1415", "1",
                        "1078", TradeServerHandlers.money(c.available()), "1077", TradeServerHandlers.money(c.available()),
                        "1065", TradeServerHandlers.money(c.balance.add(value).add(TradeAHandlers.otherAssets(c))), "1064", TradeServerHandlers.money(profit))).build();
            }
        });
        // plans
        h.register("12848", catalog("12848", PLAN_PRODUCTS));
        h.register("12850", order("plan", "12850"));
        h.register("12852", cancel("plan", "12852"));
        h.register("12860", query("plan", true));
        for (String fid : new String[]{"12858", "12862", "12864"}) {
            h.register(fid, query("plan", false));
        }
        // stock options
        // a contract (2285): its name, price, underlying and exercise price (2294)
        h.register("12566", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Answer a = new Answer("12566");
                for (String[] o : OPTION_CONTRACTS) {
                    if (r.get("2285").length() == 0 || r.get("2285").equals(o[0])) {
                        a.row(TradeServerHandlers.row("2285", o[0], "1036", o[0], "1037", o[1], "2290", o[1], "1041", o[2],
                                "1181", o[2], "1178", o[2], "2287", o[3], "2294", o[4], "1021", "3"));
                    }
                }
                return a.build();
            }
        });
        h.register("12570", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                // 1026 "8": shares that can be locked, "9": shares that can be unlocked; 1-6 the order kinds
                // (OPTION_KINDS), 7 an exercise: the contracts the funds buy, the position closes or exercises,
                // the locked shares cover
                String kind = r.get("1026");
                Holding held = c.holdings.get(r.get("2287"));
                String[] k = optionKind(kind);
                String[] contract = optionContract(r.get("2285"));
                long max = 100;
                synchronized (TradeB.class) {
                    if ("8".equals(kind)) {
                        max = held == null ? 0 : held.available;
                    } else if ("9".equals(kind)) {
                        max = locked(c, r.get("2287"));
                    } else if (contract != null && ("7".equals(kind) || (k != null && !"1".equals(k[1])))) {
                        // closes and exercises: what the position has free
                        max = optionPosition(c, contract[0], "7".equals(kind) ? "0" : k[2])[1];
                    } else if (contract != null && "5".equals(kind)) {
                        max = locked(c, contract[3]) / OPTION_UNIT - optionPosition(c, contract[0], "2")[0];
                    }
                    BigDecimal cost = premium(r.get("1041"), "1");
                    // a buy pays the premium; a sell-open needs as much free as its margin
                    if (k != null && ("1".equals(k[0]) || "1".equals(k[2])) && cost.signum() > 0) {
                        long afford = c.available().divideToIntegralValue(cost).longValue();
                        max = "1".equals(k[1]) ? afford : Math.min(max, afford);
                    }
                }
                return new Answer("12570").row(TradeServerHandlers.row("1462", String.valueOf(Math.max(max, 0)))).build();
            }
        });
        final Handler optionOrder = order("option", "12560");
        h.register("12560", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                // an order at or better than the contract's price deals at once at that price (premium x 10000 a
                // contract paid or received) and opens or closes the position; else it waits: a buy holds its
                // premium, a close its contracts
                String[] k = optionKind(r.get("1026"));
                String[] contract = optionContract(r.get("2285"));
                BigDecimal price = decimal(r.get("1041"));
                long qty = Long.parseLong("0" + r.get("1040").replaceAll("[^0-9]", ""));
                if (k == null || contract == null) {
                    return Answer.error("12560", "合约不存在");
                }
                if (price == null || price.signum() <= 0 || qty <= 0) {
                    return Answer.error("12560", "委托价格或数量不正确");
                }
                boolean buy = "1".equals(k[0]);
                boolean open = "1".equals(k[1]);
                BigDecimal dealPrice = new BigDecimal(contract[2]);
                boolean deals = buy ? price.compareTo(dealPrice) >= 0 : price.compareTo(dealPrice) <= 0;
                String answer;
                synchronized (s) {
                    synchronized (TradeB.class) {
                        long[] pos = optionPosition(c, contract[0], k[2]);
                        if (!open && pos[1] < qty) {
                            return Answer.error("12560", "可平仓数量不足");
                        }
                        if ("5".equals(r.get("1026")) && locked(c, contract[3]) / OPTION_UNIT - pos[0] < qty) {
                            return Answer.error("12560", "备兑证券锁定数量不足");
                        }
                        BigDecimal held = premium(price.toPlainString(), String.valueOf(qty));
                        if ((buy || "2".equals(r.get("1026"))) && c.available().compareTo(held) < 0) {
                            return Answer.error("12560", buy ? "可用资金不足" : "可用保证金不足");
                        }
                        if (!open) {
                            pos[1] -= qty;
                        }
                        answer = optionOrder.handle(r, c, s);
                        Map<String, String> o = orders(c, "option").get(orders(c, "option").size() - 1);
                        o.put("2290", contract[1]);
                        o.put("2286", k[2]);
                        o.put("2287", contract[3]);
                        o.put("1027", k[3]);
                        if (!deals) {
                            if (buy) {
                                c.frozen = c.frozen.add(held);
                            }
                            return answer;
                        }
                        BigDecimal amount = premium(contract[2], String.valueOf(qty));
                        c.flow(buy ? amount.negate() : amount, (buy ? "期权买入 " : "期权卖出 ") + contract[1]);
                        if (open) {
                            pos[0] += qty;
                            pos[1] += qty;
                        } else {
                            pos[0] -= qty;
                        }
                        o.put("1043", "已成");
                        o.put("1044", String.valueOf(qty));
                        o.put("1047", String.valueOf(qty));
                        o.put("1048", contract[2]);
                    }
                }
                return answer;
            }
        });
        // exercise: the long contracts (2285) are given in for settlement; they wait until then
        final Handler exerciseOrder = order("option", "12562");
        h.register("12562", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String[] contract = optionContract(r.get("2285"));
                long qty = Long.parseLong("0" + r.get("1040").replaceAll("[^0-9]", ""));
                if (contract == null) {
                    return Answer.error("12562", "合约不存在");
                }
                synchronized (TradeB.class) {
                    long[] pos = optionPosition(c, contract[0], "0");
                    if (qty <= 0 || pos[1] < qty) {
                        return Answer.error("12562", "可行权数量不足");
                    }
                    pos[1] -= qty;
                    String answer = exerciseOrder.handle(r, c, s);
                    Map<String, String> o = orders(c, "option").get(orders(c, "option").size() - 1);
                    o.put("2290", contract[1]);
                    o.put("2286", "0");
                    o.put("2287", contract[3]);
                    o.put("1026", "7");
                    o.put("1027", "行权");
                    return answer;
                }
            }
        });
        final Handler lockOrder = order("lock", "12582");
        h.register("12582", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                // 1026 "1" locks held shares (no longer available to sell), "2" unlocks them
                String code = r.get("2287");
                long qty = Long.parseLong("0" + r.get("1040").trim());
                Holding held = c.holdings.get(code);
                boolean lock = "1".equals(r.get("1026"));
                synchronized (TradeB.class) {
                    long now = locked(c, code);
                    if (held == null || qty <= 0 || (lock ? held.available : now) < qty) {
                        return Answer.error("12582", lock ? "可锁定数量不足" : "可解锁数量不足");
                    }
                    held.available += lock ? -qty : qty;
                    LOCKED.put(c.account + "/" + code, now + (lock ? qty : -qty));
                }
                return lockOrder.handle(r, c, s);
            }
        });
        // the option orders: today's (12572), those that can be cancelled (12574), the deals (12576), the
        // history between 1022 and 1023 (12588 orders, 12590 deals); 12564 cancels one (1800)
        h.register("12572", optionOrders(false, false));
        h.register("12574", optionOrders(true, false));
        h.register("12576", optionOrders(false, true));
        h.register("12588", optionOrders(false, false));
        h.register("12590", optionOrders(false, true));
        h.register("12564", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String no = first(r, "1800", "1042");
                synchronized (TradeB.class) {
                    for (Map<String, String> o : orders(c, "option")) {
                        if (!no.equals(o.get("1042")) || !"已报".equals(o.get("1043"))) {
                            continue;
                        }
                        o.put("1043", "已撤");
                        String[] k = optionKind(o.get("1026"));
                        if (k == null || !"1".equals(k[1])) {
                            // a close or an exercise frees its contracts
                            optionPosition(c, o.get("2285"), o.get("2286"))[1] += Long.parseLong(o.get("1040"));
                        }
                        if (k != null && "1".equals(k[0])) {
                            c.frozen = c.frozen.subtract(premium(o.get("1041"), o.get("1040")));
                        }
                        return new Answer("12564").row(TradeServerHandlers.row("1208", "撤单请求已提交")).build();
                    }
                }
                return Answer.error("12564", "委托不存在或已不能撤单");
            }
        });
        // the positions the deals made (2286 "0" long, "1" short, "2" covered; a 2286 asked picks one kind)
        h.register("12580", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (TradeB.class) {
                    for (Map.Entry<String, long[]> e : OPTION_POSITIONS.entrySet()) {
                        String[] key = e.getKey().split("/");
                        long[] pos = e.getValue();
                        if (!key[0].equals(c.account) || pos[0] == 0
                                || (r.get("2286").length() > 0 && !r.get("2286").equals(key[2]))) {
                            continue;
                        }
                        String[] contract = optionContract(key[1]);
                        rows.add(TradeServerHandlers.row("2285", contract[0], "2290", contract[1], "2287", contract[3],
                                "2286", key[2], "2292", OPTION_SIDES[Integer.parseInt(key[2])], "1061", String.valueOf(pos[0]),
                                "1060", String.valueOf(pos[1]), "1181", contract[2],
                                "1065", TradeServerHandlers.money(premium(contract[2], String.valueOf(pos[0]))),
                                "1019", c.holder("3"), "1021", "3"));
                    }
                }
                return TradeServerHandlers.page("12580", r, rows);
            }
        });
        // the securities that can be locked (1026 "1": the held shares free) or unlocked ("2": those locked)
        h.register("12586", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (s) {
                    for (Holding hd : c.holdings.values()) {
                        Stock st = s.stock(hd.code);
                        long n = "2".equals(r.get("1026")) ? locked(c, hd.code) : hd.available;
                        if (n > 0 && st != null) {
                            rows.add(TradeServerHandlers.row("2287", hd.code, "1036", hd.code, "1037", st.name,
                                    "1462", String.valueOf(n), "1019", c.holder(st.market), "1021", st.market));
                        }
                    }
                }
                return TradeServerHandlers.page("12586", r, rows);
            }
        });
        // the contracts on an underlying (2287)
        h.register("12568", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (String[] o : OPTION_CONTRACTS) {
                    if (r.get("2287").length() == 0 || r.get("2287").equals(o[3])) {
                        rows.add(TradeServerHandlers.row("2285", o[0], "2290", o[1], "1181", o[2], "2287", o[3]));
                    }
                }
                return TradeServerHandlers.page("12568", r, rows);
            }
        });
        // the options account's settings (StockOptionsMenu.SETTINGS_FUNCTION): locks go through the customer's
        // securities account (mode "1", 1016 and its kind 1021), which the second password (12234) opens
        h.register("12592", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return new Answer("12592").row(TradeServerHandlers.row("2289", "1", "1016", c.account, "1021", "ZJZH")).build();
            }
        });
        h.register("12234", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                if (!c.password.equals(r.get("1030"))) {
                    return Answer.error("12234", "密码错误");
                }
                Answer a = new Answer("12234");
                for (String[] sh : c.shareholders) {
                    a.row(TradeServerHandlers.row("1020", c.name, "1016", c.account, "1021", sh[0], "1019", sh[1],
                            "1394", sh[2], "1005", "0", "1059", "0"));
                }
                return a.build();
            }
        });
        h.register("12578", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String money = TradeServerHandlers.money(c.available());
                return new Answer("12578").row(TradeServerHandlers.row("1028", "0", "1642", money, "1078", money,
                        "1474", money, "1077", TradeServerHandlers.money(c.balance), "1834", "0.00", "1415", "1")).build();
            }
        });
        // structured funds, exchange funds, tender offers
        for (String fid : new String[]{"12912", "12914", "12916", "12918", "12920"}) {
            h.register(fid, query("structured", false));
        }
        // the structured funds (StructuredFundMain): a row for each parent, A and B share (6116 "1", "2", "3")
        // with the customer's holding of it
        h.register("12902", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (s) {
                    for (String[] f : STRUCTURED_FUNDS) {
                        for (int i = 0; i < 3; i++) {
                            Stock st = s.stock(f[i]);
                            Holding hd = c.holdings.get(f[i]);
                            BigDecimal q = BigDecimal.valueOf(hd == null ? 0 : hd.quantity);
                            BigDecimal cost = hd == null ? st.price : hd.cost;
                            rows.add(TradeServerHandlers.row("1019", c.holder(st.market), "6111", f[0], "6128",
                                    s.stock(f[0]).name, "1090", f[i], "1091", st.name, "1021", st.market, "6116",
                                    String.valueOf(i + 1), "1060", String.valueOf(hd == null ? 0 : hd.available),
                                    "1065", TradeServerHandlers.money(st.price.multiply(q)),
                                    "1064", TradeServerHandlers.money(st.price.subtract(cost).multiply(q))));
                        }
                    }
                }
                return TradeServerHandlers.page("12902", r, rows);
            }
        });
        // split (1026 "70") and merge ("71") of a structured fund are orders 11116 of the trade core
        // with the parent fund's code; the shares that can be split / merged come from 11110
        final Handler coreOrder = h.handler("11116");
        final Handler splitRecord = order("structured", "11116");
        h.register("11116", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String kind = r.get("1026");
                if (!"70".equals(kind) && !"71".equals(kind)) {
                    return coreOrder.handle(r, c, s);
                }
                String[] f = structuredFund(r.get("1036"));
                long qty = Long.parseLong("0" + r.get("1040").trim());
                if (f == null) {
                    return Answer.error("11116", "该基金不是分级基金");
                }
                if (qty <= 0 || qty % 2 != 0) {
                    return Answer.error("11116", "份额须为2的整数倍");
                }
                synchronized (s) {
                    boolean split = "70".equals(kind);
                    if ((split ? splittable(c, f) : mergeable(c, f)) < qty) {
                        return Answer.error("11116", split ? "可分拆份额不足" : "可合并份额不足");
                    }
                    // one parent share is half an A share and half a B share
                    move(c, f[0], split ? -qty : qty);
                    move(c, f[1], split ? qty / 2 : -qty / 2);
                    move(c, f[2], split ? qty / 2 : -qty / 2);
                }
                String answer = splitRecord.handle(r, c, s);
                synchronized (TradeB.class) {
                    List<Map<String, String>> done = orders(c, "structured");
                    done.get(done.size() - 1).put("1043", "已成");
                }
                return answer;
            }
        });
        final Handler coreShares = h.handler("11110");
        h.register("11110", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                if (!"70".equals(r.get("1026")) && !"71".equals(r.get("1026"))) {
                    return coreShares.handle(r, c, s);
                }
                String[] f = structuredFund(r.get("1036"));
                if (f == null) {
                    return Answer.error("11110", "该基金不是分级基金");
                }
                synchronized (s) {
                    long n = "71".equals(r.get("1026")) ? mergeable(c, f) : splittable(c, f);
                    return new Answer("11110").row(TradeServerHandlers.row("1036", f[0], "1061", String.valueOf(n),
                            "1462", String.valueOf(n))).build();
                }
            }
        });
        final Handler fundOrder = order("fund", "12342");
        h.register("12342", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                // 1026 "1" redeems shares (held until settled); "0"/"2" buy for an amount (funds held)
                synchronized (TradeB.class) {
                    String refusal = holdFund(c, r.get("1026"), r.get("1036"), r.get("1040"), true);
                    if (refusal != null) {
                        return Answer.error("12342", refusal);
                    }
                }
                return fundOrder.handle(r, c, s);
            }
        });
        // 1214 "1": the orders that can still be cancelled
        final Handler fundToday = query("fund", false);
        final Handler fundCancellable = query("fund", true);
        h.register("12344", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return ("1".equals(r.get("1214")) ? fundCancellable : fundToday).handle(r, c, s);
            }
        });
        h.register("12346", query("fund", false));
        final Handler fundCancel = cancel("fund", "12348");
        h.register("12348", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                if (r.get("1036").length() == 0) {
                    // ElectronContractQuiry's revoke of a signed e-contract (1042/1800 alone; the fund cancel names its fund 1036)
                    return TradeAHandlers.revokeContract(r, c, "12348");
                }
                String no = first(r, "1042", "1800");
                synchronized (TradeB.class) {
                    for (Map<String, String> o : orders(c, "fund")) {
                        if (no.equals(o.get("1042")) && "已报".equals(o.get("1043"))) {
                            holdFund(c, o.get("1026"), o.get("1036"), o.get("1040"), false);
                        }
                    }
                }
                return fundCancel.handle(r, c, s);
            }
        });
        h.register("12338", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String[] o = tenderOffer(r.get("1036"));
                if (o == null) {
                    return Answer.error("12338", "该证券没有要约收购");
                }
                return new Answer("12338").row(TradeServerHandlers.row("1036", o[0], "1037", o[1], "1021", o[2],
                        "1823", o[4], "1821", o[5])).build();
            }
        });
        final Handler tenderOrder = order("tender", "12336");
        h.register("12336", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                // 1026 "0" declares held shares to the offer (no longer available), "1" withdraws them
                String[] o = tenderOffer(r.get("1036"));
                long qty = Long.parseLong("0" + r.get("1040").trim());
                Holding held = o == null ? null : c.holdings.get(o[0]);
                boolean declare = "0".equals(r.get("1026"));
                synchronized (TradeB.class) {
                    String key = held == null ? "" : c.account + "/" + o[0];
                    long now = TENDERED.containsKey(key) ? TENDERED.get(key) : 0;
                    if (held == null || qty <= 0 || (declare ? held.available : now) < qty) {
                        return Answer.error("12336", declare ? "可申报数量不足" : "可解除数量不足");
                    }
                    held.available += declare ? -qty : qty;
                    TENDERED.put(key, now + (declare ? qty : -qty));
                }
                return tenderOrder.handle(r, c, s);
            }
        });
        // NEEQ
        // agreed quotes (定价申报) others put up, by code 1036 and kind 1026 ("90" sells to confirm-buy against)
        h.register("12518", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (TradeB.class) {
                    for (String[] q : NEEQ_QUOTES) {
                        if ((r.get("1036").length() == 0 || r.get("1036").equals(q[0]))
                                && (r.get("1026").length() == 0 || r.get("1026").equals(q[5]))) {
                            rows.add(TradeServerHandlers.row("1036", q[0], "1037", q[1], "1041", q[2], "1040",
                                    String.valueOf(quoteLeft(q)), "1347", q[4], "1026", q[5], "1021", "9"));
                        }
                    }
                }
                return TradeServerHandlers.page("12518", r, rows);
            }
        });
        // NEEQ public offers (6292 "2" subscription, "1" price inquiry): price 2422/2423 (fixed: 1116),
        // quantity bounds 6281-2323, offer days 2283-1023
        h.register("22076", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.DAY_OF_MONTH, 2);
                for (String[] o : NEEQ_OFFERS) {
                    if (r.get("1036").length() == 0 || r.get("1036").equals(o[0])) {
                        rows.add(TradeServerHandlers.row("1036", o[0], "1037", o[1], "1021", "9", "2422", o[2], "2423", o[2],
                                "1116", o[2], "6281", o[3], "2323", o[4], "2283", TradeServerState.today(),
                                "1023", new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(end.getTime()), "1383", "股", "6293", "1"));
                    }
                }
                return TradeServerHandlers.page("22076", r, rows);
            }
        });
        final Handler neeqOrder = order("neeq", "12526");
        h.register("12526", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                // a confirm buy (1026 "85") against an agreed sell quote (1347) is dealt at once at its price
                if ("85".equals(r.get("1026"))) {
                    return confirmBuy(r, c, s, neeqOrder);
                }
                if ("81".equals(r.get("1026")) || "82".equals(r.get("1026"))) {
                    return limitOrder(r, c, s, neeqOrder);
                }
                // a fixed-price ("83"), mutual confirm ("87") or agreed buy ("89") holds price x quantity of the funds while it waits
                if (NEEQ_BUYS.contains(r.get("1026"))) {
                    BigDecimal amount;
                    try {
                        amount = new BigDecimal(r.get("1041").trim()).multiply(new BigDecimal(r.get("1040").trim()));
                    } catch (NumberFormatException e) {
                        return Answer.error("12526", "委托价格或数量不正确");
                    }
                    synchronized (TradeB.class) {
                        if (amount.signum() <= 0 || c.available().compareTo(amount) < 0) {
                            return Answer.error("12526", "可用资金不足");
                        }
                        c.frozen = c.frozen.add(amount);
                    }
                }
                // a sale (fixed-price "84", confirm "86", agreed "88", "90") holds its shares as the stock sales do
                if (NEEQ_SELLS.contains(r.get("1026"))) {
                    long qty;
                    try {
                        qty = Long.parseLong(r.get("1040").trim());
                    } catch (NumberFormatException e) {
                        qty = 0;
                    }
                    synchronized (s) {
                        Holding hd = c.holdings.get(r.get("1036"));
                        if (qty <= 0 || hd == null || hd.available < qty) {
                            return Answer.error("12526", "可卖数量不足");
                        }
                        hd.available -= qty;
                    }
                }
                return neeqOrder.handle(r, c, s);
            }
        });
        // a subscription (1026 "112") holds price x quantity of the funds
        final Handler neeqOffer = order("neeq", "22082");
        h.register("22082", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                if ("112".equals(r.get("1026"))) {
                    BigDecimal price = decimal(r.get("1041"));
                    BigDecimal qty = decimal(r.get("1040"));
                    if (price == null || qty == null || price.multiply(qty).signum() <= 0) {
                        return Answer.error("22082", "申购价格或数量不正确");
                    }
                    synchronized (TradeB.class) {
                        if (c.available().compareTo(price.multiply(qty)) < 0) {
                            return Answer.error("22082", "可用资金不足");
                        }
                        c.frozen = c.frozen.add(price.multiply(qty));
                    }
                }
                return neeqOffer.handle(r, c, s);
            }
        });
        h.register("22088", order("neeq", "22088"));
        h.register("22080", ok("22080", "1208", "价格在保护限价范围内"));
        h.register("12600", neeqQuery("waiting"));
        // cancel (1800 the order): a buy's held funds are freed, a sale's held shares
        final Handler neeqCancel = cancel("neeq", "12602");
        h.register("12602", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String no = first(r, "1042", "1800");
                synchronized (s) {
                    synchronized (TradeB.class) {
                        if (STATE_ORDERS.containsKey(no)) {
                            // an order of the state's (a limit order): cancelled there, its funds or shares come free
                            String refused = s.cancel(c, STATE_ORDERS.get(no));
                            return refused != null ? Answer.error("12602", refused)
                                    : new Answer("12602").row(TradeServerHandlers.row("1208", "撤单请求已提交")).build();
                        }
                        for (Map<String, String> o : orders(c, "neeq")) {
                            if (!no.equals(o.get("1042")) || !"已报".equals(o.get("1043"))) {
                                continue;
                            }
                            Holding held = c.holdings.get(o.get("1036"));
                            if (NEEQ_BUYS.contains(o.get("1026"))) {
                                c.frozen = c.frozen.subtract(new BigDecimal(o.get("1041").trim()).multiply(new BigDecimal(o.get("1040").trim())));
                            } else if (NEEQ_SELLS.contains(o.get("1026")) && held != null) {
                                held.available += Long.parseLong(o.get("1040"));
                            }
                        }
                    }
                    return neeqCancel.handle(r, c, s);
                }
            }
        });
        // today's and past orders (12598, 22090), deals (12622, 22092, the delivery notes 22094 with their
        // amount 1049; the past lists keep those of their dates 1022..1023), subscriptions (22078/22079 inquiries,
        // 22096/22097 results)
        h.register("12598", neeqQuery("orders"));
        h.register("22090", neeqQuery("orders"));
        h.register("12622", neeqQuery("deals"));
        h.register("22092", neeqQuery("deals"));
        h.register("22094", neeqQuery("deals"));
        for (String fid : new String[]{"22078", "22079", "22096", "22097"}) {
            h.register(fid, neeqQuery("22082"));
        }
        // the NEEQ holdings (the limit order form's table, 持仓查询)
        h.register("22032", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (s) {
                    for (Holding hd : c.holdings.values()) {
                        Stock st = s.stock(hd.code);
                        if (!"9".equals(st.market) || (r.get("1036").length() > 0 && !r.get("1036").equals(hd.code))) {
                            continue;
                        }
                        BigDecimal price = st.price;
                        BigDecimal q = BigDecimal.valueOf(hd.quantity);
                        rows.add(TradeServerHandlers.row("1036", hd.code, "1037", st.name, "1061", String.valueOf(hd.quantity),
                                "1060", String.valueOf(hd.available), "1062", hd.cost.toPlainString(), "1181", price.toPlainString(),
                                "1065", TradeServerHandlers.money(price.multiply(q)),
                                "1064", TradeServerHandlers.money(price.subtract(hd.cost).multiply(q)), "1019", c.holder("9"), "1021", "9"));
                    }
                }
                return TradeServerHandlers.page("22032", r, rows);
            }
        });
        // the shares that can be traded (the NEEQ shares of market.txt), with their tier and transfer way (its boards)
        h.register("22026", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (QuoteHttpServerMarket.Stock q : QuoteHttpServerMarket.stocks().values()) {
                    if ("so".equals(q.market) && q.type == 1) {
                        rows.add(TradeServerHandlers.row("1036", q.code.substring(0, q.code.indexOf('.')), "1037", q.name,
                                "1181", q.latest.toPlainString(), "6171", board(q, QuoteHttpServerMarket.NEEQ_TIER_LISTS, NEEQ_TIERS),
                                "6172", board(q, QuoteHttpServerMarket.NEEQ_WAY_LISTS, NEEQ_WAYS), "1021", "9"));
                    }
                }
                return TradeServerHandlers.page("22026", r, rows);
            }
        });
        // the investor (22084) and the tiers the investor may trade (22086)
        h.register("22084", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return new Answer("22084").row(TradeServerHandlers.row("1016", c.account, "1020", c.name, "1019", c.holder("9"),
                        "1021", "9", "1336", TradeServerHandlers.profile(c, "1336", "稳健型"), "1043", neeqTiers(c))).build();
            }
        });
        h.register("22086", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Answer a = new Answer("22086");
                String tiers = neeqTiers(c);
                for (String t : NEEQ_TIERS) {
                    a.row(TradeServerHandlers.row("6171", t, "1043", tiers.contains(t) ? "可交易" : "不可交易",
                            "1019", c.holder("9"), "1021", "9"));
                }
                return a.build();
            }
        });
        // the shareholder accounts with the broker's seat on their market (大宗买入/卖出's 证券账户 and 席位)
        h.register("11154", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (String[] sh : c.shareholders) {
                    rows.add(TradeServerHandlers.row("1021", sh[0], "1019", sh[1], "1059", SEATS.getOrDefault(sh[0], "")));
                }
                return TradeServerHandlers.page("11154", r, rows);
            }
        });
        // voting
        h.register("12882", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Answer a = new Answer("12882");
                // 6077 0: the meetings (1026 "0") or their vote codes (1026 "1"); 6077 1/2 (cumulative /
                // plain vote): the ballot items of meeting 6075, read by VoteMainScreen
                String mode = r.get("6077");
                for (String[] m : MEETINGS) {
                    if ("0".equals(mode) || mode.length() == 0) {
                        a.row(TradeServerHandlers.row("6075", m[0], "6076", m[1], "1036", m[2]));
                    } else if (m[0].equals(r.get("6075"))) {
                        for (String[] v : MOTIONS) {
                            a.row(TradeServerHandlers.row("6075", m[0], "6076", v[0], "2529", v[1], "6077", mode,
                                    "1036", m[2], "1021", "3", "2531", "1", "1946", "1000", "1462", "1000", "1800", v[0]));
                        }
                    }
                }
                return a.build();
            }
        });
        h.register("18412", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                // one ballot item a row (21002..21003): 6076 proposal, 1026 choice (1 for, 2 against, 3 abstain),
                // 1040 votes (a cumulative vote; a plain one votes the shares held); kept with the stock's and the
                // motion's names (1037, 2529) and the choice's (1027)
                Answer a = new Answer("18412");
                for (Map<String, String> item : r.rows()) {
                    String no;
                    Stock st = s.stock(item.get("1036"));
                    Holding hd = c.holdings.get(item.get("1036"));
                    String[] motion = TradeAHandlers.find(MOTIONS, item.get("6076"));
                    String choice = "1".equals(item.get("1026")) ? "同意" : "2".equals(item.get("1026")) ? "反对"
                            : "3".equals(item.get("1026")) ? "弃权" : "";
                    String votes = item.get("1040") == null ? "" : item.get("1040");
                    synchronized (TradeB.class) {
                        no = "B" + (nextNo++);
                        Map<String, String> v = TradeServerHandlers.row("1042", no, "1036", item.get("1036"),
                                "1037", st == null ? "" : st.name, "1019", item.get("1019"), "6075", item.get("6075"),
                                "6076", item.get("6076"), "2529", motion == null ? "" : motion[1], "1026", item.get("1026"), "1027", choice,
                                "1040", votes.length() > 0 || hd == null ? votes : String.valueOf(hd.quantity), "1043", "已报");
                        orders(c, "vote").add(v);
                    }
                    a.row(TradeServerHandlers.row("1042", no, "1273", "投票已提交", "6146", "1", "6147", no));
                }
                return r.rows().isEmpty() ? Answer.error("18412", "没有表决内容") : a.build();
            }
        });
        h.register("22020", order("votepass", "22020"));
        h.register("12886", query("vote", false));
        h.register("22022", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                // the vote ways of the password service: each main shareholder account on the market of a
                // meeting's stock (600xxx Shanghai "3", else Shenzhen "2"), its vote code needing an activation code
                Answer a = new Answer("22022");
                for (String[] m : MEETINGS) {
                    for (String[] sh : c.shareholders) {
                        if ("1".equals(sh[2]) && sh[0].equals(m[2].startsWith("6") ? "3" : "2")) {
                            a.row(TradeServerHandlers.row("1021", sh[0], "1019", sh[1], "1036", m[2], "6250", m[1], "1460", "1"));
                        }
                    }
                }
                return a.build();
            }
        });
        h.register("22024", query("vote", false));
        registerXwr(h);
        registerTechnology(h);
    }

    /** The STAR-market (科创板) permission: its agreement, and the assets a customer needs to open it. */
    private static final String STAR_PROTOCOL = "KCB001";
    private static final BigDecimal STAR_ASSETS = new BigDecimal("100000");

    private static void registerTechnology(TradeServerHandlers h) {
        // 12876: the customer's conditions (6202 "flag,met,detail;...", the flags of the kcbkf list for 6738 "2",
        // STAR, of the ggtkf list for HK connect, as the agreement file gives them to the app): 1 assets, 14 two
        // years of trading, 13 no bad record, 3 the knowledge test (the risk-test score 1393 at least 50), 2 a
        // risk test still valid (1337)
        final Handler ggt = h.handler("12876");
        h.register("12876", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                BigDecimal total;
                synchronized (s) {
                    total = c.balance;
                    for (Holding hd : c.holdings.values()) {
                        total = total.add(s.stock(hd.code).price.multiply(BigDecimal.valueOf(hd.quantity)));
                    }
                }
                boolean assets = total.compareTo(STAR_ASSETS) >= 0;
                boolean test = Integer.parseInt(TradeServerHandlers.profile(c, "1393", "56")) >= 50;
                boolean risk = TradeServerHandlers.profile(c, "1337", "20291231").compareTo(TradeServerState.today()) >= 0;
                String conditions = "1," + (assets ? 1 : 0) + ",总资产" + TradeServerHandlers.money(total) + "元;14,1,;13,1,;3,"
                        + (test ? 1 : 0) + ",测评得分" + TradeServerHandlers.profile(c, "1393", "56") + ";2," + (risk ? 1 : 0) + ",";
                // 沪/深港通 (6738 0/1): the open flag as registerGgt answers it, 6202 the same conditions (the ggtkf list)
                Map<String, String> row = "2".equals(r.get("6738")) ? new LinkedHashMap<String, String>()
                        : TradeServerRecord.parse(ggt.handle(r, c, s)).rows().get(0);
                row.put("6202", conditions);
                return new Answer("12876").row(row).build();
            }
        });
        // 12376 with 1026 "16": the STAR agreement and the accounts it opens (1326 "3,account,opened" for the
        // Shanghai shareholder accounts; the screen keeps the kind "3")
        final Handler docs = h.handler("12376");
        h.register("12376", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                if (!"16".equals(r.get("1026"))) {
                    return docs.handle(r, c, s);
                }
                StringBuilder accounts = new StringBuilder();
                for (String[] sh : c.shareholders) {
                    if ("3".equals(sh[0])) {
                        accounts.append(accounts.length() == 0 ? "" : ";").append("3,").append(sh[1]).append(',')
                                .append(TradeServerHandlers.profile(c, "star." + sh[1], "0"));
                    }
                }
                return new Answer("12376").row(TradeServerHandlers.row("1326", accounts.toString(), "1864", STAR_PROTOCOL,
                        "1865", "请阅读科创板投资风险揭示书", "1866", "0", "1867", "科创板投资风险揭示书\u0002" + STAR_PROTOCOL + "\u00020\u0002",
                        "1800", STAR_PROTOCOL)).build();
            }
        });
        // 12380 with the STAR agreement: the accounts 1019 ("a,b") open the STAR market
        final Handler sign = h.handler("12380");
        h.register("12380", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                if (!STAR_PROTOCOL.equals(r.get("1864"))) {
                    return sign.handle(r, c, s);
                }
                for (String account : r.get("1019").split(",")) {
                    if (c.holder("3").equals(account)) {
                        c.profile.put("star." + account, "1");
                    }
                }
                return new Answer("12380").row(TradeServerHandlers.row("1208", "科创板权限开通成功")).build();
            }
        });
    }

    /** Pledge financing products: code, name, term days, rate at term end, early-repurchase rate. */
    private static final String[][] XWR_PRODUCTS = {{"X00001", "小微融7天", "7", "6.80", "7.20"}};
    /** Securities that can be pledged, with the share of their price lent against them. */
    private static final String[] XWR_PLEDGE_CODES = {"600000", "000001"};
    private static final BigDecimal XWR_PLEDGE_RATE = new BigDecimal("0.5");
    private static final BigDecimal XWR_QUOTA = new BigDecimal("500000.00");
    /** Credit coefficients of the customers who did the credit authorisation. */
    private static final Map<String, String> XWR_COEFFICIENTS = new LinkedHashMap<String, String>();

    private static synchronized String xwrCoefficient(Customer c) {
        return XWR_COEFFICIENTS.get(c.account);
    }

    /** Customers who accepted the pledge-financing agreement (first order answered with it). */
    private static final Map<String, String> XWR_SIGNED = new LinkedHashMap<String, String>();

    private static void registerXwr(TradeServerHandlers h) {
        // the customer's pledge-financing flags (1739): [0] credit authorised, [1] kind, [2] personal
        h.register("12764", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return new Answer("12764").row(TradeServerHandlers.row("1739", (xwrCoefficient(c) == null ? "0" : "1") + "11")).build();
            }
        });
        // the questionnaire (1671 1 risk test, 2 credit authorisation): 1673 number, 1360 text, options 1361..
        h.register("12756", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Answer a = new Answer("12756");
                for (int i = 0; i < TradeServerHandlers.QUESTIONS.length; i++) {
                    String[] options = TradeServerHandlers.QUESTIONS[i][1].split("\\|");
                    Map<String, String> q = TradeServerHandlers.row("1673", String.valueOf(i + 1), "1360", TradeServerHandlers.QUESTIONS[i][0],
                            "1381", String.valueOf(options.length), "1672", "0");
                    for (int k = 0; k < options.length; k++) {
                        q.put(String.valueOf(1361 + k), options[k]);
                    }
                    a.row(q);
                }
                return a.build();
            }
        });
        // the answers (1333 "n,;n,;..."): an answer is worth its option's number; the risk test answers the score
        // (1393), level (1336) and a warning (1322) below half; the authorisation gives the credit
        // coefficient (2440), kept for the customer
        h.register("12758", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String[] answers = r.get("1333").split(";");
                if (answers.length != TradeServerHandlers.QUESTIONS.length) {
                    return Answer.error("12758", "请回答全部题目");
                }
                int points = 0;
                for (String a : answers) {
                    int best = 0;
                    for (String option : a.split(",")) {
                        best = option.trim().length() == 0 ? best : Math.max(best, Integer.parseInt(option.trim()));
                    }
                    points += best;
                }
                int score = points * 100 / (TradeServerHandlers.QUESTIONS.length * 4);
                if ("2".equals(r.get("1671"))) {
                    String coefficient = new BigDecimal(score).divide(BigDecimal.valueOf(100), 2, RoundingMode.DOWN).toPlainString();
                    synchronized (TradeB.class) {
                        XWR_COEFFICIENTS.put(c.account, coefficient);
                    }
                    return new Answer("12758").row(TradeServerHandlers.row("2440", coefficient)).build();
                }
                int level = Math.min(score / 20, TradeServerHandlers.LEVEL_NAMES.length - 1);
                return new Answer("12758").row(TradeServerHandlers.row("1393", String.valueOf(score), "1336",
                        TradeServerHandlers.LEVEL_NAMES[level], "1322", score < 50 ? "1" : "0")).build();
            }
        });
        h.register("12728", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return new Answer("12728").row(TradeServerHandlers.row("2440", TradeServerHandlers.money(XWR_QUOTA),
                        "1730", TradeServerHandlers.money(xwrLendable(c)))).build();
            }
        });
        // the products (1878 picks one): term 1880, rates 1683/1684, start 2432, quota 2440, way 2427
        h.register("12730", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (String[] p : XWR_PRODUCTS) {
                    if (r.get("1878").length() == 0 || r.get("1878").equals(p[0])) {
                        rows.add(TradeServerHandlers.row("1878", p[0], "1879", p[1], "1880", p[2], "1683", p[3], "1684", p[4],
                                "2432", TradeServerState.today(), "2427", "1", "2440", TradeServerHandlers.money(XWR_QUOTA)));
                    }
                }
                return TradeServerHandlers.page("12730", r, rows);
            }
        });
        // the securities that can be pledged (1036 picks one), 2444 the price they count at
        h.register("12732", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (String code : XWR_PLEDGE_CODES) {
                    Stock st = s.stock(code);
                    if (r.get("1036").length() == 0 || r.get("1036").equals(code)) {
                        rows.add(TradeServerHandlers.row("1036", code, "1037", st.name, "1021", st.market,
                                "2444", st.price.multiply(XWR_PLEDGE_RATE).setScale(3, RoundingMode.DOWN).toPlainString()));
                    }
                }
                return TradeServerHandlers.page("12732", r, rows);
            }
        });
        // 1026 "3": the amount that can still be lent (1730); "1": the fewest shares of 1036 to pledge for 1730
        h.register("12750", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                if ("1".equals(r.get("1026"))) {
                    BigDecimal price = xwrPledgePrice(s, r.get("1036"));
                    BigDecimal amount = decimal(r.get("1730"));
                    if (price == null || amount == null) {
                        return Answer.error("12750", "该证券不能质押");
                    }
                    long lots = amount.divide(price.multiply(BigDecimal.valueOf(100)), 0, RoundingMode.UP).longValue();
                    return new Answer("12750").row(TradeServerHandlers.row("1040", String.valueOf(lots * 100))).build();
                }
                return new Answer("12750").row(TradeServerHandlers.row("1730", TradeServerHandlers.money(xwrLendable(c)))).build();
            }
        });
        // the order: answered with the agreement (1208, commitment 1867) until the customer accepts it
        // (the order sent again with 2436 other than "4"); then the pledged shares are held and the
        // amount lent is paid into the funds
        final Handler record = order("xwr", "12748");
        h.register("12748", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                if ("2".equals(r.get("1026"))) {
                    return supplementalPledge(r, c, s);
                }
                synchronized (TradeB.class) {
                    if ("4".equals(r.get("2436")) && !XWR_SIGNED.containsKey(c.account)) {
                        return new Answer("12748").row(TradeServerHandlers.row("1208", "小微融交易协议：甲方以所持证券质押向乙方融入资金，到期购回。",
                                "1867", "客户承诺：本人已了解质押融资业务风险。")).build();
                    }
                    XWR_SIGNED.put(c.account, TradeServerState.today());
                }
                BigDecimal price = xwrPledgePrice(s, r.get("1036"));
                BigDecimal amount = decimal(r.get("1730"));
                long qty = Long.parseLong("0" + r.get("2431").trim());
                if (price == null || amount == null || amount.signum() <= 0) {
                    return Answer.error("12748", "质押证券或融资金额不正确");
                }
                synchronized (s) {
                    Holding held = c.holdings.get(r.get("1036"));
                    if (amount.compareTo(xwrLendable(c)) > 0) {
                        return Answer.error("12748", "融资金额超过可融资额度");
                    }
                    if (price.multiply(BigDecimal.valueOf(qty)).compareTo(amount) < 0) {
                        return Answer.error("12748", "质押数量不足");
                    }
                    if (held == null || held.available < qty) {
                        return Answer.error("12748", "可质押数量不足");
                    }
                    held.available -= qty;
                    c.flow(amount, "小微融质押融资");
                }
                String answer = record.handle(r, c, s);
                synchronized (TradeB.class) {
                    // the loan still owed (1730), the shares pledged for it (2431), its contract number (1878)
                    Map<String, String> loan = orders(c, "xwr").get(orders(c, "xwr").size() - 1);
                    loan.put("1730", TradeServerHandlers.money(amount));
                    loan.put("2431", String.valueOf(qty));
                    loan.put("1878", loan.get("1042"));
                }
                return answer;
            }
        });
        // repayment of a loan (contract 1878 = the pledge order's number) by 1730 from the funds; the
        // loan repaid in full, its shares are no longer pledged
        h.register("12742", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                BigDecimal amount = decimal(r.get("1730"));
                synchronized (s) {
                    synchronized (TradeB.class) {
                        for (Map<String, String> o : orders(c, "xwr")) {
                            if (!"12748".equals(o.get("21004")) || !o.get("1042").equals(r.get("1878"))) {
                                continue;
                            }
                            BigDecimal owed = new BigDecimal(o.get("1730"));
                            if (amount == null || amount.signum() <= 0 || amount.compareTo(owed) > 0) {
                                return Answer.error("12742", "购回金额不正确");
                            }
                            if (c.available().compareTo(amount) < 0) {
                                return Answer.error("12742", "可用资金不足");
                            }
                            c.flow(amount.negate(), "小微融购回");
                            o.put("1730", TradeServerHandlers.money(owed.subtract(amount)));
                            if (owed.compareTo(amount) == 0) {
                                o.put("1043", "已购回");
                                Holding held = c.holdings.get(o.get("1036"));
                                held.available += Long.parseLong(o.get("2431"));
                            }
                            return new Answer("12742").row(TradeServerHandlers.row("1042", "B" + (nextNo++),
                                    "1208", "购回申请已受理")).build();
                        }
                    }
                }
                return Answer.error("12742", "融资合约不存在");
            }
        });
        for (String fid : new String[]{"12734", "12736", "12738", "12740", "12770"}) {
            h.register(fid, query("xwr", false));
        }
    }

    /** A supplemental pledge (12748 1026 "2"): more shares of the loan's security (2431) pledged for contract 1878. */
    private static String supplementalPledge(TradeServerRecord r, Customer c, TradeServerState s) {
        long qty = Long.parseLong("0" + r.get("2431").trim());
        synchronized (s) {
            synchronized (TradeB.class) {
                for (Map<String, String> o : orders(c, "xwr")) {
                    if (!"12748".equals(o.get("21004")) || !o.get("1042").equals(r.get("1878")) || "已购回".equals(o.get("1043"))) {
                        continue;
                    }
                    Holding held = c.holdings.get(r.get("1036"));
                    if (!o.get("1036").equals(r.get("1036"))) {
                        return Answer.error("12748", "补充质押证券须与原质押证券相同");
                    }
                    if (qty <= 0 || held == null || held.available < qty) {
                        return Answer.error("12748", "可质押数量不足");
                    }
                    held.available -= qty;
                    o.put("2431", String.valueOf(Long.parseLong(o.get("2431")) + qty));
                    return new Answer("12748").row(TradeServerHandlers.row("1042", "B" + (nextNo++), "1208", "补充质押已受理")).build();
                }
            }
        }
        return Answer.error("12748", "融资合约不存在");
    }

    /** The price a pledged security counts at, or null if it cannot be pledged. */
    private static BigDecimal xwrPledgePrice(TradeServerState s, String code) {
        for (String c : XWR_PLEDGE_CODES) {
            if (c.equals(code)) {
                return s.stock(code).price.multiply(XWR_PLEDGE_RATE).setScale(3, RoundingMode.DOWN);
            }
        }
        return null;
    }

    /** The quota less what the customer's pledge loans still owe. */
    private static synchronized BigDecimal xwrLendable(Customer c) {
        BigDecimal left = XWR_QUOTA;
        for (Map<String, String> o : orders(c, "xwr")) {
            if ("12748".equals(o.get("21004"))) {
                left = left.subtract(new BigDecimal(o.get("1730")));
            }
        }
        return left;
    }

    private static BigDecimal decimal(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Quoted-repo agreement: its page, and per customer the shareholder accounts that signed it. */
    static final String REPO_AGREEMENT_URL = "http://127.0.0.1:18080/repo/agreement.html";
    private static final Map<String, String> REPO_SIGNED = new LinkedHashMap<String, String>();
    /** customer account + shareholder account -> amount kept back from the automatic repo order */
    private static final Map<String, String> REPO_RESERVED = new LinkedHashMap<String, String>();

    /** The quoted-repo agreement's page (REPO_AGREEMENT_URL), which the sign screen opens to be read. */
    public static void registerPages(HttpServer http) {
        http.register("/repo/agreement.html", e -> new HttpServer.Reply(200, "text/html; charset=utf-8",
                ("<html><head><meta charset=\"utf-8\"><title>报价回购业务协议</title></head><body><h3>报价回购业务协议</h3>"
                        + "<p>本地测试页面：报价回购业务协议。</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    private static void registerRepo(TradeServerHandlers h) {
        // 12376/12380 with 1026 "3" / the repo agreement are the repo permission (12380 one account), and so is 12378
        // with the agreement (相关协议查询's sign: every account the 1326 list shows; 1863 "1" once all are signed); the
        // rest goes to the handler the function had (e-sign documents, HK connect)
        final Handler docs = h.handler("12376");
        h.register("12376", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                if (!"3".equals(r.get("1026"))) {
                    return docs.handle(r, c, s);
                }
                StringBuilder accounts = new StringBuilder();
                String signed = "1";
                synchronized (TradeB.class) {
                    for (String[] sh : c.shareholders) {
                        String on = REPO_SIGNED.containsKey(c.account + "/" + sh[1]) ? "1" : "0";
                        signed = "0".equals(on) ? on : signed;
                        accounts.append(accounts.length() == 0 ? "" : "|").append(sh[0]).append(',').append(sh[1]).append(',').append(on);
                    }
                }
                return new Answer("12376").row(TradeServerHandlers.row("1326", accounts.toString(), "1863", signed, "1864", REPO_AGREEMENT_URL,
                        "1867", "报价回购业务协议\u0002R001\u00020\u0002" + REPO_AGREEMENT_URL, "1800", "")).build();
            }
        });
        final Handler docSign = h.handler("12378");
        h.register("12378", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                if (!REPO_AGREEMENT_URL.equals(r.get("1864"))) {
                    return docSign.handle(r, c, s);
                }
                synchronized (TradeB.class) {
                    for (String[] sh : c.shareholders) {
                        REPO_SIGNED.put(c.account + "/" + sh[1], TradeServerState.today());
                    }
                }
                return new Answer("12378").row(TradeServerHandlers.row("1208", "协议已签署，权限已开通")).build();
            }
        });
        final Handler sign = h.handler("12380");
        h.register("12380", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                if (!REPO_AGREEMENT_URL.equals(r.get("1864"))) {
                    return sign.handle(r, c, s);
                }
                synchronized (TradeB.class) {
                    if ("1".equals(r.get("1026"))) {
                        REPO_SIGNED.remove(c.account + "/" + r.get("1019"));
                    } else {
                        REPO_SIGNED.put(c.account + "/" + r.get("1019"), TradeServerState.today());
                    }
                }
                return new Answer("12380").row(TradeServerHandlers.row("1208", "1".equals(r.get("1026")) ? "权限已注销" : "协议已签署，权限已开通")).build();
            }
        });
        // the automatic repo order of the balance: its products (22074, name and rate), the amount kept back per
        // shareholder account (22072: 1737, the record's key 1800) and its opening "1", change "2" or close "3" (22070)
        h.register("22074", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Answer a = new Answer("22074");
                for (String[] p : REPO_PRODUCTS) {
                    a.row(TradeServerHandlers.row("1036", p[0], "1037", p[1], "1695", p[2]));
                }
                return a.build();
            }
        });
        h.register("22072", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String key = c.account + "/" + r.get("1019");
                Answer a = new Answer("22072");
                synchronized (TradeB.class) {
                    if (REPO_RESERVED.containsKey(key)) {
                        a.row(TradeServerHandlers.row("1737", REPO_RESERVED.get(key), "1800", key));
                    }
                }
                return a.build();
            }
        });
        h.register("22070", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String key = c.account + "/" + r.get("1019");
                String kind = r.get("1026");
                BigDecimal amount = decimal(r.get("1737"));
                synchronized (TradeB.class) {
                    if ("3".equals(kind)) {
                        return REPO_RESERVED.remove(key) == null ? Answer.error("22070", "未开通余额自动委托")
                                : new Answer("22070").row(TradeServerHandlers.row("1208", "余额自动委托已关闭")).build();
                    }
                    if (amount == null || amount.signum() < 0) {
                        return Answer.error("22070", "预留金额不正确");
                    }
                    if ("1".equals(kind) == REPO_RESERVED.containsKey(key)) {
                        return Answer.error("22070", "1".equals(kind) ? "已开通余额自动委托" : "未开通余额自动委托");
                    }
                    REPO_RESERVED.put(key, TradeServerHandlers.money(amount));
                }
                return new Answer("22070").row(TradeServerHandlers.row("1208", ("1".equals(kind) ? "余额自动委托已开通" : "预留金额已修改")
                        + "，预留金额：" + TradeServerHandlers.money(amount))).build();
            }
        });
        h.register("12190", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (String[] p : REPO_PRODUCTS) {
                    rows.add(TradeServerHandlers.row("1036", p[0], "1037", p[1], "6002", p[0], "1004", "报价回购", "1021", "3",
                            "1683", p[2], "1684", p[2], "1686", p[3], "1687", "1000000", "1688", "1", "1869", "1000", "1383", "1000"));
                }
                return TradeServerHandlers.page("12190", r, rows);
            }
        });
        h.register("12328", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return new Answer("12328").row(TradeServerHandlers.row("1021", r.get("1021"),
                        "1078", TradeServerHandlers.money(c.available()))).build();
            }
        });
        // buy: the amount leaves the funds and is held until the term ends (1598) or is ended early
        h.register("12192", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String[] p = null;
                for (String[] q : REPO_PRODUCTS) {
                    if (q[0].equals(r.get("1036"))) {
                        p = q;
                    }
                }
                BigDecimal amount;
                try {
                    amount = new BigDecimal(r.get("1040").trim());
                } catch (NumberFormatException e) {
                    return Answer.error("12192", "委托金额不正确");
                }
                if (p == null) {
                    return Answer.error("12192", "产品不存在");
                }
                if (amount.compareTo(new BigDecimal("1000")) < 0) {
                    return Answer.error("12192", "最少买入1000元");
                }
                synchronized (s) {
                    if (c.available().compareTo(amount) < 0) {
                        return Answer.error("12192", "可用资金不足");
                    }
                    c.flow(amount.negate(), "报价回购买入 " + p[1]);
                }
                Calendar end = Calendar.getInstance();
                end.add(Calendar.DAY_OF_MONTH, Integer.parseInt(p[3]));
                String no;
                synchronized (TradeB.class) {
                    int n = nextNo++;
                    no = "B" + n;
                    String money = TradeServerHandlers.money(amount);
                    orders(c, "repo").add(TradeServerHandlers.row("1042", no, "1800", no, "1221", String.valueOf(n),
                            "1036", p[0], "1037", p[1], "1683", p[2], "1684", p[2], "1696", p[2], "1040", money, "1044", money,
                            "1038", TradeServerState.today(), "1039", TradeServerState.now(), "1046", TradeServerState.today(),
                            "1050", no, "1598", new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(end.getTime()),
                            "1688", r.get("1688"), "1023", r.get("1023"), "1287", "0", "1019", r.get("1019"), "1021", r.get("1021"),
                            "1059", "000001", "1043", "已成", "21004", "12192"));
                }
                return new Answer("12192").row(TradeServerHandlers.row("1042", no, "1208", "委托已提交，合同号：" + no)).build();
            }
        });
        // holdings (and the lists of what can be ended early / reserved / continued), orders
        for (String fid : new String[]{"12198", "12202", "12194", "12402"}) {
            h.register(fid, repoHoldings());
        }
        // 未到期回购: the reverse-repo lends and the financings (债券回购) not yet due (TradeAHandlers), the quoted-repo holdings
        h.register("12410", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>(TradeAHandlers.repoLends(c));
                for (Map<String, String> f : TradeAHandlers.financings(c)) {
                    if (f.get("1598").compareTo(TradeServerState.today()) > 0) {
                        rows.add(f);
                    }
                }
                synchronized (TradeB.class) {
                    List<Map<String, String>> list = orders(c, "repo");
                    for (int i = list.size() - 1; i >= 0; i--) {
                        if ("已成".equals(list.get(i).get("1043"))) {
                            rows.add(list.get(i));
                        }
                    }
                }
                return TradeServerHandlers.page("12410", r, rows);
            }
        });
        // 当日委托 (12284) lists today's repo orders, 历史委托 (12340) those dated (1038) within the 1022..1023 asked;
        // 当日成交 and 历史成交 (12290: 1022..1023 today or the range) the dealt ones (已成, or 已购回 since)
        for (final String fid : new String[]{"12284", "12290", "12340"}) {
            h.register(fid, new Handler() {
                @Override
                public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                    boolean dated = !"12284".equals(fid) && r.get("1022").matches("\\d{8}") && r.get("1023").matches("\\d{8}");
                    String from = dated ? r.get("1022") : TradeServerState.today();
                    String to = dated ? r.get("1023") : TradeServerState.today();
                    List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                    synchronized (TradeB.class) {
                        List<Map<String, String>> list = orders(c, "repo");
                        for (int i = list.size() - 1; i >= 0; i--) {
                            Map<String, String> o = list.get(i);
                            if (o.get("1038").compareTo(from) >= 0 && o.get("1038").compareTo(to) <= 0
                                    && (!"12290".equals(fid) || o.get("1043").matches("已成|已购回"))) {
                                rows.add(o);
                            }
                        }
                    }
                    return TradeServerHandlers.page(fid, r, rows);
                }
            });
        }
        // a buy can be withdrawn on its day (12286 lists them, 12288 withdraws one: the amount returns)
        h.register("12286", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (TradeB.class) {
                    List<Map<String, String>> list = orders(c, "repo");
                    for (int i = list.size() - 1; i >= 0; i--) {
                        if (withdrawable(list.get(i))) {
                            rows.add(list.get(i));
                        }
                    }
                }
                return TradeServerHandlers.page("12286", r, rows);
            }
        });
        h.register("12288", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String no = first(r, "1042", "1800");
                synchronized (s) {
                    synchronized (TradeB.class) {
                        for (Map<String, String> o : orders(c, "repo")) {
                            if (no.equals(o.get("1042")) && withdrawable(o)) {
                                o.put("1043", "已撤");
                                c.flow(new BigDecimal(o.get("1044")), "报价回购撤单 " + o.get("1037"));
                                return new Answer("12288").row(TradeServerHandlers.row("1208", "撤单成功，" + o.get("1044") + "元已退回")).build();
                            }
                        }
                    }
                }
                return Answer.error("12288", "委托不存在或已不能撤单");
            }
        });
        // the early terminations reserved (12204 sets 1287), and their withdrawal (12408, by 1800)
        h.register("12406", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (TradeB.class) {
                    for (Map<String, String> o : orders(c, "repo")) {
                        if (reserved(o)) {
                            rows.add(o);
                        }
                    }
                }
                return TradeServerHandlers.page("12406", r, rows);
            }
        });
        h.register("12408", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                synchronized (TradeB.class) {
                    for (Map<String, String> o : orders(c, "repo")) {
                        if (o.get("1800").equals(r.get("1800")) && o.get("1287").matches("\\d{8}")) {
                            o.put("1287", "0");
                            return new Answer("12408").row(TradeServerHandlers.row("1208", "预约已撤销")).build();
                        }
                    }
                }
                return Answer.error("12408", "预约不存在");
            }
        });
        // 预约提前终止查询: the reservations whose date (1287) lies in the range asked (1022 to 1023)
        h.register("12418", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (TradeB.class) {
                    for (Map<String, String> o : orders(c, "repo")) {
                        String d = o.get("1287");
                        if (reserved(o) && d.compareTo(r.get("1022")) >= 0 && d.compareTo(r.get("1023")) <= 0) {
                            rows.add(o);
                        }
                    }
                }
                return TradeServerHandlers.page("12418", r, rows);
            }
        });
        // 质押券明细查询: the bond pledged for the money held in quoted repo, in bonds of 100.00 at its conversion rate
        h.register("12210", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                BigDecimal held = repoHeld(c);
                if (held.signum() > 0) {
                    String[] b = TradeAHandlers.BONDS[0];
                    BigDecimal unit = new BigDecimal(b[3]).multiply(new BigDecimal("100"));
                    BigDecimal qty = held.divide(unit, 0, java.math.RoundingMode.UP);
                    rows.add(TradeServerHandlers.row("1036", b[0], "1037", b[1], "1061", qty.toPlainString(), "1473", b[3],
                            "1065", TradeServerHandlers.money(qty.multiply(unit)), "1019", c.holder(b[2]), "1021", b[2]));
                }
                return TradeServerHandlers.page("12210", r, rows);
            }
        });
        // early termination: the holding (1042) ends today, amount and interest at 1684 for the days held return
        h.register("12200", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Map<String, String> o = repoHolding(c, r);
                if (o == null) {
                    return Answer.error("12200", "持仓不存在或已购回");
                }
                BigDecimal amount = new BigDecimal(o.get("1044"));
                long days = 0;
                try {
                    SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
                    days = (f.parse(TradeServerState.today()).getTime() - f.parse(o.get("1038")).getTime()) / 86400000L;
                } catch (ParseException e) {
                    days = 0;
                }
                BigDecimal interest = amount.multiply(new BigDecimal(o.get("1684"))).multiply(BigDecimal.valueOf(days))
                        .divide(new BigDecimal("36500"), 2, RoundingMode.DOWN);
                String no;
                synchronized (TradeB.class) {
                    o.put("1043", "已购回");
                    o.put("1287", TradeServerState.today());
                    no = "B" + (nextNo++);
                }
                synchronized (s) {
                    c.flow(amount.add(interest), "报价回购提前购回 " + o.get("1037"));
                }
                return new Answer("12200").row(TradeServerHandlers.row("1042", no, "1208", "提前购回已受理")).build();
            }
        });
        // reserve an early termination on date 1287
        h.register("12204", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Map<String, String> o = repoHolding(c, r);
                if (o == null) {
                    return Answer.error("12204", "持仓不存在或已购回");
                }
                synchronized (TradeB.class) {
                    o.put("1287", r.get("1287"));
                    return new Answer("12204").row(TradeServerHandlers.row("1042", "B" + (nextNo++), "1208", "预约提前购回已受理")).build();
                }
            }
        });
        // continuation switched on/off for a holding (1688 "1" continues at term end), or its end date moved
        h.register("12196", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Map<String, String> o = repoHolding(c, r);
                if (o == null) {
                    return Answer.error("12196", "持仓不存在或已购回");
                }
                synchronized (TradeB.class) {
                    boolean on = !"1".equals(o.get("1688"));
                    o.put("1688", on ? "1" : "0");
                    return new Answer("12196").row(TradeServerHandlers.row("1208", on ? "已开通续做" : "已终止续做")).build();
                }
            }
        });
        h.register("12404", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                Map<String, String> o = repoHolding(c, r);
                if (o == null) {
                    return Answer.error("12404", "持仓不存在或已购回");
                }
                synchronized (TradeB.class) {
                    o.put("1023", r.get("1287"));
                    return new Answer("12404").row(TradeServerHandlers.row("1208", "续做终止日期已变更为" + r.get("1287"))).build();
                }
            }
        });
        for (String fid : new String[]{"12248", "12250"}) {
            h.register(fid, order("repoop", fid));
        }
    }

    /** The repo holdings still held, newest first. */
    private static Handler repoHoldings() {
        return new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (TradeB.class) {
                    List<Map<String, String>> list = orders(c, "repo");
                    for (int i = list.size() - 1; i >= 0; i--) {
                        if ("已成".equals(list.get(i).get("1043"))) {
                            rows.add(list.get(i));
                        }
                    }
                }
                return TradeServerHandlers.page(r.functionId(), r, rows);
            }
        };
    }

    /** The money in the customer's held quoted-repo positions (12192 buys neither ended early nor withdrawn). */
    static synchronized BigDecimal repoHeld(Customer c) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, String> o : orders(c, "repo")) {
            sum = "已成".equals(o.get("1043")) ? sum.add(new BigDecimal(o.get("1044"))) : sum;
        }
        return sum;
    }

    /** A held repo buy with an early termination reserved (12204 sets its date, 1287; 12408 puts back "0"). */
    private static boolean reserved(Map<String, String> o) {
        return "已成".equals(o.get("1043")) && o.get("1287").matches("\\d{8}");
    }

    /** A repo buy of today still held (neither ended early nor withdrawn). */
    private static boolean withdrawable(Map<String, String> o) {
        return "12192".equals(o.get("21004")) && "已成".equals(o.get("1043")) && TradeServerState.today().equals(o.get("1038"));
    }

    /** The held repo position a request names by 1042, 1800 or 1221. */
    private static synchronized Map<String, String> repoHolding(Customer c, TradeServerRecord r) {
        for (Map<String, String> o : orders(c, "repo")) {
            if ("已成".equals(o.get("1043")) && (o.get("1042").equals(r.get("1042")) || o.get("1800").equals(r.get("1800"))
                    || o.get("1221").equals(r.get("1221")))) {
                return o;
            }
        }
        return null;
    }

    /** Shares of an underlying the customer has locked for covered options. */
    public static synchronized long locked(Customer c, String code) {
        Long n = LOCKED.get(c.account + "/" + code);
        return n == null ? 0 : n;
    }

    /** Option order kinds (12560 1026 "1".."6"): buy "1" / sell "0", open "1" / close "0", the position kind, the name. */
    private static final String[][] OPTION_KINDS = {{"1", "1", "0", "买入开仓"}, {"0", "1", "1", "卖出开仓"}, {"1", "0", "1", "买入平仓"},
            {"0", "0", "0", "卖出平仓"}, {"0", "1", "2", "备兑开仓"}, {"1", "0", "2", "备兑平仓"}};
    /** Position kinds (2286 "0", "1", "2"). */
    private static final String[] OPTION_SIDES = {"权利仓", "义务仓", "备兑仓"};
    /** Shares of the underlying one contract is for. */
    private static final long OPTION_UNIT = 10000;
    /** customer account / contract / position kind -> {contracts held, contracts free to close or exercise} */
    private static final Map<String, long[]> OPTION_POSITIONS = new LinkedHashMap<String, long[]>();

    private static String[] optionKind(String kind) {
        return kind.matches("[1-6]") ? OPTION_KINDS[Integer.parseInt(kind) - 1] : null;
    }

    private static String[] optionContract(String code) {
        for (String[] o : OPTION_CONTRACTS) {
            if (o[0].equals(code)) {
                return o;
            }
        }
        return null;
    }

    private static synchronized long[] optionPosition(Customer c, String contract, String side) {
        String key = c.account + "/" + contract + "/" + side;
        long[] pos = OPTION_POSITIONS.get(key);
        if (pos == null) {
            pos = new long[2];
            OPTION_POSITIONS.put(key, pos);
        }
        return pos;
    }

    /** The option orders, newest first: only those still waiting, or only the deals; 1022-1023 bound the dates. */
    private static Handler optionOrders(final boolean waiting, final boolean deals) {
        return new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (TradeB.class) {
                    List<Map<String, String>> list = orders(c, "option");
                    for (int i = list.size() - 1; i >= 0; i--) {
                        Map<String, String> o = list.get(i);
                        String date = o.get("1038");
                        if ((waiting && !"已报".equals(o.get("1043"))) || (deals && !"已成".equals(o.get("1043")))
                                || (r.get("1022").matches("\\d{8}") && date.compareTo(r.get("1022")) < 0)
                                || (r.get("1023").matches("\\d{8}") && date.compareTo(r.get("1023")) > 0)) {
                            continue;
                        }
                        rows.add(o);
                    }
                }
                return TradeServerHandlers.page(r.functionId(), r, rows);
            }
        };
    }

    /** The premium of option contracts: price x count x the contract unit 10000; zero for bad input. */
    private static BigDecimal premium(String price, String count) {
        try {
            return new BigDecimal(price.trim()).multiply(new BigDecimal(count.trim())).multiply(BigDecimal.valueOf(10000));
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** Holds (or on a cancel frees) the shares or funds of an exchange-fund order; the refusal text, or null. */
    private static String holdFund(Customer c, String kind, String code, String amount, boolean hold) {
        if ("1".equals(kind)) {
            Holding held = c.holdings.get(code);
            long qty = Long.parseLong("0" + amount.trim());
            if (held == null || qty <= 0 || (hold && held.available < qty)) {
                return "可赎回份额不足";
            }
            held.available += hold ? -qty : qty;
        } else {
            BigDecimal money = new BigDecimal(amount.trim().length() == 0 ? "0" : amount.trim());
            if (money.signum() <= 0 || (hold && c.available().compareTo(money) < 0)) {
                return "可用资金不足";
            }
            c.frozen = hold ? c.frozen.add(money) : c.frozen.subtract(money);
        }
        return null;
    }

    /** A confirm buy against the agreed sell quote 1347 of code 1036: dealt at the quote's price, the quote shrinks. */
    private static String confirmBuy(TradeServerRecord r, Customer c, TradeServerState s, Handler record) {
        long qty = Long.parseLong("0" + r.get("1040").trim());
        // the state before TradeB, as the pledge handlers take them
        synchronized (s) {
            synchronized (TradeB.class) {
                for (String[] q : NEEQ_QUOTES) {
                    if (!q[0].equals(r.get("1036")) || !q[4].equals(r.get("1347")) || !"90".equals(q[5])) {
                        continue;
                    }
                    if (qty <= 0 || qty > quoteLeft(q)) {
                        return Answer.error("12526", "委托数量超过定价申报剩余数量");
                    }
                    TradeServerState.Order o;
                    try {
                        o = s.order(c, q[0], 0, new BigDecimal(q[2]), qty);
                    } catch (IllegalStateException e) {
                        return Answer.error("12526", e.getMessage());
                    }
                    QUOTE_LEFT.put(q[4], quoteLeft(q) - qty);
                    String answer = record.handle(r, c, s);
                    placed(c, o);
                    return answer;
                }
            }
        }
        return Answer.error("12526", "定价申报不存在");
    }

    /**
     * A limit buy ("81") or sale ("82") placed as the stock orders are (TradeServerState.order): dealt at once at or
     * better than the latest price, else its funds or shares held until it is cancelled.
     */
    private static String limitOrder(TradeServerRecord r, Customer c, TradeServerState s, Handler record) {
        synchronized (s) {
            synchronized (TradeB.class) {
                TradeServerState.Order o;
                try {
                    o = s.order(c, r.get("1036"), "82".equals(r.get("1026")) ? 1 : 0, new BigDecimal(r.get("1041").trim()),
                            Long.parseLong(r.get("1040").trim()));
                } catch (NumberFormatException e) {
                    return Answer.error("12526", "委托价格或数量不正确");
                } catch (IllegalStateException e) {
                    return Answer.error("12526", e.getMessage());
                }
                String answer = record.handle(r, c, s);
                placed(c, o);
                return answer;
            }
        }
    }

    /** Links the NEEQ row just recorded to its state order, which alone holds its status and deal from now on. */
    private static void placed(Customer c, TradeServerState.Order o) {
        List<Map<String, String>> list = orders(c, "neeq");
        Map<String, String> row = list.get(list.size() - 1);
        row.remove("1043");
        row.remove("1044");
        STATE_ORDERS.put(row.get("1042"), o.no);
    }

    private static long quoteLeft(String[] quote) {
        Long left = QUOTE_LEFT.get(quote[4]);
        return left == null ? Long.parseLong(quote[3]) : left;
    }

    private static final String[] NEEQ_TIERS = {"基础层", "创新层", "精选层"};
    /** The transfer ways, as QuoteHttpServerMarket.NEEQ_WAY_LISTS lists their boards. */
    private static final String[] NEEQ_WAYS = {"集合竞价", "连续竞价", "做市"};

    /** The tiers the customer may trade (kept in the profile, "neeq.tiers"; all three at first). */
    private static String neeqTiers(Customer c) {
        return TradeServerHandlers.profile(c, "neeq.tiers", String.join(",", NEEQ_TIERS));
    }

    /**
     * NEEQ lists: "orders" (limit, agreed, confirm and tender orders), "deals" (those dealt, with amount 1049), the
     * subscriptions ("22082"), or all those still waiting ("waiting", what 委托撤单 offers).
     */
    private static Handler neeqQuery(final String kind) {
        return new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (s) {
                    synchronized (TradeB.class) {
                        List<Map<String, String>> list = orders(c, "neeq");
                        for (int i = list.size() - 1; i >= 0; i--) {
                            Map<String, String> o = neeqRow(c, list.get(i));
                            boolean offer = "22082".equals(o.get("21004"));
                            if (("waiting".equals(kind) ? !"已报".equals(o.get("1043")) : "22082".equals(kind) ? !offer
                                    : offer || ("deals".equals(kind) && !"已成".equals(o.get("1043"))))
                                    || !TradeServerHandlers.inDates(r, o.get("1038"))) {
                                continue;
                            }
                            if ("deals".equals(kind)) {
                                o.putIfAbsent("1047", o.get("1040"));
                                o.putIfAbsent("1048", o.get("1041"));
                                BigDecimal price = decimal(o.get("1048"));
                                BigDecimal qty = decimal(o.get("1047"));
                                o.put("1049", price == null || qty == null ? "" : TradeServerHandlers.money(price.multiply(qty)));
                            }
                            rows.add(o);
                        }
                    }
                }
                return TradeServerHandlers.page(r.functionId(), r, rows);
            }
        };
    }

    /** A copy of a NEEQ row; one placed through the state with the status (1043), dealt count (1044, 1047) and price (1048) of its order. */
    private static Map<String, String> neeqRow(Customer c, Map<String, String> row) {
        Map<String, String> o = new LinkedHashMap<String, String>(row);
        // its kind (1026) named, as the ordinary lists name theirs
        for (String[] k : NEEQ_KINDS) {
            if (k[0].equals(row.get("21004")) && k[1].equals(row.get("1026"))) {
                o.put("1026", k[2]);
            }
        }
        for (TradeServerState.Order placed : c.orders) {
            if (placed.no.equals(STATE_ORDERS.get(row.get("1042")))) {
                o.put("1043", placed.statusName());
                o.put("1044", String.valueOf(placed.dealQuantity));
                o.put("1047", String.valueOf(placed.dealQuantity));
                o.put("1048", placed.dealPrice.toPlainString());
            }
        }
        return o;
    }

    /** The name of the first of these boards (lists, names alike) the market.txt row names, or "". */
    private static String board(QuoteHttpServerMarket.Stock q, String[] lists, String[] names) {
        int i = QuoteHttpServerMarket.board(q.boards, lists);
        return i < 0 ? "" : names[i];
    }

    /** The structured fund (parent, A share, B share) one of whose codes this is, or null. */
    private static String[] structuredFund(String code) {
        for (String[] f : STRUCTURED_FUNDS) {
            if (f[0].equals(code) || f[1].equals(code) || f[2].equals(code)) {
                return f;
            }
        }
        return null;
    }

    /** Parent shares the customer can split. */
    private static long splittable(Customer c, String[] f) {
        Holding p = c.holdings.get(f[0]);
        return p == null ? 0 : p.available;
    }

    /** Parent shares the customer's A and B shares can be merged into. */
    private static long mergeable(Customer c, String[] f) {
        Holding a = c.holdings.get(f[1]);
        Holding b = c.holdings.get(f[2]);
        return a == null || b == null ? 0 : 2 * Math.min(a.available, b.available);
    }

    /** Adds (or takes) shares of a fund to the customer's holdings, at a cost of 1.000 a share. */
    private static void move(Customer c, String code, long qty) {
        Holding hd = c.holdings.get(code);
        if (hd == null) {
            hd = new Holding(code, 0, BigDecimal.ONE);
            c.holdings.put(code, hd);
        }
        hd.quantity += qty;
        hd.available += qty;
        if (hd.quantity == 0) {
            c.holdings.remove(code);
        }
    }

    /** The tender offer on a target code or with this purchase code, or null. */
    private static String[] tenderOffer(String code) {
        for (String[] o : TENDER_OFFERS) {
            if (o[0].equals(code) || (o[3].length() > 0 && o[3].equals(code))) {
                return o;
            }
        }
        return null;
    }

    /** A copy of what a customer has recorded in a family (repo, otc, vote ...), newest last. */
    public static synchronized List<Map<String, String>> recorded(String account, String family) {
        List<Map<String, String>> list = ORDERS.get(account + "/" + family);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
    }

    private static synchronized List<Map<String, String>> orders(Customer c, String family) {
        String key = c.account + "/" + family;
        List<Map<String, String>> list = ORDERS.get(key);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            ORDERS.put(key, list);
        }
        return list;
    }

    /** The product catalog of a family, one row a product. */
    private static Handler catalog(final String fid, final String[][] products) {
        return new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String wanted = first(r, "6002", "2285", "1036");
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (String[] p : products) {
                    if (wanted.length() > 0 && !wanted.equals(p[0])) {
                        continue;
                    }
                    rows.add(TradeServerHandlers.row("1036", p[0], "1037", p[1], "6002", p[0], "6003", p[1], "2285", p[0],
                            "2290", p[1], "1683", p[2], "1684", p[2], "1041", p[2], "1181", p[2], "1178", p[2],
                            "1023", p[3], "1040", p[3], "2287", p[3], "1021", p[0].startsWith("0") ? "2" : "3",
                            "1462", "100000"));
                }
                return TradeServerHandlers.page(fid, r, rows);
            }
        };
    }

    /** A new order (subscription, lock, vote ...) kept in the family's list. */
    private static Handler order(final String family, final String fid) {
        return new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String code = first(r, "1036", "6002", "2285", "2287", "1878");
                String qty = first(r, "1040", "1730");
                Stock st = s.stock(code);
                String[] offer = NeeqTenderOffers.offer(code);
                String no;
                synchronized (TradeB.class) {
                    no = "B" + (nextNo++);
                }
                Map<String, String> o = TradeServerHandlers.row("1042", no, "1800", no, "1036", code, "6002", code,
                        "1037", st != null ? st.name : offer != null ? offer[1] : code, "1040", qty, "1041",
                        r.get("1041").length() == 0 && offer != null ? offer[4] : r.get("1041"), "1026", r.get("1026"),
                        "1021", r.get("1021"), "1019", r.get("1019"), "1038", TradeServerState.today(),
                        "1039", TradeServerState.now(), "1043", "已报", "1044", "0", "2285", code, "1878", code,
                        "21004", fid);
                orders(c, family).add(o);
                return new Answer(fid).row(TradeServerHandlers.row("1042", no, "1208", "委托已提交，合同号：" + no)).build();
            }
        };
    }

    /** The family's orders; cancellable only keeps those still reported. */
    private static Handler query(final String family, final boolean cancellable) {
        return new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                List<Map<String, String>> list = orders(c, family);
                synchronized (TradeB.class) {
                    for (int i = list.size() - 1; i >= 0; i--) {
                        Map<String, String> o = list.get(i);
                        if (cancellable && !"已报".equals(o.get("1043"))) {
                            continue;
                        }
                        rows.add(o);
                    }
                }
                return TradeServerHandlers.page(r.functionId(), r, rows);
            }
        };
    }

    /** Withdraws a reported order of the family, found by 1042 or 1800. */
    private static Handler cancel(final String family, final String fid) {
        return new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String no = first(r, "1042", "1800");
                synchronized (TradeB.class) {
                    for (Map<String, String> o : orders(c, family)) {
                        if (no.equals(o.get("1042")) && "已报".equals(o.get("1043"))) {
                            o.put("1043", "已撤");
                            return new Answer(fid).row(TradeServerHandlers.row("1208", "撤单请求已提交")).build();
                        }
                    }
                }
                return Answer.error(fid, "委托不存在或已不能撤单");
            }
        };
    }

    /** A one-row answer with one field. */
    private static Handler ok(final String fid, final String key, final String value) {
        return new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return new Answer(fid).row(TradeServerHandlers.row(key, value)).build();
            }
        };
    }

    private static String first(TradeServerRecord r, String... keys) {
        for (String k : keys) {
            String v = r.get(k).trim();
            if (v.length() > 0) {
                return v;
            }
        }
        return "";
    }
}
