/*
 * In-memory data of the trade stand-in (not part of the app): registered phones and their
 * communication passwords, customers (fund account, trade password, credit account), their
 * shareholder accounts, funds, holdings and orders, and the securities with their prices: the SH, SZ
 * and NEEQ shares of the quote stand-in (QuoteHttpServerMarket, stubs/stubs/data/market.txt) at their
 * latest prices, its HK shares (5-digit codes, market 17, what the 港股通 pages trade), and a few codes
 * of its own the quotes lack (warrants, funds).
 */
package stubs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TradeServerState {
    /** a phone already registered, with its communication password */
    public static final String DEMO_PHONE = "13800138000";
    public static final String DEMO_PHONE_PASSWORD = "123456";
    /** the demo customer: fund account / trade password */
    public static final String DEMO_ACCOUNT = "100001";
    public static final String DEMO_PASSWORD = "111111";
    /** a newly opened account of another customer (same trade password), due its 新开户自主回访 */
    public static final String NEW_ACCOUNT = "100002";
    /** Carrier list of 13048 (operator,number): where one-key registration SMS go. */
    public static final String SMS_NUMBER = "中国移动,1069000000";

    public static final class Stock {
        public final String code;
        public final String name;
        public final String market;
        public final BigDecimal price;
        public final BigDecimal prevClose;

        Stock(String code, String name, String market, String price, String prevClose) {
            this.code = code;
            this.name = name;
            this.market = market;
            this.price = new BigDecimal(price);
            this.prevClose = new BigDecimal(prevClose);
        }
    }

    public static final class Holding {
        public final String code;
        public long quantity;
        public long available;
        public BigDecimal cost;
        /** the 港股通 market (17 沪港通, 21 深港通) an HK share was bought through, which alone sells it; null for others */
        public String market;

        Holding(String code, long quantity, BigDecimal cost) {
            this.code = code;
            this.quantity = quantity;
            this.available = quantity;
            this.cost = cost;
        }
    }

    public static final class Order {
        public String no;
        public String date;
        public String time;
        public String code;
        /** 0 buy, 1 sell, 12 warrant exercise */
        public int direction;
        public BigDecimal price;
        public long quantity;
        public long dealQuantity;
        /** the price it was filled at (a buy above the market fills at the market price) */
        public BigDecimal dealPrice = BigDecimal.ZERO;
        /** 0 pending, 1 filled, 2 cancelled */
        public int status;
        /** the market (1021) it went through where that is not its share's: 港股通's 17 沪港通 or 21 深港通 */
        public String market;

        public String statusName() {
            return status == 0 ? "已报" : status == 1 ? "已成" : "已撤";
        }

        /** 买卖标志's text (1027) beside its code (1026) */
        public String directionName() {
            return direction == 0 ? "买入" : direction == 1 ? "卖出" : "行权";
        }
    }

    public static final class Customer {
        public final String account;
        public String password;
        public final String name;
        public final String creditAccount;
        /** [kind (1021), shareholder account (1019), main flag] */
        public final List<String[]> shareholders = new ArrayList<String[]>();
        public BigDecimal balance;
        public BigDecimal frozen = BigDecimal.ZERO;
        public final Map<String, Holding> holdings = new LinkedHashMap<String, Holding>();
        public final List<Order> orders = new ArrayList<Order>();
        /** [date, time, amount (+/-), balance after, note(, number of the order filled)] */
        public final List<String[]> flows = new ArrayList<String[]>();
        /** Account-service data: reserved text (13036), customer info (12364), rights (12476), board protocols (12334), risk level (12186). */
        public final Map<String, String> profile = new LinkedHashMap<String, String>();

        Customer(String account, String password, String name, String creditAccount, String balance) {
            this.account = account;
            this.password = password;
            this.name = name;
            this.creditAccount = creditAccount;
            this.balance = new BigDecimal(balance);
        }

        public BigDecimal available() {
            return balance.subtract(frozen);
        }

        /** Adds amount to the balance (takes it when negative) and notes the move in the flows. */
        public void flow(BigDecimal amount, String note) {
            balance = balance.add(amount);
            flows.add(new String[]{today(), now(), amount.setScale(2, RoundingMode.HALF_UP).toPlainString(),
                    balance.setScale(2, RoundingMode.HALF_UP).toPlainString(), note});
        }

        public String holder(String market) {
            for (String[] s : shareholders) {
                if (s[0].equals(market)) {
                    return s[1];
                }
            }
            return "";
        }
    }

    private final Map<String, String> phones = new LinkedHashMap<String, String>();
    private final Map<String, Customer> customers = new LinkedHashMap<String, Customer>();
    private final Map<String, Stock> stocks = new LinkedHashMap<String, Stock>();
    /** token (1750) -> logged-in customer */
    private final Map<String, Customer> sessions = new LinkedHashMap<String, Customer>();
    /** exercise code -> [warrant held, underlying stock]; the exercise code's price is the exercise price */
    private final Map<String, String[]> warrants = new LinkedHashMap<String, String[]>();
    private int nextOrder = 1;

    public TradeServerState() {
        phones.put(DEMO_PHONE, DEMO_PHONE_PASSWORD);
        for (QuoteHttpServerMarket.Stock q : QuoteHttpServerMarket.stocks().values()) {
            if ((q.type == 1 || q.type == 2) && ("sh".equals(q.market) || "sz".equals(q.market) || "so".equals(q.market)) || q.type == 11) {
                stock(q.code.substring(0, q.code.indexOf('.')), q.name, q.type == 11 ? "17"
                        : "sh".equals(q.market) ? "3" : "sz".equals(q.market) ? "2" : "9",
                        q.latest.toPlainString(), q.prevClose.toPlainString());
            }
        }
        stock("580001", "浦发认购", "3", "2.60", "2.55");
        stock("582001", "浦发行权", "3", "8.00", "8.00");
        warrants.put("582001", new String[]{"580001", "600000"});
        stock("519800", "场内货币基金", "3", "100.00", "100.00");
        stock("160900", "分级母基金", "2", "1.000", "1.000");
        stock("150900", "分级A份额", "2", "1.000", "1.000");
        stock("150901", "分级B份额", "2", "1.000", "1.000");
        Customer c = new Customer(DEMO_ACCOUNT, DEMO_PASSWORD, "张三", "200001", "100000.00");
        c.shareholders.add(new String[]{"3", "A123456789", "1"});
        c.shareholders.add(new String[]{"2", "0123456789", "1"});
        c.shareholders.add(new String[]{"9", "0899123456", "1"});
        c.shareholders.add(new String[]{"17", "A123456789", "1"});
        c.shareholders.add(new String[]{"21", "0123456789", "1"});
        c.holdings.put("600000", new Holding("600000", 1000, new BigDecimal("9.80")));
        c.holdings.put("000001", new Holding("000001", 500, new BigDecimal("13.00")));
        c.holdings.put("580001", new Holding("580001", 2000, new BigDecimal("2.40")));
        customers.put(c.account, c);
        Customer credit = new Customer("200001", DEMO_PASSWORD, "张三", "200001", "50000.00");
        credit.shareholders.add(new String[]{"3", "E123456789", "1"});
        credit.shareholders.add(new String[]{"2", "0623456789", "1"});
        customers.put(credit.account, credit);
        Customer fresh = new Customer(NEW_ACCOUNT, DEMO_PASSWORD, "李四", "", "20000.00");
        fresh.shareholders.add(new String[]{"3", "A223456789", "1"});
        fresh.shareholders.add(new String[]{"2", "0223456789", "1"});
        fresh.profile.put("notice.visit", "1");
        customers.put(fresh.account, fresh);
    }

    private void stock(String code, String name, String market, String price, String prev) {
        stocks.put(code, new Stock(code, name, market, price, prev));
    }

    public synchronized String commPassword(String phone) {
        return phones.get(phone);
    }

    /** The phone asked for a key by SMS: a new 6-digit key becomes its communication password. */
    public synchronized String issueSmsKey(String phone) {
        String key = String.format(Locale.ROOT, "%06d", new SecureRandom().nextInt(1000000));
        phones.put(phone, key);
        System.out.println("trade stand-in: SMS key for " + phone + " is " + key);
        return key;
    }

    /** Changes a phone's communication password; false if the old one does not match. */
    public synchronized boolean changeCommPassword(String phone, String oldPassword, String newPassword) {
        String current = phones.get(phone);
        if (current == null || !current.equals(oldPassword) || newPassword == null || newPassword.length() == 0) {
            return false;
        }
        phones.put(phone, newPassword);
        return true;
    }

    /** One-key registrations: token given by 13048 -> phone that sent "dzh-flag-0-token-code", and the code. */
    private final Map<String, String[]> smsRegistrations = new LinkedHashMap<String, String[]>();

    /** A new one-key registration token (13048). */
    public synchronized String newRegistrationToken() {
        String token = String.format(Locale.ROOT, "%08d", new SecureRandom().nextInt(100000000));
        smsRegistrations.put(token, null);
        return token;
    }

    /** The carrier delivers an SMS sent to the registration number: "dzh-<flag>-0-<token>-<code>". */
    public synchronized boolean receiveSms(String fromPhone, String text) {
        String[] p = text.split("-");
        if (p.length != 5 || !"dzh".equals(p[0]) || !smsRegistrations.containsKey(p[3])) {
            return false;
        }
        smsRegistrations.put(p[3], new String[]{fromPhone, p[4]});
        return true;
    }

    /** The phone and SMS code of a registration whose SMS arrived, or null. */
    public synchronized String[] smsRegistration(String token) {
        return smsRegistrations.get(token);
    }

    /** A phone registered without an SMS key (one-key registration by carrier SMS). */
    public synchronized void registerPhone(String phone, String password) {
        phones.put(phone, password);
    }

    public synchronized Customer login(String account, String password) {
        Customer c = customers.get(account);
        if (c == null || !c.password.equals(password)) {
            return null;
        }
        return c;
    }

    /** The ordinary customer whose credit account is this credit customer's, or null. */
    public synchronized Customer ordinary(Customer credit) {
        for (Customer c : customers.values()) {
            if (c != credit && credit.account.equals(c.creditAccount)) {
                return c;
            }
        }
        return null;
    }

    public synchronized String openSession(Customer c) {
        String token = Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE);
        sessions.put(token, c);
        return token;
    }

    public synchronized Customer session(String token) {
        return token == null ? null : sessions.get(token);
    }

    public synchronized Stock stock(String code) {
        return stocks.get(code);
    }

    public static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
    }

    static String now() {
        return new SimpleDateFormat("HHmmss", Locale.ROOT).format(new Date());
    }

    /**
     * Places an order. A buy at or above the price (a sell at or below it) is filled at once;
     * otherwise it waits (buy funds or sell shares are held) until cancelled.
     * Returns the order, or throws IllegalStateException with the refusal text.
     */
    public synchronized Order order(Customer c, String code, int direction, BigDecimal price, long qty) {
        return order(c, code, null, direction, price, qty);
    }

    /** An order through a 港股通 market (17/21; null none): it buys into and sells from that market's holding alone. */
    public synchronized Order order(Customer c, String code, String market, int direction, BigDecimal price, long qty) {
        Stock s = stocks.get(code);
        if (s == null) {
            throw new IllegalStateException("证券代码不存在");
        }
        if (qty <= 0 || price.signum() <= 0) {
            throw new IllegalStateException("委托价格或数量不正确");
        }
        BigDecimal amount = price.multiply(BigDecimal.valueOf(qty)).setScale(2, RoundingMode.HALF_UP);
        Holding h = c.holdings.get(holdingKey(code, market));
        if (direction == 0 && c.available().compareTo(amount) < 0) {
            throw new IllegalStateException("可用资金不足");
        }
        if (direction == 1 && (h == null || h.available < qty)) {
            throw new IllegalStateException("可卖数量不足");
        }
        Order o = new Order();
        o.no = String.valueOf(nextOrder++);
        o.date = today();
        o.time = now();
        o.code = code;
        o.direction = direction;
        o.price = price;
        o.quantity = qty;
        o.market = market;
        c.orders.add(o);
        boolean fills = direction == 0 ? price.compareTo(s.price) >= 0 : price.compareTo(s.price) <= 0;
        if (direction == 1) {
            h.available -= qty;
        }
        if (fills) {
            fill(c, o, s.price);
        } else if (direction == 0) {
            c.frozen = c.frozen.add(amount);
        }
        return o;
    }

    /** A holding's key in Customer.holdings: its code, with the 港股通 market it was bought through. */
    static String holdingKey(String code, String market) {
        return market == null ? code : code + "@" + market;
    }

    private void fill(Customer c, Order o, BigDecimal dealPrice) {
        BigDecimal amount = dealPrice.multiply(BigDecimal.valueOf(o.quantity)).setScale(2, RoundingMode.HALF_UP);
        Holding h = c.holdings.get(holdingKey(o.code, o.market));
        if (o.direction == 0) {
            c.balance = c.balance.subtract(amount);
            if (h == null) {
                h = new Holding(o.code, 0, BigDecimal.ZERO);
                h.market = o.market;
                c.holdings.put(holdingKey(o.code, o.market), h);
            }
            BigDecimal cost = h.cost.multiply(BigDecimal.valueOf(h.quantity)).add(amount);
            h.quantity += o.quantity;
            h.available += o.quantity;
            h.cost = cost.divide(BigDecimal.valueOf(h.quantity), 3, RoundingMode.HALF_UP);
        } else {
            c.balance = c.balance.add(amount);
            h.quantity -= o.quantity;
            if (h.quantity == 0) {
                c.holdings.remove(holdingKey(o.code, o.market));
            }
        }
        o.dealQuantity = o.quantity;
        o.dealPrice = dealPrice;
        o.status = 1;
        c.flows.add(new String[]{o.date, o.time, (o.direction == 0 ? "-" : "") + amount.toPlainString(),
                c.balance.toPlainString(), o.direction == 0 ? "证券买入" : "证券卖出", o.no});
    }

    /** The warrant an exercise code exercises, or null. */
    public synchronized String warrantOf(String exerciseCode) {
        String[] w = warrants.get(exerciseCode);
        return w == null ? null : w[0];
    }

    /**
     * Exercises warrants (1 warrant : 1 share): the exercise price times the quantity is paid,
     * the warrants are used up and the underlying shares join the holdings. Throws
     * IllegalStateException with the refusal text.
     */
    public synchronized Order exercise(Customer c, String exerciseCode, long qty) {
        String[] w = warrants.get(exerciseCode);
        if (w == null) {
            throw new IllegalStateException("行权代码不存在");
        }
        Holding warrant = c.holdings.get(w[0]);
        if (qty <= 0 || warrant == null || warrant.available < qty) {
            throw new IllegalStateException("可行权数量不足");
        }
        BigDecimal price = stocks.get(exerciseCode).price;
        BigDecimal amount = price.multiply(BigDecimal.valueOf(qty)).setScale(2, RoundingMode.HALF_UP);
        if (c.available().compareTo(amount) < 0) {
            throw new IllegalStateException("可用资金不足");
        }
        warrant.quantity -= qty;
        warrant.available -= qty;
        if (warrant.quantity == 0) {
            c.holdings.remove(w[0]);
        }
        Holding h = c.holdings.get(w[1]);
        if (h == null) {
            h = new Holding(w[1], 0, BigDecimal.ZERO);
            c.holdings.put(w[1], h);
        }
        BigDecimal cost = h.cost.multiply(BigDecimal.valueOf(h.quantity)).add(amount);
        h.quantity += qty;
        h.available += qty;
        h.cost = cost.divide(BigDecimal.valueOf(h.quantity), 3, RoundingMode.HALF_UP);
        c.balance = c.balance.subtract(amount);
        Order o = new Order();
        o.no = String.valueOf(nextOrder++);
        o.date = today();
        o.time = now();
        o.code = exerciseCode;
        o.direction = 12;
        o.price = price;
        o.quantity = qty;
        o.dealQuantity = qty;
        o.dealPrice = price;
        o.status = 1;
        c.orders.add(o);
        c.flows.add(new String[]{o.date, o.time, "-" + amount.toPlainString(), c.balance.toPlainString(), "权证行权", o.no});
        return o;
    }

    /** Cancels a waiting order; returns the refusal text, or null when cancelled. */
    public synchronized String cancel(Customer c, String orderNo) {
        for (Order o : c.orders) {
            if (o.no.equals(orderNo)) {
                if (o.status != 0) {
                    return "该委托不可撤销";
                }
                o.status = 2;
                if (o.direction == 0) {
                    c.frozen = c.frozen.subtract(o.price.multiply(BigDecimal.valueOf(o.quantity)).setScale(2, RoundingMode.HALF_UP));
                } else {
                    Holding h = c.holdings.get(holdingKey(o.code, o.market));
                    if (h != null) {
                        h.available += o.quantity;
                    }
                }
                return null;
            }
        }
        return "委托不存在";
    }
}
