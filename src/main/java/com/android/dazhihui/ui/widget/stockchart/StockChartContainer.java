/*
 * Stacks one stock's charts vertically: a price header and detail rows of 60 dp each, a 48 dp
 * frame where the minute and K-line cursor detail lines overlap with one of them hidden, and a 320
 * dp pager holding the minute and K-line chart pages. Every child gets this container as its
 * holder. setDataModel pushes the stock to the header views and refreshes both chart pages and the
 * cursor lines. Turning to the K-line page swaps the visible detail line and asks the host
 * fragment for K-line data, which only happens once setHolder has been called.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.StockChartFragment;

/**
 * The charts of one stock on the stock chart screen: the price header (StockChartPriceView), the
 * detail rows (StockChartDetaisView), the cursor detail line (MinChartDetailView on the minute
 * page, KChartDetailView on the K-line page) and a StockChartPager whose pages are the minute
 * chart (MinChartContainer) and the K-line chart (KChartContainer). All of them draw the StockVo
 * given to setDataModel; the host fragment calls it again after each reply that fills the stock.
 */
public class StockChartContainer extends LinearLayout {

    /**
     * Host fragment; it stays null until setHolder is called, and while it is null a switch to the
     * K-line page requests nothing.
     */
    private StockChartFragment holder;
    private StockVo dataModel;
    private StockChartPriceView priceView;
    private StockChartDetaisView detailsView;
    private MinChartDetailView minDetailView;
    private KChartDetailView kDetailView;
    private StockChartPager pager;
    private MinChartContainer minChartContainer;
    private KChartContainer kChartContainer;

    public StockChartContainer(Context context) {
        this(context, null);
    }

    public StockChartContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The heights below are dp values scaled by this density and truncated: at density 2.0 the
        // 60 dp rows are 120 px and the pager is 640 px.
        float density = getResources().getDisplayMetrics().density;
        priceView = new StockChartPriceView(context);
        priceView.setHolder(this);
        addView(priceView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * density)));
        detailsView = new StockChartDetaisView(context);
        detailsView.setHolder(this);
        addView(detailsView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * density)));

        FrameLayout cursorFrame = new FrameLayout(context);
        minDetailView = new MinChartDetailView(context);
        minDetailView.setHolder(this);
        cursorFrame.addView(minDetailView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        kDetailView = new KChartDetailView(context);
        kDetailView.setHolder(this);
        // Both detail lines share one frame; at first only the minute one shows, matching page 0.
        kDetailView.setVisibility(View.GONE);
        cursorFrame.addView(kDetailView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(cursorFrame, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * density)));

        minChartContainer = new MinChartContainer(context);
        minChartContainer.setHolder(this);
        kChartContainer = new KChartContainer(context);
        kChartContainer.setHolder(this);
        // A view's index in this array is its page position (0 minute chart, 1 K-line), which
        // onPageSelected and isKLineShown rely on.
        final View[] pages = { minChartContainer, kChartContainer };
        pager = new StockChartPager(context);
        // A view without an id keeps no saved state, so the pager is given a generated one.
        pager.setId(View.generateViewId());
        pager.addOnPageChangeListener(new StockChartPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                minDetailView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                kDetailView.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                // Only a move to the K-line page triggers the request; returning to page 0 just
                // swaps the detail lines.
                if (position == 1 && holder != null) {
                    holder.requestKLine();
                }
            }
        });
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The two page views are created once and reused: each instantiate call adds the
                // same view again and destroyItem removes it. The object handed back is therefore
                // the view itself, which isViewFromObject compares by identity.
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (320 * density)));
        // This runs last because it touches every child view built above.
        applyTheme(ServerConnectionManager.getInstance().getColorTheme());
    }

    public void setHolder(StockChartFragment holder) {
        this.holder = holder;
    }

    public StockChartFragment getHolder() {
        return holder;
    }

    public StockVo getDataModel() {
        return dataModel;
    }

    /** Shows this stock (or its newly filled data) in every chart. */
    public void setDataModel(StockVo dataModel) {
        // The stock is stored before the children refresh, so any child that reads getDataModel
        // from this container sees the new stock.
        this.dataModel = dataModel;
        priceView.setDataModel(dataModel);
        detailsView.setDataModel(dataModel);
        minChartContainer.refresh();
        kChartContainer.refresh();
        onCursorChanged();
    }

    /** The K-line page is the one shown. */
    public boolean isKLineShown() {
        // Position 1 is the K-line page, as set by the pages array.
        return pager.getCurrentItem() == 1;
    }

    public MinChartContainer getMinChartContainer() {
        return minChartContainer;
    }

    public KChartContainer getKChartContainer() {
        return kChartContainer;
    }

    public void applyTheme(ScreenState theme) {
        detailsView.applyTheme(theme);
        minDetailView.applyTheme(theme);
        minChartContainer.applyTheme(theme);
        kChartContainer.applyTheme(theme);
        priceView.postInvalidate();
    }

    /** The cursor of the minute or K-line chart moved: the detail lines show the new point. */
    void onCursorChanged() {
        minDetailView.postInvalidate();
        // Without a stock the K-line detail line is only redrawn, not refilled.
        if (dataModel != null) {
            kDetailView.updateData();
        }
        kDetailView.postInvalidate();
    }
}
