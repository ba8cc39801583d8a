/*
 * Fills a tab screen with one ThreeTradeIPOPurchaseFragment per matching tab title from the
 * ThreeTradeShareBatchPurchaseMenu array. Each fragment gets type 4098 or 4097 in its arguments,
 * depending on which string resource the title equals.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class ThreeTradeIPOBatchPurchase extends TradeTabBaseActivity implements View.OnClickListener {
    @Override
    public String getHeaderTitle() {
        return "";
    }

    @Override
    public int getTabArrayResId() {
        return R.array.ThreeTradeShareBatchPurchaseMenu;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void initFragments(ArrayList<Fragment> arrayList) {
        Resources resources = getResources();
        // Titles are matched in array order. A title that matches neither resource adds no
        // fragment, so the fragment list can be shorter than the tab list.
        for (String title : getTabTitles()) {
            Bundle bundle;
            if (title.equals(resources.getString(R.string.ThreeTradeShareBatchPurchaseMenu_GKFXXJ))) {
                Fragment fragment = new ThreeTradeIPOPurchaseFragment();
                bundle = new Bundle();
                bundle.putInt("type", 4098);
                fragment.setArguments(bundle);
                arrayList.add(fragment);
            } else if (title.equals(resources.getString(R.string.ThreeTradeSharePurchaseMenu_GKFXSG))) {
                Fragment fragment = new ThreeTradeIPOPurchaseFragment();
                bundle = new Bundle();
                bundle.putInt("type", 4097);
                fragment.setArguments(bundle);
                arrayList.add(fragment);
            }
        }
    }
}
