package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

/**
 * The fund-flow ("资金") module page of stocks: the list named by "market_vo" with each row's net
 * fund flow. TYPE_KEY in the bundle says what the rows are (TYPE_STOCK: stocks).
 */
public class ZiJinSecondFragment extends StockSecondFragment {

    public static final String TYPE_KEY = "zijin_type";
    public static final int TYPE_STOCK = 0;

    public static ZiJinSecondFragment newInstance(Bundle bundle) {
        ZiJinSecondFragment f = new ZiJinSecondFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected int columnMode() {
        return 2;
    }
}
