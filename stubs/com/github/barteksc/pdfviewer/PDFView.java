// Stand-in for com.github.barteksc:android-pdf-viewer's PDFView (not served by Maven Central):
// fromFile(...).defaultPage/onPageChange/enableAnnotationRendering/onLoad/scrollHandle/load, as
// PDFActivity calls them. Renders the default page with android.graphics.pdf.PdfRenderer.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.io.IOException;

public class PDFView extends ImageView {

    private int pageCount;
    private int currentPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnPageChangeListener pageChangeListener;
        private OnLoadCompleteListener loadCompleteListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            this.defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.pageChangeListener = listener;
            return this;
        }

        /**
         * The flag is ignored here, while the library uses it to decide whether PDF annotations
         * are drawn.
         */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.loadCompleteListener = listener;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle handle) {
            return this;
        }

        /** Opens the file and shows the default page; failures leave the view empty. */
        public void load() {
            try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer renderer = new PdfRenderer(fd)) {
                pageCount = renderer.getPageCount();
                // Unlike the library, which loads in the background and lays out every page for
                // scrolling, only one page is drawn here, once, as a bitmap; a defaultPage of 7 on
                // a 3-page file is clamped to page 2.
                currentPage = Math.max(0, Math.min(defaultPage, pageCount - 1));
                if (pageCount > 0) {
                    PdfRenderer.Page page = renderer.openPage(currentPage);
                    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, page.getWidth()), Math.max(1, page.getHeight()),
                            Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    page.close();
                    setImageBitmap(bitmap);
                }
            } catch (IOException | RuntimeException e) {
                pageCount = 0;
            }
            if (loadCompleteListener != null) {
                loadCompleteListener.loadComplete(pageCount);
            }
            if (pageChangeListener != null && pageCount > 0) {
                pageChangeListener.onPageChanged(currentPage, pageCount);
            }
        }
    }
}
