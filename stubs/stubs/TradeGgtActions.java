/*
 * Stand-in (not part of the app): 港股通's corporate actions and shareholder votes on the 沪港通 (17) and 深港通
 * (21) menus, added to the trade stand-in's handler registry with TradeGgtActions.register(handlers). The
 * actions with their choices and the meetings with their motions are the data of
 * stubs/stubs/data/ggt_actions.txt, for HK shares of market.txt. The code lookup (12670), the notices (12816,
 * 12818 by business type) and the motions (12814, 12988) answer from them; declarations (12772: 6035 0 申报,
 * 1 撤销, 2 查询) and votes (12674) are kept per customer and market, and their lists answer from that state:
 * the declarations (12776), the votes (12774) and each motion's vote totals (12986, 1026 0 today, 1 all).
 * Field 6037 (the tree has none for it) carries an action's choice or a meeting's name.
 */
package stubs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.TradeServerHandlers.Handler;
import stubs.TradeServerRecord.Answer;
import stubs.TradeServerState.Customer;
import stubs.TradeServerState.Stock;

public final class TradeGgtActions {
    /** Choices of the corporate actions: code, behavior code (6034), the action's business type (1738), what it chooses. */
    private static final List<String[]> CHOICES = new ArrayList<String[]>();
    /** Motions of the meetings: code, announcement no. (6021), motion no. (6020), motion, meeting. */
    private static final List<String[]> MOTIONS = new ArrayList<String[]>();
    /** customer account + "/" + market + "/" + family (declare, vote) -> its records, oldest first */
    private static final Map<String, List<Map<String, String>>> RECORDS = new LinkedHashMap<String, List<Map<String, String>>>();
    private static int nextNo = 1;

    private TradeGgtActions() {
    }

