// Stand-in for com.github.barteksc:android-pdf-viewer (not served by Maven Central): the scroll
// handle PDFActivity passes; it only carries the context here.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {
    private final Context context;

    public DefaultScrollHandle(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
