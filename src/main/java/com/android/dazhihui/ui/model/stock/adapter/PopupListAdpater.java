/*
 * Supplies the rows of a drop-down choice list from two parallel arrays: names[i] is the shown
 * text and ids[i] is the row id that a list hands back with a click. Each row is one TextView
 * styled in code, reused when the list offers one, and its text colour follows the current colour
 * theme.
 */
package com.android.dazhihui.ui.model.stock.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.ui.screen.ScreenState;

/**
 * Rows of a drop-down choice list (list types of the landscape watchlist, sub-markets of the
 * futures screen): names[i] is shown, ids[i] is the item's id.
 */
public class PopupListAdpater extends BaseAdapter {
    private final Context context;
    private final int[] ids;
    private final String[] names;

    public PopupListAdpater(Context context, int[] ids, String[] names) {
        this.context = context;
        // Null arrays become empty ones, so the adapter then shows no rows instead of failing in
        // getCount.
        this.ids = ids != null ? ids : new int[0];
        this.names = names != null ? names : new String[0];
    }

    @Override
    public int getCount() {
        // Only positions present in both arrays are shown: with 3 ids and 2 names the list has 2
        // rows.
        return Math.min(ids.length, names.length);
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return ids[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        view.setPadding(pad * 2, pad, pad * 2, pad);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(15);
        view.setTextColor(ScreenState.getInstance() == ScreenState.WHITE ? 0xff333333 : 0xffdddddd);
        view.setText(names[position]);
        return view;
    }
}
