/*
 * Runs each download as a ThreadManager task and reports each stage by posting to the framework
 * handler. startDownloadTask registers the url in mTasks, and the worker removes it on finish,
 * failure or cancel. cancelDownload only sets a flag, which the worker's read loop checks. Each
 * start creates one DownloadItemBean, which is updated in place and passed to every callback.
 */
package com.android.thinkive.framework.download;

import android.net.Uri;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.ThreadManager;
import com.android.thinkive.framework.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files (upgrade packages) over HTTP into the app's files dir "download/", one task per
 * url; with breakpoint support a partly downloaded file is continued (Range request). The listener
 * hears of start, progress, end, failure and cancel on the main thread.
 */
public class DownloadManager {

    private static final DownloadManager sInstance = new DownloadManager();

    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Holds the urls with a download in flight; an entry blocks a second start for the same url.
     */
    private final ConcurrentHashMap<String, DownloadItemBean> mTasks = new ConcurrentHashMap<String, DownloadItemBean>();
    /**
     * Holds the cancel flags. A flag set by cancelDownload stays until startDownloadTask clears it
     * for the same url.
     */
    private final ConcurrentHashMap<String, Boolean> mCanceled = new ConcurrentHashMap<String, Boolean>();
    private volatile boolean mSupportBreakpoint;

    public static DownloadManager getInstance() {
        return sInstance;
    }

    public void setSupportBreakpoint(boolean supportBreakpoint) {
        mSupportBreakpoint = supportBreakpoint;
    }

    private static File saveFileOf(String url) {
        // Names the file after the url's last path segment, with a hash-based name when there is
        // none, so urls with the same last segment share one file.
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.length() == 0) {
            name = "download_" + Integer.toHexString(url.hashCode());
        }
        File dir = new File(JalvirexInitializer.getInstance().getContext().getFilesDir(), "download");
        dir.mkdirs();
        return new File(dir, name);
    }

    private static void post(Runnable r) {
        JalvirexInitializer.getInstance().getHandler().post(r);
    }

    public void startDownloadTask(final String url, final DownloadListener listener) {
        // Null, empty and already running urls are ignored without any callback.
        if (url == null || url.length() == 0 || mTasks.containsKey(url)) {
            return;
        }
        final DownloadItemBean item = new DownloadItemBean();
        item.setUrl(url);
        final File file = saveFileOf(url);
        item.setSavePath(file.getAbsolutePath());
        mTasks.put(url, item);
        // Clears a flag left by an earlier cancel, which would otherwise stop this download at its
        // first read.
        mCanceled.remove(url);
        ThreadManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                download(url, file, item, listener);
            }
        });
    }

    private void download(final String url, File file, final DownloadItemBean item, final DownloadListener listener) {
        // Resumes from the current file length only when breakpoint support is on; otherwise start
        // is 0 and the file is rewritten from the beginning.
        long start = mSupportBreakpoint && file.exists() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(url);
        if (start > 0) {
            builder.header("Range", "bytes=" + start + "-");
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownloadStarted(item);
                }
            }
        });
        Response response = null;
        try {
            response = mClient.newCall(builder.build()).execute();
            if (start > 0 && response.code() == 416) {
                // the file is whole already (range past its end): it is fetched anew
                response.close();
                start = 0;
                response = mClient.newCall(builder.removeHeader("Range").build()).execute();
            }
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // Appends only when the server honoured the Range with a 206; a 200 carries the full
            // body, so the file is overwritten. For example, 1000 bytes on disk and a 206 with 500
            // bytes give finished 1000 and total 1500.
            boolean append = start > 0 && response.code() == 206;
            long length = response.body().contentLength();
            item.setFinishedSize(append ? start : 0);
            // contentLength is -1 when unknown, which sets the total to 0 rather than to a
            // negative size.
            item.setTotalSize(length < 0 ? 0 : item.getFinishedSize() + length);
            InputStream in = response.body().byteStream();
            FileOutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buf = new byte[8192];
                int n;
                long lastReport = 0;
                while ((n = in.read(buf)) != -1) {
                    // A cancel is noticed only after a read returns, and the partial file stays on
                    // disk, so a later start with breakpoint support continues it.
                    if (Boolean.TRUE.equals(mCanceled.get(url))) {
                        mTasks.remove(url);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onDownloadCanceled(item);
                                }
                            }
                        });
                        return;
                    }
                    out.write(buf, 0, n);
                    item.setFinishedSize(item.getFinishedSize() + n);
                    long now = System.currentTimeMillis();
                    // Progress is posted at most once every 200 ms; lastReport starts at 0, so the
                    // first chunk always reports.
                    if (now - lastReport > 200) {
                        lastReport = now;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onProgressUpdate(item);
                                }
                            }
                        });
                    }
                }
            } finally {
                out.close();
            }
            mTasks.remove(url);
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // A last progress update goes out before the finish callback, so the
                        // listener sees the final byte count even when the 200 ms throttle skipped
                        // it.
                        listener.onProgressUpdate(item);
                        listener.onDownLoadFinished(item);
                    }
                }
            });
        } catch (final IOException e) {
            Log.w("download " + url + " failed: " + e);
            // Removing the task lets the same url start again after a failure, including a non-2xx
            // status turned into an IOException above.
            mTasks.remove(url);
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDownloadFailed(item, e.getMessage());
                    }
                }
            });
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    public void cancelDownload(String url) {
        // Only a url with a running task gets flagged, so cancelling before the start or after the
        // end has no effect.
        if (url != null && mTasks.containsKey(url)) {
            mCanceled.put(url, Boolean.TRUE);
        }
    }
}
