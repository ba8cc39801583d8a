/*
 * Draws a table of intraday deal records for the stock held by the containing minute-chart holder:
 * one header row of five labels, then one fixed-height row per record, with a horizontal line
 * under each row. onDraw pulls the record list and decimal length from the data model, and
 * drawContent paints the rows and returns the total height used. onDraw then resizes the view
 * through its LinearLayout parameters whenever that height differs from the stored one. setTheme
 * picks line and text colours and repaints, and setHolder must be called before the first draw.
 */
package com.android.dazhihui.ui.widget.stockchart;

import com.android.dazhihui.util.NumberFormatter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.R;

import java.util.List;

public class MinDealDetailsView extends View {
    private Paint paint;
    private Rect textBounds;
    private MinChartContainer holder;
    private int lineColor;
    private int textColor;
    private int highlightColor;
    private int viewWidth;
    private int contentHeight;
    private int stockType;
    /**
     * Each record is read by position: 0 as a time, 1 as a price formatted with decimalLen digits,
     * 2 and 5 as raw numbers, and 6 as a 1-based index into dealTypes.
     */
    private List<int[]> dealData;
    private String[] dealItems;
    private String[] indexItems;
    private String[] dealTypes;
    private Paint.FontMetricsInt fontMetrics;
    /**
     * Fixed pixel height shared by the header row and every record row, so the drawn height is
     * rowHeight times (records + 1).
     */
    private int rowHeight;
    private int horizontalPadding;
    private int rowTextSize;
    private int headerTextSize;
    /**
     * Spacing unit for the inner columns: the left and right inner columns sit 2 * columnOffset
     * either side of the centre column.
     */
    private int columnOffset;
    /**
     * Defaults to 2 digits until onDraw reads the model's decimal length.
     */
    private int decimalLen;
    private ScreenState theme;

    public MinDealDetailsView(Context context) {
        this(context, null, 0);
    }

