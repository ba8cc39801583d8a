/*
 * Builds the whole minute-chart layout in code and is the hub its child views call back into. The
 * left column holds the 36 dp top bar above a frame with the price, volume and index views stacked
 * 3:1:1, plus the cursor overlay on top of them. The right column holds the detail panel and an
 * optional bottom text. The cursor state (displayMode, screenIndex) lives here: children read it
 * through the getters, and setScreenIndex clamps it, redraws the top bar and the overlay, and
 * tells the holder. refresh() reloads from the holder's stock and resets the index mode and the
 * panel type only when the stock object changes.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.Functions;

/**
 * The minute (分时) chart: the cursor bar on top (MinChartContainerTop), the price line
 * (MinChartTreadPrice), the volume bars and the index view under it with the cursor lines
 * (MinChartMoveLineView) over them, and the five/ten-level panel (MinChartDetailSwitchView) with
 * its bottom text on the right. Every child reads the stock from getDataModel(). A long press on
 * the chart shows the cursor (CURSOR mode); it hides again 1.5 s after the finger lifts.
 */
public class MinChartContainer extends LinearLayout {

    public enum DisplayMode {
        NORMAL, CURSOR
    }

    private StockChartContainer holder;
    private DisplayMode displayMode = DisplayMode.NORMAL;
    /**
     * -1 means no cursor; otherwise an index into the stock's minute data below getMinLength().
     */
    private int screenIndex = -1;
    /**
     * Compared by identity in refresh() to spot when a different stock object arrives.
     */
    private StockVo loadedStock;

    private MinChartContainerTop topView;
    private MinChartTreadPrice treadPriceView;
    private MinChartTradeVolumnView tradeVolumnView;
    private MinChartIndexSwitchView indexSwitchView;
    private MinChartMoveLineView moveLineView;
    private MinChartDetailSwitchView detailSwitchView;
    private TextView buySellBottomText;

    public MinChartContainer(Context context) {
        this(context, null);
    }

    public MinChartContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        int gap = (int) (5 * density);

