/*
 * Supplies the scrolling child for the pull-to-refresh base: the base calls createRefreshableView
 * and uses the returned plain ListView, which callers reach through getRefreshableView().
 */
package com.android.dazhihui.ui.widget.refreshView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * A pull-to-refresh list: the pulled view is a plain ListView (getRefreshableView()).
 */
public class DzhRefreshListView extends PullToRefreshBase<ListView> {
    public DzhRefreshListView(Context context) {
        super(context);
    }

    public DzhRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // Gives the inner list the platform's standard list id, so code that finds the list by
        // android.R.id.list finds this one.
        listView.setId(android.R.id.list);
        return listView;
    }
}
