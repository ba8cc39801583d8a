package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.screen.stock.market.MarketHSFragment;

/**
 * A fund-flow ("资金流向") module page of SelfStockMoneyParentFragment for one list, named by the
 * "market_vo" extra: "沪深A股" (the A-share ranking), "行业板块" or "概念板块" (the plate rankings).
 * Sends one 2990 ranking like the market tab's lists; this page shows the change rate beside the
 * price, its subclasses another column.
 */
public class StockSecondFragment extends MarketHSFragment {

    protected MarketVo marketVo;

    public static StockSecondFragment newInstance(Bundle bundle) {
        StockSecondFragment f = new StockSecondFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        marketVo = getArguments() == null ? null : (MarketVo) getArguments().getParcelable("market_vo");
        titles = new String[] { marketVo == null ? "" : marketVo.getName() };
        displayCount = 50;
    }

    /** MarketHSListAdapter mode of the column beside the price. */
    protected int columnMode() {
        return 0;
    }

    @Override
    protected MarketListAdapter createAdapter(int index) {
        return new MarketHSListAdapter(null, columnMode(), getActivity(), adapterListener, 0);
    }

    /** Market byte of the list: the plate markets of MarketPlateFragment, else the A shares. */
    @Override
    protected int marketOf(int index) {
        String name = marketVo == null ? null : marketVo.getName();
        if ("行业板块".equals(name)) {
            return 2;
        }
        if ("概念板块".equals(name)) {
            return 3;
        }
        return MARKET_HS;
    }

    @Override
    public void refresh() {
        loadData(false);
    }
}
