/*
 * Builds its one page as a NewStockQueryFragment whose "category" argument follows the trade
 * session's account type at creation time; markType is ignored.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockQueryFragment;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 新股中签查询 (winning lots; ZqQueryFragment, TradeQueryMenu, MarginCommonQueryMenu): the list of
 * function 12024, or 12522 for the credit account.
 */
public class NewStockZqcx extends TradeBaseFragmentActivity {

    @Override
    public BaseFragment createFragment(int markType) {
        // A title given by the caller is kept; an empty one becomes 中签查询 and is shown in the
        // header.
        if (this.title.length() == 0) {
            this.title = "中签查询";
            this.header.setTitle(this.title);
        }
        NewStockQueryFragment fragment = new NewStockQueryFragment();
        Bundle args = new Bundle();
        // accountType 1 gives 12522, and every other value gives 12024.
        args.putInt("category", TradeSession.accountType == 1 ? 12522 : 12024);
        fragment.setArguments(args);
        return fragment;
    }
}
