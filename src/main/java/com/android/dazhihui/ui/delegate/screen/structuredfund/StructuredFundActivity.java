package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * The structured-fund (and, for broker 8606, the IFund) screen of the trade menu: "id_Mark" is
 * the fund list query (12902) and "mark_type" 7 shows it as StructuredFundMain, funds (11104)
 * above the list whose rows open buy, sell, split, merge and subscription.
 */
public class StructuredFundActivity extends TradeBaseFragmentActivity {

    @Override
    public BaseFragment createFragment(int markType) {
        if (markType != 7) {
            return null;
        }
        BaseFragment fragment = new StructuredFundMain();
        Bundle args = new Bundle();
        args.putInt("category", this.category);
        fragment.setArguments(args);
        return fragment;
    }
}
