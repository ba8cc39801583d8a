/*
 * A two-tab activity for option lock screens: getDefaultTabIndex picks the opening tab from the
 * "category" extra, and initFragments creates one StockOptionsLockFragment for each recognised tab
 * title, passing "type" 0 or 1. The header title follows the current tab.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class StockOptionsLockActivity extends TradeTabBaseActivity {
    @Override
    public int getDefaultTabIndex() {
        String str = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            str = bundle.getString("category", "");
        }
        // With no extras, str keeps its initial value and the check gives tab 0; any other
        // category value gives tab 1.
        return str.equals("") ? 0 : 1;
    }

    @Override
    public void initFragments(ArrayList<Fragment> fragments) {
        Bundle bundle;
        Fragment stockFragment;
        Resources r = getResources();
        // Fragments are added in title order, and a title that matches neither string resource
        // gets no fragment, so the list can be shorter than the titles.
        for (String res : getTabTitles()) {
            if (res.equals(r.getString(R.string.StockOptionsMenu_ZQSD))) {
                bundle = new Bundle();
                bundle.putInt("type", 0);
                stockFragment = new StockOptionsLockFragment();
                stockFragment.setArguments(bundle);
                fragments.add(stockFragment);
            } else if (res.equals(r.getString(R.string.StockOptionsMenu_ZQJS))) {
                bundle = new Bundle();
                bundle.putInt("type", 1);
                stockFragment = new StockOptionsLockFragment();
                stockFragment.setArguments(bundle);
                fragments.add(stockFragment);
            }
        }
    }

    @Override
    public String getHeaderTitle() {
        // Uses the current tab index as an index into the same title array that initFragments
        // reads.
        return getTabTitles()[getCurrentIndex()];
    }

    @Override
    public int getTabArrayResId() {
        return R.array.StockOptionsMenu_LOCK;
    }
}
