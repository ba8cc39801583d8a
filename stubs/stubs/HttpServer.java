/*
 * Stand-in for the broker's HTTP servers, for local runs and tests (not part of the app): common
 * config JSON (notice, upgrade tip), HTTP-DNS, agreement version JSON and agreement text, ads JSON
 * and picture, and a small generated upgrade package. Plain com.sun.net.httpserver, no Android.
 *
 * Paths are a registry (path -> handler): other stand-in code adds its own with register().
 * A path ending in "/" matches every path under it; the longest match wins.
 * The app reaches these paths through its string resources (see the lead's res/values), all
 * pointing at http://127.0.0.1:18080.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HttpServer {

    /** Answers one request. */
    public interface Handler {
        Reply handle(HttpExchange exchange) throws IOException;
    }

    /** Status, content type and body of an answer. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Same version as the agreement file below; a changed file needs a new number. */
    public static final String AGREEMENT_VERSION = "2";

    private final String host;
    private final int port;
    private final String base;
    private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
    private com.sun.net.httpserver.HttpServer server;

    public HttpServer(String host, int port) {
        this.host = host;
        this.port = port;
        this.base = "http://" + host + ":" + port;
        registerDefaults();
    }

    public String getBaseUrl() {
        return base;
    }

    public void register(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void registerDefaults() {
        // ServerConnectionManager.requestConfig (R.string.COMMON_CONFIG_URL[_TEST])
        register("/wml/json/config/qs_common.json", e -> Reply.json(commonConfig()));
        // ServerConnectionManager.requestHostLookup (R.string.HTTPDNS_URL)
        register("/httpdns", e -> Reply.json("{\"data\":{\"dispatch.broker.example\":{\"ips\":[\"" + host
                + "\"],\"ttl\":300}}}"));
        // PrivateAgreement.checkVersion (R.string.AGREEMENT_VERSION_URL + marketFlag + ".json")
        register("/api/getLastVersionByName/", this::agreementVersion);
        register("/agreement/tip.json", e -> Reply.json(agreementFile()));
        // AdManager.requestAddress / requestConfig / picture (R.string.ADVERTISING_IMAGES_URL,
        // OPEN_ADS_PICTURE_JSON)
        register("/ads/advertising.json", e -> Reply.json(advertising()));
        register("/ads/open_ads.json", e -> Reply.json(openAds()));
        register("/ads/", e -> new Reply(200, "image/png", pngImage(4, 4, 0x3366cc)));
        register("/ads/ad1.png", e -> new Reply(200, "image/png", pngImage(12, 4, 0xf08c2e)));
        // notice page named by the config (notice.url) and the ads; its link opens the fund route QSID 31202
        // (基金申购) in the app (MyWebVeiw hands QSID= links to FundRoute)
        register("/notice.html", e -> new Reply(200, "text/html; charset=utf-8",
                ("<html><body><h3>本地测试公告</h3><p>行情与交易服务均为本机测试服务。</p>"
                        + "<a href='notice.html?QSID=31202'>基金申购</a></body></html>")
                        .getBytes(StandardCharsets.UTF_8)));
        // upgrade package named by the config's tip (xzdz)
        register("/download/", e -> new Reply(200, "application/vnd.android.package-archive", upgradePackage()));
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(host, port), 50);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in http");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes the daemon flag of the thread that starts it, so a run can
        // end while the stand-in is up.
        final com.sun.net.httpserver.HttpServer created = server;
        Thread starter = new Thread(created::start, "stand-in http start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Handler handler = routes.get(path);
        if (handler == null) {
            String best = null;
            for (String key : routes.keySet()) {
                if (key.endsWith("/") && path.startsWith(key) && (best == null || key.length() > best.length())) {
                    best = key;
                }
            }
            handler = best == null ? null : routes.get(best);
        }
        Reply reply;
        try {
            reply = handler == null ? new Reply(404, "text/plain", ("no stand-in for " + path).getBytes(StandardCharsets.UTF_8))
                    : handler.handle(exchange);
        } catch (RuntimeException e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    // ------------------------------------------------------------------ contents

    /**
     * Version the upgrade tip offers (system property standins.upgradeVersion). The default is
     * older than any app version, so no upgrade is offered unless a run asks for one, e.g.
     * -Dstandins.upgradeVersion=99.0.0.
     */
    public static volatile String upgradeVersion = System.getProperty("standins.upgradeVersion", "0.0.1");
    /** 1: the notice pops up at start (system property standins.noticePopup). */
    public static volatile int noticePopup = Integer.getInteger("standins.noticePopup", 0);

    /**
     * Common config as read by ServerConnectionManager: [{tip:{android:{sjbb, qz, xzdz, sjnr, stime,
     * etime}}, notice:{url, popup}}]. The tip is open for a day around now.
     */
    private String commonConfig() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long now = System.currentTimeMillis();
        return "[{\"tip\":{\"android\":{\"sjbb\":\"" + upgradeVersion + "\",\"qz\":0,\"xzdz\":\"" + base + "/download/app-update.apk\","
                + "\"sjnr\":\"1. 本地测试升级包\\n2. 修正若干问题\",\"stime\":\"" + f.format(new Date(now - 43200000L))
                + "\",\"etime\":\"" + f.format(new Date(now + 43200000L)) + "\"}},"
                + "\"notice\":{\"url\":\"" + base + "/notice.html\",\"popup\":" + noticePopup + "}}]";
    }

    /** {data:{"<flag>.json":{vs, downloadUrl}}} for /api/getLastVersionByName/<flag>.json */
    private Reply agreementVersion(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        return Reply.json("{\"data\":{\"" + name + "\":{\"vs\":\"" + AGREEMENT_VERSION + "\",\"downloadUrl\":\""
                + base + "/agreement/tip.json\"}}}");
    }

    /**
     * Agreement file as read by PrivateAgreement: [{header:{vs}, data:{yshy1:[{flag_id, info}],
     * mzsm1:[...], ysfwxy:[...], kjxy:[{value, flag, info, rb}], kcbkf:[{flag_id, info}], ggtkf:[...]}}].
     */
    private String agreementFile() {
        String user = "本地测试用户协议。使用本软件即表示您同意本协议的全部条款。";
        String disclaimer = "本地测试免责声明：所有行情与交易数据均为测试数据，不构成投资建议。";
        String privacy = "本地测试隐私政策：本软件仅在本机保存您的设置。";
        return "[{\"header\":{\"vs\":\"" + AGREEMENT_VERSION + "\"},\"data\":{"
                + "\"yshy1\":[{\"flag_id\":\"用户协议\",\"info\":\"" + user + "\"}],"
                + "\"mzsm1\":[{\"flag_id\":\"免责声明\",\"info\":\"" + disclaimer + "\"}],"
                + "\"ysfwxy\":[{\"flag_id\":\"隐私政策\",\"info\":\"" + privacy + "\"}],"
                + "\"kjxy\":[{\"value\":\"用户协议与隐私政策\",\"flag\":\"tysm\",\"info\":\"请阅读并同意以下协议\",\"rb\":\"0\",\"lb\":\"\",\"config\":\"0.00\"},"
                + "{\"value\":\"用户协议\",\"flag\":\"yhxy\",\"info\":\"" + user + "\",\"rb\":\"0\"},"
                + "{\"value\":\"隐私政策\",\"flag\":\"yszc\",\"info\":\"" + privacy + "\",\"rb\":\"0\"}],"
                // the STAR-market conditions TechnologyAuthorityActivity lists (flags of the trade stand-in's 12876)
                + "\"kcbkf\":[{\"flag_id\":\"1\",\"info\":\"资产不低于10万元\"},{\"flag_id\":\"14\",\"info\":\"参与证券交易满24个月\"},"
                + "{\"flag_id\":\"13\",\"info\":\"无不良诚信记录\"},{\"flag_id\":\"3\",\"info\":\"科创板知识测评合格\"},"
                + "{\"flag_id\":\"2\",\"info\":\"风险测评在有效期内\"}],"
                // the HK-connect conditions GgtAuthorityActivity lists (the same flags of 12876 for 6738 0/1)
                + "\"ggtkf\":[{\"flag_id\":\"1\",\"info\":\"资产不低于10万元\"},{\"flag_id\":\"13\",\"info\":\"无不良诚信记录\"},"
                + "{\"flag_id\":\"3\",\"info\":\"港股通知识测评合格\"},{\"flag_id\":\"2\",\"info\":\"风险测评在有效期内\"}]}}]";
    }

    /** Home-page ad slots 201/202 (JpNewsVo.decodeAdvertising reads the array). */
    private String advertising() {
        return "[{\"id\":\"201\",\"data\":[{\"title\":\"本地测试广告\",\"imgurl\":\"" + base + "/ads/ad1.png\",\"url\":\""
                + base + "/notice.html\"}]},{\"id\":\"202\",\"data\":[]}]";
    }

    /** Splash ad config: [{data:[{<softAlias>:[{plat:[1], url, ...}]}]}]; alias "dzh" (AppConfig.getSoftAlias). */
    private String openAds() {
        return "[{\"data\":[{\"dzh\":[{\"plat\":[1],\"url\":\"" + base + "/ads/open.png\"}]}]}]";
    }

    /** A PNG of one colour, built here: 4x4 blue for icons, 12x4 orange (a banner's shape) for the home ad. */
    static byte[] pngImage(int width, int height, int rgb) {
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A zip laid out like an APK (manifest placeholder + classes placeholder), built here, of an APK's size:
     * the classes placeholder is stored unpacked at 5.5 MB, since ApkUpdater drops a package under 5 MB.
     */
    static byte[] upgradePackage() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            putEntry(zip, "AndroidManifest.xml", "<manifest package=\"com.android.dazhihui\" versionName=\"99.0.0\"/>");
            zip.setMethod(ZipOutputStream.STORED);
            putEntry(zip, "classes.dex", "stand-in upgrade package, not installable\n".repeat(131072));
            zip.setMethod(ZipOutputStream.DEFLATED);
            putEntry(zip, "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n");
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putEntry(ZipOutputStream zip, String name, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ZipEntry entry = new ZipEntry(name);
        CRC32 crc = new CRC32();
        crc.update(data);
        entry.setCrc(crc.getValue());
        entry.setSize(data.length);
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }
}
