package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;

/**
 * The "CDR联动" tab of MarketCDRScreen: CDRs with their related securities (2990 + 3214,
 * MarketHLTHQFragment menu type 1, the CDR list alone).
 */
public class MarketCDRLinkFragment extends MarketHLTHQFragment {

    public MarketCDRLinkFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("menu_type", 1);
        setArguments(bundle);
    }
}
