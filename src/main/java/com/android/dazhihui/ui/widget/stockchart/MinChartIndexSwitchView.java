/*
 * Draws a switchable indicator strip for an intraday minute chart. It shows per-minute DDX
 * changes, a signed per-minute series, buy/sell volume lines or per-minute volume bars. Each
 * update method reads arrays from the holder's data model, derives the series and its min/max
 * range, and invalidates. onDraw then maps values to y with the matching *ToY helper and draws
 * bars or lines plus label text, while drawContent paints the frame and the extended-session
 * background. The chosen mode is stored under the "MinuteIndex" key through DatabaseManager and
 * read back by restoreMode. The update method for a mode must run before that mode draws real
 * data, because onDraw only reads the fields those methods fill.
 */
package com.android.dazhihui.ui.widget.stockchart;

import com.android.dazhihui.util.NumberFormatter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.db.DatabaseManager;
import com.android.dazhihui.ui.model.stock.Stock3301Vo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNumberFormat;
import com.android.dazhihui.util.TextFormat;
import com.android.dazhihui.R;

import java.lang.reflect.Array;

/**
 * Acts as its own click listener, registered in initPaint; tapping cycles the three stored modes.
 */
public class MinChartIndexSwitchView extends MinStockChartBaseView implements View.OnClickListener {
    /**
     * Smallest and largest values across both columns of bsVolValues, filled by updateBsVol and
     * used by bsVolToY.
     */
    private int bsVolMax;
    private int bsVolMin;
    /**
     * Per-minute pairs: column 0 is drawn in buyColor next to buyOrdersLabel, column 1 in
     * sellColor next to sellOrdersLabel.
     */
    private int[][] bsVolValues;
    private int buyColor;
    private int buyOrdersColor;
    private String buyOrdersLabel;
    private String capitalFlowLabel;
    /**
     * Range of chaLiangValues over the loaded minutes; Integer.MIN_VALUE/MAX_VALUE until
     * updateChaLiang sees a point.
     */
    private int chaLiangMax;
    private int chaLiangMin;
    /**
     * Signed per-minute values; the sign picks upColor or downColor for each bar.
     */
    private int[] chaLiangValues;
    /**
     * Column 1 of each minute row, compared with the previous minute or cp to colour DEAL_VOL
     * bars.
     */
    private int[] closePrices;
    /**
     * Recomputed on every onDraw: true in portrait (orientation 1), false otherwise, so taps only
     * switch modes in portrait.
     */
    private boolean clickEnabled;
    private int ddxMax;
    private int ddxMin;
    /**
     * Column 0 holds the DDX value as given, column 1 its change from the previous minute.
     */
    private int[][] ddxValues;
    private int downColor;
    private int highlightTextColor;
    private int kechuangBgColor;
    /**
     * Largest per-minute volume, the full-height reference in updateIndexFromTouch; in extended
     * trading onDraw widens it with the extra session's maximum.
     */
    private int maxVolume;
    /**
     * Per-minute traded volume derived in updateDealVol from the cumulative volume array.
     */
    private int[] minuteVolumes;
    private int offset;
    private int sellColor;
    private int sellOrdersColor;
    private String sellOrdersLabel;
    private int textColor;
    private int textSize;
    private int upColor;
    private String ddxLabel = null;
    private String accumulateLabel = null;
    private IndexType mode = IndexType.DEAL_CHALIANG;
    /**
     * -1 makes the value text show the last loaded minute.
     */
    private int selectedIndex = -1;
    /**
     * Reused for text measuring so onDraw does not allocate a Rect on each frame.
     */
    private Rect textBounds = new Rect();

    /**
     * DEAL_VOL is reachable only through setMode; tap cycling and the stored index cover the other
     * three.
     */
    public enum IndexType {
        DEAL_CHALIANG,
        DDX,
        BS_VOLUM,
        DEAL_VOL
    }

    /**
     * All constructors start with clicks allowed; onDraw sets the real value once the orientation
     * is known.
     */
    public MinChartIndexSwitchView(Context context) {
        super(context);
        this.clickEnabled = true;
        this.offset = 0;
    }

