/*
 * Hosts the offer-repurchase menu fragment under a header with a back button and a settings icon,
 * which opens the settings screen.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class OfferRepurchaseMain extends TradeBaseFragmentActivity {
    private final String buybackUrl = "http://service.example:8901/buyback/buyback.html";

    /**
     * Base方法
     */
    @Override
    public BaseFragment createFragment(int index) {
        Bundle bundle = new Bundle();
        // The index is ignored, and each call returns a new menu fragment with category 12190.
        BaseFragment fragment = new OfferRepurchaseMainFragment();
        bundle.putInt("category", 12190);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 8232;
        config.title = title;
        config.listener = this;
        config.rightIcon = getResources().getDrawable(R.drawable.push_setting);
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        int tag = ((Integer) view.getTag());
        // Tag 0 closes the activity and tag 3 opens settings. Other tags do nothing, and the
        // method always returns false.
        if (tag == 0) {
            finish();
        } else if (tag == 3) {
            startScreen(OfferRepurchaseSetting.class);
        }
        return false;
    }
}
