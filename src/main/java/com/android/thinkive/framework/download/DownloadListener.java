/*
 * Callbacks for the stages of one download, each handed the same DownloadItemBean that
 * DownloadManager keeps updating.
 */
package com.android.thinkive.framework.download;

/** Told (on the main thread) how a download goes. */
public interface DownloadListener {

    void onDownloadStarted(DownloadItemBean downloadItemBean);

    void onDownLoadFinished(DownloadItemBean downloadItemBean);

    void onProgressUpdate(DownloadItemBean downloadItemBean);

    /**
     * In DownloadManager, error is the message of the IOException that ended the download.
     */
    void onDownloadFailed(DownloadItemBean downloadItemBean, String error);

    void onDownloadPaused(DownloadItemBean downloadItemBean);

    void onDownloadResumed(DownloadItemBean downloadItemBean);

    void onDownloadCanceled(DownloadItemBean downloadItemBean);
}
