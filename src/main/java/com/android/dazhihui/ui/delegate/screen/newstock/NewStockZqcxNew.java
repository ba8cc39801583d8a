package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.ui.delegate.model.TradeSession;

/**
 * 中签查询 page (NewStockFragmentActivity page kind 4662, ConBondFragmentMain): the winning-lot
 * list, 12024 for the normal account or 12522 for the credit account; it takes no arguments.
 */
public class NewStockZqcxNew extends NewStockQueryFragment {

    @Override
    public void readArguments() {
        super.readArguments();
        this.category = TradeSession.accountType == 1 ? 12522 : 12024;
    }
}
