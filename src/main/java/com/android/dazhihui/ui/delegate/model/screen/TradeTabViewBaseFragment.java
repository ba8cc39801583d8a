package com.android.dazhihui.ui.delegate.model.screen;

import com.android.dazhihui.ui.widget.TableLayoutGroup.TableRow2;

/**
 * A tab page of TradeTabBaseActivity that builds its own views (an entrust form, a selection
 * list) instead of the query table: the table hooks do nothing, the tab activity does not reload
 * it, and the page refreshes itself each time its tab is shown (refresh).
 */
public class TradeTabViewBaseFragment extends TradeTableBaseFragment {

    /** The tab became visible: reload what the page shows. */
    public void refresh() {
    }

    /** The tab was shown before the page was resumed (the first tab of the pager). */
    private boolean refreshPending;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean wasVisible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !wasVisible && isResumed()) {
            refresh();
        } else {
            refreshPending = isVisibleToUser && !isResumed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshPending && getUserVisibleHint()) {
            refreshPending = false;
            refresh();
        }
    }

    @Override
    public void onInitViews() {
    }

    @Override
    public void onRowClick(TableRow2 tableRow2, int i, String[] strArr, String[] strArr2) {
    }

    @Override
    public void loadData() {
    }

    /** The page has no query table unless it built one. */
    @Override
    public void reload() {
        if (this.tableLayout != null) {
            super.reload();
        }
    }
}
