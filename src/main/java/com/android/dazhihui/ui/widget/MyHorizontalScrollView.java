/*
 * Reports every scroll position change of this horizontal scroller to one listener, after the
 * platform has handled it, and passes itself as the source, so several rows sharing one listener
 * can copy the moving row's new left offset to the others.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports its scroll position, so several rows can scroll together.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
    /**
     * Gets the new and old scroll offsets in pixels and the view that moved, so one listener can
     * serve many rows.
     */
    public interface ScrollListener {
        void onScrollChanged(MyHorizontalScrollView source, int l, int t, int oldl, int oldt);
    }

    private ScrollListener scrollListener;

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Calls super first so the view's own scroll handling is done before the listener reacts; with
     * no listener set nothing else happens.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.scrollListener != null) {
            this.scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
