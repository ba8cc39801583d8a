/*
 * Stand-in side of the app's QueryResult records (not part of the app): "key=value\u0001"
 * text; the function id is 21004, the answer's return code 21008 (0 = success) and message
 * 21009; a table is 21000=N, rows 21002=i .. 21003=i, then 21001=N.
 */
package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TradeServerRecord {
    private final Map<String, String> fields = new LinkedHashMap<String, String>();
    private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

    public static TradeServerRecord parse(String text) {
        TradeServerRecord r = new TradeServerRecord();
        Map<String, String> row = null;
        for (String item : text.split("\u0001")) {
            int eq = item.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String k = item.substring(0, eq);
            String v = item.substring(eq + 1);
            if ("21002".equals(k)) {
                row = new LinkedHashMap<String, String>();
            } else if ("21003".equals(k)) {
                if (row != null) {
                    r.rows.add(row);
                }
                row = null;
            } else if ("21000".equals(k) || "21001".equals(k)) {
                // table bounds
            } else if (row != null) {
                row.put(k, v);
            } else if (!"1750".equals(k) || !r.fields.containsKey(k)) {
                // the session (1750) is the one the request factory put first; a screen may send its own
                // 1750 after it (FundMS 11110, XwrZxsx, 12764)
                r.fields.put(k, v);
            }
        }
        return r;
    }

    public String get(String key) {
        String v = fields.get(key);
        return v == null ? "" : v;
    }

    public int getInt(String key, int def) {
        try {
            return Integer.parseInt(get(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String functionId() {
        return get("21004");
    }

    public List<Map<String, String>> rows() {
        return rows;
    }

    /** Builds an answer. */
    public static final class Answer {
        private final StringBuilder sb = new StringBuilder();
        private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

        public Answer(String functionId) {
            put("21008", "0");
            put("21004", functionId);
        }

        public static String error(String functionId, String message) {
            StringBuilder sb = new StringBuilder();
            sb.append("21008=-1\u0001").append("21004=").append(functionId).append('\u0001');
            sb.append("21009=").append(message).append('\u0001');
            return sb.toString();
        }

        public Answer put(String key, Object value) {
            sb.append(key).append('=').append(value == null ? "" : value).append('\u0001');
            return this;
        }

        public Answer row(Map<String, String> row) {
            rows.add(row);
            return this;
        }

        public String build() {
            StringBuilder out = new StringBuilder(sb);
            if (!rows.isEmpty()) {
                out.append("21000=").append(rows.size()).append('\u0001');
                for (int i = 0; i < rows.size(); i++) {
                    out.append("21002=").append(i).append('\u0001');
                    for (Map.Entry<String, String> e : rows.get(i).entrySet()) {
                        out.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue()).append('\u0001');
                    }
                    out.append("21003=").append(i).append('\u0001');
                }
                out.append("21001=").append(rows.size()).append('\u0001');
            }
            return out.toString();
        }
    }
}
