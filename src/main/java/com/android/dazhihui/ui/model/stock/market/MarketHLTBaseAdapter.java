/*
 * Binds a list of Stock3215Vo quotes to rows that show a name, a latest value and a percent
 * change, with both numbers tinted in the item's own color. getView inflates or reuses a row,
 * applies the theme held in mLookFace, fills the texts and attaches a click that opens the stock's
 * detail screen through StockNavigator. setData3215 swaps the list and changeLookFace swaps the
 * theme, and both then call notifyDataSetChanged so every visible row is bound again.
 */
package com.android.dazhihui.ui.model.stock.market;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.ui.model.stock.Stock3215Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;

import java.util.List;

public class MarketHLTBaseAdapter extends MarketListAdapter {
    /**
     * Starts on the white theme. Only changeLookFace changes it, and getView reads it on every
     * bind.
     */
    private ScreenState mLookFace = ScreenState.WHITE;
    public static final int TYPE_HLT_BASE = 14;
    private int itemMinWidth = 100;
    protected List<Stock3215Vo> dataList;
    private boolean isAdjust;
    private MarketBaseFragment mMarketBaseFragment;
    private int marketType;
    private int mZeroColor;
    private int mDieColor;
    private int mZhangColor;

    public MarketHLTBaseAdapter() {
    }


    /**
     * Loads the black-theme set of the three change colors whatever mLookFace holds;
     * changeLookFace reloads them to match the theme it is given.
     */
    public MarketHLTBaseAdapter(List<Stock3215Vo> dataList,
                                Context mContext, MarketAdapterItmeOnClickListener clickListener) {
        this.dataList = dataList;
        this.mContext = mContext;
        this.clickListener = clickListener;
        mZeroColor = mContext.getResources().getColor(R.color.theme_black_blue_1);
        mDieColor = mContext.getResources().getColor(R.color.theme_black_green_2);
        mZhangColor = mContext.getResources().getColor(R.color.theme_black_red_3);
    }

    /**
     * Returns this so the setters can be chained right after construction.
     */
    public MarketHLTBaseAdapter setIsAdjust(boolean isAdjust) {
        this.isAdjust = isAdjust;
        return this;
    }


    public MarketHLTBaseAdapter setmMarketBaseFragment(MarketBaseFragment mMarketBaseFragment) {
        this.mMarketBaseFragment = mMarketBaseFragment;
        return this;
    }


    /**
     * Keeps the passed list by reference rather than copying it, so later changes to that list
     * appear on the next rebind.
     */
    public void setData3215(List<Stock3215Vo> dataList, MarketListAdapter adapter) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows, so the list view never calls
        // getView.
        return dataList != null && dataList.size() > 0 ? dataList.size() : 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // View-holder pattern: a fresh row is inflated and its three views are looked up once,
        // then stored as the tag so recycled rows skip findViewById.
        Holder holder = null;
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
        // Both branches set the background, the name color and the bold flag, because a recycled
        // row still carries whatever its previous bind left on it.
        if (mLookFace == ScreenState.WHITE) {
            view.setBackgroundResource(R.drawable.theme_white_selfstock_item_bg);
            holder.name.setTextColor(mContext.getResources().getColor(R.color.theme_white_market_list_item_stock_name));
            holder.zx.getPaint().setFakeBoldText(true);
            holder.zf.getPaint().setFakeBoldText(true);
        } else {
            view.setBackgroundResource(R.drawable.theme_black_selfstock_item_bg);
            holder.name.setTextColor(mContext.getResources().getColor(R.color.theme_black_market_stock_name));
            holder.zx.getPaint().setFakeBoldText(false);
            holder.zf.getPaint().setFakeBoldText(false);
        }
        // Reset to visible on every bind so a recycled row never stays hidden.
        holder.zf.setVisibility(View.VISIBLE);
        if (dataList != null && dataList.size() > 0) {
            // A percent sign is appended to the change text, so a getZdf of 1.25 shows as "1.25%".
            // The latest value and the change share one color taken from the item.
            holder.zf.setText(dataList.get(position).getZdf() + "%");
            holder.zf.setTextColor(dataList.get(position).getColor());
            holder.zx.setText(dataList.get(position).getZx());
            holder.zx.setTextColor(dataList.get(position).getColor());
        }
        // Runs the item's self-stock check before isSelfStock is read in the block below.
        dataList.get(position).checkIsSelfStock();
        if (dataList != null && dataList.size() > 0) {
            holder.name.setText(dataList.get(position).getName());
            // Overrides the theme name color set above with a fixed highlight, one value per
            // theme. It must stay after the theme block or that block would overwrite it.
            if (dataList.get(position).isSelfStock()) {
                holder.name.setTextColor(mLookFace == ScreenState.WHITE ? 0xFFF58500 : 0xFFFF9C26);
            }
        }
        // The listener keeps only the position and reads dataList at click time, so after
        // setData3215 a click opens whatever item now sits at that index.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The detail screen receives the stock both as the navigator argument and inside
                // the bundle under "stock_vo". Type 1 and false are fixed for every row here.
                StockVo stockVo = new StockVo(dataList.get(position).getName(), dataList.get(position).getCode(), 1, false);
                bundle.putParcelable("stock_vo", stockVo);
                StockNavigator.openStock(mContext, stockVo, bundle);
            }
        });
        return view;
    }


    /**
     * Stores the theme and reloads the three change colors for it. notifyDataSetChanged then makes
     * getView rerun the theme branch on every visible row.
     */
    @Override
    public void changeLookFace(ScreenState state) {
        mLookFace = state;
        if (mLookFace == ScreenState.WHITE) {
            mZeroColor = mContext.getResources().getColor(R.color.theme_white_blue_1);
            mDieColor = mContext.getResources().getColor(R.color.theme_white_green_2);
            mZhangColor = mContext.getResources().getColor(R.color.theme_white_red_1);
        } else {
            mZeroColor = mContext.getResources().getColor(R.color.theme_black_blue_1);
            mDieColor = mContext.getResources().getColor(R.color.theme_black_green_2);
            mZhangColor = mContext.getResources().getColor(R.color.theme_black_red_3);
        }
        notifyDataSetChanged();
    }

    /**
     * Per-row cache of the views found once when the row is inflated.
     */
    class Holder {
        public CustomTextView name;
        public TextView zx;
        public TextView zf;
    }
}
