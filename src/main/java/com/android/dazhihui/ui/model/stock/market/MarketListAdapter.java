package com.android.dazhihui.ui.model.stock.market;

import android.content.Context;
import android.widget.BaseAdapter;

import com.android.dazhihui.ui.screen.ScreenState;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the market list adapters: the rows of one list (MarketStockVo), the context, the
 * fragment's click listener and the colour theme.
 */
public abstract class MarketListAdapter extends BaseAdapter {

    protected Context mContext;
    protected MarketAdapterItmeOnClickListener clickListener;
    protected List<MarketStockVo> dataList = new ArrayList<MarketStockVo>();
    protected ScreenState lookFace = ScreenState.getInstance();

    /**
     * Shows these rows; a null list empties the adapter. The second adapter is the one the rows
     * were shown in before and is not used.
     */
    public void setData(List<MarketStockVo> list, MarketListAdapter previous) {
        dataList = list != null ? list : new ArrayList<MarketStockVo>();
        notifyDataSetChanged();
    }

    public void changeLookFace(ScreenState state) {
        lookFace = state;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
