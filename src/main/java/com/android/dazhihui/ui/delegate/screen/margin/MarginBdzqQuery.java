/*
 * Hosts the margin query screen by returning a new MarginBdzqQueryMain for every category and
 * keeping the latest one in currentFragment.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class MarginBdzqQuery extends TradeBaseFragmentActivity {
    private BaseFragment currentFragment;

    @Override
    public BaseFragment createFragment(int category) {
        currentFragment = new MarginBdzqQueryMain();
        return currentFragment;
    }
}
