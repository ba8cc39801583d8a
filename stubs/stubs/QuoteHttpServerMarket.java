/*
 * Market data of the quote-library stand-ins (QuoteHttpServer, QuotePushServer; not part of the
 * app): the stocks of stubs/stubs/data/market.txt (shared with the dispatch stand-in), the values
 * the quote library's servers send computed from them, and the compact number code of those
 * replies (base 93, see com.drateto.util.Base93).
 */
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class QuoteHttpServerMarket {

    /** One stock of market.txt; prices in yuan, volume in hands, amount in yuan. */
    public static final class Stock {
        public final String code;      // "600000.sh"
        public final String market;    // "sh"
        public final String name;
        /** market.txt's type (1 an A share) */
        public final int type;
        public final int decimals;
        public final BigDecimal prevClose, open, high, low, latest;
        public final long volume;
        public final long amount;
        /** its 12th column ("" where none): a NEEQ share's boards, the 2990 list ids its row names */
        public final String boards;

        Stock(String[] f) {
            String raw = f[0].trim();
            this.market = raw.substring(0, 2).toLowerCase(Locale.ROOT);
            this.code = raw.substring(2) + "." + market;
            this.name = f[1].trim();
            this.type = Integer.parseInt(f[2].trim());
            this.decimals = Integer.parseInt(f[3].trim());
            this.prevClose = new BigDecimal(f[4].trim());
            this.open = new BigDecimal(f[5].trim());
            this.high = new BigDecimal(f[6].trim());
            this.low = new BigDecimal(f[7].trim());
            this.latest = new BigDecimal(f[8].trim());
            this.volume = Long.parseLong(f[9].trim());
            this.amount = Long.parseLong(f[10].trim());
            this.boards = f.length > 11 ? f[11].trim() : "";
        }

        /** A price as the integer the servers send (price * 10^decimals). */
        public long raw(BigDecimal price) {
            return price.movePointRight(decimals).setScale(0, java.math.RoundingMode.HALF_UP).longValueExact();
        }

        /** The price step of one book level. */
        public BigDecimal tick() {
            return BigDecimal.ONE.movePointLeft(decimals);
        }
    }

    /** Digits of the base-93 number code: '!'..'~' without ',' and '|', then U+00A0. */
    private static final String DIGITS;

    static {
        StringBuilder b = new StringBuilder();
        for (char c = '!'; c <= '~'; c++) {
            if (c != ',' && c != '|') {
                b.append(c);
            }
        }
        DIGITS = b.append('\u00A0').toString();
    }

    private static Map<String, Stock> stocks;

    private QuoteHttpServerMarket() {
    }

    /** Stocks by code ("600000.sh"), in the file's order. */
    public static synchronized Map<String, Stock> stocks() {
        if (stocks == null) {
            stocks = load();
        }
        return stocks;
    }

    public static Stock stock(String code) {
        return code == null ? null : stocks().get(code.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * A share's rise (up) or fall limit off its previous close, as the exchange sets it: ±20 % on the STAR
     * board (SH68xxxx) and ChiNext (SZ300xxx), else ±10 %, rounded half up to the price's decimals (0.01 for
     * a share); code with its market ("SH688111"). The dispatch stand-in's 2939 and the trade stand-in's
     * 11102 both take it.
     */
    public static BigDecimal limit(String code, BigDecimal prevClose, boolean up) {
        BigDecimal rate = new BigDecimal(code.startsWith("SH68") || code.startsWith("SZ300") ? "0.2" : "0.1");
        return prevClose.multiply(up ? BigDecimal.ONE.add(rate) : BigDecimal.ONE.subtract(rate))
                .setScale(prevClose.scale(), java.math.RoundingMode.HALF_UP);
    }

    /** The NEEQ boards (2990 lists, market.txt's 12th column) of the tiers 基础层, 创新层, 精选层. */
    public static final String[] NEEQ_TIER_LISTS = {"124", "125", "47"};
    /** The NEEQ boards of the transfer ways 集合竞价, 连续竞价, 做市. */
    public static final String[] NEEQ_WAY_LISTS = {"127", "126", "45"};

    /** The index in lists of the first board these boards (a market.txt row's, commas around or not) name, or -1. */
    public static int board(String boards, String[] lists) {
        for (int i = 0; i < lists.length; i++) {
            if (("," + boards + ",").contains("," + lists[i] + ",")) {
                return i;
            }
        }
        return -1;
    }

    private static Map<String, Stock> load() {
        Map<String, Stock> map = new LinkedHashMap<String, Stock>();
        try (InputStream in = open()) {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|");
                if (f.length >= 11) {
                    Stock s = new Stock(f);
                    map.put(s.code, s);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("market data of the quote stand-ins not readable", e);
        }
        return map;
    }

    private static InputStream open() throws IOException {
        InputStream in = QuoteHttpServerMarket.class.getResourceAsStream("data/market.txt");
        if (in != null) {
            return in;
        }
        File f = new File(System.getProperty("standins.market", "stubs/stubs/data/market.txt"));
        if (!f.exists()) {
            f = new File(System.getProperty("user.dir"), "stubs/stubs/data/market.txt");
        }
        return new FileInputStream(f);
    }

    /** Base-93 text of a whole number (not negative). */
    public static String b93(long value) {
        if (value < 0) {
            throw new IllegalArgumentException("negative: " + value);
        }
        StringBuilder b = new StringBuilder();
        long v = value;
        do {
            b.append(DIGITS.charAt((int) (v % DIGITS.length())));
            v /= DIGITS.length();
        } while (v > 0);
        return b.reverse().toString();
    }

    /** A text as a JSON string literal. */
    public static String json(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\');
            }
            b.append(c);
        }
        return b.append('"').toString();
    }

    /**
     * The market info (trading sessions and price power of each market) the library reads from its
     * settings: {"sh": {"power": "2", "unit": "100", "timezone": [...]}, ...}.
     */
    public static String marketInfoJson() {
        String zones = "[{\"open\":\"0930\",\"close\":\"1130\"},{\"open\":\"1300\",\"close\":\"1500\"}]";
        StringBuilder b = new StringBuilder("{");
        String[] markets = {"sh", "sz", "pb", "shl2", "szl2"};
        for (int i = 0; i < markets.length; i++) {
            b.append(i == 0 ? "" : ",").append('"').append(markets[i]).append("\":{\"power\":\"2\",\"float\":\"2\",\"unit\":\"100\",")
                    .append("\"callAuction\":[{\"open\":\"0915\",\"close\":\"0925\"}],\"timezone\":").append(zones)
                    .append(",\"afterTrading\":[{\"open\":\"1505\",\"close\":\"1530\"}]}");
        }
        return b.append('}').toString();
    }

    /** Today in China as yyyyMMdd. */
    public static String today() {
        return dayBack(0);
    }

    /** The weekday n trading days before today (0 = today or the last weekday), as yyyyMMdd. */
    public static String dayBack(int n) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
        while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        for (int i = 0; i < n; ) {
            c.add(Calendar.DAY_OF_MONTH, -1);
            if (c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                i++;
            }
        }
        return String.format(Locale.ROOT, "%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Daily closes of the last n trading days (oldest first), ending with the file's latest price:
     * each earlier close is derived from the next one by a fixed small swing, so every run gives the
     * same line.
     */
    public static List<BigDecimal> dailyCloses(Stock s, int n) {
        List<BigDecimal> closes = new ArrayList<BigDecimal>();
        BigDecimal c = s.latest;
        for (int i = 0; i < n; i++) {
            closes.add(0, c);
            int swing = ((i * 37 + s.code.hashCode()) % 7) - 3; // -3..3 per mille
            c = c.multiply(BigDecimal.valueOf(1000 - swing)).divide(BigDecimal.valueOf(1000), s.decimals,
                    java.math.RoundingMode.HALF_UP);
        }
        return closes;
    }
}
