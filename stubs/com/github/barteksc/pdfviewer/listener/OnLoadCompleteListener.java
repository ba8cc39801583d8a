// Stand-in for com.github.barteksc:android-pdf-viewer (not served by Maven Central): the load
// callback PDFActivity implements.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
