package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConBondEntrust;

/**
 * 新股申购 tab (NewStockFragmentMain tab 0, through RedirectRouter 10001): the subscription form of
 * ConBondEntrust (same layout trade_new_stock_entrust, same 12924/12938 list and 12508/12512
 * subscription), listing the new stocks ("1026" = "1") instead of the new bonds ("2").
 */
public class NewStockEntrust extends ConBondEntrust {

    @Override
    public QueryResult prepareRequest(QueryResult queryResult) {
        return super.prepareRequest(queryResult).put("1026", "1");
    }
}
