package com.android.dazhihui.ui.delegate.screen.newstock;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.TradeData;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;

public class NewStockQueryFragment extends TradeNormalQueryFragment {
    private int queryType = -1;
    private boolean pendingQuery = false;

    @Override
    public void initData() {
        super.initData();
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.queryType = arguments.getInt("type", -1);
        }
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        if (this.queryView != null && (this.functionId == 12024 || this.functionId == 12522 || this.functionId == 11148 || this.functionId == 12510 || this.functionId == 12924 || this.functionId == 12938 || this.functionId == 12926 || this.functionId == 12940 || this.functionId == 12556 || this.functionId == 12558 || this.functionId == 18006)) {
            // A pending query on these four date-mode-1 ids is reset before querying again. Only
            // setPendingQuery changes the flag.
            if (getQueryParams().dateMode == 1 && ((this.functionId == 11148 || this.functionId == 12522 || this.functionId == 12510 || this.functionId == 12024) && this.pendingQuery)) {
                resetQuery();
            }
            requestQuery();
        }
    }

    @Override
    public TradeNormalQueryFragment.QueryParams adjustQueryParams(TradeNormalQueryFragment.QueryParams queryParams) {
        switch (this.functionId) {
            case 11148:
            case 12024:
            case 12510:
            case 12522:
            case 12924:
            case 12938:
            case 18006:
                // These ids query a date window from offset -6 to 0.
                queryParams.dateMode = 1;
                queryParams.startOffset = -6;
                queryParams.endOffset = 0;
                break;
        }
        return queryParams;
    }

    @Override
    public TradeData appendRequestParams(TradeData data) {
        if (this.functionId == 12926 || this.functionId == 12940) {
            // For the new-stock list ids this matches the extra field sent by
            // NewStockPrioritySetting's list request.
            data.put("6133", "0");
        } else if (this.functionId == 18006) {
            data.put("1214", "0");
        }
        // As on the priority screen, type 8192 adds this field for the bond listing.
        if (this.queryType == 8192) {
            data.put("1026", "2");
        }
        return data;
    }

    public void setPendingQuery(boolean z2) {
        this.pendingQuery = z2;
    }
}
