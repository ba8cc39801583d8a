package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.ui.screen.BaseActivity;

/**
 * The stocks of one plate (板块), opened from a plate row of the watchlist or a plate of the
 * linkage view: extras "market_vo" (the plate's name and board id) and "code" (the plate code).
 * The list is the board's ranking (MarketListScreenFragment on the board id).
 */
public class PlateListScreen extends BaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        if (getSupportFragmentManager().findFragmentByTag("plate") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, MarketListScreenFragment.newInstance(getIntent().getExtras()), "plate")
                    .commitAllowingStateLoss();
        }
    }
}
