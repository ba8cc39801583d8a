/*
 * Displays a PDF taken either from a local path given as PDF_FILE or from PDF_URL; PDF_FILE wins
 * when both are set. A URL is stored in a cache file named by the hash of the URL, and an existing
 * cache file is opened at once without a download. Otherwise a non-cancelable dialog shows
 * progress while an AsyncTask runs a FileDownloader. On completion the dialog closes and the file
 * goes to the PDFView, or an error tip is shown. The dialog's button cancels the task and closes
 * the activity.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.PageLoadTip;
import com.android.dazhihui.ui.delegate.model.HashUtil;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.util.FileDownloader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

public class PDFActivity extends BaseActivity implements com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener,
        com.github.barteksc.pdfviewer.listener.OnPageChangeListener {

    private PDFView pdfView;
    private PageLoadTip pageLoadTip;
    /**
     * Kept so the dialog's button can cancel the download; it stays null when no download starts.
     */
    private AsyncTask downloadTask;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.pdf_activity);
        Bundle bundle = getIntent().getExtras();
        String file = bundle.getString("PDF_FILE", "");
        String urlString = bundle.getString("PDF_URL", "");

        pdfView = (PDFView) findViewById(R.id.pdfview);
        pageLoadTip = (PageLoadTip) findViewById(R.id.pageLoadTip);

        // When neither a file nor a URL is given, nothing is loaded and the page stays empty.
        if (file != null && !file.isEmpty()) {
            //通过文件名直接加载
            loadPdf(file);
        } else if (urlString != null && !urlString.isEmpty()) {
            //通过url来加载
            File dir = ImageLoader.getCacheDirectory(this, "BigFileCache");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The hash makes the same URL map to the same cache file, so later openings skip the
            // download.
            String urlMd5 = HashUtil.hash(urlString);
            File cahceFile = new File(dir, urlMd5);
            if (cahceFile.exists()) {
                loadPdf(cahceFile.getAbsolutePath());
            } else {
                //加载对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                // The dialog is shown first, then its window content is replaced with the inflated
                // progress layout.
                final AlertDialog dialog = builder.show();
                View view = LayoutInflater.from(this).inflate(R.layout.pdf_load_layout, null, false);
                View buttonView = view.findViewById(R.id.button);
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling with interruption also reaches cancelDownload through
                        // onCancelled, which stops the downloader.
                        dialog.dismiss();
                        if (downloadTask != null) {
                            downloadTask.cancel(true);
                        }
                        finish();
                    }
                });
                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                final TextView infoTxt = (TextView) view.findViewById(R.id.info);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setContentView(view);
                //开始下载
                downloadTask = new AsyncTask<Context, Long, FileDownloader.DownloadResult>() {

                    private FileDownloader mDownloader;

                    @Override
                    protected FileDownloader.DownloadResult doInBackground(Context... params) {
                        return downloadFile(params);
                    }

                    @Override
                    protected void onPostExecute(FileDownloader.DownloadResult result) {
                        handleResult(result);
                    }

                    @Override
                    protected void onProgressUpdate(Long... values) {
                        updateProgress(values);
                    }

                    @Override
                    protected void onCancelled(FileDownloader.DownloadResult downloadResult) {
                        cancelDownload(downloadResult);
                    }

                    protected void updateProgress(Long... values) {
                        // The values arrive as (total, downloaded), matching
                        // publishProgress(total, downloaded) below.
                        long contentSize = values[0];
                        long downloadSize = values[1];
                        String info;
                        // A total of 0 (unknown length) shows plain text and hides the bar, which
                        // also avoids dividing by zero.
                        if (contentSize != 0) {
                            long percent = (downloadSize * 100) / contentSize;
                            // Multiplying by 100 before the integer divisions keeps two decimals.
                            // For example, 204800 bytes gives 20480000 / 1024 = 20000, and 20000 /
                            // 100.0 = 200.0, shown as 共200.0KB; 51200 downloaded gives 25%.
                            double size = contentSize * 100 / 1024 / 100.0;
                            String sizeStr = "共" + size + "KB";
                            info = "已下载" + percent + "%  (" + sizeStr + ")";
                            progressBar.setProgress((int) percent);
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            info = "正在下载";
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                        infoTxt.setText(info);
                    }

                    protected void cancelDownload(FileDownloader.DownloadResult downloadResult) {
                        super.onCancelled(downloadResult);
                        // Stopping the downloader lets the background download end instead of
                        // running on after a cancel.
                        if (mDownloader != null) {
                            mDownloader.cancel();
                        }
                    }

                    protected FileDownloader.DownloadResult downloadFile(Context... params) {
                        mDownloader = new FileDownloader();
                        // The listener runs on the background thread, and publishProgress hands
                        // the values over to the UI thread.
                        mDownloader.setListener(new FileDownloader.ProgressListener() {
                            @Override
                            public void onProgress(long downloaded, long total) {
                                publishProgress(total, downloaded);
                            }
                        });
                        // params[0] is the activity that was passed to execute(this).
                        return mDownloader.download(params[0], urlString);
                    }

                    protected void handleResult(FileDownloader.DownloadResult result) {
                        // A result that is neither an error nor completed changes nothing, and the
                        // dialog stays open.
                        if (result.error || result.completed) {
                            try {
                                // A failed dismiss is only logged, so the error tip or the PDF
                                // still appears.
                                dialog.dismiss();
                            } catch (Exception e) {
                                Functions.logException(e);
                            }
                            if (result.error) {
                                pageLoadTip.showError("文件加载失败!", null);
                            } else {
                                loadPdf(result.file.getAbsolutePath());
                            }
                        }
                    }
                }.execute(this);
            }
        }
    }

    /**
     * Opens the file at page 0 with annotations rendered and a scroll handle, and registers this
     * activity for page changes and load completion. An exception while setting this up is logged
     * and shows the same error tip as a failed download.
     */
    private void loadPdf(String path) {
        try {
            pdfView.fromFile(new File(path)).defaultPage(0).onPageChange((com.github.barteksc.pdfviewer.listener.OnPageChangeListener) this).enableAnnotationRendering(true)
                    .onLoad((com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener) this).scrollHandle(new com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle(this)).load();
        } catch (Exception e) {
            Functions.logException(e);
            pageLoadTip.showError("文件加载失败!", null);
        }
    }

    /**
     * Required by the page-change listener; page changes are not tracked.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
    }

    /**
     * Required by the load listener; no action is taken once loading completes.
     */
    @Override
    public void loadComplete(int nbPages) {
    }
}
