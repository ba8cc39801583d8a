package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows are wider than the screen: a vertical drag scrolls the list, a horizontal drag
 * moves every row sideways together (0 .. setMaxScrollOffset). An adapter implementing
 * ScrollListener is told the offset and applies it when it binds a row; the visible rows are
 * rebound at once.
 */
public class VHDragListView extends ListView {

    private ScrollListener scrollListener;
    private int maxScrollOffset;
    private int scrollOffset;
    private float downX;
    private float downY;
    private float lastX;
    private boolean horizontalDrag;
    private final int touchSlop;

    public interface ScrollListener {
        void setScrollOffset(int scrollOffset);
    }

    public VHDragListView(Context context) {
        this(context, null);
    }

    public VHDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof ScrollListener) {
            scrollListener = (ScrollListener) adapter;
            scrollListener.setScrollOffset(scrollOffset);
        }
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    /** How far (in pixels) the rows can be moved to the left. */
    public void setMaxScrollOffset(int maxScrollOffset) {
        this.maxScrollOffset = Math.max(0, maxScrollOffset);
        setScrollOffset(scrollOffset);
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(int offset) {
        int clamped = Math.max(0, Math.min(maxScrollOffset, offset));
        if (clamped != scrollOffset) {
            scrollOffset = clamped;
            if (scrollListener != null) {
                scrollListener.setScrollOffset(scrollOffset);
            }
            invalidateViews();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!horizontalDrag && startHorizontalDrag(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * A move from the down point wider than touchSlop and wider than tall starts a horizontal drag.
     */
    private boolean startHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            horizontalDrag = true;
            lastX = ev.getX();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!horizontalDrag && ev.getActionMasked() == MotionEvent.ACTION_MOVE && startHorizontalDrag(ev)) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        if (horizontalDrag) {
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                setScrollOffset(scrollOffset + (int) (lastX - ev.getX()));
                lastX = ev.getX();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                horizontalDrag = false;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
