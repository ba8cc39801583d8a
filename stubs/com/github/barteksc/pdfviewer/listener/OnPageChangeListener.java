// Stand-in for com.github.barteksc:android-pdf-viewer (not served by Maven Central): the page
// callback PDFActivity implements.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
