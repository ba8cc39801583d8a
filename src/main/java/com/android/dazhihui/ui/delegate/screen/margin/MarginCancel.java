package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;

/**
 * 撤单 tab of MarginCommonScreen (list show mode other than 0): the credit account's cancelable
 * orders (12140); a tapped row is confirmed and cancelled by MarginQueryFragment (12136).
 */
public class MarginCancel extends MarginQueryFragment {

    @Override
    public void readArguments() {
        Bundle args = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        args.putInt("category", 12140);
        setArguments(args);
        super.readArguments();
    }

    /** The header's refresh button: asks the list again. */
    public void refresh() {
        refreshData();
    }
}
