/*
 * Draws the K-line chart on this FrameLayout's own canvas: a frame, the max and min price labels,
 * the candles, the MA polylines and the MA legend. It also hosts two children, the indicator pane
 * laid out under the K area and the cursor-line overlay. refresh() builds the MA table from the
 * close column, has the pane recompute, and moves the stock's K-line offset so the newest bar sits
 * at the right edge. onDraw then scales the visible bars between kLineMax and kLineMin, and keeps
 * both for the getters. screenIndex is the cursor position that the pane and the overlay read back
 * through getScreenIndex().
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.dazhihui.IndicatorSettings;
import com.android.dazhihui.R;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.NumberFormatter;

/**
 * The K-line chart: candles of the stock's K data (rows {date, open, high, low, close}) with the
 * MA lines of the settings' MA periods (IndicatorSettings.getMaParams) in the upper part, the pane
 * of the other indicators (KChartParamsView, VOL first) under a middle gap, and the cursor lines
 * (KChartMoveLineView) over both. Bars start at the stock's K-line offset, set so that the latest
 * bar is the last one shown. As on the minute chart, a long press shows the cursor, which then
 * follows the finger over the bars (screen index, shown by KChartDetailView) and hides 1.5 s after
 * it lifts; other drags are left to the pager (pages) and the scroll view; a tap on the pane turns
 * it to the next indicator.
 */
public class KChartContainer extends FrameLayout {

    /**
     * Colours for the MA lines and the legend, picked by period index modulo 6; on the white theme
     * the first is replaced by dark grey.
     */
    private static final int[] AVG_COLORS = { 0xffffffff, 0xffffff00, 0xffff00ff, 0xff00ff00, 0xff00ccff, 0xffff8800 };

    /** MA periods drawn over the candles, one column each in getAvgPrice(). */
    private int[] avgPeriods = new int[0];
    private StockChartContainer holder;
    private KChartMoveLineView moveLineView;
    private KChartParamsView paramsView;
    private boolean cursorMoving;
    private float downX;
    private float downY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * avgPrice[i][p] is MA period p at bar i, in the K data's integer price units and rounded; it
     * is null until refresh() finds K data.
     */
    private long[][] avgPrice;
    /**
     * -1 means no cursor; otherwise it is a bar position relative to the K-line offset (0 =
     * leftmost visible bar), bounded by moveCursor.
     */
    private int screenIndex = -1;
    /**
     * Only set here, so getKLinePeriodValue() reports 7 for every instance of this class.
     */
    private int kLinePeriodValue = 7;
    private int kLineWidth;
    private int averageViewHeight;
    private int middleLayoutHeight;
    /**
     * Price range of the visible highs, lows and MA values from the last onDraw; priceY() maps
     * prices between them.
     */
    private long kLineMax;
    private long kLineMin;
    private ScreenState theme = ScreenState.BLACK;
    /**
     * Posted 1.5 s after a cursor drag ends; moveCursor removes it, so a new long press before it
     * fires keeps the cursor on screen.
     */
    private final Runnable hideCursor = new Runnable() {
        @Override
        public void run() {
            setScreenIndex(-1);
        }
    };

    public KChartContainer(Context context) {
        this(context, null);
    }