    public MinChartIndexSwitchView(Context context, AttributeSet attr) {
        super(context, attr);
        this.clickEnabled = true;
        this.offset = 0;
    }

    public MinChartIndexSwitchView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.clickEnabled = true;
        this.offset = 0;
    }

    @Override // com.android.dazhihui.ui.widget.stockchart.MinStockChartBaseView
    protected void initPaint() {
        super.initPaint();
        this.ddxLabel = getResources().getString(R.string.ddx);
        this.accumulateLabel = getResources().getString(R.string.accumulate);
        this.capitalFlowLabel = getResources().getString(R.string.zijinliu);
        this.buyOrdersLabel = getResources().getString(R.string.buyorders);
        this.sellOrdersLabel = getResources().getString(R.string.sellorders);
        this.textSize = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
        this.paint.setTextSize(this.textSize);
        applyTheme(ServerConnectionManager.getInstance().getColorTheme());
        restoreMode();
        setOnClickListener(this);
    }

    /**
     * BLACK loads one colour set and any other state loads the other; both branches assign every
     * colour field, so switching themes leaves no stale colour. The grid colours are then
     * refreshed for the current size, and postInvalidate lets this be called off the UI thread.
     */
    public void applyTheme(ScreenState td) {
        if (td == ScreenState.BLACK) {
            this.textColor = getResources().getColor(R.color.gray);
            this.highlightTextColor = -256;
            this.buyColor = getResources().getColor(R.color.minute_default_buyer);
            this.sellColor = getResources().getColor(R.color.minute_default_seller);
            this.upColor = -9955808;
            this.downColor = -14069728;
            this.buyOrdersColor = -1099463;
            this.sellOrdersColor = -11753177;
            this.bgLineColor = getResources().getColor(R.color.minute_bg_line_color);
            this.kechuangBgColor = getResources().getColor(R.color.kechuang_min_bg_black);
        } else {
            this.bgLineColor = getResources().getColor(R.color.minute_bg_line_color_white);
            this.highlightTextColor = getResources().getColor(R.color.minute_white_top_text);
            this.textColor = getResources().getColor(R.color.minute_white_top_text);
            this.sellColor = getResources().getColor(R.color.minute_white_buyer);
            this.buyColor = getResources().getColor(R.color.minute_white_seller);
            this.upColor = 1726884908;
            this.downColor = 1713152073;
            this.buyOrdersColor = getResources().getColor(R.color.minute_white_top_text);
            this.sellOrdersColor = getResources().getColor(R.color.minute_white_top_text);
            this.kechuangBgColor = getResources().getColor(R.color.kechuang_min_bg_white);
        }
        updateLineColor(getWidth(), getHeight());
        postInvalidate();
    }

    /**
     * 10 is the default when nothing is stored. If a holder and model exist, the stock code picks
     * BS_VOLUM (2) or DEAL_CHALIANG (0). Otherwise index stays 10, and like any value outside 0 to
     * 2 it leaves mode unchanged.
     */
    public void restoreMode() {
        DatabaseManager dbm = DatabaseManager.getInstance();
        int index = dbm.getInt("MinuteIndex", 10);
        if (index == 10 && this.holder != null) {
            this.dataModel = this.holder.getDataModel();
            if (this.dataModel != null) {
                if (Functions.prefersBsVolume(this.dataModel.getCode())) {
                    index = 2;
                } else {
                    index = 0;
                }
            }
        }
        if (index == 0) {
            this.mode = IndexType.DEAL_CHALIANG;
        } else if (index == 1) {
            this.mode = IndexType.DDX;
        } else if (index == 2) {
            this.mode = IndexType.BS_VOLUM;
        }
        dbm.close();
    }

    @Override // com.android.dazhihui.ui.widget.stockchart.MinStockChartBaseView, android.view.View
    protected void onDraw(Canvas canvas) {
        int lineIndex;
        int y2;
        int y3;
        // The base class draws first; this override adds indicator content on top and stops early
        // when there is no holder or data model.
        super.onDraw(canvas);
        if (this.holder == null || (this.dataModel = this.holder.getDataModel()) == null) {
            return;
        }
        // Nothing is drawn while minute data is absent or cross mode is on.
        if (this.dataModel.getMinData() != null && !isCrossEnabled()) {
            canvas.save();
            int start_index = getPaddingLeft();
            int end_index = getWidth();
            int height = getHeight();
            // Outside portrait the plot is inset by dip35Px on both sides, and tap switching is
            // turned off.
            if (this.orientation != 1) {
                end_index = getWidth() - dip35Px;
                start_index = getPaddingLeft() + dip35Px;
                this.clickEnabled = false;
            } else {
                this.clickEnabled = true;
            }
            if (this.dataModel != null) {
                // A zero left padding becomes 1 so the first bar is not drawn on the view's edge.
                if (start_index == 0) {
                    start_index = 1;
                }
                // With no loaded minutes, the canvas state saved above is restored before
                // returning; this also avoids using count - 1 = -1 as an index below.
                int count = this.dataModel.getMinLength();
                if (count == 0) {
                    canvas.restore();
                    return;
                }
                // The caller's stroke width is kept here and put back after the mode branch.
                float strokeWidth = this.paint.getStrokeWidth();
                this.paint.setTextSize(this.textSize);
                this.paint.setStrokeWidth(2.0f);
                this.paint.setStyle(Paint.Style.FILL);
                boolean isExtended = isExtendedTrading();
                // Number of horizontal slots: main-session points plus the extra session's points
                // during extended trading. Example: 240 + 30 gives 270 slots, so the main session
                // fills the left 240/270 of the width.
                int total = this.dataModel.getMinTotalPoint() + (isExtended ? this.dataModel.getKeChuangPoint() : 0);
                if (this.mode == IndexType.DDX) {
                    // Clipping at end_index keeps bars out of the right margin used in landscape.
                    canvas.clipRect(0, 0, end_index, height);
                    if (this.ddxValues != null) {
                        for (int i = 0; i < count; i++) {
                            // Minute i sits in slot i + 1. Example: start 1, end 400, total 241; i
                            // = 0 gives 1 + 397 * 1 / 241 = 2, and i = 240 gives 398 = end - 2.
                            int ddxX = ((((end_index - 2) - start_index) * (i + 1)) / total) + start_index;
                            if (this.ddxValues[i][1] >= 0) {
                                this.paint.setColor(-65536);
                            } else {
                                this.paint.setColor(-11753177);
                            }
                            // Bar from the zero line to the per-minute DDX change; the sign of the
                            // change chose the colour above.
                            canvas.drawLine(ddxX, ddxToY(0), ddxX, ddxToY(this.ddxValues[i][1]), this.paint);
                        }
                    }
                    this.paint.setColor(this.textColor);
                    this.paint.setTextSize(this.textSize);
                    this.paint.setTextAlign(Paint.Align.LEFT);
                    // A baseline of 1 - ascent puts the top of the text about one pixel below the
                    // view's top.
                    canvas.drawText(this.ddxLabel, start_index, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                    canvas.drawText(this.accumulateLabel, (end_index / 2) + start_index, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                    if (this.ddxValues != null && this.ddxValues.length > 0) {
                        // Falls back to the last loaded minute when no index is selected.
                        int lineIndex2 = this.selectedIndex;
                        if (this.selectedIndex == -1) {
                            lineIndex2 = count - 1;
                        }
                        this.paint.setColor(this.textColor);
                        // A currentPosition (inherited field) inside 0..count-1 takes precedence
                        // over lineIndex2 for the value text.
                        if (this.currentPosition != -1 && this.currentPosition <= count - 1 && this.currentPosition >= 0) {
                            // The left value is the per-minute change (column 1); the right,
                            // highlighted value is the DDX value itself (column 0).
                            canvas.drawText(":" + NumberFormatter.formatDecimal(this.ddxValues[this.currentPosition][1], 3), (this.textSize * 2) + start_index, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                            this.paint.setColor(this.highlightTextColor);
                            canvas.drawText(":" + NumberFormatter.formatDecimal(this.ddxValues[this.currentPosition][0], 3), (end_index / 2) + start_index + (this.textSize * 2), 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                        } else {
                            canvas.drawText(":" + NumberFormatter.formatDecimal(this.ddxValues[lineIndex2][1], 3), (this.textSize * 2) + start_index, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                            this.paint.setColor(this.highlightTextColor);
                            canvas.drawText(":" + NumberFormatter.formatDecimal(this.ddxValues[lineIndex2][0], 3), start_index + (end_index / 2) + (this.textSize * 2), 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                        }
                    }
                } else if (this.mode == IndexType.DEAL_CHALIANG) {
                    canvas.clipRect(0, 0, end_index, height);
                    if (this.chaLiangValues != null) {
                        // Also bounded by the array length, in case the model holds fewer values
                        // than getMinLength reports.
                        for (int i = 0; i < count && i < this.chaLiangValues.length; i++) {
                            // Unlike the other modes this uses slot i, not i + 1, so the first bar
                            // sits at start_index, one slot left of the DDX and volume bars.
                            int dealX = (((end_index - 2) - start_index) * i) / total;
                            int dealX2 = dealX + start_index;
                            if (this.chaLiangValues[i] >= 0) {
                                this.paint.setColor(this.upColor);
                            } else {
                                this.paint.setColor(this.downColor);
                            }
                            // Bar from the value to the zero line; chaLiangToY places zero between
                            // the top and bottom in proportion to the range.
                            canvas.drawLine(dealX2, chaLiangToY(this.chaLiangValues[i]), dealX2, chaLiangToY(0), this.paint);
                        }
                    }
                    this.paint.setTextSize(this.textSize);
                    this.paint.setTextAlign(Paint.Align.LEFT);
                    this.paint.setColor(this.textColor);
                    canvas.drawText(this.capitalFlowLabel, start_index, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                } else if (this.mode == IndexType.BS_VOLUM) {
                    canvas.clipRect(0, 0, end_index, height);
                    if (this.bsVolValues != null) {
                        // Both lines start at the first minute's y at start_index, so the segment
                        // to slot 1 is flat and each later segment joins the previous point to the
                        // current one.
                        int buyY = bsVolToY(this.bsVolValues[0][0]);
                        int sellY = bsVolToY(this.bsVolValues[0][1]);
                        float lastX = start_index;
                        for (int i = 0; i < count; i++) {
                            // The slot offset is computed in integers before it is added, so x
                            // positions step by whole pixels like the bar modes.
                            float currX = start_index + (((end_index - 2) - start_index) * (i + 1)) / total;
                            int newBuyY = bsVolToY(this.bsVolValues[i][0]);
                            this.paint.setColor(this.buyColor);
                            canvas.drawLine(lastX, buyY, currX, newBuyY, this.paint);
                            int newSellY = bsVolToY(this.bsVolValues[i][1]);
                            this.paint.setColor(this.sellColor);
                            canvas.drawLine(lastX, sellY, currX, newSellY, this.paint);
                            sellY = newSellY;
                            lastX = currX;
                            buyY = newBuyY;
                        }
                    }
                    // The buy label goes on the right half and the sell label at the left edge.
                    this.paint.setColor(this.buyOrdersColor);
                    canvas.drawText(this.buyOrdersLabel, (end_index / 2) + start_index, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                    this.paint.setColor(this.sellOrdersColor);
                    canvas.drawText(this.sellOrdersLabel, start_index, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                    if (this.bsVolValues != null && this.bsVolValues.length > 0) {
                        // The sell value follows its label by the measured width plus 2 px; the
                        // buy value uses the fixed textSize * 2 offset used in the DDX header.
                        this.paint.getTextBounds(this.sellOrdersLabel, 0, this.sellOrdersLabel.length(), this.textBounds);
                        int distance = this.textBounds.width() + 2;
                        if (this.selectedIndex != -1) {
                            lineIndex = this.selectedIndex;
                        } else {
                            lineIndex = count - 1;
                        }
                        this.paint.setColor(this.buyOrdersColor);
                        if (this.currentPosition != -1 && this.currentPosition <= count - 1 && this.currentPosition >= 0) {
                            canvas.drawText(":" + formatValue(this.bsVolValues[this.currentPosition][0]), (end_index / 2) + start_index + (this.textSize * 2), 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                            canvas.drawText(":" + formatValue(this.bsVolValues[this.currentPosition][1]), distance + start_index, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                        } else {
                            canvas.drawText(":" + formatValue(this.bsVolValues[lineIndex][0]), (end_index / 2) + start_index + (this.textSize * 2), 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                            canvas.drawText(":" + formatValue(this.bsVolValues[lineIndex][1]), distance + start_index, 1.0f - this.paint.getFontMetrics().ascent, this.paint);
                        }
                    }
                } else if (this.mode == IndexType.DEAL_VOL) {
                    // cp from the model is the reference for the first minute's colour.
                    int count2 = this.dataModel.getMinLength();
                    int cp = this.dataModel.getCp();
                    if (isExtended) {
                        // The extra session's bars share the main session's scale, so the maximum
                        // covers both.
                        this.maxVolume = Math.max(this.maxVolume, this.dataModel.getStock3301Vo().getMaxVol());
                    }
                    for (int i = 0; i < count2; i++) {
                        int dealX2 = start_index + ((((end_index - 2) - start_index) * (i + 1)) / total);
                        if (this.minuteVolumes == null) {
                            break;
                        }
                        int value = updateIndexFromTouch(this.minuteVolumes[i]);
                        // A bar counts as up when its close is at or above the reference: cp for
                        // the first minute, the previous close otherwise.
                        if (i == 0) {
                            if (this.closePrices[0] - cp >= 0) {
                                y2 = -1099463;
                            } else {
                                y2 = -11753174;
                            }
                        } else if (this.closePrices[i] - this.closePrices[i - 1] >= 0) {
                            y2 = -1099463;
                        } else {
                            y2 = -11753174;
                        }
                        float oldStroke = this.paint.getStrokeWidth();
                        this.paint.setColor(y2);
                        this.paint.setStrokeWidth(2.0f);
                        // Volume bars grow up from height - 2.
                        canvas.drawLine(dealX2, value, dealX2, height - 2, this.paint);
                        this.paint.setStrokeWidth(oldStroke);
                    }
                    // Extra-session items follow the main session's slots; item i sits in slot
                    // basePoint + i + 1 and uses the full end - start width and a 3 px stroke.
                    if (hasStockData()) {
                        Stock3301Vo data = this.dataModel.getStock3301Vo();
                        int length = data.getCount();
                        Stock3301Vo.Item itemRecord = null;
                        int basePoint = this.dataModel.getMinTotalPoint();
                        for (int i = 0; i < length; i++) {
                            // Example: basePoint 240, start 1, end 400, total 270; item 0 gives 1
                            // + 399 * 241 / 270 = 357.
                            int dealX3 = start_index + (((end_index - start_index) * ((i + basePoint) + 1)) / total);
                            Stock3301Vo.Item item = data.getItem(i);
                            if (item != null) {
                                int value2 = updateIndexFromTouch(item.getDeltaVol());
                                int compare = item.getPrice();
                                if (i == 0) {
                                    if (compare - cp >= 0) {
                                        y3 = -1099463;
                                    } else {
                                        y3 = -11753174;
                                    }
                                } else if (item.getPrice() - itemRecord.getPrice() >= 0) {
                                    y3 = -1099463;
                                } else {
                                    y3 = -11753174;
                                }
                                float oldStroke2 = this.paint.getStrokeWidth();
                                this.paint.setColor(y3);
                                this.paint.setStrokeWidth(3.0f);
                                canvas.drawLine(dealX3, value2, dealX3, height - 1, this.paint);
                                this.paint.setStrokeWidth(oldStroke2);
                                itemRecord = item;
                            }
                        }
                    }
                }
                this.paint.setStrokeWidth(strokeWidth);
            }
            canvas.restore();
        }
    }

    /**
     * Maps a volume to the top y of its bar. Example: height 100, maxVolume 500, volume 250 gives
     * a bar height of 49 and y = 101 - 49 = 52. With maxVolume 0 every bar top is height - 2, a
     * zero-length bar.
     */
    private int updateIndexFromTouch(int deltaVol) {
        int volumeHeight = (int) ((deltaVol * 1.0f) / this.maxVolume * (getHeight() - 1));
        if (this.maxVolume != 0) {
            return (getHeight() + 1) - volumeHeight;
        }
        return getHeight() - 2;
    }

    /**
     * Linear mapping of the shared buy/sell range into the height below a textSize strip for
     * labels. Example: min 0, max 1000, height 120, textSize 20; the value 500 gives 120 - 50 =
     * 70, the max gives 20 and the min gives 120. A zero range becomes 1 so the division cannot
     * fail.
     */
    private int bsVolToY(int value) {
        int tempMax = this.bsVolMax - this.bsVolMin;
        if (tempMax == 0) {
            tempMax = 1;
        }
        int tempValue = value - this.bsVolMin;
        return getHeight() - ((int) (((tempValue * 1.0f) / tempMax) * (getHeight() - this.textSize)));
    }

    /**
     * Places max at y = textSize and min at the bottom, with zero in between. Example: max 300,
     * min -100, height 120, textSize 20; span 400, so 0 maps to 100 * 300 / 400 + 20 = 95, 300
     * maps to 20 and -100 maps to 120.
     */
    private int chaLiangToY(int value) {
        int tempMax = this.chaLiangMax;
        int tempMin = this.chaLiangMin;
        int y = tempMax + Math.abs(tempMin);
        if (y == 0) {
            y = 1;
        }
        int tempValue = value;
        if (value < 0) {
            tempValue = this.chaLiangMax + Math.abs(tempValue);
        } else {
            tempValue = this.chaLiangMax - tempValue;
        }
        return ((getHeight() - this.textSize) * tempValue) / y + this.textSize;
    }

    /**
     * Same scheme as chaLiangToY over ddxMax and ddxMin, so the DDX zero line sits where the range
     * puts it.
     */
    private int ddxToY(int value) {
        int tempMax = this.ddxMax;
        int tempMin = this.ddxMin;
        int ddxH = tempMax + Math.abs(tempMin);
        if (ddxH == 0) {
            ddxH = 1;
        }
        int tempValue = value;
        if (value < 0) {
            tempValue = this.ddxMax + Math.abs(tempValue);
        } else {
            tempValue = this.ddxMax - tempValue;
        }
        return ((getHeight() - this.textSize) * tempValue) / ddxH + this.textSize;
    }

    /**
     * Three formats in order: the flag format when Functions.usesFlagFormat holds, the count
     * format for extended trading status, otherwise the plain volume format.
     */
    private String formatValue(int value) {
        if (Functions.usesFlagFormat(this.dataModel)) {
            return TextFormat.formatIntFlag(value, true);
        }
        if (Functions.isExtendedTradingStatus(this.dataModel.getStockExtendedStatus())) {
            return StockNumberFormat.formatCount(value, true);
        }
        return Functions.formatVolume(value);
    }

    @Override // com.android.dazhihui.ui.widget.stockchart.MinStockChartBaseView
    protected void drawContent(Canvas canvas) {
        getWidth();
        int height = getHeight();
        int top = getPaddingTop();
        getPaddingLeft();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        int end;
        int start;
        if (this.orientation != 1) {
            end = getWidth() - dip35Px;
            start = getPaddingLeft() + dip35Px;
        } else {
            end = getWidth();
            start = getPaddingLeft();
            if (start == 0) {
                start = 1;
            }
        }
        canvas.save();
        boolean isExtended = isExtendedTrading();
        // During extended trading the part right of the main-session slots gets kechuangBgColor.
        // Example: start 1, end 400, 240 of 270 points gives xBegin = 1 + 397 * 240 / 270 ≈ 353.9.
        if (isExtended) {
            int totalPoint = this.dataModel.getMinTotalPoint();
            int totalAllPoint = totalPoint + (isExtended ? this.dataModel.getKeChuangPoint() : 0);
            float xBegin = isExtended ? start + ((end - 2) - start) * 1.0f * this.dataModel.getMinTotalPoint() / totalAllPoint : end;
            this.paint.setAntiAlias(true);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(this.kechuangBgColor);
            canvas.drawRect(xBegin, 0.0f, end, getHeight(), this.paint);
        }
        this.paint.setColor(this.bgLineColor);
        this.paint.setStyle(Paint.Style.STROKE);
        float borderWidth = this.paint.getStrokeWidth();
        // The border is drawn with a stroke of the dip1 dimension; the previous width is put back
        // afterwards.
        this.paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip1));
        // Portrait draws only top and bottom rules. Other orientations draw a full box and a
        // dotted middle line of 1 px dashes every 6 px.
        if (this.orientation == 1) {
            canvas.drawLine(start, top, end - right, top, this.paint);
            canvas.drawLine(start, height - bottom, end - right, height - bottom, this.paint);
        } else {
            canvas.drawRect(start, top, end - right, height - bottom, this.paint);
            int centerY = top + (((height - top) - bottom) / 2);
            int dashWidth = 6;
            for (int startX = start + dashWidth; startX < end - right; startX += dashWidth) {
                canvas.drawLine(startX, centerY, startX + 1, centerY, this.paint);
            }
        }
        this.paint.setStrokeWidth(borderWidth);
        canvas.restore();
    }

    /**
     * Resets the range, then stores each minute's DDX value and its change from the previous
     * minute. The first change is the value itself. Example: DDX 5, 8, 6 gives changes 5, 3, -2, a
     * max of 5 and a min of -2. It only redraws when DDX is the visible mode.
     */
    public void updateDdx() {
        this.ddxMax = Integer.MIN_VALUE;
        this.ddxMin = Integer.MAX_VALUE;
        this.dataModel = this.holder.getDataModel();
        if (this.dataModel != null) {
            if (this.ddxValues == null) {
                // Allocated once, sized by the model's total points, and reused until clearData
                // drops it.
                this.ddxValues = (int[][]) Array.newInstance(Integer.TYPE, this.dataModel.getMinTotalPoint(), 2);
            }
            int[] ddx = this.dataModel.getMinDDX();
            // Needs at least one point; otherwise ddxMax and ddxMin stay at their sentinel
            // values.
            for (int i = 0; i < this.dataModel.getMinLength(); i++) {
                if (i == 0) {
                    this.ddxValues[0][0] = ddx[0];
                    this.ddxValues[0][1] = ddx[0];
                } else {
                    this.ddxValues[i][0] = ddx[i];
                    this.ddxValues[i][1] = ddx[i] - ddx[i - 1];
                }
                if (this.ddxValues[i][1] > this.ddxMax) {
                    this.ddxMax = this.ddxValues[i][1];
                }
                if (this.ddxValues[i][1] < this.ddxMin) {
                    this.ddxMin = this.ddxValues[i][1];
                }
            }
        }
        if (this.mode == IndexType.DDX) {
            invalidate();
        }
    }

    /**
     * Takes the model's array and scans its first getMinLength entries for the range; it redraws
     * only in DEAL_CHALIANG mode.
     */
    public void updateChaLiang() {
        this.chaLiangMax = Integer.MIN_VALUE;
        this.chaLiangMin = Integer.MAX_VALUE;
        this.dataModel = this.holder.getDataModel();
        if (this.dataModel != null) {
            this.chaLiangValues = this.dataModel.getMinDealChaLiang();
            for (int i = 0; i < this.dataModel.getMinLength(); i++) {
                this.chaLiangMax = Math.max(this.chaLiangMax, this.chaLiangValues[i]);
                this.chaLiangMin = Math.min(this.chaLiangMin, this.chaLiangValues[i]);
            }
        }
        if (this.mode == IndexType.DEAL_CHALIANG) {
            invalidate();
        }
    }

    /**
     * The range spans both columns so the buy and sell lines share one vertical scale; it redraws
     * only in BS_VOLUM mode.
     */
    public void updateBsVol() {
        this.bsVolMax = Integer.MIN_VALUE;
        this.bsVolMin = Integer.MAX_VALUE;
        this.dataModel = this.holder.getDataModel();
        if (this.dataModel != null) {
            this.bsVolValues = this.dataModel.getMinBSVol();
            for (int i = 0; i < this.dataModel.getMinLength(); i++) {
                this.bsVolMax = Math.max(this.bsVolMax, this.bsVolValues[i][0]);
                this.bsVolMax = Math.max(this.bsVolMax, this.bsVolValues[i][1]);
                this.bsVolMin = Math.min(this.bsVolMin, this.bsVolValues[i][0]);
                this.bsVolMin = Math.min(this.bsVolMin, this.bsVolValues[i][1]);
            }
        }
        if (this.mode == IndexType.BS_VOLUM) {
            invalidate();
        }
    }

    /**
     * Fills closePrices from column 1 of each minute row. The first volume comes from column 3;
     * later volumes are differences of the cumulative volume array. Example: cumulative 100, 160,
     * 175 gives 60 and 15 for minutes 1 and 2. It invalidates in any mode while a holder exists.
     */
    public void updateDealVol() {
        if (this.holder != null) {
            this.dataModel = this.holder.getDataModel();
            if (this.dataModel != null) {
                int[][] data = this.dataModel.getMinData();
                if (data != null) {
                    this.maxVolume = Integer.MIN_VALUE;
                    long[] timeVolArr = this.dataModel.getMinTradeVolum();
                    // Arrays are reallocated only when the row count changes; otherwise the old
                    // arrays are overwritten in place.
                    if (this.closePrices == null || this.closePrices.length != data.length) {
                        this.closePrices = new int[data.length];
                        this.minuteVolumes = new int[data.length];
                    }
                    for (int i = 0; i < this.dataModel.getMinLength(); i++) {
                        this.closePrices[i] = data[i][1];
                        if (i == 0) {
                            this.minuteVolumes[i] = data[i][3];
                        } else {
                            this.minuteVolumes[i] = (int) (timeVolArr[i] - timeVolArr[i - 1]);
                        }
                        if (this.minuteVolumes[i] > this.maxVolume) {
                            this.maxVolume = this.minuteVolumes[i];
                        }
                    }
                }
            }
            invalidate();
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (this.clickEnabled) {
            DatabaseManager dbm = DatabaseManager.getInstance();
            dbm.getInt("MinuteIndex", 0);
            if (this.mode == IndexType.DEAL_CHALIANG) {
                if (this.dataModel != null) {
                    Functions.statisticsUserAction(this.dataModel.getCode(), 1158);
                }
                this.mode = IndexType.DDX;
                dbm.putInt("MinuteIndex", 1);
            } else if (this.mode == IndexType.DDX) {
                this.mode = IndexType.BS_VOLUM;
                dbm.putInt("MinuteIndex", 2);
            } else if (this.mode == IndexType.BS_VOLUM) {
                if (this.dataModel != null) {
                    Functions.statisticsUserAction(this.dataModel.getCode(), 1157);
                }
                this.mode = IndexType.DEAL_CHALIANG;
                dbm.putInt("MinuteIndex", 0);
            }
            dbm.close();
            invalidate();
        }
    }

    /**
     * Stores 0 to 2 for the three cycled modes. DEAL_VOL writes nothing, so a later restoreMode
     * brings back whichever mode was stored before.
     */
    public void setMode(IndexType mode) {
        this.mode = mode;
        DatabaseManager dbm = DatabaseManager.getInstance();
        if (mode == IndexType.DEAL_CHALIANG) {
            dbm.putInt("MinuteIndex", 0);
        } else if (mode == IndexType.DDX) {
            dbm.putInt("MinuteIndex", 1);
        } else if (mode == IndexType.BS_VOLUM) {
            dbm.putInt("MinuteIndex", 2);
        }
        dbm.close();
        invalidate();
    }

    public IndexType getMode() {
        return this.mode;
    }

    /**
     * Drops the series arrays so bars are skipped until the update methods run again; updateDdx
     * will then reallocate ddxValues. The ranges and maxVolume keep their old values.
     */
    public void clearData() {
        this.ddxValues = (int[][]) null;
        this.chaLiangValues = null;
        this.bsVolValues = (int[][]) null;
        this.closePrices = null;
        this.minuteVolumes = null;
    }
}
