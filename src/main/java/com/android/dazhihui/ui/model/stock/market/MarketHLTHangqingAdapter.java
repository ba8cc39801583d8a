/*
 * Shows a list of MarketStockVo quotes in which each row can expand to reveal its related
 * Stock3214Vo items in a nested ListView. On each bind getView themes the row and fills the name
 * and prices. It then builds a fresh MergeAdapter around a new MarketHLTGuanlianAdapter and turns
 * it on or off from the expanded flag stored per stock code in stateMap. Tapping the open area
 * flips that flag and the arrow icon, and tapping the row opens the stock detail. subDataMap
 * remembers the last non-empty related list per stock code, so a refresh that delivers none still
 * shows the earlier items.
 */
package com.android.dazhihui.ui.model.stock.market;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.model.stock.Stock3214Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.adapter.MergeAdapter;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;

import java.util.HashMap;
import java.util.List;

public class MarketHLTHangqingAdapter extends MarketListAdapter {


    /**
     * Starts on the black theme. The theme is copied into each nested adapter on bind.
     */
    private ScreenState mLookFace = ScreenState.BLACK;
    public static final int TYPE_HLT_HANGQING = 13;
    private int itemMinWidth = 100;
    /**
     * Keyed by stock code rather than position, so a row's expanded state follows its stock when
     * the list is refreshed or reordered. A code that was never stored reads as collapsed.
     */
    private HashMap<String, Boolean> stateMap = new HashMap<>();
    /**
     * Holds the last non-empty related list seen for each stock code. Entries are only added or
     * overwritten here, never removed.
     */
    private HashMap<String, List<Stock3214Vo>> subDataMap = new HashMap<>();

    private boolean isAdjust;
    private MarketBaseFragment mMarketBaseFragment;
    private int marketType;
    private int mZeroColor;
    private int mDieColor;
    private int mZhangColor;

    public MarketHLTHangqingAdapter() {
    }

    /**
     * Fills the list field inherited from MarketListAdapter and loads the black-theme change
     * colors.
     */
    public MarketHLTHangqingAdapter(List<MarketStockVo> dataList,
                                    Context mContext, MarketAdapterItmeOnClickListener clickListener) {
        this.dataList = dataList;
        this.mContext = mContext;
        this.clickListener = clickListener;
        mZeroColor = mContext.getResources().getColor(R.color.theme_black_blue_1);
        mDieColor = mContext.getResources().getColor(R.color.theme_black_green_2);
        mZhangColor = mContext.getResources().getColor(R.color.theme_black_red_3);
    }


    @Override
    public void setData(List<MarketStockVo> dataList, MarketListAdapter adapter) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList != null && dataList.size() > 0 ? dataList.size() : 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Holder holder = null;
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(mContext).inflate(R.layout.market_list_hlt_hangqing_item_layout, parent, false);
            holder.item_layout = (LinearLayout) view.findViewById(R.id.item_layout);
            holder.name = (CustomTextView) view.findViewById(R.id.market_list_item_name);
            holder.zx = (TextView) view.findViewById(R.id.market_list_item_zx);
            holder.zf = (TextView) view.findViewById(R.id.market_list_item_zf);
            holder.openswitch = (ImageView) view.findViewById(R.id.open_icon);
            holder.listv = (ListView) view.findViewById(R.id.guanlian_listv);
            holder.open_layout = (LinearLayout) view.findViewById(R.id.open_layout);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // Besides the row background and bold flags, the nested list's divider and background are
        // themed too, because the nested ListView draws its own rows.
        if (mLookFace == ScreenState.WHITE) {
            holder.item_layout.setBackgroundResource(R.drawable.theme_white_selfstock_item_bg);
            holder.name.setTextColor(mContext.getResources()
                    .getColor(R.color.theme_white_market_list_item_stock_name));
            holder.zx.getPaint().setFakeBoldText(true);
            holder.zf.getPaint().setFakeBoldText(true);
            holder.listv.setDivider(mContext.getResources().getDrawable( R.drawable.theme_white_list_divider_line));
            holder.listv.setBackgroundColor(mContext.getResources().getColor(R.color.theme_white_market_bg));
        } else {
            holder.item_layout.setBackgroundResource(R.drawable.theme_black_selfstock_item_bg);
            holder.name.setTextColor(mContext.getResources()
                    .getColor(R.color.theme_black_market_stock_name));
            holder.zx.getPaint().setFakeBoldText(false);
            holder.zf.getPaint().setFakeBoldText(false);
            holder.listv.setDivider(mContext.getResources().getDrawable(R.drawable.theme_black_list_divider_line));
            holder.listv.setBackgroundColor(mContext.getResources().getColor(R.color.theme_black_market_bg_color));
        }

