package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.ui.screen.BaseActivity;

/**
 * Screen of one full market list ("更多" of a ranking): hosts a MarketListScreenFragment with the
 * extras ("market_vo", "SortType", "sequenceID").
 */
public class MarketListScreenActivity extends BaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        if (getSupportFragmentManager().findFragmentByTag("list") == null) {
            Bundle extras = getIntent().getExtras();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, MarketListScreenFragment.newInstance(extras), "list")
                    .commitAllowingStateLoss();
        }
    }
}
