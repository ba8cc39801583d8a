/*
 * Static helpers for plain HTTP calls. post writes a raw body and joins the response lines. get
 * appends URL-encoded query pairs to the given URL and, on HTTP 200, reads the body through
 * readStream. None of the methods throw: failures are logged, post returns an empty or partial
 * string, and get and readStream return null.
 */
package com.android.dazhihui.network;

import com.android.dazhihui.util.Functions;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

public class HttpClient2 {
    public static String post(String url, String param) {
        PrintWriter out = null;
        BufferedReader in = null;
        // Starting from an empty string means a failed call returns "" rather than null.
        String result = "";
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // For an HttpURLConnection, enabling output turns the request into a POST.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            out = new PrintWriter(conn.getOutputStream());
            out.print(param);
            out.flush();
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            while (true) {
                String line = in.readLine();
                if (line == null) {
                    break;
                }
                result = result + line;
            }
        } catch (Exception e) {
            // Failures are logged and whatever was read so far is returned
            Functions.log("发送 POST 请求出现异常！" + e);
            Functions.logException(e);
        } finally {
            // Closing out comes first because the PrintWriter close does not throw, so a failure
            // closing in cannot leave out open.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public static String get(String url, HashMap<String, String> params) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            Iterator<String> it = params.keySet().iterator();
            int i = 0;
            while (it.hasNext()) {
                String key = it.next();
                if (i > 0) {
                    stringBuilder.append("&");
                }
                // Only values are encoded, not keys; a null value throws inside the try, so get
                // returns null.
                stringBuilder.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
                i++;
            }
            HttpURLConnection urlConn = (HttpURLConnection) new URL(url + stringBuilder.toString()).openConnection();
            // Connecting and reading each time out after 5000 ms.
            urlConn.setConnectTimeout(5000);
            urlConn.setReadTimeout(5000);
            urlConn.setUseCaches(true);
            urlConn.setRequestMethod("GET");
            urlConn.setRequestProperty("Content-Type", "application/json");
            urlConn.addRequestProperty("Connection", "Keep-Alive");
            urlConn.connect();
            // On any status other than 200, the connection is disconnected and the method falls
            // through to return null.
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return readStream(urlConn.getInputStream());
            }
            urlConn.disconnect();
        } catch (Exception e) {
            Functions.logException(e);
        }
        return null;
    }

    /**
     * Reads the whole stream in 1024-byte chunks, closes it, and decodes the bytes with the
     * platform default charset; returns null if reading fails.
     */
    public static String readStream(InputStream inStream) {
        String result = null;
        try {
            ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int len = inStream.read(buffer);
                if (len == -1) {
                    break;
                }
                outSteam.write(buffer, 0, len);
            }
            outSteam.close();
            inStream.close();
            result = new String(outSteam.toByteArray());
        } catch (Exception e) {
            Functions.logException(e);
        }
        return result;
    }
}
