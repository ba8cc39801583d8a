/*
 * Stacks a tip TextView of zero height above the content and another below it, and grows one of
 * them while the user drags, so the content seems pulled away from its edge. onInterceptTouchEvent
 * takes over a vertical drag only once it passes the touch slop in a direction the content allows.
 * onTouchEvent then sizes the tip to half the drag and, on release, either starts a refresh,
 * holding the tip at threshold height and calling the listener, or collapses it. pullType picks
 * the tip, and refreshing blocks new drags until the delayed reset posted by setRefreshState
 * clears both.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.screen.ScreenState;

/**
 * Pull-to-refresh container. Its content child (a PullChecker tells when it is at its top or
 * bottom) can be pulled down, or up when enabled; past the threshold the OnLoadListener hears
 * onPullRefresh(0) for a pull down and onPullRefresh(1) for a pull up. The owner ends the refresh
 * with setRefreshState: 1 succeeded, 2 failed, 0 nothing new.
 */
public class DzhRefreshLayout extends LinearLayout {
    public static final int PULL_DOWN = 0;
    public static final int PULL_UP = 1;

    public interface PullChecker {
        boolean canPullDown();

        boolean canPullUp();
    }

    public interface OnLoadListener {
        void onPullRefresh(int type);
    }

    private final TextView headerView;
    private final TextView footerView;
    private OnLoadListener loadListener;
    /**
     * Off by default. While off, canPullUp returns false, so only pull-down works.
     */
    private boolean enablePullUp;
    /**
     * True from a release past the threshold until setRefreshState's posted reset. While it is
     * true, both touch methods defer to the superclass.
     */
    private boolean refreshing;
    private float downY;
    private float lastY;
    /**
     * -1 means no pull is in progress. It is reset on each ACTION_DOWN and when a short pull
     * collapses.
     */
    private int pullType = -1;
    private final int touchSlop;
    private final int threshold;

    public DzhRefreshLayout(Context context) {
        this(context, null);
    }

    public DzhRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60dp in pixels; density 3.0 gives 180.
        this.threshold = (int) (60 * getResources().getDisplayMetrics().density);
        this.headerView = makeTip(context);
        this.footerView = makeTip(context);
        // Added at index 0 so it sits above any inflated children. The footer is appended after
        // inflation.
        addView(this.headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private TextView makeTip(Context context) {
        TextView tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        tip.setTextColor(Color.GRAY);
        return tip;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The parent check stops the footer being added twice. When the layout is built in code,
        // setTipHeight adds the footer on the first pull up.
        if (this.footerView.getParent() == null) {
            addView(this.footerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    public void setEnablePullUp(boolean enable) {
        this.enablePullUp = enable;
    }

    private PullChecker content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The first child, other than the tips, that implements PullChecker decides both
            // directions.
            if (child != this.headerView && child != this.footerView && child instanceof PullChecker) {
                return (PullChecker) child;
            }
        }
        return null;
    }

    private boolean canPullDown() {
        PullChecker c = content();
        if (c != null) {
            return c.canPullDown();
        }
        // Without a PullChecker, pull-down is allowed when the first content child cannot scroll
        // further up.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != this.headerView && child != this.footerView) {
                return !child.canScrollVertically(-1);
            }
        }
        return false;
    }

    private boolean canPullUp() {
        if (!this.enablePullUp) {
            return false;
        }
        PullChecker c = content();
        // Pull-up needs a PullChecker; a plain scrolling child never allows it.
        return c != null && c.canPullUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.refreshing) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.downY = this.lastY = ev.getY();
                this.pullType = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - this.downY;
                // Distances are measured from downY. With a 24 px slop, a 30 px move down at the
                // top of the content is intercepted, and later events go to onTouchEvent.
                if (dy > this.touchSlop && canPullDown()) {
                    this.pullType = PULL_DOWN;
                    return true;
                }
                if (dy < -this.touchSlop && canPullUp()) {
                    this.pullType = PULL_UP;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.pullType < 0 || this.refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel from downY, never negative. A 400 px drag gives 200,
                // past a 180 threshold, so the tip switches to the release text.
                int distance = Math.max(0, (int) ((this.pullType == PULL_DOWN ? ev.getY() - this.downY : this.downY - ev.getY()) / 2));
                TextView tip = this.pullType == PULL_DOWN ? this.headerView : this.footerView;
                setTipHeight(tip, distance);
                tip.setText(distance >= this.threshold ? "松开刷新" : (this.pullType == PULL_DOWN ? "下拉刷新" : "上拉加载"));
                this.lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                TextView t = this.pullType == PULL_DOWN ? this.headerView : this.footerView;
                // A refresh starts only past the threshold and only with a listener. pullType
                // stays set until setRefreshState's reset.
                if (t.getLayoutParams() != null && t.getLayoutParams().height >= this.threshold && this.loadListener != null) {
                    this.refreshing = true;
                    setTipHeight(t, this.threshold);
                    t.setText("正在刷新...");
                    this.loadListener.onPullRefresh(this.pullType);
                } else {
                    setTipHeight(t, 0);
                    this.pullType = -1;
                }
                return true;
            default:
                return true;
        }
    }

    private void setTipHeight(TextView tip, int height) {
        LayoutParams lp = (LayoutParams) tip.getLayoutParams();
        if (lp == null) {
            // A tip with no layout params has no parent yet, so it is appended as the last child
            // with the requested height.
            addView(tip, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            return;
        }
        lp.height = height;
        tip.setLayoutParams(lp);
    }

    /**
     * Ends the running refresh: 1 succeeded, 2 failed, 0 nothing new.
     */
    public void setRefreshState(int state) {
        // The tip is chosen now and captured by the runnable, before the reset clears pullType.
        final TextView tip = this.pullType == PULL_UP ? this.footerView : this.headerView;
        // With no refresh running, it only collapses the tip.
        if (!this.refreshing) {
            setTipHeight(tip, 0);
            return;
        }
        tip.setText(state == 1 ? "刷新成功" : (state == 2 ? "刷新失败" : ""));
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setTipHeight(tip, 0);
                DzhRefreshLayout.this.refreshing = false;
                DzhRefreshLayout.this.pullType = -1;
            }
        }, state == 0 ? 0 : 600);
    }

    public void changeLookFace(ScreenState state) {
        // Replaces the gray set by makeTip: dark gray on the white theme, light gray on any other
        // theme.
        int color = state == ScreenState.WHITE ? Color.DKGRAY : Color.LTGRAY;
        this.headerView.setTextColor(color);
        this.footerView.setTextColor(color);
    }
}
