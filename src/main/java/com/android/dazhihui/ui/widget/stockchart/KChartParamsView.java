/*
 * Draws one indicator from the settings' order in the strip under the K-line. It uses the
 * container's bar width, K-line offset and cursor index, so its bars line up with the candles
 * above. refresh() rebuilds the list of names and keeps the current one while it is still listed;
 * compute() rebuilds the KLineIndicators from the stock's K data and volumes. onDraw scales all
 * lines of that result to their own visible min and max, under a top gap of middleLayoutHeight
 * that holds the title and value legend.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.android.dazhihui.IndicatorSettings;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pane under the K-line (its params view, with the middle gap above it for the labels): one
 * indicator at a time of the settings' order past MA (VOL, MACD, KDJ, ...), computed from the K
 * data with its stored parameters (KLineIndicators). showNext() (a touch on the pane) turns to the
 * next one of that order. Touches go to KChartContainer, which lays this view out.
 */
public class KChartParamsView extends View {

    /**
     * Picked by line index modulo 6; color() swaps the first for dark grey on the white theme.
     */
    private static final int[] LINE_COLORS = { 0xffffffff, 0xffffff00, 0xffff00ff, 0xff00ff00, 0xff00ccff, 0xffff8800 };

    private final KChartContainer holder;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The settings' order with MA and empty names removed, in that order.
     */
    private final List<String> names = new ArrayList<String>();
    /**
     * Null only while names is empty.
     */
    private String shown;
    private KLineIndicators indicator;
    private ScreenState theme = ScreenState.BLACK;

    KChartParamsView(Context context, KChartContainer holder) {
        super(context);
        this.holder = holder;
        paint.setTextSize(10 * getResources().getDisplayMetrics().density);
    }

    /** The name of the indicator shown. */
    public String getIndicatorName() {
        return shown;
    }

    KLineIndicators getIndicator() {
        return indicator;
    }

    /** Reads the order and the parameters again and recomputes the indicator shown. */
    void refresh() {
        names.clear();
        for (String name : IndicatorSettings.getInstance().getIndicatorOrder()) {
            // MA is skipped here because compute() returns null for it, and the container draws MA
            // over the candles instead.
            if (!"MA".equals(name) && name.length() > 0) {
                names.add(name);
            }
        }
        // A null or dropped name is not contained, so it falls back to the first name in the
        // order.
        if (!names.contains(shown)) {
            shown = names.isEmpty() ? null : names.get(0);
        }
        compute();
    }

    /** Turns to the next indicator of the order (the first after the last). */
    public void showNext() {
        if (!names.isEmpty()) {
            // indexOf gives -1 for a name no longer listed, which turns to index 0. With 3 names,
            // the last (index 2) wraps to (2+1)%3 = 0.
            shown = names.get((names.indexOf(shown) + 1) % names.size());
            compute();
        }
    }

    private void compute() {
        StockVo stock = holder.getDataModel();
        int[][] k = stock == null ? null : stock.getKData();
        // A null indicator makes onDraw draw only the frame.
        indicator = k == null || k.length == 0 || shown == null ? null
                : KLineIndicators.compute(shown, k, stock.getKVolData(), stock.getmDecimalLen());
        invalidate();
    }

