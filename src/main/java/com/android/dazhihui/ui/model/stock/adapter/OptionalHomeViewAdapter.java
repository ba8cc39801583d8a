/*
 * Feeds an ExpandableListView with two fixed groups, the watchlist and the recently browsed
 * stocks, both loaded from SelfSelectedStockManager; only the watchlist group is ever sorted.
 * Callers set a SortMode and then call requestSort, which sorts the held watchlist vector in place
 * by a long key chosen from the mode, or reloads the manager's order for SORT_MODE_NONE. Rows are
 * built in code as three text cells colored by the ScreenState theme, and the codes of both groups
 * feed push registration through getRefreshStock.
 */
package com.android.dazhihui.ui.model.stock.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.SelfStockSortMenuLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * The watchlist tab's list: group 0 "我的自选" (the watchlist, sortable by latest price, change
 * rate, change or amount) and group 1 "最近浏览" (recently browsed). Each child row carries its
 * SelfStock as the view tag.
 */
public class OptionalHomeViewAdapter extends BaseExpandableListAdapter {

    /**
     * Every mode but NONE ends in DESC or ASC, and sort() reads the direction from that suffix, so
     * added modes must keep this naming.
     */
    public enum SortMode {
        SORT_MODE_NONE, SORT_MODE_ZX_DESC, SORT_MODE_ZX_ASC, SORT_MODE_ZF_DESC, SORT_MODE_ZF_ASC,
        SORT_MODE_ZDE_DESC, SORT_MODE_ZDE_ASC, SORT_MODE_CJL_DESC, SORT_MODE_CJL_ASC
    }

    private static final String[] GROUPS = { "我的自选", "最近浏览" };
    private static final String FIRST_LONG_CLICK = "selfstock_first_long_click";

    private final Context context;
    /**
     * Reordered in place by sort(); requestSort reloads it from the manager to get back the
     * unsorted order.
     */
    private Vector<SelfStock> selfStocks = new Vector<SelfStock>();
    private Vector<SelfStock> browseStocks = new Vector<SelfStock>();
    private SortMode sortMode = SortMode.SORT_MODE_NONE;
    private int type;
    private ScreenState lookFace = ScreenState.getInstance();
    private SelfStockSortMenuLayout sortMenuLayout;
    private ExpandableListView holder;

    public OptionalHomeViewAdapter(Context context) {
        this.context = context;
        updateFromSelfStockManager();
    }

    /** Takes the current watchlist and browse list from SelfSelectedStockManager. */
    public void updateFromSelfStockManager() {
        SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();
        // Both lists are replaced before sort(), so the current sort mode also applies to the
        // fresh data.
        selfStocks = manager.getSelfStockVectorByShallowCopy();
        browseStocks = manager.getBrowserStockVectorByShallowCopy();
        sort();
        notifyDataSetChanged();
    }

    /** The watchlist rows in their shown (sorted) order. */
    public Vector<SelfStock> getSelfStockVector() {
        return selfStocks;
    }

    /** Codes of every shown row, for the 2978 push registration. */
    public Vector<String> getRefreshStock() {
        // Watchlist codes come first in shown order, then browse codes not already listed:
        // watchlist A, B and browse B, C give A, B, C.
        Vector<String> codes = new Vector<String>();
        for (SelfStock stock : selfStocks) {
            codes.add(stock.getCode());
        }
        for (SelfStock stock : browseStocks) {
            if (!codes.contains(stock.getCode())) {
                codes.add(stock.getCode());
            }
        }
        return codes;
    }

    public void setSortMode(SortMode mode) {
        // Only stores the mode; nothing is re-sorted until requestSort is called.
        this.sortMode = mode == null ? SortMode.SORT_MODE_NONE : mode;
    }

    public SortMode getSortMode() {
        return sortMode;
    }

    /** Shown column set (0: latest and change rate). */
    public int getType() {
        return type;
    }

    public void requestSort() {
        // With no sort, the manager's watchlist replaces the held vector, since earlier sorts
        // reordered it in place.
        if (sortMode == SortMode.SORT_MODE_NONE) {
            selfStocks = SelfSelectedStockManager.getInstance().getSelfStockVectorByShallowCopy();
        }
        sort();
        notifyDataSetChanged();
    }

    private void sort() {
        if (sortMode == SortMode.SORT_MODE_NONE) {
            return;
        }
        final boolean desc = sortMode.name().endsWith("DESC");
        // Collections.sort is stable, so rows with equal keys keep their previous order.
        Collections.sort(selfStocks, new Comparator<SelfStock>() {
            @Override
            public int compare(SelfStock a, SelfStock b) {
                int c = Long.compare(key(a), key(b));
                return desc ? -c : c;
            }
        });
    }

