package com.android.thinkive.framework.util;

import com.android.thinkive.framework.speed.SocketSpeedThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Text helpers of the config parsers. */
public class FormatUtil {

    /** "a|b|c" or "a,b,c" as a list (empty for null/empty). */
    public static ArrayList<String> getAddressList(String value) {
        ArrayList<String> list = new ArrayList<String>();
        if (value == null || value.trim().length() == 0) {
            return list;
        }
        for (String part : value.split("[|,]")) {
            if (part.trim().length() > 0) {
                list.add(part.trim());
            }
        }
        return list;
    }

    /** The part of an address after "scheme://" and before any path. */
    private static String stripUrl(String url) {
        String s = url == null ? "" : url.trim();
        int scheme = s.indexOf("://");
        if (scheme >= 0) {
            s = s.substring(scheme + 3);
        }
        int path = s.indexOf('/');
        return path >= 0 ? s.substring(0, path) : s;
    }

    /** The host of "[scheme://]host:port[:flag][/path]". */
    public static String formatUrlToHost(String url) {
        String s = stripUrl(url);
        int colon = s.indexOf(':');
        return colon >= 0 ? s.substring(0, colon) : s;
    }

    /** The port of "[scheme://]host:port[:flag]"; without one 443 for https, else 80. */
    public static int formatUrlToPort(String url) {
        String[] parts = stripUrl(url).split(":");
        if (parts.length > 1) {
            try {
                return Integer.parseInt(parts[1].trim());
            } catch (NumberFormatException e) {
                // no port given
            }
        }
        return "https".equals(getUrlProtocol(url)) ? 443 : 80;
    }

    /** The third part of "host:port:flag" ("0" = not part of station selection), or null. */
    public static String formatUrlToNoStationSelectFlag(String url) {
        String[] parts = stripUrl(url).split(":");
        return parts.length > 2 ? parts[2].trim() : null;
    }

    /** The scheme of the address, "http" when it has none. */
    public static String getUrlProtocol(String url) {
        if (url != null && url.contains("://")) {
            return url.substring(0, url.indexOf("://")).toLowerCase(Locale.ENGLISH);
        }
        return "http";
    }

    /**
     * Removes the answers that failed (spentMillis of a network error or invalid answer) from the
     * list and returns the addresses of the others joined by "|".
     */
    public static String getSpeedValidAddressAndRemoveInvalid(List<SocketSpeedThread.SocketSpeedResponse> responses) {
        StringBuilder sb = new StringBuilder();
        if (responses == null) {
            return sb.toString();
        }
        for (int i = responses.size() - 1; i >= 0; i--) {
            if (responses.get(i).spentMillis >= SocketSpeedThread.NETWORK_EXCEPTION_URL_SPEED_MILLIS) {
                responses.remove(i);
            }
        }
        for (SocketSpeedThread.SocketSpeedResponse response : responses) {
            if (sb.length() > 0) {
                sb.append("|");
            }
            sb.append(response.urlAddress);
        }
        return sb.toString();
    }

    /** A byte count as text (B, KB, MB, GB). */
    public static String getAppSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.ENGLISH, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.ENGLISH, "%.2fMB", size / 1024.0 / 1024.0);
        }
        return String.format(Locale.ENGLISH, "%.2fGB", size / 1024.0 / 1024.0 / 1024.0);
    }

    /** finished of total as a percentage text such as "42%". */
    public static String getPercent(long finished, long total) {
        if (total <= 0) {
            return "0%";
        }
        return (int) (finished * 100 / total) + "%";
    }
}