        LinearLayout chartColumn = new LinearLayout(context);
        chartColumn.setOrientation(VERTICAL);
        topView = new MinChartContainerTop(context);
        topView.setHolder(this);
        chartColumn.addView(topView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (36 * density)));

        FrameLayout chartFrame = new FrameLayout(context);
        LinearLayout charts = new LinearLayout(context);
        charts.setOrientation(VERTICAL);
        treadPriceView = new MinChartTreadPrice(context);
        treadPriceView.setHolder(this);
        // Weights 3:1:1 with zero heights split what the gaps leave: a 500 px frame with two 10 px
        // gaps gives 288, 96 and 96 px.
        charts.addView(treadPriceView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 3));
        tradeVolumnView = new MinChartTradeVolumnView(context);
        tradeVolumnView.setHolder(this);
        LayoutParams volumeParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        volumeParams.topMargin = gap;
        charts.addView(tradeVolumnView, volumeParams);
        indexSwitchView = new MinChartIndexSwitchView(context);
        indexSwitchView.setHolder(this);
        LayoutParams indexParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        indexParams.topMargin = gap;
        charts.addView(indexSwitchView, indexParams);
        chartFrame.addView(charts, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        moveLineView = new MinChartMoveLineView(context);
        moveLineView.setHolder(this);
        // Hidden until a long press switches to CURSOR mode.
        moveLineView.setVisibility(View.GONE);
        chartFrame.addView(moveLineView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        chartColumn.addView(chartFrame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // Weights 2 and 1 give the chart two thirds of the width left after the detail column's
        // margin.
        addView(chartColumn, new LayoutParams(0, LayoutParams.MATCH_PARENT, 2));

        LinearLayout detailColumn = new LinearLayout(context);
        detailColumn.setOrientation(VERTICAL);
        detailSwitchView = new MinChartDetailSwitchView(context);
        detailSwitchView.setHolder(this);
        detailColumn.addView(detailSwitchView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        buySellBottomText = new TextView(context);
        buySellBottomText.setGravity(Gravity.CENTER);
        buySellBottomText.setTextColor(Color.GRAY);
        buySellBottomText.setVisibility(View.GONE);
        detailColumn.addView(buySellBottomText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutParams detailParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        detailParams.leftMargin = gap;
        addView(detailColumn, detailParams);

        // NORMAL mode hands touches to View.onTouchEvent, so a long press there starts the cursor;
        // from then on MinStockChartBaseView maps every move to a minute index.
        OnLongClickListener showCursor = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                displayMode = DisplayMode.CURSOR;
                setMoveViewVisibility(View.VISIBLE);
                ((MinStockChartBaseView) v).updateCurrentPosition();
                return true;
            }
        };
        treadPriceView.setOnLongClickListener(showCursor);
        tradeVolumnView.setOnLongClickListener(showCursor);
        // The children start in the current theme, since the listener and views are all built by
        // now.
        applyTheme(ServerConnectionManager.getInstance().getColorTheme());
    }

    void setHolder(StockChartContainer holder) {
        this.holder = holder;
    }

    public StockChartContainer getHolder() {
        return holder;
    }

    public StockVo getDataModel() {
        return holder == null ? null : holder.getDataModel();
    }

    /** Reloads every minute view from the stock's minute data. */
    void refresh() {
        StockVo stock = getDataModel();
        // With no stock nothing is reloaded, and the views keep what they last showed.
        if (stock == null) {
            return;
        }
        treadPriceView.loadData();
        tradeVolumnView.updateData();
        // The index mode and panel type are reset once per new stock, so a user's choice survives
        // later refreshes of the same stock.
        if (stock != loadedStock) {
            loadedStock = stock;
            indexSwitchView.restoreMode();
            // An index has no book: its panel shows its own detail list; any other stock the book.
            detailSwitchView.setSwitchType(Functions.isIndex(stock.getType(), stock.getMarketType())
                    ? MinChartDetailSwitchView.SwitchType.STOCK_DETAIL_DATA_ONE : MinChartDetailSwitchView.SwitchType.FIVE_TEN_DATA);
        }
        indexSwitchView.updateDealVol();
        detailSwitchView.updateBottomBar(detailSwitchView.getmSwitchType());
        // The detail table is filled only when that data is present.
        if (stock.getmData2939() != null) {
            detailSwitchView.fillDetailTable();
        }
        // postInvalidate schedules redraws and may be called from any thread.
        detailSwitchView.postInvalidate();
        topView.postInvalidate();
        moveLineView.postInvalidate();
    }

    void applyTheme(ScreenState theme) {
        topView.applyTheme(theme);
        treadPriceView.setTheme(theme);
        tradeVolumnView.applyTheme(theme);
        indexSwitchView.applyTheme(theme);
        moveLineView.applyTheme(theme);
        detailSwitchView.applyTheme(theme);
    }

    public DisplayMode getDisplayModel() {
        return displayMode;
    }

    public int getScreenIndex() {
        return screenIndex;
    }

    /** Moves the cursor to a minute point; an index past the last loaded minute takes the last one. */
    public void setScreenIndex(int index) {
        StockVo stock = getDataModel();
        // With 240 minutes loaded, 300 becomes 239; with none loaded the clamp gives -1, which
        // clears the cursor.
        if (index >= 0 && stock != null && index >= stock.getMinLength()) {
            index = stock.getMinLength() - 1;
        }
        // Any negative index is stored as -1.
        screenIndex = index < 0 ? -1 : index;
        topView.postInvalidate();
        moveLineView.postInvalidate();
        if (holder != null) {
            holder.onCursorChanged();
        }
    }

    /** Shows or hides the cursor lines; hiding them ends the cursor (NORMAL mode, no index). */
    public void setMoveViewVisibility(int visibility) {
        moveLineView.setVisibility(visibility);
        // Both GONE and INVISIBLE end cursor mode and clear the index.
        if (visibility != View.VISIBLE) {
            displayMode = DisplayMode.NORMAL;
            setScreenIndex(-1);
        }
    }

    public MinChartTreadPrice getTreadPriceView() {
        return treadPriceView;
    }

    public int getTreadPriceViewWidth() {
        // 0 before the first layout pass.
        return treadPriceView.getWidth();
    }

    public int getMinChartTreadPriceMaxValue() {
        return treadPriceView.getMaxPrice();
    }

    public int getMinChartTreadPriceMinValue() {
        return treadPriceView.getMinPrice();
    }

    public int[] getMinChartTreadCurrentPrice() {
        return treadPriceView.getCurrentPrices();
    }

    public MinChartTradeVolumnView getTradeVolumnView() {
        return tradeVolumnView;
    }

    public MinChartIndexSwitchView getIndexSwitchView() {
        return indexSwitchView;
    }

    public void setBuySellBottomVisiable(int visibility) {
        buySellBottomText.setVisibility(visibility);
    }

    public void setmBuySellBottomText(String text) {
        buySellBottomText.setText(text);
    }
}
