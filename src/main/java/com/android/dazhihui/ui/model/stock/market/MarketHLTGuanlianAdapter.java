/*
 * Binds a list of Stock3214Vo items to rows showing a name, a latest value, a change and a rate
 * column, with all three numbers tinted in the item's color. In this document it serves as the
 * inner list of each expandable row in MarketHLTHangqingAdapter. That adapter creates one of these
 * per bind with a null click listener and pushes its own theme in through changeLookFace. getView
 * follows the view-holder pattern, applies the theme from mLookFace, fills the texts and attaches
 * a click that opens the item's stock detail.
 */
package com.android.dazhihui.ui.model.stock.market;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.ui.model.stock.Stock3214Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;

import java.util.List;

public class MarketHLTGuanlianAdapter extends MarketListAdapter {

    /**
     * Defaults to the black theme, unlike MarketHLTBaseAdapter, so an owner that wants white must
     * call changeLookFace.
     */
    private ScreenState mLookFace = ScreenState.BLACK;
    public static final int TYPE_HLT_HANGQING = 13;
    private int itemMinWidth = 100;
    protected List<Stock3214Vo> dataList;
    private boolean isAdjust;
    private MarketBaseFragment mMarketBaseFragment;
    private int marketType;
    private int mZeroColor;
    private int mDieColor;
    private int mZhangColor;

    public MarketHLTGuanlianAdapter() {
    }

    /**
     * clickListener may be null, as when MarketHLTHangqingAdapter builds this adapter. getView
     * here attaches its own row listener and does not read clickListener.
     */
    public MarketHLTGuanlianAdapter(List<Stock3214Vo> dataList,
                                    Context mContext, MarketAdapterItmeOnClickListener clickListener) {
        this.dataList = dataList;
        this.mContext = mContext;
        this.clickListener = clickListener;
        mZeroColor = mContext.getResources().getColor(R.color.theme_black_blue_1);
        mDieColor = mContext.getResources().getColor(R.color.theme_black_green_2);
        mZhangColor = mContext.getResources().getColor(R.color.theme_black_red_3);
    }


    /**
     * Swaps the list, keeping it by reference, and rebinds the visible rows.
     */
    public void setData3214(List<Stock3214Vo> dataList, MarketListAdapter adapter) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null and empty lists both give zero rows.
        return dataList != null && dataList.size() > 0 ? dataList.size() : 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Holder holder = null;
        // A new row is inflated only when no recycled view is offered. The holder caches the four
        // child views as the view's tag.
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(mContext).inflate(R.layout.market_list_hlt_guanlian_item_layout, parent, false);
            holder.name = (CustomTextView) view.findViewById(R.id.market_list_item_name);
            holder.zx = (TextView) view.findViewById(R.id.market_list_item_zx);
            holder.zf = (TextView) view.findViewById(R.id.market_list_item_zf);
            holder.rate = (TextView) view.findViewById(R.id.market_list_item_rate);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // The white branch uses the gray item background. Every property is set in both branches
        // so a recycled row loses the previous theme's look.
        if (mLookFace == ScreenState.WHITE) {
            view.setBackgroundResource(R.drawable.theme_gray_selfstock_item_bg);
            holder.name.setTextColor(mContext.getResources()
                    .getColor(R.color.theme_white_market_list_item_stock_name));
            holder.zx.getPaint().setFakeBoldText(true);
            holder.zf.getPaint().setFakeBoldText(true);
            holder.rate.getPaint().setFakeBoldText(true);
        } else {
            view.setBackgroundResource(R.drawable.theme_black_selfstock_item_bg);
            holder.name.setTextColor(mContext.getResources()
                    .getColor(R.color.theme_black_market_stock_name));
            holder.zx.getPaint().setFakeBoldText(false);
            holder.zf.getPaint().setFakeBoldText(false);
            holder.rate.getPaint().setFakeBoldText(false);
        }
        holder.zf.setVisibility(View.VISIBLE);
        if (dataList != null && dataList.size() > 0) {
            // Unlike MarketHLTBaseAdapter, the change is shown as getZdf turned into text with no
            // percent sign, and the rate column shows getLdxs the same way.
            holder.zf.setText(dataList.get(position).getZdf() + "");
            holder.zf.setTextColor(dataList.get(position).getColor());
            holder.zx.setText(dataList.get(position).getZx());
            holder.zx.setTextColor(dataList.get(position).getColor());
            holder.rate.setText(dataList.get(position).getLdxs() + "");
            holder.rate.setTextColor(dataList.get(position).getColor());
        }
        if (dataList != null && dataList.size() > 0) {
            holder.name.setText(dataList.get(position).getName());
            // Self-stock rows replace the theme name color with a fixed highlight, one per theme.
            // This has to run after the theme block above.
            if (dataList.get(position).isSelfStock()) {
                holder.name.setTextColor(mLookFace == ScreenState.WHITE ? 0xFFF58500 : 0xFFFF9C26);
            }
        }
        // The item is captured at bind time, so a click opens the stock that was shown even if
        // setData3214 has since swapped the list.
        final Stock3214Vo vo = dataList.get(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The StockVo is built with type 1 and false for every row, and is passed both
                // directly and under "stock_vo" in the bundle.
                StockVo stockVo = new StockVo(vo.getName(),
                        vo.getCode(), 1, false);
                bundle.putParcelable("stock_vo", stockVo);
                StockNavigator.openStock(mContext, stockVo, bundle);
            }
        });
        return view;
    }


    /**
     * Records the theme and reloads the change colors for it. notifyDataSetChanged then rebinds
     * the visible rows with the matching background and bold settings.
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
     * Holds the four child views of one row, found once at inflation.
     */
    class Holder {
        public CustomTextView name;
        public TextView rate;
        public TextView zx;
        public TextView zf;
    }
}