    public KChartContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default, and all the chart drawing happens in onDraw.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        // 6 dp but never under 3 px, so a candle body (x+1 to x+width-1) keeps at least one pixel.
        kLineWidth = Math.max(3, (int) (6 * density));
        // Height of the legend strip above the candles; the overlay gets the same value so its
        // lines match.
        averageViewHeight = (int) (20 * density);
        middleLayoutHeight = (int) (16 * density);
        paramsView = new KChartParamsView(context, this);
        paramsView.setId(R.id.kline_params_view);
        // Added full size, but onLayout moves it under the K area on every layout pass.
        addView(paramsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        moveLineView = new KChartMoveLineView(context);
        moveLineView.setHolder(this);
        moveLineView.setAverageViewHeight(averageViewHeight);
        moveLineView.setRightDistance(0);
        moveLineView.setVisibility(GONE);
        addView(moveLineView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        paint.setTextSize(10 * density);
        theme = ServerConnectionManager.getInstance().getColorTheme();
        // Long-press detection runs inside super.onTouchEvent. Disallowing intercept stops the
        // pager and scroll view from taking the drag, and the cursor jumps to where the finger
        // went down, since the listener gets no coordinates.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                cursorMoving = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                moveCursor(downX);
                return true;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps in the K area do nothing; only taps at or below its bottom edge (the gap
                // and the pane) switch the indicator.
                if (downY >= getKLineViewHeight()) {
                    paramsView.showNext();
                }
            }
        });
    }

    void setHolder(StockChartContainer holder) {
        this.holder = holder;
    }

    public StockVo getDataModel() {
        return holder == null ? null : holder.getDataModel();
    }

    /** Recomputes the MA lines and the pane from the stock's K data and the settings, and redraws. */
    void refresh() {
        StockVo stock = getDataModel();
        int[][] kData = stock == null ? null : stock.getKData();
        // Read again on every refresh, so a change to the MA settings takes effect here.
        avgPeriods = IndicatorSettings.getInstance().getMaParams();
        if (kData == null) {
            avgPrice = null;
        } else {
            avgPrice = new long[kData.length][avgPeriods.length];
            for (int p = 0; p < avgPeriods.length; p++) {
                // Sliding sum over column 4 (close): add the new close, drop the one leaving the
                // window. n counts the bars actually in the window, so early bars average fewer,
                // and (sum + n/2)/n rounds. Closes 10, 11, 13 with period 2 give 10, (21+1)/2=11
                // and (24+1)/2=12.
                long sum = 0;
                for (int i = 0; i < kData.length; i++) {
                    sum += kData[i][4];
                    if (i >= avgPeriods[p]) {
                        sum -= kData[i - avgPeriods[p]][4];
                    }
                    int n = Math.min(i + 1, avgPeriods[p]);
                    avgPrice[i][p] = (sum + n / 2) / n;
                }
            }
        }
        // The pane re-reads the indicator order and recomputes before either view redraws.
        paramsView.refresh();
        showLatestBars();
        invalidate();
        moveLineView.invalidate();
    }

    /** The bars that fit the width end with the latest one. */
    private void showLatestBars() {
        StockVo stock = getDataModel();
        if (stock != null && stock.getKData() != null && getWidth() > 0) {
            // With 200 bars and 33 fitting, the offset is 167 and bars 167..199 show. Without the
            // width check, a zero width would count one bar and push the offset to the last bar;
            // onSizeChanged runs this again once the size is known.
            stock.setKLineOffset(Math.max(0, stock.getKData().length - getScreenCount()));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        showLatestBars();
    }

    /** The pane takes the part under the K-line (the middle gap and the params view). */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The pane's top middleLayoutHeight pixels are its own gap, where it draws its legend.
        paramsView.layout(0, getKLineViewHeight(), right - left, bottom - top);
    }

    void applyTheme(ScreenState theme) {
        this.theme = theme;
        paramsView.applyTheme(theme);
        invalidate();
    }

    /** The MA periods drawn, one column each in getAvgPrice(). */
    public int[] getAvgPeriods() {
        return avgPeriods;
    }

    public KChartParamsView getParamsView() {
        return paramsView;
    }

    public long[][] getAvgPrice() {
        return avgPrice;
    }

    public int getScreenIndex() {
        return screenIndex;
    }

    private void setScreenIndex(int index) {
        screenIndex = index;
        // The overlay is shown exactly while an index is set.
        moveLineView.setVisibility(index < 0 ? GONE : VISIBLE);
        moveLineView.invalidate();
        paramsView.invalidate();
        if (holder != null) {
            // The holder is told about every cursor change, including the -1 that hides it.
            holder.onCursorChanged();
        }
    }

    /** The K-line period; 7 is the day line, 5 and less are minute lines (times, not dates). */
    public int getKLinePeriodValue() {
        return kLinePeriodValue;
    }

    public int getKLineWidth() {
        return kLineWidth;
    }

    public int getKLineViewHeight() {
        // For a 400 px view with a 16 px gap, the K area is (400-16)*3/4 = 288 px and the pane
        // gets the remaining 96 px below the gap.
        return (getHeight() - middleLayoutHeight) * 3 / 4;
    }

    public int getMiddleLayoutHeight() {
        return middleLayoutHeight;
    }

    public int getParamsViewHeight() {
        return getHeight() - middleLayoutHeight - getKLineViewHeight();
    }

    /** No DDE view is shown under the params view. */
    public int getDDEViewHeight() {
        return 0;
    }

    public long getKLineViewMaxValue() {
        return kLineMax;
    }

    public long getKLineViewMinValue() {
        return kLineMin;
    }

    public int getMoveLineColor() {
        return theme == ScreenState.WHITE ? 0xff333333 : Color.WHITE;
    }

    /** Number of bars that fit the width. */
    private int getScreenCount() {
        // For example, 600 px with 18 px bars fits 33 bars; the floor of 1 keeps offsets valid
        // when the view is zero or very narrow.
        return Math.max(1, (getWidth() - getPaddingLeft() - getPaddingRight()) / kLineWidth);
    }

    /** Until a long press the touch is the View's (click, long click), so the parents may take a drag. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Kept for the click and long-click listeners, which receive no coordinates.
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (cursorMoving) {
                    moveCursor(event.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (cursorMoving) {
                    cursorMoving = false;
                    // Ending the drag keeps the cursor for 1.5 s before hideCursor clears it.
                    postDelayed(hideCursor, 1500);
                }
                break;
        }
        // Each event still reaches super, which runs the click and long-press detection the
        // listeners depend on.
        return super.onTouchEvent(event);
    }

    /** Puts the cursor on the bar under x. */
    private void moveCursor(float x) {
        StockVo stock = getDataModel();
        if (stock == null || stock.getKData() == null) {
            return;
        }
        // A move cancels any pending hide, so the cursor stays while the finger drags.
        removeCallbacks(hideCursor);
        // Bars actually present from the offset, which can be fewer than fit the width. At x=100
        // with 18 px bars the index is 5; with only 3 bars present it is clamped to 2.
        int count = Math.min(getScreenCount(), stock.getKData().length - stock.getKLineOffset());
        int index = ((int) x - getPaddingLeft()) / kLineWidth;
        setScreenIndex(Math.max(0, Math.min(index, count - 1)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        StockVo stock = getDataModel();
        int[][] kData = stock == null ? null : stock.getKData();
        boolean white = theme == ScreenState.WHITE;
        int lineColor = white ? 0xffcccccc : 0xff333333;
        int textColor = white ? 0xff666666 : 0xff999999;
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int kTop = averageViewHeight + getPaddingTop();
        // The candles end a quarter of the legend height above the K area's bottom edge.
        int kBottom = getKLineViewHeight() - averageViewHeight / 4;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(lineColor);
        // The frame is drawn even when there is no data to draw.
        canvas.drawRect(left, averageViewHeight, right - 1, getKLineViewHeight(), paint);
        // kBottom <= kTop happens on very short views; it also keeps priceY's span positive.
        if (kData == null || kData.length == 0 || avgPrice == null || kBottom <= kTop) {
            return;
        }
        // Clamped so that a stored offset past the data still indexes a real bar.
        int offset = Math.max(0, Math.min(stock.getKLineOffset(), kData.length - 1));
        int end = Math.min(kData.length, offset + getScreenCount());
        // The range includes every MA value too, so the MA lines stay inside the K area.
        kLineMax = Long.MIN_VALUE;
        kLineMin = Long.MAX_VALUE;
        for (int i = offset; i < end; i++) {
            kLineMax = Math.max(kLineMax, kData[i][2]);
            kLineMin = Math.min(kLineMin, kData[i][3]);
            for (int p = 0; p < avgPeriods.length; p++) {
                kLineMax = Math.max(kLineMax, avgPrice[i][p]);
                kLineMin = Math.min(kLineMin, avgPrice[i][p]);
            }
        }
        // A flat range is widened by one unit each way so priceY never divides by zero; everything
        // then sits at mid-height.
        if (kLineMax == kLineMin) {
            kLineMax++;
            kLineMin--;
        }
        int decimal = stock.getmDecimalLen();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        canvas.drawText(NumberFormatter.formatPrice((int) kLineMax, decimal), left + 2, kTop + paint.getTextSize(), paint);
        canvas.drawText(NumberFormatter.formatPrice((int) kLineMin, decimal), left + 2, kBottom - 2, paint);
        for (int i = offset; i < end; i++) {
            int[] bar = kData[i];
            float x = left + (i - offset) * kLineWidth;
            float center = x + kLineWidth / 2f;
            // A rising or flat bar (close >= open) is red and hollow; a falling bar is green and
            // filled.
            boolean rise = bar[4] >= bar[1];
            int color = rise ? Color.RED : 0xff00b000;
            paint.setColor(color);
            paint.setStyle(rise ? Paint.Style.STROKE : Paint.Style.FILL);
            float open = priceY(bar[1], kTop, kBottom);
            float close = priceY(bar[4], kTop, kBottom);
            canvas.drawLine(center, priceY(bar[2], kTop, kBottom), center, Math.min(open, close), paint);
            canvas.drawLine(center, Math.max(open, close), center, priceY(bar[3], kTop, kBottom), paint);
            // The body is at least 1 px tall, so a bar with open equal to close still shows as a
            // line.
            canvas.drawRect(x + 1, Math.min(open, close), x + kLineWidth - 1, Math.max(Math.max(open, close), Math.min(open, close) + 1), paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        for (int p = 0; p < avgPeriods.length; p++) {
            paint.setColor(white && p == 0 ? 0xff333333 : AVG_COLORS[p % AVG_COLORS.length]);
            // Each segment joins the centres of bars i-1 and i, so a line starts at the second
            // visible bar.
            for (int i = offset + 1; i < end; i++) {
                float x = left + (i - offset) * kLineWidth + kLineWidth / 2f;
                canvas.drawLine(x - kLineWidth, priceY(avgPrice[i - 1][p], kTop, kBottom), x, priceY(avgPrice[i][p], kTop, kBottom), paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        // The legend shows values at the cursor bar, or at the last visible bar when there is no
        // cursor.
        int last = screenIndex >= 0 ? Math.min(offset + screenIndex, end - 1) : end - 1;
        float textX = left + 2;
        for (int p = 0; p < avgPeriods.length; p++) {
            paint.setColor(white && p == 0 ? 0xff333333 : AVG_COLORS[p % AVG_COLORS.length]);
            String text = "MA" + avgPeriods[p] + ":" + NumberFormatter.formatPrice((int) avgPrice[last][p], decimal) + "  ";
            // Stops at the first entry whose trimmed text would cross the right edge, so later
            // periods are dropped rather than clipped.
            if (textX + paint.measureText(text.trim()) > right) {
                break;
            }
            canvas.drawText(text, textX, averageViewHeight - 4, paint);
            textX += paint.measureText(text);
        }
    }

    private float priceY(long price, int top, int bottom) {
        // A linear map with kLineMin at bottom and kLineMax at top. With min 1000, max 1200, top
        // 20 and bottom 300, a price of 1100 lands at 300 - 100*280/200 = 160.
        return bottom - (float) (price - kLineMin) * (bottom - top) / (kLineMax - kLineMin);
    }
}
