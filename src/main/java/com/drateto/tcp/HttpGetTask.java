/*
 * Runs one HTTP GET described by an HttpRequest and reports the result through the request's
 * callback: onPacketIn for results the caller handles, onPacketOut for failures. run fills a
 * Packet, rewrites headers for most paths, connects with clamped timeouts, then reads a gzip or
 * plain body into a string or byte array. setAborted may be called from another thread; run checks
 * the flag before starting, after the status arrives and in the catch, so an aborted task can end
 * without any callback.
 */
package com.drateto.tcp;

import android.os.Process;
import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.log.DebugLog;
import com.drateto.core.util.ConnectionTracker;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class HttpGetTask implements Runnable {
    private final String tag = HttpGetTask.class.getSimpleName();
    private volatile boolean aborted;
    private HttpRequest request;

    /**
     * Clamped to 5000..60000 ms from DeviceInfo.readTimeout when the task is built, so 3000
     * becomes 5000 and 90000 becomes 60000. It is used for connect and read on every path except
     * ping.
     */
    private int readTimeout = DeviceInfo.readTimeout < 5000 ? 5000 : (DeviceInfo.readTimeout > 60000 ? 60000 : DeviceInfo.readTimeout);
    /**
     * Clamped to 2000..5000 ms from DeviceInfo.retryDelay and used only for the ping path. For
     * example, 1500 becomes 2000.
     */
    private int pingTimeout = DeviceInfo.retryDelay < 2000 ? 2000 : (DeviceInfo.retryDelay > 5000 ? 5000 : DeviceInfo.retryDelay);

    public HttpGetTask(HttpRequest request) {
        this.request = request;
    }

    /**
     * Stamps the packet with the code and message, then hands it to onPacketOut. The log line
     * includes rawFooter and requestId, which may be null.
     */
    private void reportFailure(int errorCode, String errorMessage, Packet packet) {
        DebugLog.logErrorTag(tag, "DratetoHttpGet:requestFail:= " + errorCode + " " + errorMessage + " " + packet.rawFooter + packet.requestId);
        packet.type = errorCode;
        packet.symbol = errorMessage;
        request.callback.onPacketOut(packet);
    }

    /**
     * If any row is named hid, the headers come back unchanged. Otherwise the result is a copy one
     * row longer, with hid set to DeviceInfo.deviceKey in the last row. In the copy, a Token value
     * becomes DeviceInfo.locationHeader. A permis value is saved to request.permission and cut to
     * L1 or SHSZV when it ends with that suffix, so ABCL1 becomes L1. run stores the result back
     * into request.headers, so running the same request again finds hid and skips the rewrite.
     */
    private String[][] buildHeaders(HttpRequest request) {
        boolean findTk = false;
        String[][] headers = request.headers;
        for (int i = 0; i < headers.length; i++) {
            if (headers[i][0].equals("hid")) {
                findTk = true;
            }
        }

        if (!findTk) {
            String[][] newHeaders = new String[request.headers.length + 1][2];
            newHeaders[newHeaders.length - 1][0] = "hid";
            newHeaders[newHeaders.length - 1][1] = DeviceInfo.deviceKey;
            for (int i = 0; i < newHeaders.length - 1; i++) {
                newHeaders[i][0] = headers[i][0];
                if (headers[i][0].equals("Token")) {
                    newHeaders[i][1] = DeviceInfo.locationHeader;
                } else if (headers[i][0].equals("permis")) {
                    String permission = headers[i][1];
                    request.permission = permission;
                    if (permission.endsWith("l1".toUpperCase())) {
                        newHeaders[i][1] = "l1".toUpperCase();
                    } else if (permission.endsWith("shszv".toUpperCase())) {
                        newHeaders[i][1] = "shszv".toUpperCase();
                    } else {
                        newHeaders[i][1] = permission;
                    }
                } else {
                    newHeaders[i][1] = headers[i][1];
                }
            }
            return newHeaders;
        } else {
            return request.headers;
        }
    }

    public HttpRequest getRequest() {
        return request;
    }

    public void setAborted(boolean aborted) {
        this.aborted = aborted;
    }

    /**
     * HttpGetTask does not override toString, so this is Object's class-name-and-hash text, which
     * becomes packet.rawHeader.
     */
    public String describe() {
        return toString();
    }

    @Override
    public void run() {
        if (aborted) {
            return;
        }
        HttpURLConnection conn = null;
        ByteArrayOutputStream fout = null;
        InputStream in = null;
        Packet packet = new Packet();

        long timeStart = System.currentTimeMillis();

        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            String strURL = request.baseUrl + request.path;
            packet.requestId = request.path; //HttpGetTask的requestId赋值为request.path
            packet.topic = request.sessionToken;
            packet.subject = request.userId;
            packet.version = request.sessionKey;
            DebugLog.logNetwork("get==" + strURL);

            // This sets a JVM-wide system property, so it affects every HttpURLConnection in the
            // process, not only this request.
            System.setProperty("http.keepAlive", request.keepAlive ? "true" : "false");

            if (!TextUtils.isEmpty(request.baseUrl)) {
                packet.rawFooter = request.baseUrl.replace("/" + request.moduleName, "").intern();
            }
            ConnectionTracker.beginRequest(packet.rawFooter);

            packet.rawHeader = describe();
            packet.handler = request.parser;
            // Ping, echo and marketinfo keep their headers as given, so request.permission and
            // packet.sessionId are not updated from a permis header for these paths.
            if (!(request.path.equals("/v1/service/ping") || request.path.equals("/v1/service/echo") || request.path.equals("/service/marketinfo"))) {
                request.headers = buildHeaders(request);
            }
            packet.sessionId = request.permission;
            //请求开始时间
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                // Formatting and then parsing with one pattern and zone gives the current instant
                // in epoch milliseconds. A failure leaves requestStartTime unchanged.
                long startTime = format.parse(format.format(new Date())).getTime();
                request.requestStartTime = startTime;
            } catch (Exception e) {
                // the start time is left unset
            }

            DebugLog.logCurl(request.headers, strURL);
            URL url = new URL(strURL);
            conn = (HttpURLConnection) url.openConnection();
            // Every host is checked by the platform default verifier. If no SSL context is
            // created, platform defaults apply.
            if (conn instanceof HttpsURLConnection) { //校验域名

                SSLContext context = NetUtil.createSslContext();
                if (context != null) {
                    SSLSocketFactory socketFactory = context.getSocketFactory();
                    ((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
                    ((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname1, SSLSession session) {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname1, session);
                        }
                    });
                }


            }
            if (request.headers != null) {
                for (int i = 0; i < request.headers.length; i++) {
                    conn.setRequestProperty(request.headers[i][0], request.headers[i][1]);
                }
            }
            // This is set after the caller's headers, so any caller header of the same name is
            // replaced with gzip.
            conn.setRequestProperty("Accept-Encoding", "gzip");
            if (request.path.equals("/v1/service/ping")) {
                DebugLog.logDebug("PING_TIMEOUT:" + pingTimeout);
                conn.setConnectTimeout(pingTimeout);
                conn.setReadTimeout(pingTimeout);
            } else {
                DebugLog.logDebug("TIMEOUT:" + readTimeout);
                conn.setConnectTimeout(readTimeout);
                conn.setReadTimeout(readTimeout);
            }
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.connect();
            int responseCode;
            // The status is read a second time after an IOException. If that read also fails, the
            // exception goes to the outer catch and is mapped to a failure code.
            try {
                responseCode = conn.getResponseCode();
            } catch (IOException e) {
                responseCode = conn.getResponseCode();
            }
            // An abort seen here returns before any callback, while finally still closes the
            // connection and ends the tracker entry.
            if (aborted) {
                return;
            }


            long timeStop = System.currentTimeMillis();
            packet.timestamp = timeStop - timeStart;


            // Ping only needs the status. Any positive code, including 500, is delivered through
            // onPacketIn without reading the body or setting requestEndTime.
            if ("/v1/service/ping".equals(request.path) && responseCode > 0) {
                packet.type = responseCode;
                request.callback.onPacketIn(packet);
            } else {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                    format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                    long endTime = format.parse(format.format(new Date())).getTime();
                    request.requestEndTime = endTime;
                } catch (Exception e) {
                    // the end time is left unset
                }

                if (responseCode == 200) {


                    packet.type = 200;
                    Map<String, List<String>> responseHeaders = conn.getHeaderFields();
                    if (responseHeaders != null) {
                        for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
                            String key = entry.getKey();
                            // Names are lowercased and only the first value is kept. The entry
                            // with a null name, which holds the status line, is skipped.
                            if (!TextUtils.isEmpty(key) && entry.getValue() != null && entry.getValue().size() > 0) {
                                packet.fields.put(key == null ? key : key.toLowerCase(), entry.getValue().get(0));
                            }
                            // A null value list throws inside this inner try and is only logged,
                            // so header logging never fails the request.
                            try {
                                for (String header : entry.getValue()) {
                                    DebugLog.logDebugTag("header", "header:" + (key == null ? "" : key.toLowerCase()) + ":" + header);
                                }
                            } catch (Exception e) {
                                DebugLog.logException(e);
                            }
                        }
                    }
                    String encoding = conn.getContentEncoding();
                    // The traffic count starts at the number of request headers and adds each
                    // decoded body byte. For example, 3 headers and a 1000-byte body give 1003,
                    // passed as text.
                    int len = request.headers.length;
                    fout = new ByteArrayOutputStream();
                    in = conn.getInputStream();
                    // Read errors reach the outer catch, so they are reported as failures.
                    if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                        GZIPInputStream gzipin = new GZIPInputStream(in, 512);
                        byte[] buffer = new byte[512];
                        int r = 0;
                        while ((r = gzipin.read(buffer)) != -1) {
                            len += r;
                            fout.write(buffer, 0, r);
                        }
                        gzipin.close();
                    } else {
                        in = new BufferedInputStream(in);
                        int r = 0;
                        byte[] buffer = new byte[512];
                        while ((r = in.read(buffer)) != -1) {
                            len += r;
                            fout.write(buffer, 0, r);
                        }
                        in.close();
                    }

                    try {
                        TrafficCounter.getInstance().addOut(len + "");
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }

                    // With responseType 3 the raw bytes go to body. Any other value sets neither
                    // market nor body, but the packet is still delivered with type 200 and its
                    // header fields.
                    if (2 == request.responseType) {//2 表示 字符串类型返回
                        packet.market = new String(fout.toByteArray(), "UTF-8");
                        if (DebugLog.enabled) {
                            final String[] array = strURL.contains("/") ? strURL.split("/") : null;
                            String filename = array == null || array.length <= 0 ? null : array[array.length - 1];
                            if (filename == null) {
                                filename = "";
                            }
                            DebugLog.logNetwork(conn.getResponseCode() + " " + request.baseUrl + request.path + ":回传资料 " + filename + " == " + packet.market);
                        }
                    } else if (3 == request.responseType) {
                        packet.body = fout.toByteArray();
                    }
                    request.callback.onPacketIn(packet);

                } else if (responseCode == 404) {
                    packet.type = responseCode;
                    request.callback.onPacketIn(packet);
                } else if (conn.getResponseCode() == 307) {
                    reportFailure(307, "超过最大连线数", packet);
                } else if (responseCode == 401) {
                    reportFailure(401, "session失效", packet);
                } else if (responseCode == 500) {
                    reportFailure(500, "业务异常", packet);
                } else if (responseCode == 502) {
                    reportFailure(502, "网关错误", packet);
                } else if (responseCode == 400) {
                    request.callback.onPacketIn(packet);
                } else {
                    reportFailure(responseCode, "请求失败", packet);
                }
            }
        } catch (Exception ex) {
            DebugLog.logException(ex);
            // An abort makes failures silent: no callback is made, though finally still cleans up.
            if (aborted) {
                return;
            }
            long timeStop = System.currentTimeMillis();
            packet.timestamp = timeStop - timeStart;
            DebugLog.logInfo(tag, "DratetoHttpGet:run: [eeeee]=" + ex);

            // The subclasses must be tested before IOException, because all four are IOExceptions.
            // For example, a read timeout maps to -1001, not -1004.
            if (ex instanceof MalformedURLException || ex instanceof ProtocolException) {
                reportFailure(-1002, "无法连结到主机", packet);
            } else if (ex instanceof SocketTimeoutException) {
                reportFailure(-1001, "请求超时", packet);
            } else if (ex instanceof ConnectException) {
                reportFailure(-1007, "连接超时", packet);
            } else if (ex instanceof NullPointerException) {
                reportFailure(-6, "空指针异常", packet);
            } else if (ex instanceof IOException) {
                reportFailure(-1004, "IO异常", packet);
            } else {
                reportFailure(-1, "其他异常", packet);
            }

        } finally {

            // Each close has its own try, so one failure doesn't skip the rest. in may already be
            // closed by the read loop, and closing it again is allowed.
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    DebugLog.logException(e);
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    DebugLog.logException(e);
                }
            }

            if (conn != null) {
                conn.disconnect();
            }

            // Being in finally, this also runs after aborts seen after the status and after every
            // failure.
            ConnectionTracker.endRequest(packet.rawFooter);
        }
    }


}
