package com.drateto;

import android.content.Context;
import android.os.Looper;

import com.drateto.a.storage.AppSettings;
import com.drateto.core.DeviceInfo;
import com.drateto.core.app.Bootstrap;
import com.drateto.core.tcp.ServerIpManager;
import com.drateto.core.util.Preference;

import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import stubs.QuoteHttpServer;
import stubs.QuotePushServer;
import stubs.StandIns;

/**
 * The caller's part of a quote-library session, for the tests and the example: starts the library's
 * stand-ins (HTTP quote 18090, push 18091) once, and restores what a host app keeps between runs in
 * the library's settings: its server lists (all 127.0.0.1), a fresh token and the market info.
 */
public final class QuoteLibrarySession {
    public static final String HTTP = "http://" + StandIns.HOST + ":" + StandIns.QUOTE_HTTP_PORT;
    public static final String PUSH = "tcp://" + StandIns.HOST + ":" + StandIns.QUOTE_PUSH_PORT;
    public static QuoteHttpServer http;
    public static QuotePushServer push;

    private QuoteLibrarySession() {
    }

    /** Starts the stand-ins unless something already listens on their ports. */
    public static synchronized void startStandIns() throws IOException {
        if (http == null && !listening(StandIns.QUOTE_HTTP_PORT)) {
            http = new QuoteHttpServer(StandIns.HOST, StandIns.QUOTE_HTTP_PORT);
            http.start();
        }
        if (push == null && !listening(StandIns.QUOTE_PUSH_PORT)) {
            push = new QuotePushServer(StandIns.HOST, StandIns.QUOTE_PUSH_PORT);
            push.start();
        }
    }

    private static boolean listening(int port) {
        try (Socket s = new Socket(StandIns.HOST, port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The site list entry of every market the library asks: "site;http,tcp@...". */
    public static String serverList(String httpSite) {
        StringBuilder b = new StringBuilder();
        for (String site : new String[]{"sh", "sz", "shl2", "szl2", "pb", "cff", "gf", "echo", "auth"}) {
            boolean pushSite = site.startsWith("sh") || site.startsWith("sz");
            b.append(site).append(';').append(httpSite).append(pushSite ? "," + PUSH : "").append('@');
        }
        return b.toString();
    }

    /** Restores the session: context, level, server lists, token, token time, market info. */
    public static void restore(Context context, String level, String serverList) throws IOException {
        startStandIns();
        ServerIpManager.getInstance().setContext(context);
        com.drateto.market.AppInfo.getInstance().setLevel(level);
        DeviceInfo.userToken = "demo-user";
        DeviceInfo.locationHeader = "demo-token";
        AppSettings.getInstance().setAllServerIp(serverList);
        Bootstrap.init();
        new Preference(context, "Token").put("Token", DeviceInfo.locationHeader);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd HHmmss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        new Preference(context, "tokentime").put("tokentime", f.format(new Date()));
        new Preference(context, "All_MarketInfo").put("All_MarketInfo", get(HTTP + "/service/marketinfo"));
        ServerIpManager.connectLevel = 0;
    }

    private static String get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /** Runs the main looper until the condition holds or the time is up; the condition's last value. */
    public static <T> T await(Callable<T> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        T value = condition.call();
        while ((value == null || Boolean.FALSE.equals(value)) && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            value = condition.call();
        }
        return value;
    }
}
