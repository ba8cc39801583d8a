/*
 * Base for minute charts that, outside the normal display mode, turn touches into a position on
 * the minute axis and hand it to the shared container. Touch x is scaled by the total minute
 * points, plus the KeChuang points when extended or KeChuang trading applies and after-hours
 * display is enabled, and the result is passed to the container as a screen index. Releasing the
 * finger schedules hideRunnable, which hides the move view and clears currentPosition after 1.5
 * seconds. setHolder must be called before any touch or position update.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.dazhihui.IndicatorSettings;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.util.Functions;

public abstract class MinStockChartBaseView extends StockChartBaseView {
    /**
     * -1 means no point is selected.
     */
    public int currentPosition = -1;
    protected MinChartContainer holder;
    protected StockVo dataModel;
    /**
     * Posted on finger up or cancel and removed on down or move, so the move view stays while the
     * user touches and hides 1500 ms after release; 8 is View.GONE.
     */
    private Runnable hideRunnable = new Runnable() {
        public void run() {
            MinStockChartBaseView.this.holder.setMoveViewVisibility(8);
            MinStockChartBaseView.this.currentPosition = -1;
            MinStockChartBaseView.this.postInvalidate();
        }
    };
    /**
     * Last touch x, kept so updateCurrentPosition can recompute the index later without a new
     * touch.
     */
    int touchX;

    public MinStockChartBaseView(Context context) {
        super(context);
    }

    public MinStockChartBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MinStockChartBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Default for subclasses: cross display disabled.
     */
    protected boolean isCrossEnabled() {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        int x = (int) event.getX();
        this.touchX = x;
        if (this.holder.getDisplayModel() == MinChartContainer.DisplayMode.NORMAL) {
            result = super.onTouchEvent(event);
        } else {
            // Masking with 255 keeps the action code: 0 down, 2 move, 1 up, 3 cancel. Down and
            // move stop the parent from intercepting the drag and cancel any pending hide.
            switch (event.getAction() & 255) {
                case 0:
                case 2:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    removeCallbacks(this.hideRunnable);
                    break;
                case 1:
                case 3:
                    postDelayed(this.hideRunnable, 1500);
                    break;
            }
            // Runs for every action, including up and cancel, so the index follows the final
            // finger position; result stays true, so this mode consumes every event.
            updateIndexFromTouch(x);
        }
        return result;
    }

    // Maps the touch x-coordinate to a minute-point index across the view width.
    private void updateIndexFromTouch(int x) {
        this.dataModel = this.holder.getDataModel();
        if (this.dataModel != null) {
            boolean withKeChuangPoint = (Functions.isExtendedTradingStatus(this.dataModel.getStockExtendedStatus()) || Functions.isKeChuangStock(this.dataModel))
                    && IndicatorSettings.getInstance().isKeChuangAfterHoursEnabled();
            // Multiplying before dividing keeps integer precision: 241 points, width 482 and x 241
            // give 241 * 241 / 482 = 120.
            int index = (this.dataModel.getMinTotalPoint() + (withKeChuangPoint ? this.dataModel.getKeChuangPoint() : 0)) * x / getWidth();
            this.holder.setScreenIndex(index);
        }
    }

    public void updateCurrentPosition() {
        this.dataModel = this.holder.getDataModel();
        if (this.dataModel != null) {
            int total = this.dataModel.getMinTotalPoint();
            if ((Functions.isExtendedTradingStatus(this.dataModel.getStockExtendedStatus()) || Functions.isKeChuangStock(this.dataModel)) && IndicatorSettings.getInstance().isKeChuangAfterHoursEnabled()) {
                total += this.dataModel.getKeChuangPoint();
            }
            // Same scaling as updateIndexFromTouch, but the result is also stored in
            // currentPosition.
            this.currentPosition = (this.touchX * total) / getWidth();
            this.holder.setScreenIndex(this.currentPosition);
        }
    }

    public void setHolder(MinChartContainer holder) {
        this.holder = holder;
    }

    public void setCurrentPosition(int pos) {
        this.currentPosition = pos;
        postInvalidate();
    }

    protected boolean isExtendedTrading() {
        boolean isExtendedTrading = false;
        if (this.dataModel != null && Functions.isExtendedTradingStatus(this.dataModel.getStockExtendedStatus()) || Functions.isKeChuangStock(this.dataModel)) {
            isExtendedTrading = true;
        }
        return isExtendedTrading && IndicatorSettings.getInstance().isKeChuangAfterHoursEnabled();
    }

    /**
     * Reads dataModel as last fetched by a touch or updateCurrentPosition; true when either of the
     * two count objects is positive.
     */
    protected boolean hasStockData() {
        return this.dataModel.getStock3301Vo().getCount() > 0 || this.dataModel.getStock3311Vo().getCount() > 0;
    }
}
