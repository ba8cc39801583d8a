package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.ui.screen.BaseActivity;

/**
 * The stock chart screen ("个股详情"): hosts a StockChartFragment for the stock passed as the
 * "stock_vo" extra (or "code"/"name"). Opened from any stock in a list, from search and from
 * StockNavigator.
 */
public class StockChartScreen extends BaseActivity {

    private StockChartFragment chartFragment;

    @Override
    protected void init(Bundle savedInstanceState) {
        chartFragment = (StockChartFragment) getSupportFragmentManager()
                .findFragmentByTag(StockChartFragment.class.getSimpleName());
        if (chartFragment == null) {
            chartFragment = new StockChartFragment();
            Bundle extras = getIntent().getExtras();
            chartFragment.setArgs(extras != null ? extras : new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, chartFragment, StockChartFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (chartFragment != null && intent.getExtras() != null) {
            chartFragment.changeStock(intent.getExtras());
        }
    }
}