    void applyTheme(ScreenState theme) {
        this.theme = theme;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean white = theme == ScreenState.WHITE;
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = holder.getMiddleLayoutHeight();
        int bottom = getHeight() - getPaddingBottom();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(white ? 0xffcccccc : 0xff333333);
        canvas.drawRect(left, top, right - 1, bottom - 1, paint);
        StockVo stock = holder.getDataModel();
        int[][] k = stock == null ? null : stock.getKData();
        if (indicator == null || k == null || bottom <= top) {
            return;
        }
        int width = holder.getKLineWidth();
        int offset = Math.max(0, Math.min(stock.getKLineOffset(), k.length - 1));
        int end = Math.min(k.length, offset + Math.max(1, (right - left) / width));
        // With a bar line the range starts at zero, so bars grow from a zero level that is always
        // inside the pane.
        double max = indicator.barLine >= 0 ? 0 : -Double.MAX_VALUE;
        double min = indicator.barLine >= 0 ? 0 : Double.MAX_VALUE;
        for (double[] line : indicator.lines) {
            for (int i = offset; i < end; i++) {
                // Non-finite values are left out of the range so they cannot stretch or break the
                // scale.
                if (!Double.isNaN(line[i]) && !Double.isInfinite(line[i])) {
                    max = Math.max(max, line[i]);
                    min = Math.min(min, line[i]);
                }
            }
        }
        // A flat range is widened so y() never divides by zero.
        if (max <= min) {
            max = min + 1;
        }
        boolean vol = "VOL".equals(indicator.name);
        for (int l = 0; l < indicator.lines.length; l++) {
            double[] line = indicator.lines[l];
            paint.setColor(color(l, white));
            for (int i = offset; i < end; i++) {
                float x = left + (i - offset) * width;
                if (l == indicator.barLine) {
                    // VOL bars take the candle's colour (close >= open is rise); other bar lines,
                    // such as MACD, take the sign of the value.
                    boolean rise = vol ? k[i][4] >= k[i][1] : line[i] >= 0;
                    paint.setColor(rise ? Color.RED : 0xff00b000);
                    paint.setStyle(rise && vol ? Paint.Style.STROKE : Paint.Style.FILL);
                    float y = y(line[i], min, max, top, bottom);
                    float zero = y(0, min, max, top, bottom);
                    if (vol) {
                        // VOL draws boxes from zero, hollow on a rise; other bar lines draw a
                        // vertical line at the bar centre.
                        canvas.drawRect(x + 1, y, x + width - 1, zero, paint);
                    } else {
                        canvas.drawLine(x + width / 2f, Math.min(y, zero), x + width / 2f, Math.max(y, zero), paint);
                    }
                } else if (i > offset) {
                    paint.setStyle(Paint.Style.STROKE);
                    // Joins the centre of bar i-1 (x - width/2) to the centre of bar i (x +
                    // width/2), matching the candles above.
                    canvas.drawLine(x - width / 2f, y(line[i - 1], min, max, top, bottom), x + width / 2f,
                            y(line[i], min, max, top, bottom), paint);
                }
            }
        }
        // the name, the parameters and the values at the cursor (else the last bar) over the pane, as
        // many as fit
        int at = holder.getScreenIndex() >= 0 ? Math.min(offset + holder.getScreenIndex(), end - 1) : end - 1;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(white ? 0xff333333 : 0xffcccccc);
        // The title is empty for indicators whose labels already carry the periods.
        String text = indicator.title.length() > 0 ? indicator.title + "  " : "";
        float textX = left + 2;
        float textY = top - 4;
        canvas.drawText(text, textX, textY, paint);
        textX += paint.measureText(text);
        for (int l = 0; l < indicator.lines.length; l++) {
            double value = indicator.lines[l][at];
            boolean rise = vol ? k[at][4] >= k[at][1] : value >= 0;
            paint.setColor(l == indicator.barLine ? (rise ? Color.RED : 0xff00b000) : color(l, white));
            // VOL values of 10000 or more are divided by 10000 and shown with two decimals and the
            // unit suffix; for example, 123456 is formatted from 12.3456.
            text = indicator.labels[l] + ":" + (vol && value >= 10000 ? NumberFormatter.formatDecimal(value / 10000, 2) + "万"
                    : NumberFormatter.formatDecimal(value, indicator.digits)) + "  ";
            if (textX + paint.measureText(text.trim()) > right) {
                break;
            }
            canvas.drawText(text, textX, textY, paint);
            textX += paint.measureText(text);
        }
    }

    private static int color(int line, boolean white) {
        return white && line == 0 ? 0xff333333 : LINE_COLORS[line % LINE_COLORS.length];
    }

    private static float y(double value, double min, double max, int top, int bottom) {
        // Maps min to bottom and max to top; values outside the range land outside the frame.
        return (float) (bottom - (value - min) * (bottom - top) / (max - min));
    }
}
