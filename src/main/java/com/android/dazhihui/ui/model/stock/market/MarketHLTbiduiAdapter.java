/*
 * Shows comparison rows of depositary receipts against their base stocks. The rows are held in a
 * separate Stock3213Vo list rather than the inherited MarketStockVo list, so getCount and getItem
 * are overridden to read that list. Each row is a horizontal LinearLayout of four equal-width
 * TextViews built in code, and a recycled row is reused when it has exactly four children. Cell
 * colours come from the row's own colour values, while the name colour and background follow the
 * inherited theme. A tap opens the receipt's stock screen.
 */
package com.android.dazhihui.ui.model.stock.market;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.model.stock.Stock3213Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.StockNavigator;

import java.util.List;

/**
 * Row adapter of the CDR/GDR comparison ("比对") lists, Stock3213Vo rows of a 3213 reply. The
 * columns follow the page header: name, DR price converted to the base market (zhjgCDR), base
 * stock price, premium (converted minus base). A tap opens the DR.
 */
public class MarketHLTbiduiAdapter extends MarketListAdapter {

    /**
     * Replaces the inherited dataList as this adapter's source. It may be null, which getCount
     * reports as no rows.
     */
    private List<Stock3213Vo> list3213;

    public MarketHLTbiduiAdapter(List<Stock3213Vo> dataList, Context mContext,
            MarketAdapterItmeOnClickListener clickListener) {
        this.list3213 = dataList;
        this.mContext = mContext;
        this.clickListener = clickListener;
    }

    /** The adapter argument is not used; the list is shown as given. */
    public void setData3213(List<Stock3213Vo> dataList, MarketListAdapter adapter) {
        this.list3213 = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list3213 == null ? 0 : list3213.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null instead of throwing.
        return list3213 != null && position < list3213.size() ? list3213.get(position) : null;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LinearLayout row;
        // The child count check keeps a recycled row of another shape from being read as this one,
        // since the cells are fetched by index below.
        if (view instanceof LinearLayout && ((LinearLayout) view).getChildCount() == 4) {
            row = (LinearLayout) view;
        } else {
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(dp(12), dp(10), dp(12), dp(10));
            for (int i = 0; i < 4; i++) {
                TextView cell = new TextView(mContext);
                // The name column is left aligned and the three number columns are right aligned.
                // Zero width with weight 1 gives each column a quarter of the row.
                cell.setGravity(i == 0 ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.END | Gravity.CENTER_VERTICAL);
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        final Stock3213Vo vo = list3213.get(position);
        boolean white = lookFace == ScreenState.WHITE;
        row.setBackgroundColor(white ? 0xffffffff : 0xff1c1e22);
        TextView name = (TextView) row.getChildAt(0);
        TextView converted = (TextView) row.getChildAt(1);
        TextView base = (TextView) row.getChildAt(2);
        TextView premium = (TextView) row.getChildAt(3);
        // The first and last cells each hold two lines: receipt name over base name, and premium
        // over premium rate.
        name.setText(vo.getNameCDR() + "\n" + vo.getNameBase());
        name.setTextColor(white ? 0xff333333 : 0xffdddddd);
        converted.setText(vo.getZhjgCDR());
        converted.setTextColor(vo.getZdfCDRColor());
        base.setText(vo.getZxBase());
        base.setTextColor(vo.getZdfBaseColor());
        premium.setText(vo.getyj() + "\n" + vo.getyjl());
        premium.setTextColor(vo.getyjColor());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockVo stockVo = new StockVo(vo.getNameCDR(), vo.getCodeCDR(), 1, false);
                Bundle bundle = new Bundle();
                bundle.putParcelable("stock_vo", stockVo);
                StockNavigator.openStock(mContext, stockVo, bundle);
            }
        });
        return row;
    }
}
