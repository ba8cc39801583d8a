/*
 * Tab screen whose titles come from the TradeJjdt array. For each title, initFragments adds a
 * FundAutoInvestmentFragment for the HZ_YDT title and a FundTableFragment with category 12086 for
 * the HZ_LSDT title. Any other title adds nothing, so the fragment list follows the order of the
 * matching titles.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class FundAutoInvestmentMain extends TradeTabBaseActivity {
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setIndicatorEnabled(true);
    }

    @Override
    public String getHeaderTitle() {
        return getResources().getString(R.string.HZ_JJDT);
    }

    @Override
    public int getTabArrayResId() {
        return R.array.TradeJjdt;
    }

    @Override
    public void initFragments(ArrayList<Fragment> list) {
        Resources res = getResources();
        // A single Bundle is created outside the loop and given to each FundTableFragment that is
        // built; with one HZ_LSDT title only one fragment receives it.
        Bundle bundle = new Bundle();
        String[] tabTitles = getTabTitles();
        int length = tabTitles.length;
        for (int i = 0; i < length; i++) {
            String value = tabTitles[i];
            if (value.equals(res.getString(R.string.HZ_YDT))) {
                list.add(new FundAutoInvestmentFragment());
            } else if (value.equals(res.getString(R.string.HZ_LSDT))) {
                Fragment fragment = new FundTableFragment();
                bundle.putInt("category", 12086);
                fragment.setArguments(bundle);
                list.add(fragment);
            }
        }
    }
}
