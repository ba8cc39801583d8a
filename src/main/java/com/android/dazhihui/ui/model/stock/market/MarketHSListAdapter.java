/*
 * Draws the rows of a Shanghai/Shenzhen ranking from the inherited dataList. Each row is a
 * horizontal LinearLayout of three equal-width TextViews built in code. The mode fixed at
 * construction picks both the third column's value and its colour. No click listener is set on the
 * rows here.
 */
package com.android.dazhihui.ui.model.stock.market;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.screen.ScreenState;

import java.util.ArrayList;

/**
 * Rows of a Shanghai/Shenzhen ranking: name and code, latest price, and a third column chosen by
 * the display mode: 0 change rate, 1 five-minute change, 2 net fund flow, 3 turnover rate,
 * 6 amount, 8 volume ratio, 11 change (any other mode shows the change rate). The page's list
 * opens a tapped row (MarketBaseFragment.openStockDetail).
 */
public class MarketHSListAdapter extends MarketListAdapter {

    /**
     * Final, so it is fixed for the adapter's life; showing a different ranking column needs a new
     * adapter.
     */
    private final int mode;
    private final int flag;

    public MarketHSListAdapter(ArrayList<MarketStockVo> list, int mode, Context context,
            MarketAdapterItmeOnClickListener listener, int flag) {
        this.mContext = context;
        this.clickListener = listener;
        this.mode = mode;
        this.flag = flag;
        // With a null list the base class's empty list stays, giving no rows.
        if (list != null) {
            this.dataList = list;
        }
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                mContext.getResources().getDisplayMetrics());
    }

    /**
     * Maps mode to the MarketStockVo getter for the third column. For example, mode 6 returns
     * getCje, and an unlisted mode such as 4 falls through to getZf.
     */
    private String third(MarketStockVo vo) {
        switch (mode) {
            case 1:
                return vo.getFiveZf();
            case 2:
                return vo.getJe();
            case 3:
                return vo.getHsl();
            case 6:
                return vo.getCje();
            case 8:
                return vo.getLb();
            case 11:
                return vo.getZd();
            default:
                return vo.getZf();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // A recycled row is reused only when it is a LinearLayout with three children, because the
        // cells are read back by index.
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 3) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(dp(12), dp(8), dp(12), dp(8));
            for (int i = 0; i < 3; i++) {
                TextView cell = new TextView(mContext);
                cell.setGravity(i == 0 ? Gravity.START : Gravity.END);
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        final MarketStockVo vo = dataList.get(position);
        boolean white = lookFace == ScreenState.WHITE;
        TextView name = (TextView) row.getChildAt(0);
        name.setText(vo.getStockName() + "\n" + vo.getStockCode());
        name.setTextColor(white ? 0xff333333 : 0xffdddddd);
        TextView price = (TextView) row.getChildAt(1);
        price.setText(vo.getZx());
        price.setTextColor(vo.getColor());
        TextView value = (TextView) row.getChildAt(2);
        String text = third(vo);
        // A missing value shows as -- rather than an empty cell.
        value.setText(text == null ? "--" : text);
        // The colour follows the same mode: 1 uses the five-minute colour, 2 the fund-flow colour,
        // and 0 and 11 the row's up/down colour. Every other mode, such as 3 for turnover, uses
        // the plain theme text colour.
        value.setTextColor(mode == 1 ? vo.getFiveColor() : mode == 2 ? vo.getJeColor()
                : mode == 0 || mode == 11 ? vo.getColor() : (white ? 0xff333333 : 0xffdddddd));
        return row;
    }
}