    private long key(SelfStock stock) {
        switch (sortMode) {
            case SORT_MODE_ZX_DESC:
            case SORT_MODE_ZX_ASC:
                return stock.getLatestPrice();
            case SORT_MODE_ZF_DESC:
            case SORT_MODE_ZF_ASC:
                // Change rate as the value of compareCloseAndLatestPrice times 10000 over the
                // close price, computed in long because of the 10000L literal: 25 with a close of
                // 1000 gives 250. A zero close yields 0 instead of dividing by zero.
                return stock.getClosePrice() == 0 ? 0
                        : stock.compareCloseAndLatestPrice() * 10000L / stock.getClosePrice();
            case SORT_MODE_ZDE_DESC:
            case SORT_MODE_ZDE_ASC:
                return stock.compareCloseAndLatestPrice();
            // Reached for the CJL modes; NONE never gets here because sort() returns first.
            default:
                return stock.getTradeVolumn();
        }
    }

    public void changeLookFace(ScreenState state) {
        this.lookFace = state;
        notifyDataSetChanged();
    }

    /** Remembers that the row long-press (pin/delete menu) has been used once. */
    public void checkFirstLongClick(SelfStock stock) {
        // Stores false under the FIRST_LONG_CLICK key through SelfSelectedStockManager.setBoolean.
        SelfSelectedStockManager.setBoolean(FIRST_LONG_CLICK, context, FIRST_LONG_CLICK, false);
    }

    /** The list showing this adapter: both groups open when it is first shown; then each stays as the user leaves it. */
    public void setHolder(ExpandableListView list) {
        this.holder = list;
        expandGroups();
    }

    private void expandGroups() {
        // Acts only when the list already shows this adapter and opens just the collapsed groups;
        // it runs only from setHolder, so later data changes never re-expand a group.
        if (holder != null && holder.getExpandableListAdapter() == this) {
            for (int i = 0; i < getGroupCount(); i++) {
                if (!holder.isGroupExpanded(i)) {
                    holder.expandGroup(i);
                }
            }
        }
    }

    public void setSelfStockSortMenuLayout(SelfStockSortMenuLayout layout) {
        this.sortMenuLayout = layout;
    }

    private List<SelfStock> group(int groupPosition) {
        return groupPosition == 0 ? selfStocks : browseStocks;
    }

    @Override
    public int getGroupCount() {
        return GROUPS.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return group(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return GROUPS[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return group(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, unique only within a group and changed by sorting, which is why
        // hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private int textColor() {
        // Dark text on the WHITE theme, light text on any other.
        return lookFace == ScreenState.WHITE ? 0xff333333 : 0xffdddddd;
    }

    private int dp(int value) {
        // Converts dp to pixels with the display density, truncating toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Title with the child count, for example 我的自选 (12).
        view.setText(GROUPS[groupPosition] + " (" + getChildrenCount(groupPosition) + ")");
        view.setTextColor(textColor());
        view.setPadding(dp(36), dp(8), dp(8), dp(8));
        view.setBackgroundColor(lookFace == ScreenState.WHITE ? 0xfff2f2f2 : 0xff15171b);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        LinearLayout row;
        // A recycled view is reused only if it has the three-cell layout built below; anything
        // else gets a new row.
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 3) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(dp(12), dp(10), dp(12), dp(10));
            for (int i = 0; i < 3; i++) {
                TextView cell = new TextView(context);
                cell.setGravity(i == 0 ? Gravity.START : Gravity.END);
                // Zero width with weight 1 splits the row into three equal columns; the name cell
                // is start-aligned, price and rate end-aligned.
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        SelfStock stock = group(groupPosition).get(childPosition);
        TextView name = (TextView) row.getChildAt(0);
        TextView price = (TextView) row.getChildAt(1);
        TextView rate = (TextView) row.getChildAt(2);
        // A null name shows as empty, with the code on the second line.
        name.setText((stock.getName() == null ? "" : stock.getName()) + "\n" + stock.getCode());
        name.setTextColor(textColor());
        price.setText(stock.getSelfLatestPrice());
        rate.setText(stock.getSelfGrowthRate());
        // A latest price of 0 drops the stock's own color and uses the theme text color for both
        // price and rate.
        int color = stock.getLatestPrice() == 0 ? textColor() : stock.getColor();
        price.setTextColor(color);
        rate.setTextColor(color);
        row.setBackgroundColor(lookFace == ScreenState.WHITE ? Color.WHITE : 0xff1c1e22);
        // The tag lets click handlers get the SelfStock back from the row view.
        row.setTag(stock);
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
