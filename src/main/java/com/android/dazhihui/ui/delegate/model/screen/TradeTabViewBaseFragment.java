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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean wasVisible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !wasVisible && isResumed()) {
            refresh();
        }
    }

    /** The page shown when the screen opens or comes back: it refreshes as when its tab is chosen. */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            refresh();
        }
    }

    @Override
    public void onInitViews() {
    }

    @Override
    public void onRowClick(TableRow2 row, int index, String[] headers, String[] keys) {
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
