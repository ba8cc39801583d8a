package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for PullToRefreshBase of Chris Banes' Android-PullToRefresh library
 * (com.handmark.pulltorefresh.library; no registry serves it). Only the members the app calls:
 * the modes, the refresh listener, setMode, setScrollingWhileRefreshingEnabled, getRefreshableView
 * and onRefreshComplete. The pull gesture itself is not drawn: setRefreshing() (the library's way
 * to start a refresh from code) tells the listener, and onRefreshComplete ends the refresh.
 *
 * @param <T> the view that is pulled (a ListView, the app's HomeView ...)
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends of the view may be pulled. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY
    }

    /** Told when the user pulled far enough to refresh. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean scrollingWhileRefreshingEnabled;
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        this.refreshableView = createRefreshableView(context, attrs);
        addView(this.refreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The pulled view, made once by the subclass. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return this.refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final Mode getMode() {
        return this.mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
        this.scrollingWhileRefreshingEnabled = enabled;
    }

    public final boolean isScrollingWhileRefreshingEnabled() {
        return this.scrollingWhileRefreshingEnabled;
    }

    public final boolean isRefreshing() {
        return this.refreshing;
    }

    /** Starts a refresh as a completed pull does: the listener is told. */
    public final void setRefreshing() {
        if (this.refreshing || this.mode == Mode.DISABLED) {
            return;
        }
        this.refreshing = true;
        if (this.onRefreshListener != null) {
            this.onRefreshListener.onRefresh(this);
        }
    }

    /** The refresh has finished. */
    public final void onRefreshComplete() {
        this.refreshing = false;
    }
}
