/*
 * Stand-in for the push client library com.push.tcp.client (not served by any registry). A small
 * client that really talks TCP, one text line per frame (UTF-8):
 *   client -> server  "CONNECT <id> <token>", "SUB <id> <topic,topic,...>", "UNSUB <id> <topics>",
 *                     "DISCONNECT <id>"
 *   server -> client  "OK <id>", "ERR <id> <message>", "MSG <topic> <payload in Base64>"
 * The server is "host:port", optionally with a scheme ("tcp://127.0.0.1:18091"). Each request's
 * completion runs on a thread of its own, so a listener may wait for another request; messages
 * and the loss of the connection are delivered in order on one delivery thread.
 */
package com.push.tcp.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class TcpClient {
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final String server;
    private final String token;
    private final AtomicInteger nextId = new AtomicInteger();
    private final Map<String, CompletionListener> pending = new ConcurrentHashMap<String, CompletionListener>();
    private volatile ConnectionListener connectionListener;
    private volatile Socket socket;
    private volatile OutputStream out;
    private volatile boolean closing;
    private final ExecutorService completions = Executors.newCachedThreadPool(daemon("TcpClient-completion"));
    private final ExecutorService delivery = Executors.newSingleThreadExecutor(daemon("TcpClient-delivery"));

    private static java.util.concurrent.ThreadFactory daemon(final String name) {
        return new java.util.concurrent.ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    public TcpClient(String server, String token) {
        this.server = server;
        this.token = token;
    }

    public String getServer() {
        return server;
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    /** Opens the connection on a new thread and sends CONNECT with the token. */
    public void connect(final CompletionListener listener) {
        final String id = newId();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String address = server.contains("://") ? server.substring(server.indexOf("://") + 3) : server;
                    int colon = address.lastIndexOf(':');
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(address.substring(0, colon),
                            Integer.parseInt(address.substring(colon + 1).replaceAll("[^0-9]", ""))), CONNECT_TIMEOUT_MS);
                    socket = s;
                    out = s.getOutputStream();
                    closing = false;
                    startReader(s);
                    send(id, "CONNECT " + id + " " + token, listener);
                } catch (Exception e) {
                    socket = null;
                    if (listener != null) {
                        listener.onFailure(e, id);
                    }
                }
            }
        }, "TcpClient-connect");
        t.setDaemon(true);
        t.start();
    }

    public void subscribe(String[] topics, CompletionListener listener) {
        String id = newId();
        send(id, "SUB " + id + " " + join(topics), listener);
    }

    public void unsubscribe(String[] topics, CompletionListener listener) {
        String id = newId();
        send(id, "UNSUB " + id + " " + join(topics), listener);
    }

    /** Sends DISCONNECT and closes the socket once the server has answered. */
    public void disconnect(final CompletionListener listener) {
        final String id = newId();
        closing = true;
        send(id, "DISCONNECT " + id, new CompletionListener() {
            @Override
            public void onSuccess(String requestId) {
                close();
                if (listener != null) {
                    listener.onSuccess(requestId);
                }
            }

            @Override
            public void onFailure(Throwable cause, String requestId) {
                close();
                if (listener != null) {
                    listener.onFailure(cause, requestId);
                }
            }
        });
    }

    private void succeed(final CompletionListener l, final String id) {
        completions.execute(new Runnable() {
            @Override
            public void run() {
                l.onSuccess(id);
            }
        });
    }

    private void fail(final CompletionListener l, final Throwable cause, final String id) {
        completions.execute(new Runnable() {
            @Override
            public void run() {
                l.onFailure(cause, id);
            }
        });
    }

    private String newId() {
        return String.valueOf(nextId.incrementAndGet());
    }

    private static String join(String[] topics) {
        StringBuilder b = new StringBuilder();
        for (String t : topics) {
            if (b.length() > 0) {
                b.append(',');
            }
            b.append(t);
        }
        return b.toString();
    }

    private void send(String id, String line, CompletionListener listener) {
        OutputStream o = out;
        if (o == null || !isConnected()) {
            if (listener != null) {
                listener.onFailure(new IOException("not connected"), id);
            }
            return;
        }
        if (listener != null) {
            pending.put(id, listener);
        }
        try {
            synchronized (this) {
                o.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                o.flush();
            }
        } catch (IOException e) {
            CompletionListener l = pending.remove(id);
            if (l != null) {
                l.onFailure(e, id);
            }
        }
    }

    private void close() {
        Socket s = socket;
        socket = null;
        out = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void startReader(final Socket s) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Throwable cause = null;
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = in.readLine()) != null) {
                        handle(line);
                    }
                } catch (IOException e) {
                    cause = e;
                }
                boolean lost = !closing;
                if (socket == s) {
                    close();
                }
                for (Map.Entry<String, CompletionListener> e : pending.entrySet()) {
                    if (pending.remove(e.getKey()) != null) {
                        fail(e.getValue(), new IOException("connection closed"), e.getKey());
                    }
                }
                final ConnectionListener l = connectionListener;
                final Throwable why = cause == null ? new IOException("closed by server") : cause;
                if (lost && l != null) {
                    delivery.execute(new Runnable() {
                        @Override
                        public void run() {
                            l.connectionLost(why, null);
                        }
                    });
                }
            }
        }, "TcpClient-reader");
        t.setDaemon(true);
        t.start();
    }

    private void handle(String line) {
        String[] parts = line.split(" ", 3);
        if (parts.length >= 2 && "OK".equals(parts[0])) {
            CompletionListener l = pending.remove(parts[1]);
            if (l != null) {
                succeed(l, parts[1]);
            }
        } else if (parts.length >= 2 && "ERR".equals(parts[0])) {
            CompletionListener l = pending.remove(parts[1]);
            if (l != null) {
                fail(l, new IOException(parts.length > 2 ? parts[2] : "refused"), parts[1]);
            }
        } else if (parts.length >= 2 && "MSG".equals(parts[0])) {
            final ConnectionListener l = connectionListener;
            if (l != null) {
                final String topic = parts[1];
                final byte[] payload = parts.length > 2 ? Base64.getDecoder().decode(parts[2]) : new byte[0];
                delivery.execute(new Runnable() {
                    @Override
                    public void run() {
                        l.messageArrived(topic, payload);
                    }
                });
            }
        }
    }
}
