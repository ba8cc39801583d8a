/*
 * A ScrollView that calls an OnBottomListener when the scroll offset lands exactly at the end of
 * its content, and that passes no focus to its descendants when asked to.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    OnBottomListener bottomListener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return false;
    }

    public void setBottomListener(OnBottomListener listener) {
        this.bottomListener = listener;

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 滚动到了底部
        if (getHeight() + t == getChildAt(0).getHeight() && bottomListener != null) {
            bottomListener.onBottomReached();
        }
    }

    public interface OnBottomListener {
        void onBottomReached();
    }

}
