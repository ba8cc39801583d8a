package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;

/**
 * The "CDR" tab of MarketCDRScreen: the CDR series list (2990, MarketHLTFragment menu type 0).
 */
public class MarketCDRSubFragment extends MarketHLTFragment {

    public MarketCDRSubFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("menu_type", 0);
        setArguments(bundle);
    }
}
