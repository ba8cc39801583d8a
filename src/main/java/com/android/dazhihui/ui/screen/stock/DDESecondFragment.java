package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

/** The DDE module page of the fund-flow screen: the list named by "market_vo" with its net fund flow. */
public class DDESecondFragment extends StockSecondFragment {

    public static DDESecondFragment newInstance(Bundle bundle) {
        DDESecondFragment f = new DDESecondFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected int columnMode() {
        return 2;
    }
}
