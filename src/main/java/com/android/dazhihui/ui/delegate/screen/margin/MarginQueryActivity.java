/*
 * Supplies the single query fragment for this activity, built at position 1 and passing on the
 * inherited category plus two flags from the intent. Any other position returns null.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class MarginQueryActivity extends TradeBaseFragmentActivity {

    @Override
    public BaseFragment createFragment(int position) {
        Bundle bundle;
        BaseFragment fragment = null;
        switch (position) {
        case 1:
            fragment = new MarginQueryFragment();
            bundle = new Bundle();
            bundle.putInt("category", category);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Both flags default to false when the launching intent omits them. Without any
                // extras, only the category is passed.
                bundle.putBoolean("special_flag", extras.getBoolean("special_flag", false));
                bundle.putBoolean("CHOICE_TYPE", extras.getBoolean("CHOICE_TYPE", false));
            }
            fragment.setArguments(bundle);
            break;
        }
        return fragment;
    }

}
