/*
 * Downloads a URL over HTTP or HTTPS into a "BigFileCache" directory, naming the file by a hash of
 * the URL so that a later call for the same URL returns the stored file without a network request.
 * Progress goes to an optional listener as bytes read so far against the Content-Length total.
 * cancel() sets a flag that is checked between 4096-byte reads, and a cancelled download's file is
 * deleted. The outcome comes back as a DownloadResult whose flags tell completion, cancellation or
 * failure apart.
 */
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

public class FileDownloader {
  private boolean cancelled = false;
  private ProgressListener listener;
  public long downloadedSize;
  public long totalSize;

  public void cancel() {
    this.cancelled = true;
  }

  public void setListener(ProgressListener listener) {
    this.listener = listener;
  }

  public FileDownloader.DownloadResult download(Context context, String urlString) {
    File cacheDir = ImageLoader.getCacheDirectory(context, "BigFileCache");
    FileDownloader.DownloadResult result = new FileDownloader.DownloadResult();
    if (!cacheDir.exists()) {
      cacheDir.mkdirs();
    }
    // Any existing file with this hashed name is returned as completed without its contents or
    // size being checked.
    File file = new File(cacheDir, HashUtil.hash(urlString));
    if (file.exists()) {
      result.completed = true;
      result.file = file;
    } else {
      FileOutputStream out = null;
      HttpURLConnection connection = null;
      InputStream in = null;
      try {
        URL url = new URL(urlString);
        connection = (HttpURLConnection) url.openConnection();
        if (url.getProtocol().equalsIgnoreCase("https")) {
          SSLContext sslContext = SSLContext.getInstance("TLS");
          // Null key managers, trust managers and random source make init use the platform
          // defaults.
          sslContext.init(null, null, null);
          ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
        }
        connection.setRequestMethod("GET");
        connection.setUseCaches(true);
        connection.setReadTimeout(20000);
        connection.setConnectTimeout(10000);

        // Any status other than 200 only sets the error flag, and the body is not read.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
          in = connection.getInputStream();
          // A missing Content-Length makes parseLong throw, which lands in the catch below and
          // marks the download as an error.
          this.totalSize = Long.parseLong(connection.getHeaderField("Content-Length"));

          if (this.listener != null)
            this.listener.onProgress(0L, this.totalSize);
          out = new FileOutputStream(file);
          byte[] b = new byte[4096];

          int i;
          while (true) {
            // The cancel flag is read after each read, so a cancel takes effect within one buffer,
            // and the bytes from that last read are not written.
            i = in.read(b);
            if ((-1 == i) || (this.cancelled))
              break;
            this.downloadedSize += i;
            if (this.listener != null) {
              this.listener.onProgress(this.downloadedSize, this.totalSize);
            }
            out.write(b, 0, i);
          }

          if (this.cancelled)
            file.delete();
          out.flush();
          out.close();
          if (cancelled) {
            result.cancelled = true;
          } else {
            result.completed = true;
            result.file = file;
          }
        } else {
          result.error = true;
        }
      } catch (Exception e) {
        // Deleting the partial file keeps a later call from finding it and returning it as
        // complete.
        file.delete();
        result.error = true;
        result.exception = e;
      } finally {
        // Streams are closed quietly here; on the success path out has already been closed once.
        if (in != null) {
          try {
            in.close();
          } catch (IOException e) {
          }
        }
        if (out != null) {
          try {
            out.close();
          } catch (IOException e) {
          }
        }
        if (connection != null) {
          connection.disconnect();
        }
      }
    }
    return result;
  }

  /**
   * On success completed is true and file is set; cancelled and error are each set only without
   * completed, and exception only when an exception was caught.
   */
  public static class DownloadResult {
    public boolean completed = false;
    public File file;
    public boolean cancelled = false;
    public boolean error = false;
    public Exception exception;
  }

  /**
   * Called on the thread that runs download, first with 0 and the total, then after each read with
   * the running count.
   */
  public static abstract interface ProgressListener
  {
    public abstract void onProgress(long downloaded, long total);
  }
}
