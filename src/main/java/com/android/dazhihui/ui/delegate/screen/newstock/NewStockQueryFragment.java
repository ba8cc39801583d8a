/*
 * Adapts the general trade query screen to new-stock queries. It reads the "type" argument, gives
 * seven categories query mode 1 with offsets from -6 to 0, and adds category-specific and
 * bond-type fields to each request. On restart it refreshes only the listed categories, resetting
 * the query first when the pending flag has been set.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;

public class NewStockQueryFragment extends TradeNormalQueryFragment {
    private int queryType = -1;
    private boolean pendingQuery = false;

    @Override
    public void readArguments() {
        super.readArguments();
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.queryType = arguments.getInt("type", -1);
        }
    }

    @Override
    public void restartRequests() {
        super.restartRequests();
        if (this.tableLayoutGroup != null && (this.category == 12024 || this.category == 12522 || this.category == 11148 || this.category == 12510 || this.category == 12924 || this.category == 12938 || this.category == 12926 || this.category == 12940 || this.category == 12556 || this.category == 12558 || this.category == 18006)) {
            // The reset applies only in mode 1, and only to four of the categories, while
            // setPendingQuery has set the flag.
            if (getQueryParams().mode == 1 && ((this.category == 11148 || this.category == 12522 || this.category == 12510 || this.category == 12024) && this.pendingQuery)) {
                resetQuery();
            }
            refreshData();
        }
    }

    @Override
    public TradeNormalQueryFragment.QueryParams configureQuery(TradeNormalQueryFragment.QueryParams queryParams) {
        switch (this.category) {
            case 11148:
            case 12024:
            case 12510:
            case 12522:
            case 12924:
            case 12938:
            case 18006:
                queryParams.mode = 1;
                queryParams.startOffset = -6;
                queryParams.endOffset = 0;
                break;
        }
        return queryParams;
    }

    @Override
    public QueryResult buildRequest(QueryResult data) {
        if (this.category == 12926 || this.category == 12940) {
            data.put("6133", "0");
        } else if (this.category == 18006) {
            data.put("1214", "0");
        }
        // Same extra field that the priority screen adds for type 8192.
        if (this.queryType == 8192) {
            data.put("1026", "2");
        }
        return data;
    }

    public void setPendingQuery(boolean pending) {
        this.pendingQuery = pending;
    }
}
