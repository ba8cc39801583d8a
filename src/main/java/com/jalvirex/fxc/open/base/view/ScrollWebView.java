/*
 * A WebView subclass that sorts each scroll change into bottom reached, top reached or mid-page
 * and reports it to a single OnScrollChangeListener. It decides by comparing the view's height
 * plus scrollY against the content height in pixels.
 */
package com.jalvirex.fxc.open.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.jalvirex.fxc.open.base.tools.MyLogger;

/**
 * 滚动listener的webview，区别于普通的webview
 *
 */
public class ScrollWebView extends WebView {

    public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // getContentHeight is unscaled, so it is multiplied by the scale to compare with pixel
        // heights. Example: content 1000 at scale 2 gives 2000; height 800 plus scrollY 1200 gives
        // 2000, which is at least 1999, so onPageEnd fires.
        float webViewContentHeight = this.getContentHeight() * this.getScale();//webview的高度
        final float webViewCurrentHeight = this.getHeight() + this.getScrollY();//当前webview的高度
        // The superclass still runs, but with no listener nothing is reported.
        if (listener == null) {
            return;
        }
        // Bottom reached within one pixel, checked before the top test. Content no taller than the view at
        // scrollY 0 reports onPageEnd, not onPageTop. Example: content 800 at scale 1.0, height
        // 800, scrollY 0.
        if (webViewCurrentHeight >= webViewContentHeight - 1) {
            //已经处于底端
            MyLogger.e("webview已经处于底端");
            listener.onPageEnd(l, t, oldl, oldt);
        } else if (this.getScrollY() == 0) {
            //表示已经处于顶端
            listener.onPageTop(l, t, oldl, oldt);
        } else {// 处于中间位置
            listener.onScrollChanged(l, t, oldl, oldt);
        }

    }

    /**
     * Public and single-valued: setting it directly or through setMyOnScrollChangeListener
     * replaces any earlier listener.
     */
    public OnScrollChangeListener listener;

    public interface OnScrollChangeListener {
        public void onPageEnd(int l, int t, int oldl, int oldt);

        public void onPageTop(int l, int t, int oldl, int oldt);

        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public void setMyOnScrollChangeListener(OnScrollChangeListener listener) {
        this.listener = listener;
    }

}
