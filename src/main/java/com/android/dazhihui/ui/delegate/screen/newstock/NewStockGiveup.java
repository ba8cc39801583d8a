package com.android.dazhihui.ui.delegate.screen.newstock;

/**
 * 中签放弃 page (NewStockFragmentMain tab 3, NewStockFragmentActivity page kind 4): the list of the
 * "category" argument (12924, or 12938 for the credit account) the caller gives.
 */
public class NewStockGiveup extends NewStockQueryFragment {
}
