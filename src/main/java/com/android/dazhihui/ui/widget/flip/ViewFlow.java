package com.android.dazhihui.ui.widget.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * A banner that shows one adapter item at a time: a fling left or right turns to the next or
 * previous item (wrapping round), a tap is an item click, and startAutoFlow turns the items on its
 * own every interval. The CircleFlowIndicator and the ViewSwitchListener hear each switch.
 */
public class ViewFlow extends AdapterView<Adapter> {
    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private Adapter adapter;
    private int current;
    private View currentView;
    private CircleFlowIndicator indicator;
    private ViewSwitchListener switchListener;
    private long autoInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            show(ViewFlow.this.current);
        }

        @Override
        public void onInvalidated() {
            show(0);
        }
    };
    private final Runnable autoTask = new Runnable() {
        @Override
        public void run() {
            if (ViewFlow.this.autoInterval > 0 && count() > 1) {
                show((ViewFlow.this.current + 1) % count());
                ViewFlow.this.handler.postDelayed(this, ViewFlow.this.autoInterval);
            }
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (ViewFlow.this.currentView != null && ViewFlow.this.adapter != null && count() > 0) {
                    performItemClick(ViewFlow.this.currentView, ViewFlow.this.current,
                            ViewFlow.this.adapter.getItemId(ViewFlow.this.current));
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                int n = count();
                if (n > 1 && Math.abs(vx) > Math.abs(vy)) {
                    show(vx < 0 ? (ViewFlow.this.current + 1) % n : (ViewFlow.this.current - 1 + n) % n);
                    return true;
                }
                return false;
            }
        });
    }

    private int count() {
        return this.adapter == null ? 0 : this.adapter.getCount();
    }

    @Override
    public Adapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(this.observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(this.observer);
        }
        show(0);
    }

    @Override
    public View getSelectedView() {
        return this.currentView;
    }

    @Override
    public void setSelection(int position) {
        show(position);
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        if (indicator != null) {
            indicator.setViewFlow(this);
        }
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        this.switchListener = listener;
    }

    public int getSelectedItemPosition() {
        return this.current;
    }

    public void startAutoFlow(long interval) {
        this.autoInterval = interval;
        this.handler.removeCallbacks(this.autoTask);
        this.handler.postDelayed(this.autoTask, interval);
    }

    public void stopAutoFlow() {
        this.autoInterval = 0;
        this.handler.removeCallbacks(this.autoTask);
    }

    private void show(int position) {
        int n = count();
        removeAllViewsInLayout();
        this.currentView = null;
        if (n == 0) {
            this.current = 0;
            requestLayout();
            invalidate();
            return;
        }
        this.current = Math.max(0, Math.min(position, n - 1));
        this.currentView = this.adapter.getView(this.current, null, this);
        LayoutParams lp = this.currentView.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(this.currentView, 0, lp, true);
        requestLayout();
        invalidate();
        if (this.indicator != null) {
            this.indicator.onSwitched(this.currentView, this.current);
        }
        if (this.switchListener != null) {
            this.switchListener.onSwitched(this.currentView, this.current);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (this.currentView != null) {
            this.currentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                            ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                            : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                setMeasuredDimension(width, this.currentView.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (this.currentView != null) {
            this.currentView.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        this.gestureDetector.onTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        this.handler.removeCallbacks(this.autoTask);
        super.onDetachedFromWindow();
    }
}
