package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

/** The fund-flow ("资金") module page of plates ("行业板块"/"概念板块"): each plate's net fund flow. */
public class ZijinSecondPlateFragment extends StockSecondFragment {

    public static ZijinSecondPlateFragment newInstance(Bundle bundle) {
        ZijinSecondPlateFragment f = new ZijinSecondPlateFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected int columnMode() {
        return 2;
    }
}
