package com.android.dazhihui.ui.model.stock.market;

/**
 * Listener a market list fragment hands to its list adapters (MarketBaseFragment.adapterListener);
 * the adapters keep it as clickListener and open the tapped stock themselves.
 */
public interface MarketAdapterItmeOnClickListener {
}
