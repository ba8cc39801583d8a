/*
 * Supplies the base activity's fragments: index 1 gets a TradeQueryFragment carrying this
 * activity's category, and every other index gets null.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class TradeQueryActivity extends TradeBaseFragmentActivity {
    @Override
    public BaseFragment createFragment(int index) {
        BaseFragment fragment = null;
        switch (index) {
            case 1:
                fragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                // The category is read when the fragment is created, not when it is shown.
                bundle.putInt("category", this.category);
                fragment.setArguments(bundle);
                return fragment;
            default:
                return fragment;
        }
    }
}
