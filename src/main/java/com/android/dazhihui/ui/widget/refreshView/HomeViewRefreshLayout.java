package com.android.dazhihui.ui.widget.refreshView;

import android.content.Context;
import android.util.AttributeSet;

import com.android.dazhihui.ui.screen.ScreenState;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh around the self-stock page's HomeView.
 */
public class HomeViewRefreshLayout extends PullToRefreshBase<HomeView> {

    public HomeViewRefreshLayout(Context context) {
        super(context);
    }

    public HomeViewRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected HomeView createRefreshableView(Context context, AttributeSet attrs) {
        return new HomeView(context);
    }

    public HomeView getHomeView() {
        return getRefreshableView();
    }

    /** Ends the pull refresh; a failed refresh ends it the same way (the page shows the error). */
    public void completeRefresh(boolean success) {
        onRefreshComplete();
    }

    public void changeTheme(ScreenState theme) {
        getHomeView().changeTheme(theme);
    }
}
