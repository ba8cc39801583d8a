package com.android.dazhihui.ui.delegate.screen.financial;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 理财: hosts the product pages FinancialMenu opens. Page kind 1 is the query table of the
 * function in "id_Mark" (FinancialQueryFragment), page kind 2 the subscribe/purchase form
 * (FinancialEntrust, "type" 2 认购 / 1 申购).
 */
public class FinancialFragmentActivity extends TradeBaseFragmentActivity {
    private int entrustType;

    @Override
    public void readExtras(Bundle bundle) {
        this.entrustType = bundle.getInt("type", 1);
    }

    @Override
    public BaseFragment createFragment(int markType) {
        BaseFragment fragment = null;
        Bundle args = new Bundle();
        args.putInt("category", this.category);
        switch (markType) {
            case 1:
                fragment = new FinancialQueryFragment();
                break;
            case 2:
                fragment = new FinancialEntrust();
                args.putInt("type", this.entrustType);
                break;
            default:
                return null;
        }
        fragment.setArguments(args);
        return fragment;
    }
}
