/*
 * Stand-in for the account-opening servers, for local runs and tests (not part of the app):
 *  - the H5 side (/account/index.html, /account/second.html): a plain page that sends the native
 *    messages of the account-opening bridge (prompt("callMessage", json)) and shows the answers
 *    (callMessageByFlowNo) and the messages native sends it (callMessage);
 *  - the business HTTP handlers the H5 parameters point at: picture/video upload (multipart; the
 *    ID-card sides answer OCR fields), face compare, and the JSON function server;
 *  - the video witness queue /account/servlet/video (AnyChatApplyWitnessActivityNew, from 60034): apply (has
 *    queue_location: QUEUE_AHEAD polls report a position, then the agent takes the customer into
 *    AnyChat room VIDEO_ROOM) and step records (step_desc);
 *  - the H5 upgrade package /account/upgrade/m.zip (www/upgrade/index.html) offered by the account
 *    socket stand-in's upgrade check (AccountSocketServer, funcNo 1108001).
 * Served by the HTTP stand-in (stubs/stubs/HttpServer.java) through its registry: register(http).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountServer {

    /** Pictures/videos received, by file name (tests read them). */
    public static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<String, byte[]>();

    /** Page of the H5 upgrade package. */
    public static final String UPGRADE_PAGE = "<html><body>upgraded H5 v2</body></html>";
    /** The H5 upgrade package: a zip holding www/upgrade/index.html. */
    public static final byte[] UPGRADE_ZIP = upgradeZip();
    /** MD5 (hex) of UPGRADE_ZIP. */
    public static final String UPGRADE_ZIP_MD5 = md5(UPGRADE_ZIP);

    private AccountServer() {
    }

    private static byte[] upgradeZip() {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
                zip.putNextEntry(new java.util.zip.ZipEntry("www/upgrade/index.html"));
                zip.write(UPGRADE_PAGE.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void register(final HttpServer http) {
        final String base = http.getBaseUrl();
        http.register("/account/index.html", e -> html(indexPage(base)));
        http.register("/account/second.html", e -> html(secondPage()));
        http.register("/account/servlet/upload", AccountServer::upload);
        http.register("/account/servlet/face", AccountServer::face);
        http.register("/account/servlet/json", AccountServer::json);
        http.register("/account/servlet/video", AccountServer::video);
        http.register("/account/upgrade/m.zip", e -> new HttpServer.Reply(200, "application/zip", UPGRADE_ZIP));
        AccountSocketServer.upgradeUrl = base + "/account/upgrade/m.zip";
    }

    private static HttpServer.Reply html(String page) {
        return new HttpServer.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** multipart upload: answers secret (MD5 of the file) and path; ID-card sides add OCR fields. */
    private static HttpServer.Reply upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        if (type != null && type.contains("boundary=")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), fields, files);
        } else {
            fields.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        if (files.isEmpty()) {
            return HttpServer.Reply.json("{\"error_no\":\"-1\",\"error_info\":\"没有上传文件\",\"results\":[]}");
        }
        String name = files.keySet().iterator().next();
        byte[] data = files.get(name);
        String fileName = fields.containsKey("fileName") ? fields.get("fileName") : name;
        UPLOADS.put(fileName, data);
        String secret = md5(data);
        StringBuilder result = new StringBuilder("{\"secret\":\"" + secret + "\",\"filepath\":\"/upload/" + esc(fileName) + "\"");
        String imageType = fields.get("image_type");
        if ("1".equals(fields.get("is_ocr")) && "idfrontimg".equals(imageType)) {
            result.append(",\"idno\":\"110101199001011234\",\"custname\":\"测试用户\",\"sex\":\"男\","
                    + "\"native\":\"北京市东城区测试路1号\",\"birthday\":\"19900101\",\"ethnicname\":\"汉\"");
        } else if ("1".equals(fields.get("is_ocr")) && "idbackimg".equals(imageType)) {
            result.append(",\"policeorg\":\"北京市公安局东城分局\",\"idbegindate\":\"20200101\",\"idenddate\":\"20400101\"");
        }
        result.append('}');
        return HttpServer.Reply.json("{\"error_no\":\"0\",\"error_info\":\"\",\"results\":[" + result + "]}");
    }

    /**
     * Face compare (FaceVerifyActivity posts both to this url): a multipart head photo is taken as by upload; a
     * compare (img_path, img_secret_key) passes (pass_flag 1) when the picture uploaded at that path is a JPEG
     * whose MD5 is the key, else fails (0); a path never uploaded is an error.
     */
    private static HttpServer.Reply face(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("multipart/")) {
            return upload(exchange);
        }
        Map<String, String> fields = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String path = String.valueOf(fields.get("img_path"));
        byte[] photo = path.startsWith("/upload/") ? UPLOADS.get(path.substring(8)) : null;
        if (photo == null) {
            return HttpServer.Reply.json("{\"error_no\":\"-1\",\"error_info\":\"没有该照片\",\"results\":[]}");
        }
        boolean jpeg = photo.length > 2 && (photo[0] & 0xff) == 0xff && (photo[1] & 0xff) == 0xd8;
        String pass = jpeg && md5(photo).equals(fields.get("img_secret_key")) ? "1" : "0";
        return HttpServer.Reply.json("{\"error_no\":\"0\",\"error_info\":\"\",\"results\":[{\"pass_flag\":\"" + pass + "\"}]}");
    }

    /** Polls answered with a queue position before the agent takes a customer. */
    public static volatile int QUEUE_AHEAD = 1;
    /** The AnyChat server and room ("ip:port:room") the agent waits in. */
    public static volatile String VIDEO_ROOM = "127.0.0.1:8906:1001";
    /** Step records received (step_desc), in order (tests read them). */
    public static final java.util.List<String> VIDEO_STEPS = new java.util.concurrent.CopyOnWriteArrayList<String>();
    private static final Map<String, Integer> QUEUE_POLLS = new ConcurrentHashMap<String, Integer>();

    /** Video witness queue: apply (queue position, then the room) and step record. */
    private static HttpServer.Reply video(HttpExchange exchange) throws IOException {
        Map<String, String> fields = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String user = String.valueOf(fields.get("user_id"));
        if (fields.containsKey("step_desc")) {
            VIDEO_STEPS.add(fields.get("step_desc"));
            return HttpServer.Reply.json("{\"error_no\":\"0\",\"error_info\":\"\",\"results\":[]}");
        }
        int polls = QUEUE_POLLS.merge(user, 1, Integer::sum);
        int ahead = QUEUE_AHEAD - polls + 1;
        String row = ahead > 0
                ? "{\"staff_exist\":\"true\",\"queue_location\":\"" + ahead + "\"}"
                : "{\"staff_exist\":\"true\",\"queue_location\":\"0\",\"server_roomNo\":\"" + VIDEO_ROOM
                        + "\",\"staff_tips\":\"您好，我是见证坐席，请出示身份证\"}";
        if (ahead <= 0) {
            QUEUE_POLLS.remove(user);
        }
        return HttpServer.Reply.json("{\"error_no\":\"0\",\"error_info\":\"\",\"results\":[" + row + "]}");
    }

    /** JSON function server: echoes funcNo with success and the fields it received. */
    private static HttpServer.Reply json(HttpExchange exchange) throws IOException {
        Map<String, String> fields = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        if (exchange.getRequestURI().getRawQuery() != null) {
            fields.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
        }
        StringBuilder row = new StringBuilder("{");
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (row.length() > 1) {
                row.append(',');
            }
            row.append('"').append(esc(e.getKey())).append("\":\"").append(esc(e.getValue())).append('"');
        }
        row.append('}');
        return HttpServer.Reply.json("{\"error_no\":\"0\",\"error_info\":\"\",\"results\":[" + row + "]}");
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } else if (!pair.isEmpty()) {
                    map.put(URLDecoder.decode(pair, "UTF-8"), "");
                }
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException ignored) {
            }
        }
        return map;
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2;
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename != null) {
                files.put(filename.isEmpty() ? name : filename, data);
            } else if (name != null) {
                fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int s = i + marker.length();
        int e = headers.indexOf('"', s);
        return e < 0 ? null : headers.substring(s, e);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * The H5 start page: one button per native message of the bridge table; the parameters point
     * the capture screens at this server's upload and face handlers.
     */
    static String indexPage(String base) {
        String upload = base + "/account/servlet/upload";
        String face = base + "/account/servlet/face";
        String video = base + "/account/servlet/video";
        String[][] messages = {
                {"50024", "本机MAC", "{}"},
                {"50040", "内存存值", "{\"key\":\"serverUrl\",\"value\":\"" + base + "/account/\"}"},
                {"50041", "内存取值", "{\"key\":\"serverUrl\"}"},
                {"50042", "数据库存值", "{\"key\":\"h5_note\",\"value\":\"hello\",\"isEncrypt\":\"0\"}"},
                {"50043", "数据库取值", "{\"key\":\"h5_note\",\"isEncrypt\":\"0\"}"},
                {"50106", "提示", "{\"content\":\"来自H5的提示\"}"},
                {"50109", "打开浏览器", "{\"url\":\"" + base + "/notice.html\"}"},
                {"50115", "打开新页面", "{\"moduleName\":\"open\",\"url\":\"" + base + "/account/second.html\",\"title\":\"第二页\"}"},
                {"50119", "状态栏颜色", "{\"moduleName\":\"open\",\"color\":\"#188ACF\",\"style\":\"0\"}"},
                {"50230", "分享", "{\"title\":\"开户\",\"content\":\"手机开户\",\"shareTypeList\":\"22\",\"link\":\"" + base + "/account/index.html\"}"},
                {"50275", "播放视频", "{\"mediaUrl\":\"" + base + "/account/video.mp4\",\"title\":\"视频\"}"},
                {"60003", "数字证书", "{\"rodam\":\"123456\",\"key\":\"k\",\"userId\":\"10001\"}"},
                {"60006", "单向视频", "{\"moduleName\":\"open\",\"userId\":\"10001\",\"userName\":\"测试用户\",\"shortestTime\":\"5\",\"longestTime\":\"20\",\"url\":\"" + upload + "\",\"requestParamVideo\":\"user_id=10001\"}"},
                {"60008", "人脸识别", "{\"moduleName\":\"open\",\"userId\":\"10001\",\"imgType\":\"3\",\"url\":\"" + face + "\",\"fileUploadKey\":\"file_data\",\"requestParam\":\"user_id=10001\",\"requestParamFace\":\"user_id=10001\",\"requestParamVideo\":\"user_id=10001\",\"requestParamSingle\":\"user_id=10001\",\"isFace\":\"1\"}"},
                {"60010", "定位", "{}"},
                {"60017", "保存图片", "{\"fileName\":\"h5_picture\",\"base64\":\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==\"}"},
                {"60018", "复制到剪贴板", "{\"copyText\":\"110101199001011234\"}"},
                {"60026", "空操作", "{}"},
                {"60028", "人像拍照", "{\"moduleName\":\"open\",\"userId\":\"10001\",\"imgType\":\"3\",\"url\":\"" + upload + "\",\"fileUploadKey\":\"file_data\",\"requestParam\":\"user_id=10001\"}"},
                {"60030", "录制视频", "{\"moduleName\":\"open\",\"shortestTime\":\"5\",\"longestTime\":\"20\",\"readString\":\"我自愿开户\"}"},
                {"60032", "身份证拍照", "{\"moduleName\":\"open\",\"userId\":\"10001\",\"imgType\":\"4,5\",\"url\":\"" + upload + "\",\"fileUploadKey\":\"file_data\",\"requestParam\":\"user_id=10001\"}"},
                {"60037", "银行卡拍照", "{\"moduleName\":\"open\"}"},
                {"60034", "视频见证", "{\"moduleName\":\"open\",\"videoType\":\"1\",\"videoIp\":\"127.0.0.1\",\"videoPort\":\"18100\",\"loginName\":\"user10001\",\"loginPwd\":\"\",\"roomId\":\"1\",\"userId\":\"10001\",\"orgId\":\"1\",\"url\":\"" + video + "\",\"requestParam\":\"url=" + video + "&funcNo=501301\"}"},
                {"60039", "视频排队", "{\"videoAction\":\"1\",\"videoParams\":\"{}\"}"},
        };
        StringBuilder buttons = new StringBuilder();
        for (String[] m : messages) {
            buttons.append("<button onclick='send(").append(m[0]).append(",").append(m[2].replace("'", "&#39;"))
                    .append(")'>").append(m[0]).append(" ").append(m[1]).append("</button>\n");
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>手机开户</title>"
                + "<style>body{font-family:sans-serif;margin:12px}button{display:block;width:100%;margin:4px 0;padding:8px}"
                + "#log{white-space:pre-wrap;font-size:12px;border-top:1px solid #ccc;margin-top:8px}</style></head>\n"
                + "<body><h3>手机开户</h3>\n" + buttons
                + "<div id=\"log\"></div>\n<script>\n"
                + "var flowNo = 0;\n"
                + "function log(t){var d=document.getElementById('log');d.textContent=t+'\\n'+d.textContent;}\n"
                + "function send(funcNo, params){\n"
                + "  params = params || {}; flowNo++;\n"
                + "  params.funcNo = String(funcNo); params.flowNo = String(flowNo); params.isJsCallBack = '1';\n"
                + "  params.sourceModule = 'open'; params.targetModule = 'open';\n"
                + "  var answer = prompt('callMessage', JSON.stringify(params));\n"
                + "  log(funcNo + ' -> ' + answer);\n"
                + "  return answer;\n"
                + "}\n"
                + "window.callMessageByFlowNo = function(no, result){ log('callback ' + no + ': ' + JSON.stringify(result)); };\n"
                + "window.callMessage = function(msg){ log('native ' + msg.funcNo + ': ' + JSON.stringify(msg));\n"
                + "  if (msg.funcNo == 50107) { send(50114, {moduleName:'open'}); } };\n"
                + "window.onload = function(){ send(50100, {moduleName:'open'}); };\n"
                + "</script></body></html>\n";
    }

    static String secondPage() {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>第二页</title></head>"
                + "<body><h3>第二页</h3><button onclick=\"prompt('callMessage', JSON.stringify({funcNo:'50114',"
                + "flowNo:'1',sourceModule:'open',targetModule:'open',moduleName:'open'}))\">关闭</button></body></html>\n";
    }
}