    public MinDealDetailsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MinDealDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.paint = new Paint(1);
        this.textBounds = new Rect();
        this.lineColor = -7829368;
        this.decimalLen = 2;
        this.dealItems = getResources().getStringArray(R.array.minute_deals_item);
        this.indexItems = getResources().getStringArray(R.array.minute_index_item);
        this.dealTypes = getResources().getStringArray(R.array.minute_deals_type);
        this.rowHeight = getResources().getDimensionPixelOffset(R.dimen.dip45);
        this.horizontalPadding = getResources().getDimensionPixelOffset(R.dimen.dip5);
        this.rowTextSize = getResources().getDimensionPixelSize(R.dimen.dip12);
        this.headerTextSize = getResources().getDimensionPixelSize(R.dimen.dip15);
        this.columnOffset = getResources().getDimensionPixelSize(R.dimen.dip35);
        setTheme(ServerConnectionManager.getInstance().getColorTheme());
    }

    /**
     * Returns the y of the last line drawn, which onDraw uses as the view height; for 3 records
     * and rowHeight 90 that is 4 * 90 = 360. The header uses headerTextSize and measured text
     * bounds, while record rows switch to rowTextSize.
     */
    public int drawContent(Canvas canvas) {
        int canvasWidth = this.viewWidth;
        this.paint.setStrokeWidth(1.0f);
        this.paint.setTextSize(this.headerTextSize);
        this.paint.setColor(this.lineColor);
        int y = 0;
        canvas.drawLine(0.0f, 0, (float) canvasWidth, 0, this.paint);
        this.paint.setTextAlign(Align.LEFT);
        this.fontMetrics = this.paint.getFontMetricsInt();
        this.paint.setColor(this.textColor);
        this.paint.getTextBounds(this.dealItems[0], 0, this.dealItems[0].length(), this.textBounds);
        // The baseline centres the first label's bounds in the row: with rowHeight 90, bounds
        // height 30 and ascent -28, the baseline is 30 + 28 = 58. The same bounds height is reused
        // for the other four labels.
        canvas.drawText(this.dealItems[0], 0 + this.horizontalPadding, (y + (this.rowHeight - this.textBounds.height()) / 2) - this.fontMetrics.ascent, this.paint);
        this.paint.setTextAlign(Align.CENTER);
        canvas.drawText(this.dealItems[2], canvasWidth / 2, (y + (this.rowHeight - this.textBounds.height()) / 2) - this.fontMetrics.ascent, this.paint);
        canvas.drawText(this.dealItems[1], (canvasWidth / 2) - this.columnOffset * 2, (y + (this.rowHeight - this.textBounds.height()) / 2) - this.fontMetrics.ascent, this.paint);
        canvas.drawText(this.dealItems[3], (canvasWidth / 2) + this.columnOffset * 2, (y + (this.rowHeight - this.textBounds.height()) / 2) - this.fontMetrics.ascent, this.paint);
        this.paint.setTextAlign(Align.RIGHT);
        canvas.drawText(this.dealItems[4], canvasWidth - this.horizontalPadding, (y + (this.rowHeight - this.textBounds.height()) / 2) - this.fontMetrics.ascent, this.paint);
        y += this.rowHeight;
        this.paint.setColor(this.lineColor);
        canvas.drawLine(0.0f, (float) y, (float) canvasWidth, (float) y, this.paint);
        this.paint.setTextSize((float) this.rowTextSize);
        for (int i = 0; i < this.dealData.size(); i++) {
            this.paint.setTextAlign(Align.LEFT);
            this.fontMetrics = this.paint.getFontMetricsInt();
            this.paint.setColor(this.textColor);
            // Record rows centre by text size instead of measured bounds: rowHeight 90 and size 24
            // give a baseline of y + 33 + 24 = y + 57.
            canvas.drawText(NumberFormatter.formatTime(this.dealData.get(i)[0]), 0 + this.horizontalPadding, (y + (this.rowHeight - this.rowTextSize) / 2) + this.rowTextSize, this.paint);
            this.paint.setTextAlign(Align.CENTER);
            canvas.drawText(this.dealData.get(i)[2] + "", canvasWidth / 2, (y + (this.rowHeight - this.rowTextSize) / 2) + this.rowTextSize, this.paint);
            canvas.drawText(NumberFormatter.formatDecimal(this.dealData.get(i)[1], this.decimalLen) + "", (canvasWidth / 2) - this.columnOffset * 2, (y + (this.rowHeight - this.rowTextSize) / 2) + this.rowTextSize, this.paint);
            canvas.drawText(this.dealData.get(i)[5] + "", (canvasWidth / 2) + this.columnOffset * 2, (y + (this.rowHeight - this.rowTextSize) / 2) + this.rowTextSize, this.paint);
            this.paint.setTextAlign(Align.RIGHT);
            // Only the white theme gives the type column its own colour; other themes keep the
            // textColor set above, and highlightColor is assigned only in setTheme's non-black
            // branch.
            if (this.theme == ScreenState.WHITE) {
                this.paint.setColor(this.highlightColor);
            }
            // deal type codes start at 1
            canvas.drawText(this.dealTypes[this.dealData.get(i)[6] - 1], canvasWidth - this.horizontalPadding, (y + (this.rowHeight - this.rowTextSize) / 2) + this.rowTextSize, this.paint);
            y += this.rowHeight;
            this.paint.setColor(this.lineColor);
            canvas.drawLine(0.0f, (float) y, (float) canvasWidth, (float) y, this.paint);
        }
        return y;
    }

    /**
     * If the model is absent, the previous record list is kept and redrawn. A null or empty list
     * draws nothing and leaves the height unchanged.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        StockVo vo = this.holder.getHolder().getDataModel();
        if (vo != null) {
            this.dealData = vo.getOptionMinDealData();
            this.decimalLen = vo.getmDecimalLen();
        }
        if (this.dealData != null && this.dealData.size() != 0) {
            int height = drawContent(canvas);
            // Comparing with the stored height avoids requesting layout on every frame; the cast
            // requires the parent to be a LinearLayout.
            if (height != this.contentHeight) {
                this.contentHeight = height;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
                params.height = this.contentHeight;
                requestLayout();
            }
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        // Seeding contentHeight with the laid-out height means a drawn height equal to it triggers
        // no relayout.
        this.contentHeight = h;
    }

    public void setHolder(MinChartContainer holder) {
        this.holder = holder;
    }

    /**
     * Also called from the constructor with the connection manager's theme, so colours are set
     * before the first draw.
     */
    public void setTheme(ScreenState state) {
        this.theme = state;
        if (this.theme == ScreenState.BLACK) {
            this.lineColor = -12961221;
            this.textColor = getResources().getColor(R.color.gray);
        } else {
            this.textColor = -14540254;
            this.lineColor = -2697514;
            this.highlightColor = -10066330;
        }
        postInvalidate();
    }

    public void setStockType(int type) {
        this.stockType = type;
    }

    /**
     * Zeroing the stored height makes the next onDraw with data apply its drawn height, since
     * drawContent returns at least one row height.
     */
    public void resetContentHeight() {
        this.contentHeight = 0;
    }
}
