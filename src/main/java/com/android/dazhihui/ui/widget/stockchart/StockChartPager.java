package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the stock chart pages (minute chart, K-line, ...). The page last shown is kept while
 * the app runs, so a chart opened again starts on it; reset() (app shutdown) returns to the first.
 */
public class StockChartPager extends ViewPager {
    private static int lastPage;

    public StockChartPager(Context context) {
        this(context, null);
    }

    public StockChartPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                lastPage = position;
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null && lastPage > 0 && lastPage < adapter.getCount()) {
            setCurrentItem(lastPage, false);
        }
    }

    public static void reset() {
        lastPage = 0;
    }
}
