package com.android.dazhihui.util;

import android.content.Context;

import com.android.dazhihui.ui.delegate.model.HashUtil;
import com.android.dazhihui.ui.widget.image.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Downloads a URL into a cache file named by a hash of the URL. downloadedSize only grows and is
 * not reset between calls.
 */
public class FileDownloader {
  private boolean cancelled = false;
  private ProgressListener listener;
  public long downloadedSize;
  public long totalSize;

  public void cancel() {
    this.cancelled = true;
  }

  public void setListener(ProgressListener paramProgressListener) {
    this.listener = paramProgressListener;
  }

  public FileDownloader.DownloadResult download(Context paramContext, String paramString) {
    File cacheDir = ImageLoader.getCacheDirectory(paramContext, "BigFileCache");
    FileDownloader.DownloadResult downloadResultLocal = new FileDownloader.DownloadResult();
    if (!cacheDir.exists()) {
      cacheDir.mkdirs();
    }
    File localFile = new File(cacheDir, HashUtil.hash(paramString));
    // Any existing file for this URL counts as a finished download, and no request is made.
    if (localFile.exists()) {
      downloadResultLocal.completed = true;
      downloadResultLocal.file = localFile;
    } else {
      FileOutputStream localFileOutputStream = null;
      HttpURLConnection localHttpURLConnection = null;
      InputStream localInputStream = null;
      try {
        URL localURL = new URL(paramString);
        localHttpURLConnection = (HttpURLConnection) localURL.openConnection();
        if (localURL.getProtocol().equalsIgnoreCase("https")) {
          SSLContext localSSLContext = SSLContext.getInstance("TLS");
          // Null arguments select the default key managers, trust managers and random source.
          localSSLContext.init(null, null, null);
          SSLSocketFactory localSSLSocketFactory = localSSLContext.getSocketFactory();
          ((HttpsURLConnection) localHttpURLConnection).setSSLSocketFactory(localSSLSocketFactory);
        }
        localHttpURLConnection.setRequestMethod("GET");
        localHttpURLConnection.setUseCaches(true);
        localHttpURLConnection.setReadTimeout(20000);
        localHttpURLConnection.setConnectTimeout(10000);

        if (localHttpURLConnection.getResponseCode() == 200) {
          localInputStream = localHttpURLConnection.getInputStream();
          // A missing Content-Length makes parseLong throw, which the catch below turns into an
          // error result.
          this.totalSize = Long.parseLong(localHttpURLConnection.getHeaderField("Content-Length"));

          if (this.listener != null)
            this.listener.onProgress(0L, this.totalSize);
          localFileOutputStream = new FileOutputStream(localFile);
          byte[] b = new byte[4096];

          int i;
          while (true) {
            i = localInputStream.read(b);
            // Cancel is checked after each read, so the chunk just read is not written.
            if ((-1 == i) || (this.cancelled))
              break;
            this.downloadedSize += i;
            if (this.listener != null) {
              this.listener.onProgress(this.downloadedSize, this.totalSize);
            }
            localFileOutputStream.write(b, 0, i);
          }

          if (this.cancelled)
            localFile.delete();
          localFileOutputStream.flush();
          localFileOutputStream.close();
          if (cancelled) {
            downloadResultLocal.cancelled = true;
          } else {
            downloadResultLocal.completed = true;
            downloadResultLocal.file = localFile;
          }
        } else {
          downloadResultLocal.error = true;
        }
      } catch (Exception e) {
        // The partial file is removed so a later call does not take it for a finished cached copy.
        localFile.delete();
        downloadResultLocal.error = true;
        downloadResultLocal.exception = e;
      } finally {
        if (localInputStream != null) {
          try {
            localInputStream.close();
          } catch (IOException e) {
          }
        }
        if (localFileOutputStream != null) {
          try {
            // The stream may already be closed above; closing it again is harmless.
            localFileOutputStream.close();
          } catch (IOException e) {
          }
        }
        if (localHttpURLConnection != null) {
          localHttpURLConnection.disconnect();
        }
      }
    }
    return (FileDownloader.DownloadResult) downloadResultLocal;
  }

  public static class DownloadResult {
    public boolean completed = false;
    public File file;
    public boolean cancelled = false;
    public boolean error = false;
    public Exception exception;
  }

  public static abstract interface ProgressListener
  {
    /**
     * Called with (bytes so far, total bytes); the first call is (0, total).
     */
    public abstract void onProgress(long paramLong1, long paramLong2);
  }
}
