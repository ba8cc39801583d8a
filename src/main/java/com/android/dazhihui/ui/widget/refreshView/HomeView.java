/*
 * Builds one vertical column of four children, created and added in fixed order in the
 * constructor: the index strip, the sort menu, the hidden "add self stocks" prompt and the
 * self-stock list. The getters hand out these same instances for the page to fill, and the page
 * shows or hides the prompt through setRemindAddSelfStockViewVisibility.
 */
package com.android.dazhihui.ui.widget.refreshView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.HomeListView;
import com.android.dazhihui.ui.widget.IndexTopLayout;
import com.android.dazhihui.ui.widget.RemindAddSelfStockView;
import com.android.dazhihui.ui.widget.SelfStockSortMenuLayout;

/**
 * The pulled content of the self-stock page, top to bottom: the index strip, the sort menu, the
 * "add self stocks" prompt (shown while the list is empty) and the self-stock list.
 */
public class HomeView extends LinearLayout {

    private final IndexTopLayout topLayout;
    private final SelfStockSortMenuLayout sortLayout;
    private final RemindAddSelfStockView remindAddSelfStockView;
    private final HomeListView homeListView;

    public HomeView(Context context) {
        // Delegates with null attributes, so code-built and inflated views share one setup.
        this(context, null);
    }

    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        topLayout = new IndexTopLayout(context);
        sortLayout = new SelfStockSortMenuLayout(context, null);
        remindAddSelfStockView = new RemindAddSelfStockView(context);
        homeListView = new HomeListView(context);
        addView(topLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(sortLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(remindAddSelfStockView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 makes the list take whatever height the three wrap_content rows
        // above leave, rather than measuring its own content.
        addView(homeListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // The prompt starts as GONE, taking no height, so the list fills that space until the page
        // shows the prompt.
        remindAddSelfStockView.setVisibility(GONE);
    }

    public IndexTopLayout getTopLayout() {
        return topLayout;
    }

    public SelfStockSortMenuLayout getSortLayout() {
        return sortLayout;
    }

    public RemindAddSelfStockView getRemindAddSelfStockLayout() {
        return remindAddSelfStockView;
    }

    public HomeListView getHomeListView() {
        return homeListView;
    }

    /**
     * GONE gives the prompt's height back to the list, while INVISIBLE keeps the gap.
     */
    public void setRemindAddSelfStockViewVisibility(int visibility) {
        remindAddSelfStockView.setVisibility(visibility);
    }

    /** The sort menu follows the theme; the page colours the rest. */
    public void changeTheme(ScreenState theme) {
        sortLayout.setTheme(theme);
    }
}
