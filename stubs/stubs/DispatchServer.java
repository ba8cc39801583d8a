/*
 * Stand-in for the broker's dispatch (调度) server and quote (行情) server, for local runs and tests
 * (not part of the app). Plain java.net, no Android.
 *
 * Protocol (as written by com.android.dazhihui.net.PacketRequest and read by net.PacketResponse):
 * a request or reply block is a run of frames, each
 *   header u8 ('{' = 123, or 0) | function id u16 | flag u8 | 0 u8 | payload length u16 | payload
 * with every number little-endian. The server answers each request block with one reply block,
 * written at once (the app reads one block per connection).
 *
 * It answers the dispatch login 1000/10001 with its own address as the quote server and the trade
 * stand-in's as the trade server, the session packets (2925 session id, 2946 screen, 2963 end,
 * 2602, 2948), the 3001 wrapper (500/520/523), the 2954 disclaimer, and quote requests (2939, 2940,
 * 2955, 2990) computed from the market data file stubs/stubs/data/market.txt.
 *
 * To serve another function id: write a method "void replyNNNN(Frame request, Session session,
 * Replies out)" and register it in registerHandlers().
 */
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class DispatchServer {

    /** Handles one request frame; adds its reply frames to out (none is fine). */
    public interface FuncHandler {
        void handle(Frame request, Session session, Replies out) throws IOException;
    }

    /** One frame of a request: function id, flag and payload. */
    public static final class Frame {
        public final int funcId;
        public final int flag;
        public final byte[] payload;

        Frame(int funcId, int flag, byte[] payload) {
            this.funcId = funcId;
            this.flag = flag;
            this.payload = payload;
        }

        public In reader() {
            return new In(payload);
        }
    }

    /** What one request block carried besides its data frames. */
    public static final class Session {
        /** session id of the 2925 frame, 0 when the request had none */
        public long sessionId;
        public boolean had2925;
        /** screen code of the 2946 frame */
        public int screenCode = -1;
    }

    /** Reply frames of one request block. */
    public static final class Replies {
        private final List<byte[]> frames = new ArrayList<byte[]>();

        public void add(int funcId, Out payload) {
            add(funcId, 0, payload.toByteArray());
        }

        public void add(int funcId, int flag, byte[] payload) {
            Out frame = new Out();
            frame.u8(123);
            frame.u16(funcId);
            frame.u8(flag);
            frame.u8(0);
            frame.u16(payload.length);
            frame.bytes(payload);
            frames.add(frame.toByteArray());
        }

        public boolean isEmpty() {
            return frames.isEmpty();
        }

        byte[] toByteArray() {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (byte[] f : frames) {
                all.write(f, 0, f.length);
            }
            return all.toByteArray();
        }
    }

    /** Little-endian writer, same layout as net.PacketWriter. */
    public static final class Out {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

        public Out u8(int v) {
            buf.write(v & 0xFF);
            return this;
        }

        public Out u16(int v) {
            buf.write(v & 0xFF);
            buf.write((v >>> 8) & 0xFF);
            return this;
        }

        public Out i32(int v) {
            for (int i = 0; i < 4; i++) {
                buf.write((v >>> (8 * i)) & 0xFF);
            }
            return this;
        }

        public Out i64(long v) {
            for (int i = 0; i < 8; i++) {
                buf.write((int) ((v >>> (8 * i)) & 0xFF));
            }
            return this;
        }

        public Out str(String s) {
            byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
            u16(b.length);
            buf.write(b, 0, b.length);
            return this;
        }

        public Out strArray(String[] values) {
            u16(values.length);
            for (String v : values) {
                str(v);
            }
            return this;
        }

        public Out bytes(byte[] b) {
            buf.write(b, 0, b.length);
            return this;
        }

        public byte[] toByteArray() {
            return buf.toByteArray();
        }
    }

    /** Little-endian reader, same layout as net.PacketReader; reads past the end give 0/"". */
    public static final class In {
        private final byte[] data;
        private int pos;

        public In(byte[] data) {
            this.data = data == null ? new byte[0] : data;
        }

        public int remaining() {
            return data.length - pos;
        }

        public int u8() {
            return pos < data.length ? data[pos++] & 0xFF : 0;
        }

        public int u16() {
            return u8() | (u8() << 8);
        }

        public int i32() {
            return u8() | (u8() << 8) | (u8() << 16) | (u8() << 24);
        }

        public long i64() {
            long v = 0;
            for (int i = 0; i < 8; i++) {
                v |= ((long) u8()) << (8 * i);
            }
            return v;
        }

        public String str() {
            int len = u16();
            len = Math.min(len, remaining());
            String s = new String(data, pos, len, StandardCharsets.UTF_8);
            pos += len;
            return s;
        }

        public String[] strArray() {
            int n = u16();
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < n && remaining() > 0; i++) {
                list.add(str());
            }
            return list.toArray(new String[0]);
        }

        public byte[] bytes(int len) {
            len = Math.min(len, remaining());
            byte[] b = new byte[len];
            System.arraycopy(data, pos, b, 0, len);
            pos += len;
            return b;
        }
    }

    /** One instrument of the market data file; prices in units of 10^-decimals. */
    public static final class Stock {
        public String code;
        public String name;
        public int type;
        public int decimals;
        public int prevClose;
        public int open;
        public int high;
        public int low;
        public int latest;
        public int volume;
        public long amount;
        /** The 2990 lists that name this row: NEEQ boards, the HK, STAR and plate lists ("" for the A shares). */
        public String boards = "";
        /** A CDR/GDR's base security (its 13th column), "" for any other row. */
        public String base = "";
        /** A future's settlement and open interest (its 13th and 14th columns), else 0. */
        public int settlement;
        public int openInterest;
        /** An A share's float shares in 10 000s (its 14th column), 0 where the file has none. */
        public long floatShares;
    }

    private final String host;
    private final int port;
    private final int tradePort;
    private final Map<Integer, FuncHandler> handlers = new HashMap<Integer, FuncHandler>();
    private final Map<String, Stock> market = new LinkedHashMap<String, Stock>();
    private final AtomicLong sessionIds = new AtomicLong(880000L);
    private ServerSocket serverSocket;
    private volatile boolean running;

    public DispatchServer(String host, int port, int tradePort) {
        this.host = host;
        this.port = port;
        this.tradePort = tradePort;
        loadMarket();
        registerHandlers();
    }

    /** function id -> reply method; add a line for each new reply. */
    private void registerHandlers() {
        handlers.put(1000, this::replyLogin);
        handlers.put(10001, this::replyLogin);
        handlers.put(3001, this::reply3001);
        handlers.put(2954, this::reply2954);
        handlers.put(2939, this::reply2939);
        handlers.put(2940, this::reply2940);
        handlers.put(2955, this::reply2955);
        handlers.put(2990, this::reply2990);
        ChartReplies.register(this);
    }

    /** Lets other stand-in code add or replace the reply of a function id. */
    public void register(int funcId, FuncHandler handler) {
        handlers.put(funcId, handler);
    }

    public Map<String, Stock> getMarket() {
        return market;
    }

    public Stock stock(String code) {
        return market.get(code);
    }

    // ------------------------------------------------------------------ market data file

    private void loadMarket() {
        InputStream in = DispatchServer.class.getResourceAsStream("data/market.txt");
        try {
            if (in == null) {
                File f = new File(System.getProperty("standins.market", "stubs/stubs/data/market.txt"));
                if (!f.exists()) {
                    f = new File(System.getProperty("user.dir"), "stubs/stubs/data/market.txt");
                }
                in = new FileInputStream(f);
            }
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] p = line.split("\\|");
                if (p.length < 11) {
                    continue;
                }
                Stock s = new Stock();
                s.code = p[0].trim();
                s.name = p[1].trim();
                s.type = Integer.parseInt(p[2].trim());
                s.decimals = Integer.parseInt(p[3].trim());
                s.prevClose = scale(p[4], s.decimals);
                s.open = scale(p[5], s.decimals);
                s.high = scale(p[6], s.decimals);
                s.low = scale(p[7], s.decimals);
                s.latest = scale(p[8], s.decimals);
                s.volume = Integer.parseInt(p[9].trim());
                s.amount = Long.parseLong(p[10].trim());
                // futures (7) and options (8) use the extra columns for their own figures
                s.boards = s.type != 7 && s.type != 8 && p.length > 11 && !p[11].trim().isEmpty() ? "," + p[11].trim() + "," : "";
                s.base = s.type != 7 && s.type != 8 && p.length > 12 ? p[12].trim() : "";
                if (s.type == 7 && p.length > 13) {
                    s.settlement = scale(p[12], s.decimals);
                    s.openInterest = Integer.parseInt(p[13].trim());
                }
                s.floatShares = s.type != 7 && s.type != 8 && p.length > 13 ? Long.parseLong(p[13].trim()) : 0;
                market.put(s.code, s);
            }
            r.close();
        } catch (IOException e) {
            throw new IllegalStateException("market data file not readable", e);
        }
    }

    private static int scale(String value, int decimals) {
        return new java.math.BigDecimal(value.trim()).movePointRight(decimals).intValue();
    }

    // ------------------------------------------------------------------ server

    public synchronized void start() throws IOException {
        if (running) {
            return;
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
        running = true;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "stand-in dispatch " + port);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized void stop() {
        running = false;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket s = serverSocket.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(s);
                    }
                }, "stand-in dispatch client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    System.err.println("[DispatchServer] accept: " + e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                pending.write(buffer, 0, n);
                byte[] all = pending.toByteArray();
                int complete = completeLength(all);
                if (complete == 0 || complete != all.length) {
                    continue;
                }
                pending.reset();
                byte[] reply = answer(parseFrames(all));
                if (reply.length > 0) {
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // client went away
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static int completeLength(byte[] data) {
        int pos = 0;
        while (pos + 7 <= data.length) {
            int len = (data[pos + 5] & 0xFF) | ((data[pos + 6] & 0xFF) << 8);
            if (pos + 7 + len > data.length) {
                break;
            }
            pos += 7 + len;
        }
        return pos;
    }

    private static List<Frame> parseFrames(byte[] data) {
        List<Frame> frames = new ArrayList<Frame>();
        int pos = 0;
        while (pos + 7 <= data.length) {
            int funcId = (data[pos + 1] & 0xFF) | ((data[pos + 2] & 0xFF) << 8);
            int flag = data[pos + 3] & 0xFF;
            int len = (data[pos + 5] & 0xFF) | ((data[pos + 6] & 0xFF) << 8);
            byte[] payload = new byte[len];
            System.arraycopy(data, pos + 7, payload, 0, len);
            frames.add(new Frame(funcId, flag, payload));
            pos += 7 + len;
        }
        return frames;
    }

    /** Session frames first, then one reply per data frame in request order. */
    byte[] answer(List<Frame> frames) throws IOException {
        Session session = new Session();
        boolean screenRequest = false;
        for (Frame f : frames) {
            if (f.funcId == 2925) {
                session.had2925 = true;
                session.sessionId = f.reader().i64();
            } else if (f.funcId == 2946) {
                session.screenCode = f.reader().i32();
                screenRequest = true;
            }
        }
        Replies out = new Replies();
        // A screen request without a session, or with session 0, gets a new session id; a 2925
        // frame is echoed with the session it carried.
        if (session.had2925 || screenRequest) {
            long id = session.sessionId != 0L ? session.sessionId : sessionIds.incrementAndGet();
            session.sessionId = id;
            out.add(2925, new Out().i64(id));
        }
        for (Frame f : frames) {
            FuncHandler h = handlers.get(f.funcId);
            if (h != null) {
                h.handle(f, session, out);
            }
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ replies

    /**
     * Dispatch login (ServerConnectionManager.buildLoginRequest: version, systemId, model,
     * sessionType). Reply as read by ServerConnectionManager.handleResponse: link hosts (quote
     * server), trade "ip:port" set, account name, latest version, update url, need-upgrade,
     * force-upgrade, protocol flag, update type, u16, update text, u16, u8, dispatch list. A version
     * newer than the app's (standins.upgradeVersion, HttpServer.upgradeVersion) is offered as an
     * upgrade whose package the HTTP stand-in serves.
     */
    void replyLogin(Frame request, Session session, Replies out) {
        In in = request.reader();
        String version = in.str();
        String offered = HttpServer.upgradeVersion;
        boolean upgrade = newerVersion(offered, version) && StandIns.http != null;
        Out o = new Out();
        o.strArray(new String[]{host + ":" + port});
        o.strArray(new String[]{host + ":" + tradePort});
        o.str("");
        o.str(upgrade ? offered : version);
        o.str(upgrade ? StandIns.http.getBaseUrl() + "/download/app-update.apk" : "");
        o.u8(upgrade ? 1 : 0);
        o.u8(0);
        o.u8(1);
        o.u8(0);
        o.u16(0);
        o.str(upgrade ? "1. 本地测试升级包\\n2. 修正若干问题" : "");
        o.u16(0);
        o.u8(0);
        o.strArray(new String[]{host + ":" + port + ":0"});
        out.add(request.funcId, o);
    }

    /** Dotted versions compared number by number: is a newer than b? */
    static boolean newerVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt("0" + x[i].replaceAll("\\D", "")) : 0;
            int q = i < y.length ? Integer.parseInt("0" + y[i].replaceAll("\\D", "")) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    /**
     * 3001 wrapper: u8 2 then an inner frame funcId u16, u16, len u16, i32, payload. The reply names
     * the inner function, code 0, and for 500/520/523 error byte 0 (done).
     */
    void reply3001(Frame request, Session session, Replies out) {
        In in = request.reader();
        int kind = in.u8();
        int inner = in.u16();
        Out o = new Out().u8(kind).u16(inner).u16(0).u16(0).i32(0);
        if (inner == 500 || inner == 520 || inner == 523) {
            o.u8(0);
        }
        out.add(3001, o);
    }

    /** 2954 disclaimer: u16, text. */
    void reply2954(Frame request, Session session, Replies out) {
        out.add(2954, new Out().u16(0).str("本地行情服务仅供测试：行情数据来自 market.txt，不构成投资建议。"));
    }

    /**
     * 2939 static data of one code: code, name, type u8, decimals u8, unit u16, prevClose i32,
     * rise limit i32, fall limit i32 (0 where there is none: indexes, plates, HK and London shares; else
     * QuoteHttpServerMarket.limit, as the trade stand-in's 11102), the float shares in hands i32
     * (QuoteReplies.floatHands; the app's 换手 and 流通值 read it), i32; a NEEQ share's tier and
     * transfer way after them.
     */
    void reply2939(Frame request, Session session, Replies out) {
        Stock s = stock(request.reader().str());
        if (s == null) {
            return;
        }
        boolean noLimit = s.type == 0 || s.type == 6 || s.type == 11 || s.type == 13;
        java.math.BigDecimal prevClose = java.math.BigDecimal.valueOf(s.prevClose, s.decimals);
        int up = QuoteHttpServerMarket.limit(s.code, prevClose, true).unscaledValue().intValue();
        int down = QuoteHttpServerMarket.limit(s.code, prevClose, false).unscaledValue().intValue();
        Out o = new Out().str(s.code).str(s.name).u8(s.type).u8(s.decimals).u16(100)
                .i32(s.prevClose).i32(noLimit ? 0 : up).i32(noLimit ? 0 : down).i32(QuoteReplies.floatHands(s)).i32(0);
        if (!s.boards.isEmpty()) {
            // a NEEQ share's tier and transfer way, as the NEEQ order form reads on: u8, i32, tier u8 (1 基础层,
            // 2 创新层, 3 精选层: boards 124/125/47), u16, i32, str, u16, way u8 ('C' 集合竞价 127, 'B' 连续竞价 126,
            // 'M' 做市 45)
            int tier = QuoteHttpServerMarket.board(s.boards, QuoteHttpServerMarket.NEEQ_TIER_LISTS) + 1;
            int way = "0CBM".charAt(QuoteHttpServerMarket.board(s.boards, QuoteHttpServerMarket.NEEQ_WAY_LISTS) + 1);
            o.u8(0).i32(0).u8(tier).u16(0).i32(0).str("").u16(0).u8(way);
        }
        out.add(2939, o);
    }

    /**
     * 2940 dynamic data of one code: u8 flag, latest, open, high, low, volume, amount/10000,
     * inner volume, outer volume, volume ratio (0.01, QuoteReplies.volumeRatio as the lists); flag 1 (a future or an HK share) adds the average price (the
     * minute line's last average, ChartReplies.minutes), settlement and open interest; then u16 0,
     * u16 level count (10; 0 for an index or a plate, which has no book), then price/volume pairs: five sell levels from deepest to best, then five buy levels
     * from best to deepest. A level's volume is in shares for SH/SZ shares (the chart's book shows
     * them in hands), else in the market file's units; 3012 gives the same levels in hands.
     */
    void reply2940(Frame request, Session session, Replies out) {
        Stock s = stock(request.reader().str());
        if (s == null) {
            return;
        }
        int levels = s.type == 0 || s.type == 6 ? 0 : 5;
        int shares = s.type == 1 && (s.code.startsWith("SH") || s.code.startsWith("SZ")) ? 100 : 1;
        boolean extra = s.type == 7 || s.type == 11;
        Out o = new Out().u8(extra ? 1 : 0).i32(s.latest).i32(s.open).i32(s.high).i32(s.low).i32(s.volume)
                .i32((int) (s.amount / 10000L)).i32((int) (s.volume * 45L / 100)).i32(s.volume - (int) (s.volume * 45L / 100)).i32(QuoteReplies.volumeRatio(s));
        if (extra) {
            int[][] minutes = ChartReplies.minutes(s);
            o.i32(minutes[minutes.length - 1][2]).i32(s.settlement).i32(s.openInterest);
        }
        o.u16(0).u16(levels * 2);
        for (int i = levels; i >= 1; i--) {
            o.i32(s.latest + i).i32(levelVolume(s, i, true) * shares);
        }
        for (int i = 0; i < levels; i++) {
            o.i32(s.latest - i).i32(levelVolume(s, i, false) * shares);
        }
        out.add(2940, o);
    }

    static int levelVolume(Stock s, int level, boolean sell) {
        return s.type == 0 ? 0 : Math.max(1, (s.volume / 1000) * (level + 1) / (sell ? 3 : 2));
    }

    /**
     * 2955 list by codes: u16 kind (107), u16 field set, str[] codes. Reply (as read by
     * SelfSelectedStockScreen): u16 kind, u16 field set, u16 total, u16 count, then per code: code,
     * name, u8 decimals, u8 type, prevClose, open, latest, high, low, volume, then unless the field set
     * is 0 (the 新三板 page's index strip, which reads the fields up to volume): u16 0, amount/10000,
     * u16 amplitude (0.01 %), u16 volume ratio (0.01), i16 change (0.01 %), i16 speed, u8 0,
     * i32 0, i32 0 [, u8 0 when bit 15 of the field set is on].
     */
    void reply2955(Frame request, Session session, Replies out) {
        In in = request.reader();
        int kind = in.u16();
        int fieldSet = in.u16();
        String[] codes = in.strArray();
        List<Stock> rows = new ArrayList<Stock>();
        for (String c : codes) {
            Stock s = stock(c);
            if (s != null) {
                rows.add(s);
            }
        }
        Out o = new Out().u16(kind).u16(fieldSet).u16(rows.size()).u16(rows.size());
        for (Stock s : rows) {
            int amplitude = s.prevClose == 0 ? 0 : (int) ((s.high - s.low) * 10000L / s.prevClose);
            int change = s.prevClose == 0 ? 0 : (int) ((s.latest - s.prevClose) * 10000L / s.prevClose);
            o.str(s.code).str(s.name).u8(s.decimals).u8(s.type).i32(s.prevClose).i32(s.open).i32(s.latest)
                    .i32(s.high).i32(s.low).i32(s.volume);
            if (fieldSet != 0) {
                o.u16(0).i32((int) (s.amount / 10000L)).u16(amplitude).u16(100).u16(change).u16(0).u8(0).i32(0)
                        .i32(0);
            }
            if ((fieldSet & 0x8000) != 0) {
                o.u8(0);
            }
        }
        out.add(2955, o);
    }

    /** The NEEQ boards 新三板's tabs list (MarketBoardFilter: 挂牌公司 … 两网及退市 28, 优先股 46). */
    static final java.util.Set<Integer> NEEQ_BOARDS = java.util.Set.of(29, 47, 125, 124, 126, 45, 127, 28, 46);

    /**
     * 2990 field-set list: u16 sub (0x6b self stocks, 0x6a browsed, 107 by codes, else a ranking),
     * i32 field mask, then str[] codes (sub 107/0x6a/0x6b) or u8 list, u8 order, u16 start,
     * u16 count (a ranking of the rows that list sub names in market.txt: a NEEQ board, 2315 the NEEQ
     * indices, 201 the HK shares, 202 the STAR shares, 203/204 the industry/concept plates, 82 the ChiNext
     * shares early after their listing; else, but for a NEEQ board (NEEQ_BOARDS), of the A shares, 25 of
     * the ChiNext ones, SZ300). Reply header: u16 sub, i32 mask, u16 total, u16 count, then one record per stock.
     * The record layout is the one the quote screens' SelfStock / MarketStockVo read
     * (QuoteReplies.record2990).
     */
    void reply2990(Frame request, Session session, Replies out) {
        In in = request.reader();
        int sub = in.u16();
        int mask = in.i32();
        List<Stock> rows = new ArrayList<Stock>();
        if (sub == 107 || sub == 0x6a || sub == 0x6b) {
            for (String c : in.strArray()) {
                Stock s = stock(c);
                if (s != null) {
                    rows.add(s);
                }
            }
        } else {
            final int list = in.u8();
            final int order = in.u8();
            int start = in.u16();
            int count = in.u16();
            List<Stock> all = new ArrayList<Stock>();
            // the rows list sub names (a NEEQ board (MarketBoardFilter), the HK shares, the STAR shares,
            // the industry or concept plates, the new ChiNext shares), else the A shares (those 上市初期
            // names too), 25 the ChiNext ones; a NEEQ board with no rows lists none
            for (int pass = 0; pass < (NEEQ_BOARDS.contains(sub) ? 1 : 2) && all.isEmpty(); pass++) {
                for (Stock s : market.values()) {
                    if (pass == 0 ? s.boards.contains("," + sub + ",") : s.type == 1
                            && (s.boards.isEmpty() || s.boards.equals(",82,")) && (sub != 25 || s.code.startsWith("SZ300"))) {
                        all.add(s);
                    }
                }
            }
            // The list byte names the ranked figure (3 amount, 17 net fund inflow, 20 volume ratio,
            // 21 turnover, 25 five-minute change (QuoteReplies), else the change rate); the order byte 0
            // ranks the largest first, 1 the smallest.
            final Map<Stock, Long> figure = new HashMap<Stock, Long>();
            for (Stock s : all) {
                figure.put(s, list == 3 ? s.amount
                        : list == 17 ? QuoteReplies.netInflow(s) : list == 20 ? QuoteReplies.volumeRatio(s)
                        : list == 21 ? QuoteReplies.turnover(s) : list == 25 ? QuoteReplies.fiveMinuteChange(s)
                        : s.prevClose == 0 ? 0 : (s.latest - s.prevClose) * 100000L / s.prevClose);
            }
            all.sort(java.util.Comparator.comparing(figure::get));
            if (order == 0) {
                java.util.Collections.reverse(all);
            }
            for (int i = start; i < all.size() && rows.size() < count; i++) {
                rows.add(all.get(i));
            }
        }
        Out o = new Out().u16(sub).i32(mask);
        List<byte[]> records = new ArrayList<byte[]>();
        for (Stock s : rows) {
            byte[] r = writeRecord2990(s, mask);
            if (r != null) {
                records.add(r);
            }
        }
        o.u16(records.size()).u16(records.size());
        for (byte[] r : records) {
            o.bytes(r);
        }
        out.add(2990, o);
    }

    /** One 2990 record for the field mask; null while the record layout is not known. */
    byte[] writeRecord2990(Stock s, int mask) {
        return QuoteReplies.record2990(s, mask);
    }
}
