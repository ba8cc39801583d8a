/*
 * Mutable progress record that DownloadManager creates for each started download and updates in
 * place while the listener reads it.
 */
package com.android.thinkive.framework.download;

/** State of one download: its url, the file it goes to and how much has arrived. */
public class DownloadItemBean {

    private String url;
    private String savePath;
    /**
     * DownloadManager sets this to 0 when the server gives no content length, so a total of 0
     * means unknown rather than empty.
     */
    private long totalSize;
    /**
     * Includes the bytes already on disk when a download continues from a breakpoint.
     */
    private long finishedSize;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getFinishedSize() {
        return finishedSize;
    }

    public void setFinishedSize(long finishedSize) {
        this.finishedSize = finishedSize;
    }
}
