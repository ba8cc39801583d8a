/*
 * A ScrollView that takes over a touch stream only when its gesture detector sees a scroll that
 * moves more vertically than horizontally, so mostly sideways drags stay with the children.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 解决ViewPager左右滑动和ScrollView上下滑动的手势冲突问题
 */
public class CustomScrollView2 extends ScrollView {

    private GestureDetector gestureDetector;

    public CustomScrollView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new ScrollDirectionListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector returns true only when onScroll does, so a move of 10 px across and 3 px
        // down is not intercepted.
        return (gestureDetector.onTouchEvent(ev)) || (super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev));
    }

    class ScrollDirectionListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Equal distances count as horizontal and are left to the children.
            return (Math.abs(distanceY) > Math.abs(distanceX));
        }

    }

}