    static {
        Map<String, String[]> actions = new LinkedHashMap<String, String[]>();
        Map<String, String[]> meetings = new LinkedHashMap<String, String[]>();
        try (InputStream in = TradeGgtActions.class.getResourceAsStream("data/ggt_actions.txt");
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split("\\|");
                if ("action".equals(f[0])) {
                    actions.put(f[1], f);
                } else if ("choice".equals(f[0])) {
                    CHOICES.add(new String[]{f[1], f[2], actions.get(f[1])[2], f[3]});
                } else if ("meeting".equals(f[0])) {
                    meetings.put(f[2], f);
                } else if ("motion".equals(f[0])) {
                    MOTIONS.add(new String[]{meetings.get(f[1])[1], f[1], f[2], f[3], meetings.get(f[1])[3]});
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("trade stand-in: no 港股通 corporate actions", e);
        }
    }

    public static void register(TradeServerHandlers h) {
        Handler handler = new Handler() {
            @Override
            public String handle(TradeServerRecord r, Customer c, TradeServerState s) {
                return answer(r, c, s);
            }
        };
        for (String fid : new String[]{"12670", "12814", "12988", "12816", "12818", "12772", "12776", "12674", "12774", "12986"}) {
            h.register(fid, handler);
        }
    }

    private static synchronized String answer(TradeServerRecord r, Customer c, TradeServerState s) {
        String fid = r.functionId();
        String market = TradeAHandlers.ggtMarket(r);
        String code = r.get("1036");
        Stock st = s.stock(code);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        if ("12670".equals(fid)) {
            if (st == null || code.length() != 5) {
                return Answer.error(fid, "证券代码不存在");
            }
            return new Answer(fid).row(TradeServerHandlers.row("1036", code, "1037", st.name, "1021", market,
                    "1181", st.price.toPlainString())).build();
        }
        if ("12816".equals(fid) || "12818".equals(fid)) {
            for (String[] ch : CHOICES) {
                if ((code.length() == 0 || code.equals(ch[0])) && (r.get("1738").length() == 0 || r.get("1738").equals(ch[2]))) {
                    rows.add(TradeServerHandlers.row("1036", ch[0], "1037", s.stock(ch[0]).name, "1738", ch[2], "6034", ch[1],
                            "6037", ch[3], "1021", market));
                }
            }
            return TradeServerHandlers.page(fid, r, rows);
        }
        if ("12814".equals(fid) || "12988".equals(fid)) {
            for (String[] m : MOTIONS) {
                if (code.length() == 0 || code.equals(m[0])) {
                    rows.add(TradeServerHandlers.row("1036", m[0], "1037", s.stock(m[0]).name, "6021", m[1], "6020", m[2],
                            "2529", m[3], "6037", m[4], "1021", market));
                }
            }
            return TradeServerHandlers.page(fid, r, rows);
        }
        List<Map<String, String>> declared = records(c, market, "declare");
        List<Map<String, String>> votes = records(c, market, "vote");
        if ("12776".equals(fid) || "12774".equals(fid)) {
            for (Map<String, String> d : "12776".equals(fid) ? declared : votes) {
                if ((code.length() == 0 || code.equals(d.get("1036"))) && TradeServerHandlers.inDates(r, d.get("1038"))
                        && (!"1".equals(r.get("1214")) || "已报".equals(d.get("1043")))) {
                    rows.add(d);
                }
            }
            return TradeServerHandlers.page(fid, r, rows);
        }
        if ("12986".equals(fid)) {
            Map<String, Map<String, String>> totals = new LinkedHashMap<String, Map<String, String>>();
            for (Map<String, String> v : votes) {
                if ((code.length() == 0 || code.equals(v.get("1036")))
                        && ("1".equals(r.get("1026")) || TradeServerState.today().equals(v.get("1038")))) {
                    String key = v.get("6021") + "/" + v.get("6020");
                    Map<String, String> t = totals.get(key);
                    if (t == null) {
                        t = TradeServerHandlers.row("1036", v.get("1036"), "1037", v.get("1037"), "6021", v.get("6021"),
                                "6020", v.get("6020"), "2529", v.get("2529"), "6017", "0", "6018", "0", "6019", "0", "1021", market);
                        totals.put(key, t);
                    }
                    for (String k : new String[]{"6017", "6018", "6019"}) {
                        t.put(k, String.valueOf(Long.parseLong(t.get(k)) + Long.parseLong(v.get(k))));
                    }
                }
            }
            return TradeServerHandlers.page(fid, r, new ArrayList<Map<String, String>>(totals.values()));
        }
        if (!c.holder(market).equals(r.get("1019")) || c.holder(market).length() == 0) {
            return Answer.error(fid, "股东账号不正确");
        }
        if ("12772".equals(fid)) {
            return declare(r, market, st, declared);
        }
        return vote(r, market, st, votes);
    }

    /** 12772: a declaration under a choice of an action (6035 0), its cancel (1, the row 1800 or the latest alike) or query (2). */
    private static String declare(TradeServerRecord r, String market, Stock st, List<Map<String, String>> declared) {
        String kind = r.get("6035");
        if ("1".equals(kind) || "2".equals(kind)) {
            long total = 0;
            Map<String, String> found = null;
            for (Map<String, String> d : declared) {
                boolean alike = r.get("1800").length() > 0 ? r.get("1800").equals(d.get("1800"))
                        : r.get("1036").equals(d.get("1036")) && r.get("6034").equals(d.get("6034"));
                if (alike && "已报".equals(d.get("1043"))) {
                    found = d;
                    total += Long.parseLong(d.get("6036"));
                }
            }
            if ("2".equals(kind)) {
                return new Answer("12772").row(TradeServerHandlers.row("1208", "公司行为 " + r.get("6034") + " 已申报 " + total + " 股")).build();
            }
            if (found == null) {
                return Answer.error("12772", "没有可撤销的申报");
            }
            found.put("1043", "已撤");
            return new Answer("12772").row(TradeServerHandlers.row("1042", found.get("1042"), "1208", "撤销成功")).build();
        }
        String[] choice = null;
        for (String[] ch : CHOICES) {
            if (ch[0].equals(r.get("1036")) && ch[1].equals(r.get("6034"))) {
                choice = ch;
            }
        }
        if (choice == null) {
            return Answer.error("12772", "该证券没有此公司行为");
        }
        if (!choice[2].equals(r.get("1738"))) {
            return Answer.error("12772", "业务类别与公司行为不符");
        }
        if (!r.get("6036").matches("[1-9]\\d{0,11}")) {
            return Answer.error("12772", "申报数量不正确");
        }
        Map<String, String> d = record(r, market, st, declared);
        d.putAll(TradeServerHandlers.row("1738", choice[2], "6034", choice[1], "6037", choice[3], "6036", r.get("6036")));
        return new Answer("12772").row(TradeServerHandlers.row("1042", d.get("1042"))).build();
    }

    /** 12674: a vote on a motion of the meeting of the code: 赞成 6017, 反对 6018, 弃权 6019, at least one. */
    private static String vote(TradeServerRecord r, String market, Stock st, List<Map<String, String>> votes) {
        String[] motion = null;
        for (String[] m : MOTIONS) {
            if (m[0].equals(r.get("1036")) && m[1].equals(r.get("6021")) && m[2].equals(r.get("6020"))) {
                motion = m;
            }
        }
        if (motion == null) {
            return Answer.error("12674", "该证券没有此公告或议案");
        }
        long sum = 0;
        for (String k : new String[]{"6017", "6018", "6019"}) {
            if (!r.get(k).matches("0|[1-9]\\d{0,11}")) {
                return Answer.error("12674", "投票数量不正确");
            }
            sum += Long.parseLong(r.get(k));
        }
        if (sum == 0) {
            return Answer.error("12674", "投票数量不正确");
        }
        Map<String, String> v = record(r, market, st, votes);
        v.putAll(TradeServerHandlers.row("6021", motion[1], "6020", motion[2], "2529", motion[3], "6037", motion[4],
                "6017", r.get("6017"), "6018", r.get("6018"), "6019", r.get("6019")));
        return new Answer("12674").row(TradeServerHandlers.row("1042", v.get("1042"))).build();
    }

    /** A new record of the family, reported today under the request's account. */
    private static Map<String, String> record(TradeServerRecord r, String market, Stock st, List<Map<String, String>> family) {
        String no = "H" + (nextNo++);
        Map<String, String> m = TradeServerHandlers.row("1800", no, "1042", no, "1036", st.code, "1037", st.name,
                "1038", TradeServerState.today(), "1039", TradeServerState.now(), "1043", "已报", "1019", r.get("1019"),
                "1021", market);
        family.add(m);
        return m;
    }

    private static List<Map<String, String>> records(Customer c, String market, String family) {
        String key = c.account + "/" + market + "/" + family;
        List<Map<String, String>> list = RECORDS.get(key);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            RECORDS.put(key, list);
        }
        return list;
    }
}
