/*
 * Binds MarketStockVo rows to an inflated row layout holding name, latest price and change rate,
 * and reuses views through a Holder kept as the view's tag. Colours come from the inherited
 * lookFace theme and from each row's own colour. Tapping a row builds a StockVo from that row and
 * opens the stock screen with it. The row list and theme belong to MarketListAdapter, so setData
 * and changeLookFace there refresh what this adapter draws.
 */
package com.android.dazhihui.ui.model.stock.market;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;

import java.util.List;

/**
 * Row adapter of the 沪伦通 CDR list (MarketStockVo rows of a 2990 reply): name, latest price and
 * change rate; a tap opens that stock.
 */
public class MarketHLTListAdapter extends MarketListAdapter {

    public MarketHLTListAdapter(List<MarketStockVo> dataList, Context mContext,
            MarketAdapterItmeOnClickListener clickListener) {
        // A null list keeps the empty list the base class starts with, so getCount returns 0.
        if (dataList != null) {
            this.dataList = dataList;
        }
        this.mContext = mContext;
        this.clickListener = clickListener;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Holder holder;
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(mContext).inflate(R.layout.market_list_hlt_item_layout, parent, false);
            holder.name = (CustomTextView) view.findViewById(R.id.market_list_item_name);
            holder.zx = (TextView) view.findViewById(R.id.market_list_item_zx);
            holder.zf = (TextView) view.findViewById(R.id.market_list_item_zf);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // Background and name colour are set on every bind, not only on inflation, because a
        // recycled view may still carry the other theme.
        if (lookFace == ScreenState.WHITE) {
            view.setBackgroundResource(R.drawable.theme_white_selfstock_item_bg);
            holder.name.setTextColor(mContext.getResources().getColor(R.color.theme_white_market_list_item_stock_name));
        } else {
            view.setBackgroundResource(R.drawable.theme_black_selfstock_item_bg);
            holder.name.setTextColor(mContext.getResources().getColor(R.color.theme_black_market_stock_name));
        }
        final MarketStockVo vo = dataList.get(position);
        holder.name.setText(vo.getStockName());
        // Runs after the theme colour, so a watchlist stock's name is drawn orange in place of the
        // theme's name colour.
        if (vo.isSelfStock()) {
            holder.name.setTextColor(lookFace == ScreenState.WHITE ? 0xFFF58500 : 0xFFFF9C26);
        }
        holder.zx.setText(vo.getZx());
        holder.zx.setTextColor(vo.getColor());
        holder.zf.setText(vo.getZf());
        holder.zf.setTextColor(vo.getColor());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped stock is passed both as the argument and in the bundle under stock_vo
                // for the opened screen.
                StockVo stockVo = new StockVo(vo.getStockName(), vo.getStockCode(), vo.getType(),
                        vo.isLoanable(), vo.getZx(), vo.getZf(), vo.getZd());
                Bundle bundle = new Bundle();
                bundle.putParcelable("stock_vo", stockVo);
                StockNavigator.openStock(mContext, stockVo, bundle);
            }
        });
        return view;
    }

    static class Holder {
        CustomTextView name;
        TextView zx;
        TextView zf;
    }
}
