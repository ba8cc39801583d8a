/*
 * Builds a tabbed trade screen whose tab titles come from the StructuredFundEntrustMenu string
 * array, with the page indicator turned on. initFragments walks those titles in order and creates
 * one StructuredFundShengouOrRengou fragment per recognised title. The fragment's mode is passed
 * through its "tag" argument. Closing the screen always reports result code 1 to the caller.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * 分级基金场内申购、认购标签页
 */
public class StructuredFundEntrustTabMain extends TradeTabBaseActivity {
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setIndicatorEnabled(true);
    }

    @Override
    public String getHeaderTitle() {
        return "场内申购认购";
    }

    @Override
    public int getTabArrayResId() {
        return R.array.StructuredFundEntrustMenu;
    }

    @Override
    public void initFragments(ArrayList<Fragment> fragments) {
        Resources res = getResources();
        // A title that matches neither the HZ_CNSG nor the HZ_CNRG string adds no fragment, so the
        // fragment list can be shorter than the title list.
        for (String tabTitle : getTabTitles()) {
            if (tabTitle.equals(res.getString(R.string.HZ_CNSG))) {
                Fragment fragment = new StructuredFundShengouOrRengou();
                Bundle bundle = new Bundle();
                bundle.putString("tag", "shengou");
                fragment.setArguments(bundle);
                fragments.add(fragment);
            } else if (tabTitle.equals(res.getString(R.string.HZ_CNRG))) {
                Fragment fragment = new StructuredFundShengouOrRengou();
                Bundle bundle = new Bundle();
                bundle.putString("tag", "rengou");
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
    }

    @Override
    public void finish() {
        // The result is set before super.finish() so the caller receives code 1.
        setResult(1);
        super.finish();
    }
}
