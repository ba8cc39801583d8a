/*
 * Shows a list of new-stock entries for the type passed in the fragment arguments. onCreateView
 * inflates the layout and calls initList, which sets up the RecyclerView and asks a
 * ThreeTradeNewStockPresenter to query by that type. The presenter reports back through callbacks
 * that show and dismiss a loading dialog and then either fill the adapter or set an empty-state
 * background.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.threetrade.adapter.StockTransferAdapter;
import com.android.dazhihui.R;

import java.util.List;

public class ThreeTradeStockTransferFragment extends DelegateBaseFragment{

    private RecyclerView recyclerView;

    private StockTransferAdapter adapter;
    /**
     * Read once from the arguments in initList and passed both to the query and to the adapter.
     */
    private int type;
    private ThreeTradeNewStockPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.three_trade_stock_transfer_layout, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        initList();
        return view;
    }

    private void initList() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getInt("type");
        } else {
            // Fallback used when the fragment is created without arguments.
            type = 4097;
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SpacingDecoration(getActivity()));

        presenter = new ThreeTradeNewStockPresenter();
        presenter.setCallback(new ThreeTradeNewStockPresenter.StockListCallback() {
            @Override
            public void onStockList(List<ThreeTradeNewStock> stocks) {
                // Clears the empty-state image that onEmpty may have set earlier.
                recyclerView.setBackgroundResource(R.color.transparent);
                // The adapter is created once and reused, so later deliveries only replace its
                // stocks.
                if (adapter == null) {
                    adapter = new StockTransferAdapter(type, getActivity());
                }
                // Attaches the adapter on the first delivery only; later deliveries just update
                // the adapter already attached.
                if (recyclerView.getAdapter() != adapter) {
                    recyclerView.setAdapter(adapter);
                }
                adapter.setStocks(stocks);
            }

            @Override
            public void onEmpty() {
                recyclerView.setBackgroundResource(R.drawable.norecord);
            }

            @Override
            public void onStart() {
                getLoadingDialog().show();
            }

            @Override
            public void onFinish() {
                getLoadingDialog().dismiss();
            }
        });

        presenter.queryStockList(type);
    }

    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingDecoration(Context context) {
            spacing = context.getResources().getDimensionPixelSize(R.dimen.dip10);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every item gets a bottom gap of R.dimen.dip10 in pixels and no offset on the other
            // sides.
            outRect.bottom = spacing;
            // Paints each item white each time offsets are computed; getResources here is the
            // enclosing fragment's, so the fragment must still be attached.
            view.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }
}
