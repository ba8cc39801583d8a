package com.android.dazhihui.ui.delegate.screen.ggt;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;

/**
 * 港股通资金持仓 (page kind 2 of GgtQuiryActivity): the capital and holdings list of the HK-connect
 * account, function 12654 on the HK-connect channel ("2315" = "3").
 */
public class CaptialHoldingFragment extends TradeNormalQueryFragment {
    private int marketType;

    @Override
    public void readArguments() {
        super.readArguments();
        Bundle args = getArguments();
        if (args != null) {
            this.marketType = args.getInt("type", 0);
        }
    }

    @Override
    public int mapFunctionId(int category) {
        return 12654;
    }

    @Override
    public QueryResult buildRequest(QueryResult query) {
        return query.put("2315", "3").put("1021", this.marketType == 1 ? "21" : "17");
    }
}
