/*
 * Stand-in (not part of the app): the trade functions of the new-issue robot (新股机器人: 18012 the new
 * shares it can book, 18004 a booking, 18006 the bookings, 18008 a booking withdrawn), the subscription
 * priorities (12926/12940 the subscriptions with their priority 3204, 18406/18408 set them), the one-key
 * bond subscription's quantities (22028) and the STAR and ChiNext boards' lists (22064 orders, 22066
 * deals, 22068 a cancel), added to the trade stand-in's handler registry with
 * TradeNewIssues.register(handlers) after TradeAHandlers. The issues and subscriptions are
 * TradeAHandlers' (ISSUES, subscriptions); the boards' orders are the state's (TradeServerState.order,
 * cancel); the robot's bookings are kept per customer here.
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

public final class TradeNewIssues {
    /** customer account -> the robot's bookings, oldest first */
    private static final Map<String, List<Map<String, String>>> BOOKINGS = new LinkedHashMap<String, List<Map<String, String>>>();
    private static int nextNo = 1;

    private TradeNewIssues() {
    }

    public static void register(TradeServerHandlers h) {
        registerRobot(h);
        Handler priorities = new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                // the stock subscriptions, or the bonds' (1026 "2"), each with its first allotment number (1219)
                boolean bonds = "2".equals(r.get("1026"));
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (Map<String, String> m : TradeAHandlers.subscriptions(c)) {
                    String[] i = TradeAHandlers.find(TradeAHandlers.ISSUES, m.get("1036"));
                    if (i != null && "2".equals(i[5]) == bonds) {
                        Map<String, String> row = new LinkedHashMap<String, String>(m);
                        row.put("1219", m.get("1057"));
                        rows.add(row);
                    }
                }
                return TradeServerHandlers.page(r.functionId(), r, rows);
            }
        };
        h.register("12926", priorities);
        h.register("12940", priorities);
        Handler setPriorities = new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                for (Map<String, String> one : r.rows()) {
                    for (Map<String, String> m : TradeAHandlers.subscriptions(c)) {
                        if (m.get("1800").equals(one.get("1800"))) {
                            m.put("3204", one.get("3204"));
                        }
                    }
                }
                return new Answer(r.functionId()).row(TradeServerHandlers.row("1273", "申购优先级设置成功")).build();
            }
        };
        h.register("18406", setPriorities);
        h.register("18408", setPriorities);
        // each listed issue's quantity the customer may still subscribe (6203, in the order of 1036)
        h.register("22028", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<String> left = new ArrayList<String>();
                for (String code : r.get("1036").split(",")) {
                    String[] i = TradeAHandlers.find(TradeAHandlers.ISSUES, code);
                    left.add(i == null ? "0" : String.valueOf(TradeAHandlers.quotaLeft(c, i)));
                }
                return new Answer("22028").row(TradeServerHandlers.row("6203", String.join(",", left))).build();
            }
        });
        registerBoards(h);
    }

    /**
     * The robot: today's new shares (kind "1" of TradeAHandlers.ISSUES), each with what the customer may still
     * subscribe of it (2323), and the customer's bookings of them.
     */
    private static void registerRobot(TradeServerHandlers h) {
        h.register("18012", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String code = r.get("1036").trim();
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (String[] i : TradeAHandlers.ISSUES) {
                    if ("1".equals(i[5]) && (code.length() == 0 || code.equals(i[0]))) {
                        rows.add(TradeServerHandlers.row("1036", i[0], "1037", i[1], "1021", i[2], "1019", c.holder(i[2]),
                                "1116", i[3], "2323", String.valueOf(TradeAHandlers.quotaLeft(c, i)), "1285", TradeServerState.today()));
                    }
                }
                if (code.length() > 0 && rows.isEmpty()) {
                    return Answer.error("18012", "不是可申购的新股");
                }
                return TradeServerHandlers.page("18012", r, rows);
            }
        });
        h.register("18004", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                String[] i = TradeAHandlers.find(TradeAHandlers.ISSUES, r.get("1036"));
                if (i == null || !"1".equals(i[5])) {
                    return Answer.error("18004", "不是可申购的新股");
                }
                String refused = TradeAHandlers.overQuota(c, i, r.get("1040"));
                if (refused != null) {
                    return Answer.error("18004", refused);
                }
                String no;
                synchronized (TradeNewIssues.class) {
                    no = "R" + (nextNo++);
                    bookings(c).add(TradeServerHandlers.row("1800", no, "1042", no, "1036", i[0], "1037", i[1], "1021", i[2],
                            "1019", c.holder(i[2]), "1041", i[3], "1040", r.get("1040").trim(), "1038", TradeServerState.today(),
                            "1039", TradeServerState.now(), "6106", r.get("6106"), "6107", r.get("6107"), "1043", "已埋单"));
                }
                return new Answer("18004").row(TradeServerHandlers.row("1042", no, "1208", "埋单成功，编号：" + no)).build();
            }
        });
        // the bookings made in 1022..1023, newest first; 1214 "1" only those still booked
        h.register("18006", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                synchronized (TradeNewIssues.class) {
                    List<Map<String, String>> list = bookings(c);
                    for (int k = list.size() - 1; k >= 0; k--) {
                        Map<String, String> b = list.get(k);
                        if (TradeServerHandlers.inDates(r, b.get("1038"))
                                && (!"1".equals(r.get("1214")) || "已埋单".equals(b.get("1043")))) {
                            rows.add(b);
                        }
                    }
                }
                return TradeServerHandlers.page("18006", r, rows);
            }
        });
        h.register("18008", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                synchronized (TradeNewIssues.class) {
                    for (Map<String, String> b : bookings(c)) {
                        if (b.get("1800").equals(r.get("1800")) && "已埋单".equals(b.get("1043"))) {
                            b.put("1043", "已撤单");
                            return new Answer("18008").row(TradeServerHandlers.row("1208", "撤单成功")).build();
                        }
                    }
                }
                return Answer.error("18008", "埋单不存在或已不能撤单");
            }
        });
    }

    private static List<Map<String, String>> bookings(Customer c) {
        return BOOKINGS.computeIfAbsent(c.account, k -> new ArrayList<Map<String, String>>());
    }

    /**
     * 科创板交易 and 创业板's lists: the customer's orders of the board 1021 names (3 STAR, SH68xxxx; 2 ChiNext,
     * SZ300xxx; else both) placed in 1022..1023, newest first: 22064 all (1214 "1" those still waiting), 22066
     * the dealt; 22068 cancels a waiting one (1800).
     */
    private static void registerBoards(TradeServerHandlers h) {
        Handler orders = new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                boolean deals = "22066".equals(r.functionId());
                int status = deals ? 1 : "1".equals(r.get("1214")) ? 0 : -1;
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (Map<String, String> o : TradeAHandlers.orderRows(c, s, status)) {
                    if (onBoard(r.get("1021"), o.get("1021"), o.get("1036")) && TradeServerHandlers.inDates(r, o.get("1038"))) {
                        o.put("1049", TradeServerHandlers.money(new BigDecimal(o.get("1048")).multiply(new BigDecimal(o.get("1047")))));
                        rows.add(o);
                    }
                }
                return TradeServerHandlers.page(r.functionId(), r, rows);
            }
        };
        h.register("22064", orders);
        h.register("22066", orders);
        h.register("22068", new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return TradeAHandlers.cancel("22068", c, s, r.get("1800"));
            }
        });
    }

    private static boolean onBoard(String board, String market, String code) {
        boolean star = "3".equals(market) && code.startsWith("68");
        boolean chiNext = "2".equals(market) && code.startsWith("300");
        return "3".equals(board) ? star : "2".equals(board) ? chiNext : star || chiNext;
    }
}
