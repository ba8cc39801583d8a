/*
 * Draws a bordered buy/sell queue panel. The sell-side volumes form a grid on the left and the
 * buy-side volumes form a grid on the right, with a vertical column of labels centred between
 * them. The constructor loads text sizes, padding, the two corner bitmaps and the current color
 * theme. onSizeChanged records the size that onDraw lays out against. setData, setLine and
 * clearData swap the arrays and the row count that onDraw reads. onDraw also refreshes the
 * extended-trading flag from the holder chain, and isExtended reports that flag.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.stockchart.MinChartContainer;
import com.android.dazhihui.util.DrawUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.util.StockNumberFormat;
import com.android.dazhihui.R;

public class MinuteTradeCtrl extends View {
    private int width;
    private int height;
    private int textSizeLarge = 0;
    private int textSize = 0;
    private DisplayMetrics displayMetrics = null;
    /**
     * Number of grid rows per side; the corner bitmap replaces the last cell only when this is 4.
     */
    private int lineCount = 4;
    private int lineColor = -10000537;
    private String[] sellPrices;
    private String[] sellVolumes;
    private String[] buyPrices;
    private String[] buyVolumes;
    private int textColor;
    private MinChartContainer holder;
    private int sellColor;
    private int buyColor;
    /**
     * Recomputed on every onDraw from the holder's stock, so isExtended reflects the last drawn
     * frame.
     */
    private boolean extended = false;
    private int padding;
    private int bgLineColor;
    private Bitmap sellBitmap;
    private Bitmap buyBitmap;

    public MinuteTradeCtrl(Context context) {
        this(context, null);
    }

    public MinuteTradeCtrl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Screen metrics are read here because onMeasure sizes the view from the display width when
     * the spec is not EXACTLY.
     */
    public MinuteTradeCtrl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(this.displayMetrics);
        Resources res = context.getResources();
        this.textSizeLarge = res.getDimensionPixelSize(R.dimen.font_superest);
        this.textSize = res.getDimensionPixelSize(R.dimen.subMenuFontWidth);
        padding = res.getDimensionPixelSize(R.dimen.dip5);
        this.bgLineColor = getResources().getColor(R.color.minute_bg_line_color);
        buyBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.minte_trade_open_buy);
        sellBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.minte_trade_open_sell);
        // Applies the current colors immediately so the first draw already uses the theme palette.
        setTheme(ServerConnectionManager.getInstance().getColorTheme());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Clips against the size stored by onSizeChanged; before that the size is zero.
        DrawUtil.clipRect(0, 0, this.width, this.height, canvas);
        //画边框
        drawBorder(canvas);

        DrawUtil.mainPaint.setColor(-14277082);
        Paint pt = new Paint(1);
        pt.setTextSize((float) this.textSizeLarge);
        pt.setColor(-14079703);
        pt.setFakeBoldText(true);
        pt.setTextSize((float) this.textSize);
        pt.setFakeBoldText(false);
        boolean altMode;
        StockVo stock;
        // The unit label and alt-mode spacing need the stock, so without the full holder chain the
        // view falls back to the four-row layout.
        if (holder != null && holder.getHolder() != null && holder.getHolder().getHolder() != null) {
            stock = holder.getHolder().getHolder().getStockVo();
            this.extended = Functions.isExtendedTradingStatus(stock.getStockExtendedStatus());
            if (this.extended) {
                altMode = StockNumberFormat.isAltMode();
            } else {
                altMode = false;
            }
        } else {
            altMode = false;
            stock = null;
        }
        // the side labels are spread evenly over the height, one extra row for the unit label in alt mode
        int rowCount = altMode ? 5 : 4;
        // Spreads the label rows evenly: with height 200, textSize 20 and four rows, freeSpace is
        // 120 and is divided into 5 gaps of 24. The labels sit at y 24, 68, 112 and 156.
        int freeSpace = height - textSize * rowCount;
        rowCount++;
        int gap = freeSpace / rowCount;
        DrawUtil.altTextPaint.setTextSize(textSize);
        DrawUtil.altTextPaint.setColor(this.textColor);
        DrawUtil.drawAltText("买", this.width / 2, gap, Paint.Align.CENTER, canvas);
        DrawUtil.drawAltText("卖", this.width / 2, gap * 2 + textSize, Paint.Align.CENTER, canvas);
        DrawUtil.drawAltText("队", this.width / 2, gap * 3 + textSize * 2, Paint.Align.CENTER, canvas);
        DrawUtil.drawAltText("列", this.width / 2, gap * 4 + textSize * 3, Paint.Align.CENTER, canvas);

        String dot = Functions.formatUnitLabel("(股)", stock);
        // The unit label uses its own condition (extended and not default mode), which can differ
        // from altMode, and it only gets a slot of its own when rowCount was 5.
        if (extended && !StockNumberFormat.isDefaultMode()) {
            DrawUtil.drawAltText(dot, this.width / 2, gap * 5 + textSize * 4, Paint.Align.CENTER, canvas);
        }
        // The grid is skipped only when both volume arrays are null, which is what clearData
        // produces.
        if (sellVolumes != null || buyVolumes != null) {
            // The wider of the centre labels sets how much horizontal space is reserved between
            // the two grids.
            String drawString = altMode ? dot : "买";

            int bottomTextWidth = DrawUtil.measureTextWidthWithPaint(drawString, DrawUtil.altTextPaint);
            // Each side gets four columns out of its half of the width, minus half the centre
            // label and padding on both edges. For example, width 400, label width 20 and padding
            // 10 give (200 - 10 - 20) / 4 = 42.
            int baseColWidth = ((this.width / 2) - (bottomTextWidth / 2) - (padding * 2)) / 4;
            int baseLineHeight = (height - (padding * 2)) / lineCount;
            int offsetY;
            if (sellPrices != null && sellVolumes != null) {
                int offsetX_sell = padding;
                offsetY = padding;
                // Cell i goes to column i % 4 and row (i / 4) % lineCount. Cell 0 holds the side
                // title, so volume index i - 1 is drawn from cell 1 onward.
                for (int i = 0; i < 4 * lineCount; i++) {
                    // Stops once the volumes run out; with 14 entries the loop breaks at i = 15.
                    if (i - 1 >= sellVolumes.length) {
                        break;
                    }
                    DrawUtil.altTextPaint.setColor(sellColor);
                    if (i == 0) {
                        NumberFormatter.drawText(canvas, "卖一", (i % 4) * baseColWidth + offsetX_sell + baseColWidth, (((i / 4) % lineCount) * baseLineHeight) + offsetY, 8, this.textSize);
                    } else if (lineCount == 4 && i == (4 * lineCount) - 1) {
                        canvas.drawBitmap(sellBitmap, (i % 4) * baseColWidth + offsetX_sell + baseColWidth - sellBitmap.getWidth(), (((i / 4) % lineCount) * baseLineHeight) + offsetY, DrawUtil.altTextPaint);
                    } else if (this.extended) {
                        // The sell side passes the column's right edge as x, while the buy side
                        // passes the left edge.
                        NumberFormatter.drawText(canvas, sellVolumes[i - 1], (i % 4) * baseColWidth + offsetX_sell + baseColWidth, (((i / 4) % lineCount) * baseLineHeight) + offsetY, 8, this.textSize, baseColWidth);
                    } else {
                        NumberFormatter.drawText(canvas, sellVolumes[i - 1], (i % 4) * baseColWidth + offsetX_sell + baseColWidth, (((i / 4) % lineCount) * baseLineHeight) + offsetY, 8, this.textSize);
                    }
                }
            } else {
                // Without sell data the buy grid starts at the top edge instead of below the
                // padding.
                offsetY = 0;
            }
            if (buyPrices != null) {
                // The buy grid begins just right of the centre label column.
                int offsetX_buy = ((this.width / 2) + (bottomTextWidth / 2)) + padding;
                if (buyVolumes != null) {

                    for (int i = 0; i < 4 * lineCount; i++) {
                        if (i - 1 >= buyVolumes.length) {
                            break;
                        }
                        DrawUtil.altTextPaint.setColor(buyColor);
                        if (i == 0) {
                            NumberFormatter.drawText(canvas, "买一", ((i % 4) * baseColWidth) + offsetX_buy, (((i / 4) % lineCount) * baseLineHeight) + offsetY, 4, this.textSize);
                        } else if (lineCount == 4 && i == (4 * lineCount) - 1) {
                            canvas.drawBitmap(buyBitmap, ((i % 4) * baseColWidth) + offsetX_buy, (((i / 4) % lineCount) * baseLineHeight) + offsetY, DrawUtil.altTextPaint);
                        } else if (extended) {
                            // In extended status the column width is passed as an extra argument
                            // to the text call.
                            NumberFormatter.drawText(canvas, buyVolumes[i - 1], ((i % 4) * baseColWidth) + offsetX_buy, (((i / 4) % lineCount) * baseLineHeight) + offsetY, 4, this.textSize, baseColWidth);
                        } else {
                            NumberFormatter.drawText(canvas, buyVolumes[i - 1], ((i % 4) * baseColWidth) + offsetX_buy, (((i / 4) % lineCount) * baseLineHeight) + offsetY, 4, this.textSize);
                        }
                    }
                }
            }


        }

    }

    public void drawBorder(Canvas canvas) {
        // The stroke width of the shared mainPaint is saved and restored so the border width does
        // not leak into other drawing that uses it.
        float width = DrawUtil.mainPaint.getStrokeWidth();
        DrawUtil.mainPaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.dipHaflFive));
        DrawUtil.mainPaint.setColor(this.lineColor);
        // The outline is inset by one pixel on the top-left and drawn to width - 2 and height - 2.
        DrawUtil.drawRectOutline(1, 1, this.width - 2, this.height - 2, canvas);
        DrawUtil.mainPaint.setStrokeWidth(width);
        DrawUtil.linePaint.setColor(-10000537);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthVal = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightVal = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            // When not EXACTLY, the width is 65% of the screen width, capped by the spec size. On
            // a 1080-pixel screen this gives 702.
            w = Math.min((int) (((double) this.displayMetrics.widthPixels) * 0.65d), widthVal);
        } else {
            w = widthVal;
        }
        int h;
        if (heightMode != MeasureSpec.EXACTLY) {
            // The height is also derived from the screen width (60%, so 648 on a 1080-pixel
            // screen) and capped by the spec size.
            h = Math.min((int) (((double) this.displayMetrics.widthPixels) * 0.6d), heightVal);
        } else {
            h = heightVal;
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
    }

    /**
     * Only stores the arrays; no redraw is requested here, unlike setLine, clearData and setTheme.
     */
    public void setData(String[] sell_p, String[] sell_v, String[] buy_p, String[] buy_v) {
        this.sellPrices = sell_p;
        this.sellVolumes = sell_v;
        this.buyPrices = buy_p;
        this.buyVolumes = buy_v;
    }

    public void setLine(int line) {
        this.lineCount = line;
        postInvalidate();
    }

    /**
     * Clears only the volume arrays, which is enough for onDraw to skip the grid; the price arrays
     * are kept.
     */
    public void clearData() {
        this.sellVolumes = null;
        this.buyVolumes = null;
        postInvalidate();
    }

    /**
     * Any theme other than BLACK gets the light palette; the sell color is the same in both
     * palettes.
     */
    public void setTheme(ScreenState theme) {
        if (theme == ScreenState.BLACK) {
            this.textColor = -5127978;
            this.lineColor = getResources().getColor(R.color.minute_bg_line_color);
            this.buyColor = -1369560;
            this.sellColor = -11753174;
        } else {
            this.textColor = -13421773;
            this.lineColor = getResources().getColor(R.color.minute_bg_line_color_white);
            this.buyColor = -1099463;
            this.sellColor = -11753174;
        }
        postInvalidate();
    }

    public void setHolder(MinChartContainer h) {
        this.holder = h;
    }

    public MinChartContainer getHolder() {
        return this.holder;
    }

    public boolean isExtended() {
        return this.extended;
    }
}
