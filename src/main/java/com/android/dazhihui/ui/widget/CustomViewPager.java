/*
 * A ViewPager whose paging can be switched off and that leaves horizontal drags to wide
 * HorizontalScrollViews inside its pages. canScroll reports a scrollable child whenever paging is
 * off or the view is such a scroll view. Both touch handlers skip ViewPager's own handling
 * entirely while paging is off.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class CustomViewPager extends ViewPager {

    private boolean scrollable = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {

        // A true result makes the pager leave the drag to the child. With paging off the result is
        // always true.
        return super.canScroll(v, checkV, dx, x, y) || (checkV && isHorizontalScrollView(v)) | !scrollable;

    }

    protected boolean isHorizontalScrollView(View view) {

        if (view instanceof HorizontalScrollView) {

            HorizontalScrollView hsv = (HorizontalScrollView) view;
            View childAt = hsv.getChildAt(0);
            // The scroller counts only when its first child is wider than itself; for example, a
            // 900 px child in a 400 px scroller counts, but a child of equal width does not. The
            // scroller must have a child.
            int width = childAt.getWidth();
            int width2 = view.getWidth();
            if (width > width2) {
                return true;
            }

        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrollable) {
            try {
                // These two exceptions from ViewPager's touch handling are swallowed, and the
                // event is then reported as not intercepted.
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                // 忽略ViewPager触摸处理中抛出的异常
            } catch (ArrayIndexOutOfBoundsException e2) {

            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollable) {
            try {
                super.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                // 忽略ViewPager触摸处理中抛出的异常
            } catch (ArrayIndexOutOfBoundsException e2) {

            }
            // Consumes every event while paging is on, even when the super call threw.
            return true;
        }
        return false;
    }

}
