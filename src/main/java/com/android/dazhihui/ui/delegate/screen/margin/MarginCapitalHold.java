package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;

/**
 * 持仓 tab of MarginCommonScreen: the credit account's holdings (12974, 信用股份查询 of
 * MarginCommonQueryMenu).
 */
public class MarginCapitalHold extends MarginQueryFragment {

    @Override
    public void readArguments() {
        Bundle args = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        args.putInt("category", 12974);
        setArguments(args);
        super.readArguments();
    }

    /** The header's refresh button; with resetDates the history range goes back to its default. */
    public void refresh(boolean resetDates) {
        if (resetDates) {
            resetQuery();
        }
        refreshData();
    }
}
