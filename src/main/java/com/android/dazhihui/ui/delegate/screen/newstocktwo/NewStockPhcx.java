/*
 * Supplies the page as a NewStockQueryFragment whose "category" argument follows the trade
 * session's account type when the fragment is created; markType is not used.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockQueryFragment;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 新股配号查询 (allotment numbers; ZqQueryFragment, TradeQueryMenu, MarginCommonQueryMenu): the list of
 * function 11148, or 12510 for the credit account.
 */
public class NewStockPhcx extends TradeBaseFragmentActivity {

    @Override
    public BaseFragment createFragment(int markType) {
        // A title given by the caller is kept; only an empty one is replaced and shown in the
        // header.
        if (this.title.length() == 0) {
            this.title = "配号查询";
            this.header.setTitle(this.title);
        }
        NewStockQueryFragment fragment = new NewStockQueryFragment();
        Bundle args = new Bundle();
        // Only accountType 1 selects 12510; any other value gives 11148.
        args.putInt("category", TradeSession.accountType == 1 ? 12510 : 11148);
        fragment.setArguments(args);
        return fragment;
    }
}
