/*
 * Downloads an app upgrade APK in a background service and can then open the installer.
 * startDownload checks the URL and network, then starts the service with the URL and flags as
 * intent extras. onStartCommand records the URL in downloadingUrl and runs download on a worker
 * thread, which streams the HTTP body into a ".part" file and renames it to the final name. The
 * main-thread handler then clears downloadingUrl, installs the file if asked and if the download
 * succeeded, and stops this start of the service.
 */
package com.android.dazhihui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.util.FileProviderUtil;
import com.android.dazhihui.util.Functions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app upgrade (the update URL of the login reply or the config JSON) into the app's
 * files, then offers it for install.
 */
public class DownloadService extends Service {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_BACKGROUND = "background";
    private static final String EXTRA_INSTALL = "install";

    /**
     * Set when a start command begins and cleared when it finishes; volatile so a startDownload
     * call on another thread sees the current value.
     */
    private static volatile String downloadingUrl;

    /**
     * Handler on the main looper so the finishing steps (clearing downloadingUrl, installing,
     * stopSelf) run on the main thread, not the download thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts downloading url. background: a download the user did not ask for, done only on
     * Wi-Fi; install: open the installer when done. Returns false when it cannot start (no URL,
     * or a background download without Wi-Fi).
     */
    public static boolean startDownload(Context context, String url, boolean background, boolean install) {
        if (context == null || TextUtils.isEmpty(url)
                || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        }
        // The same URL is already downloading: the call reports success without starting a second
        // download of it.
        if (url.equals(downloadingUrl)) {
            return true;
        }
        // A background download goes ahead only when NetworkManager reports network type 1;
        // user-requested downloads skip this check.
        if (background && NetworkManager.getInstance().getNetworkType() != 1) {
            return false;
        }
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_BACKGROUND, background);
        intent.putExtra(EXTRA_INSTALL, install);
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            Functions.logException(e);
            return false;
        }
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // With no intent or no URL there is nothing to download, so only this start id is stopped.
        if (intent == null || intent.getStringExtra(EXTRA_URL) == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String url = intent.getStringExtra(EXTRA_URL);
        // install defaults to true when the extra is missing.
        final boolean install = intent.getBooleanExtra(EXTRA_INSTALL, true);
        downloadingUrl = url;
        // The network transfer runs on its own thread because blocking I/O is not allowed on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = download(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before installing, so a later startDownload of the same URL
                        // starts a new download; a null file (failed download) skips the
                        // installer.
                        downloadingUrl = null;
                        if (file != null && install) {
                            FileProviderUtil.installApk(file, getApplicationContext());
                        }
                        // stopSelf(startId) stops the service only if no newer start command has
                        // arrived since this one.
                        stopSelf(startId);
                    }
                });
            }
        }, "apk-download").start();
        return START_NOT_STICKY;
    }

    private File download(String url) {
        // Uses the "download" folder of the app's external files and falls back to internal files
        // when external storage is unavailable (null).
        File dir = getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(getFilesDir(), "download");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        if (TextUtils.isEmpty(name)) {
            name = "update.apk";
        }
        File target = new File(dir, name);
        // Bytes go to "name.part" first, so a half-written download never carries the final name;
        // it is renamed only after the whole body was copied.
        File part = new File(dir, name + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200 gives null and leaves no file behind.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                FileOutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            // An older file with the same name is removed first so the rename can take its place.
            if (target.exists()) {
                target.delete();
            }
            return part.renameTo(target) ? target : null;
        } catch (Exception e) {
            Functions.logException(e);
            part.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
