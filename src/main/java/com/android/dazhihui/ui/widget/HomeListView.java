package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.dazhihui.ui.model.stock.SelfStock;

/**
 * The self-stock list of the self-stock home page (groups: self stocks, recently browsed). A
 * quick swipe to the left over a stock row asks to delete it: the AlertFragmentDialog shows the
 * ItemListener's tip and hands the answer back. The row code is the child index, with bit 31 set
 * for the self-stock list (selfType 0), the code OptionalStockHomeFragment reads.
 */
public class HomeListView extends ExpandableListView {

    private ItemListener itemListener;
    private GestureDetector gestureDetector;

    /** Answers the delete confirmation of a swiped row. */
    public interface ItemListener extends AlertFragmentDialog.AlertListener {
    }

    public HomeListView(Context context) {
        super(context);
        init(context);
    }

    public HomeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setGroupIndicator(null);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (dx < 0 && Math.abs(dx) > 2 * Math.abs(dy) && Math.abs(dx) > getWidth() / 5) {
                    return askDelete(pointToPosition((int) e1.getX(), (int) e1.getY()));
                }
                return false;
            }
        });
    }

    public void setItemListener(ItemListener listener) {
        this.itemListener = listener;
    }

    private boolean askDelete(int flatPosition) {
        if (flatPosition == INVALID_POSITION || itemListener == null
                || !(getContext() instanceof FragmentActivity)) {
            return false;
        }
        long packed = getExpandableListPosition(flatPosition);
        if (getPackedPositionType(packed) != PACKED_POSITION_TYPE_CHILD) {
            return false;
        }
        View row = getChildAt(flatPosition - getFirstVisiblePosition());
        Object tag = row == null ? null : row.getTag();
        if (!(tag instanceof SelfStock)) {
            return false;
        }
        int index = getPackedPositionChild(packed);
        int code = ((SelfStock) tag).getSelfType() == 0 ? (index | 0x80000000) : index;
        AlertFragmentDialog.newInstance(code, itemListener).show((FragmentActivity) getContext());
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (gestureDetector.onTouchEvent(ev)) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
