/*
 * Stand-in for the quote push server of the quote library com.drateto (not part of the app), on
 * 127.0.0.1:18091, speaking the line protocol of the stand-in push client
 * (stubs/com/push/tcp/client/TcpClient): "CONNECT/SUB/UNSUB/DISCONNECT <id> ..." in, "OK <id>",
 * "ERR <id> <message>" and "MSG <topic> <payload in Base64>" out.
 *
 * Each SUB starts three rounds, PUSH_INTERVAL_MS apart, each pushing every subscribed topic once;
 * a connection gets at most PUSHES rounds, so a run or test ends by itself. A payload is the
 * library's field list "key=value" joined by \u0002 (keys of its field table: 7 latest, 11
 * reference, 16 open, 26 high, 25 low, 27 volume; base-93 numbers), gzip-compressed. Ticks ("_ti"
 * topics) carry f/t/q/p. Values come from stubs/stubs/data/market.txt, the latest price stepping
 * one tick per push.
 */
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import stubs.QuoteHttpServerMarket.Stock;

public class QuotePushServer {
    static final int PUSHES = 20;
    static final long PUSH_INTERVAL_MS = 300;

    private final String host;
    private final int port;
    private ServerSocket socket;
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
    private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(1, r -> {
        Thread t = new Thread(r, "QuotePushServer-timer");
        t.setDaemon(true);
        return t;
    });
    /** Messages pushed so far (tests read it). */
    public final AtomicInteger pushed = new AtomicInteger();

    public QuotePushServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void start() throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName(host));
        Thread t = new Thread(this::acceptLoop, "QuotePushServer");
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        socket.close();
        for (Socket c : clients) {
            c.close();
        }
        timer.shutdownNow();
    }

    /** Closes every client connection (the library sees its connection lost). */
    public void dropClients() throws IOException {
        for (Socket c : clients) {
            c.close();
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                final Socket c = socket.accept();
                clients.add(c);
                Thread t = new Thread(() -> serve(c), "QuotePushServer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket c) {
        final List<String> topics = new CopyOnWriteArrayList<String>();
        final AtomicInteger round = new AtomicInteger();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = c.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                String[] parts = line.split(" ", 3);
                if (parts.length < 2) {
                    continue;
                }
                String cmd = parts[0];
                String id = parts[1];
                if (cmd.equals("CONNECT")) {
                    send(out, parts.length > 2 && !parts[2].isEmpty() ? "OK " + id : "ERR " + id + " no token");
                } else if (cmd.equals("SUB") || cmd.equals("UNSUB")) {
                    for (String topic : (parts.length > 2 ? parts[2] : "").split(",")) {
                        if (topic.isEmpty()) {
                            continue;
                        }
                        if (cmd.equals("SUB")) {
                            if (!topics.contains(topic)) {
                                topics.add(topic);
                            }
                        } else {
                            topics.remove(topic);
                        }
                    }
                    send(out, "OK " + id);
                    if (cmd.equals("SUB")) {
                        schedulePushes(c, out, topics, round);
                    }
                } else if (cmd.equals("DISCONNECT")) {
                    send(out, "OK " + id);
                    break;
                }
            }
        } catch (IOException e) {
            // client gone
        } finally {
            clients.remove(c);
            try {
                c.close();
            } catch (IOException ignored) {
                // closed
            }
        }
    }

    private void schedulePushes(final Socket c, final OutputStream out, final List<String> topics, final AtomicInteger round) {
        for (int i = 0; i < 3; i++) {
            timer.schedule(() -> {
                if (c.isClosed() || round.get() >= PUSHES) {
                    return;
                }
                int r = round.incrementAndGet();
                for (String topic : topics) {
                    byte[] payload = payload(topic, r);
                    if (payload != null) {
                        try {
                            send(out, "MSG " + topic + " " + Base64.getEncoder().encodeToString(gzip(payload)));
                            pushed.incrementAndGet();
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            }, i * PUSH_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
    }

    private static synchronized void send(OutputStream out, String line) throws IOException {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** The field list of one push of a topic, null for an unknown code. */
    static byte[] payload(String topic, int round) {
        String code = topic.replaceAll("_(ti|t)$", "");
        Stock s = QuoteHttpServerMarket.stock(code);
        if (s == null) {
            return null;
        }
        BigDecimal latest = s.latest.add(s.tick().multiply(BigDecimal.valueOf(round % 5 - 2)));
        StringBuilder b = new StringBuilder();
        if (topic.endsWith("_ti") || topic.endsWith("_t")) {
            b.append("f=B").append('\u0002')
                    .append("t=").append(QuoteHttpServerMarket.b93(93000 + round * 3)).append('\u0002')
                    .append("q=").append(QuoteHttpServerMarket.b93(100L * round)).append('\u0002')
                    .append("p=").append(QuoteHttpServerMarket.b93(s.raw(latest)));
        } else {
            b.append("7=").append(QuoteHttpServerMarket.b93(s.raw(latest))).append('\u0002')
                    .append("11=").append(QuoteHttpServerMarket.b93(s.raw(s.prevClose))).append('\u0002')
                    .append("16=").append(QuoteHttpServerMarket.b93(s.raw(s.open))).append('\u0002')
                    .append("26=").append(QuoteHttpServerMarket.b93(s.raw(s.high.max(latest)))).append('\u0002')
                    .append("25=").append(QuoteHttpServerMarket.b93(s.raw(s.low.min(latest)))).append('\u0002')
                    .append("27=").append(QuoteHttpServerMarket.b93(s.volume + round * 10L));
        }
        return b.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(bytes)) {
            z.write(data);
        }
        return bytes.toByteArray();
    }
}
