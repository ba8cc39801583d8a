/*
 * Builds the fragments of a trade screen from its launch bundle. readExtras keeps screenId, scode
 * and saccount. createFragment returns a ThreeTradeTableFragment for index 1 and a
 * ThreeTradeEntrustNew for 2 or 9, each given the inherited category, with the stored extras added
 * for the entrust fragment. Any other index yields null.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class ThreeTradeFragmentActivity extends TradeBaseFragmentActivity {
    private String stockCode;
    private String account;
    private int screenId = 0;

    @Override
    public void readExtras(Bundle bundle) {
        // getInt returns 0 when screenId is absent, which matches the field's default. Missing
        // strings stay null and are passed on as null.
        this.screenId = bundle.getInt("screenId");
        this.stockCode = bundle.getString("scode");
        this.account = bundle.getString("saccount");
    }

    @Override
    public BaseFragment createFragment(int i) {
        BaseFragment threeTradeTableFragment;
        Bundle bundle;
        switch (i) {
            case 1:
                threeTradeTableFragment = new ThreeTradeTableFragment();
                bundle = new Bundle();
                bundle.putInt("category", this.category);
                threeTradeTableFragment.setArguments(bundle);
                return threeTradeTableFragment;
            // Cases 2 and 9 build identical arguments. Both show the entrust fragment with the
            // caller's screenId, such as 2 or 3 from OrderTransferMenu.
            case 2:
                threeTradeTableFragment = new ThreeTradeEntrustNew();
                bundle = new Bundle();
                bundle.putInt("category", this.category);
                bundle.putInt("screenId", this.screenId);
                bundle.putString("scode", this.stockCode);
                bundle.putString("saccount", this.account);
                threeTradeTableFragment.setArguments(bundle);
                return threeTradeTableFragment;
            case 9:
                threeTradeTableFragment = new ThreeTradeEntrustNew();
                bundle = new Bundle();
                bundle.putInt("category", this.category);
                bundle.putInt("screenId", this.screenId);
                bundle.putString("scode", this.stockCode);
                bundle.putString("saccount", this.account);
                threeTradeTableFragment.setArguments(bundle);
                return threeTradeTableFragment;
            default:
                return null;
        }
    }
}
