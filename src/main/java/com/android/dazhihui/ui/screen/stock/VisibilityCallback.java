package com.android.dazhihui.ui.screen.stock;

/**
 * Told when the watchlist page (OptionalStockHomeFragment) is shown, hidden and destroyed, so a
 * host can follow it.
 */
public interface VisibilityCallback {
    void onShown();

    void onHidden();

    void onRelease();
}