        // In this branch the change column is hidden and the value column shows getBkZf in
        // getBkColor. A value of "-" becomes "  0.00%", while "1.23%" is shown as given.
        if (marketType == 1) {// 板块
            holder.zf.setVisibility(View.GONE);
            if (dataList != null && dataList.size() > 0) {
                String zx = dataList.get(position).getBkZf();
                String zf = "-".equals(zx) ? "  0.00%" : zx;
                holder.zx.setText(zf);
                holder.zx.setTextColor(dataList.get(position).getBkColor());
                holder.zf.setText(dataList.get(position).getZf());
                holder.zf.setTextColor(dataList.get(position).getColor());
            }
        } else {
            // Otherwise both columns show in the item's own color. Visibility is reset on every
            // bind because a recycled row may come from the hidden case.
            holder.zf.setVisibility(View.VISIBLE);
            if (dataList != null && dataList.size() > 0) {
                holder.zf.setText(dataList.get(position).getZf());
                holder.zf.setTextColor(dataList.get(position).getColor());
                holder.zx.setText(dataList.get(position).getZx());
                holder.zx.setTextColor(dataList.get(position).getColor());
            }
        }

        if (dataList != null && dataList.size() > 0) {
            holder.name.setText(dataList.get(position).getStockName());
            // The self-stock highlight must follow the theme name color set above, or that color
            // would overwrite it.
            if (dataList.get(position).isSelfStock()) {
                holder.name.setTextColor(mLookFace == ScreenState.WHITE ? 0xFFF58500 : 0xFFFF9C26);
            }
        }
        // A new MergeAdapter and nested adapter are made on every bind, so nothing from a recycled
        // row's earlier stock carries over into this one.
        MergeAdapter mergeadapter = new MergeAdapter();

        // Example: a refresh with 3 related items caches them under the stock code, and a later
        // refresh with an empty or null list falls back to those 3. With no cache entry, vo stays
        // null and the nested adapter reports zero rows.
        List<Stock3214Vo> vo = dataList.get(position).get3214List();
        if (vo != null && vo.size() != 0) {
            subDataMap.put(dataList.get(position).getStockCode(), vo);
        } else {
            vo = subDataMap.get(dataList.get(position).getStockCode());
        }

        // mLookFace is passed because the nested adapter defaults to black. Even with a null
        // listener, it opens stocks through its own row clicks.
        MarketHLTGuanlianAdapter itemAdapter = new MarketHLTGuanlianAdapter(vo, mContext,null);
        itemAdapter.changeLookFace(mLookFace);
        mergeadapter.addAdapter(itemAdapter);
        holder.listv.setAdapter(mergeadapter);
        // setActive shows or hides the nested rows from the stored flag, and the icon shows the up
        // arrow when expanded and the down arrow when collapsed.
        mergeadapter.setActive(itemAdapter, getOpenState(dataList.get(position).getStockCode()));
        holder.openswitch.setImageResource(getOpenState(dataList.get(position).getStockCode())
                ? R.drawable.hotvideo_up_white : R.drawable.hotvideo_down_white);
        final Holder finalHolder = holder;
        holder.open_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the flag at click time rather than bind time, so repeated taps alternate.
                // A first tap on false shows the up icon, activates the list and stores true, and
                // the next tap reverses all three. The stored value makes later rebinds draw the
                // same state.
                boolean open = getOpenState(dataList.get(position).getStockCode());
                if (!open) {
                    finalHolder.openswitch.setImageResource(R.drawable.hotvideo_up_white);
                } else {
                    finalHolder.openswitch.setImageResource(R.drawable.hotvideo_down_white);
                }
                mergeadapter.setActive(itemAdapter, !open);
                stateMap.put(dataList.get(position).getStockCode(), !open);
            }
        });

        // Captured at bind time so the detail screen opens for the stock that was shown. The type,
        // the loanable flag and the displayed prices travel with it in the StockVo.
        final MarketStockVo  vov = dataList.get(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                StockVo stockVo = new StockVo(vov.getStockName(),
                        vov.getStockCode(), vov.getType(), vov.isLoanable(), vov.getZx(),
                        vov.getZf(), vov.getZd());
                bundle.putParcelable("stock_vo", stockVo);
                StockNavigator.openStock(mContext, stockVo, bundle);
            }
        });
        return view;
    }

    /**
     * Callers pass a stock code. An unknown code and a null map both read as collapsed.
     */
    private boolean getOpenState(String reportDate) {
        if (stateMap == null || !stateMap.containsKey(reportDate))
            return false;
        return stateMap.get(reportDate);
    }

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
     * Row views cached once per inflation, including the expand icon, its tap target and the
     * nested list.
     */
    class Holder {
        public CustomTextView name;
        public LinearLayout item_layout;
        public TextView zx;
        public TextView zf;
        public ListView listv;
        public LinearLayout open_layout;
        public ImageView openswitch;
    }

}
