package com.android.dazhihui.ui.delegate.screen.newstock;

import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConBondEntrust;

/**
 * 新股申购 tab (NewStockFragmentMain tab 0, through RedirectRouter 10001): the subscription form of
 * ConBondEntrust (same layout trade_new_stock_entrust, same 12924/12938 list and 12508/12512
 * subscription), listing the new stocks ("1026" = "1") instead of the new bonds ("2"), under the
 * new stocks' own label and hint.
 */
public class NewStockEntrust extends ConBondEntrust {

    @Override
    public void onInitViews() {
        super.onInitViews();
        ((TextView) rootView.findViewById(R.id.tv_sgdm)).setText("申购新股");
        ((EditText) rootView.findViewById(R.id.et_code)).setHint("请点击选择下方可申购新股");
    }

    @Override
    public QueryResult prepareRequest(QueryResult queryResult) {
        return super.prepareRequest(queryResult).put("1026", "1");
    }
}
