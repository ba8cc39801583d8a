package com.pelnotra.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.network.NetworkManager;
import com.pelnotra.model.FinanceMusic;
import com.pelnotra.ui.music.AudioServiceHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * FM helpers: the requests to the FM server (R.string.FM_URL), the track's play and download
 * state, the local download files and the texts the lists show.
 */
public class MusicHelper {

    /** Folder of the downloaded programmes (app files dir, "fm"). */
    public static String downloadDir = new File(DzhApplication.getInstance().getFilesDir(), "fm").getAbsolutePath();

    /**
     * Sends a GET to the FM server and returns the request; the reply reaches listener as a
     * RawResponse. Type 0 reports a played programme, 1 fetches the column and programme list,
     * 2 reports a downloaded programme; params go in the query.
     */
    public static StringRequest createRequest(int type, Map<String, String> params, RequestListener listener) {
        String path;
        if (type == 1) {
            path = "list.json";
        } else if (type == 2) {
            path = "search.json";
        } else {
            path = "play.json";
        }
        Uri.Builder builder = Uri.parse(DzhApplication.getInstance().getString(R.string.FM_URL) + path).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        StringRequest request = new StringRequest();
        request.setText(builder.build().toString());
        request.setListener(listener);
        NetworkManager.getInstance().sendRequest(request);
        return request;
    }

    /** Query of a played or downloaded programme: its column and its title. */
    public static Map<String, String> buildSearchParams(int columnId, String title) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("columnId", String.valueOf(columnId));
        params.put("title", title == null ? "" : title);
        return params;
    }

    /** The FM broadcasts' permission is this prefix plus R.string.dzh_permission_fm_br. */
    public static String getPermissionPrefix(Context context) {
        return context.getPackageName() + ".";
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The player is playing this track's downloaded file. */
    public static boolean isPlayingTrack(FinanceMusic music) {
        return music != null && !TextUtils.isEmpty(music.localPath) && AudioServiceHelper.isPlaying()
                && music.localPath.equals(AudioServiceHelper.getCurrentUrl());
    }

    /** The player is streaming this track from its url. */
    public static boolean isStreamingTrack(FinanceMusic music) {
        return music != null && !TextUtils.isEmpty(music.url) && AudioServiceHelper.isPlaying()
                && music.url.equals(AudioServiceHelper.getCurrentUrl());
    }

    /** The track's downloaded file is there. */
    public static boolean isDownloaded(FinanceMusic music) {
        return music != null && !TextUtils.isEmpty(music.localPath) && new File(music.localPath).isFile();
    }

    /** File a download of this track is written to: downloadDir/id_hash-of-url.extension. */
    public static String buildLocalPath(FinanceMusic music) {
        String url = music.url == null ? "" : music.url;
        String name = Uri.parse(url).getLastPathSegment();
        String extension = ".mp3";
        if (name != null && name.lastIndexOf('.') > 0) {
            extension = name.substring(name.lastIndexOf('.'));
        }
        return downloadDir + File.separator + music.id + "_" + Integer.toHexString(url.hashCode()) + extension;
    }

    /** Deletes the downloaded file; true when it is gone. */
    public static boolean deleteLocalFile(FinanceMusic music) {
        if (music == null || TextUtils.isEmpty(music.localPath)) {
            return false;
        }
        File file = new File(music.localPath);
        return !file.exists() || file.delete();
    }

    /** 12345 -> "1.2万"; below ten thousand the number itself. */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(Locale.CHINA, "%.1f万", count / 10000f);
    }

    /** Seconds as text ("125" -> "02分05秒"). */
    public static String format(String seconds) {
        int value = 0;
        try {
            value = Integer.parseInt(seconds == null ? "" : seconds.trim());
        } catch (NumberFormatException e) {
            value = 0;
        }
        return String.format(Locale.CHINA, "%02d分%02d秒", value / 60, value % 60);
    }

    /** Epoch milliseconds as a date ("2026-12-17"). */
    public static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(millis);
    }

    /** Mode 1: newest published first; mode 2: latest downloaded first. The sort is stable. */
    public static void sortList(List<FinanceMusic> list, final int mode) {
        if (list == null) {
            return;
        }
        Collections.sort(list, new Comparator<FinanceMusic>() {
            @Override
            public int compare(FinanceMusic a, FinanceMusic b) {
                long x = mode == 2 ? a.downloadTime : a.publishTime;
                long y = mode == 2 ? b.downloadTime : b.publishTime;
                return x == y ? 0 : (x > y ? -1 : 1);
            }
        });
    }
}
