/*
 * Draws a compact panel of label/value pairs for the quote held by a StockChartContainer, laid out
 * as two or three columns of four text lines (label, value, label, value). Each onDraw pulls the
 * current StockVo from the holder and sets spacing, text size and origin by mode: summary draws a
 * right-edge arrow, while quote and volume draw a border. It then shrinks the font until four
 * lines fit, and picks a label set and fills a six-slot values array by the kind of security.
 * setHolder must be called before anything is drawn. The private helpers turn long digit strings
 * into rounded 万, 亿 or 万亿 figures.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.util.StockDetailValues;
import com.android.dazhihui.R;

import java.util.Arrays;

public class StockChartDetaisView extends View {

    /**
     * onDraw tests only MODE_SUMMARY and MODE_QUOTE, so MODE_VOLUME and any other value take the
     * bordered volume layout.
     */
    public static int MODE_SUMMARY = 0;
    public static int MODE_VOLUME = 1;
    public static int MODE_QUOTE = 2;

    private StockVo dataModel;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Rect bounds = new Rect();
    private int textSize;
    private int priceTextSize;
    private int valueColor;
    private int padding = 0;

    private int strokeSpace;

    private Drawable arrow;

    private Bitmap arrowBitmap;

    private int arrowMargin;


    private int spacing;

    private int labelColor = Color.GRAY;

    private Rect textBounds = new Rect();

    private int colOffset;

    private int colWidth;

    private int fontWidth;

    private int tlineIncSize;

    private int tlineMinSize;

    private int[] extraData;

    /**
     * Label set for the current pass, reassigned by the category branches in onDraw; column i
     * reads labels[2i] and labels[2i+1], so each set used must hold at least as many entries as
     * the slots drawn (4 or 6).
     */
    private String labels[];


    private String hotLabels[];

    private String hkStockLabels[];

    private String minuteLabels[];

    private String plateLabels[];

    private String indexLabels[];

    private String fundLabels[];

    private String hkLabels[];

    private String kechuangLabels[];

    private StockChartContainer holder;

    private int mode = MODE_SUMMARY;

    /**
     * One slot per label; onDraw refills every slot with "--" on each pass, so a slot a branch
     * does not set shows "--".
     */
    private String[] values = new String[6];

    public StockChartDetaisView(Context context) {
        this(context, null, 0);
    }

    public StockChartDetaisView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StockChartDetaisView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources resources = context.getResources();
        tlineIncSize = resources.getDimensionPixelSize(R.dimen.tlineInc);
        tlineMinSize = resources.getDimensionPixelSize(R.dimen.tlineMin);
        spacing = resources.getDimensionPixelOffset(R.dimen.dip8);
        arrowMargin = resources.getDimensionPixelOffset(R.dimen.dip5);
        arrow = getResources().getDrawable(R.drawable.minute_pop_arrow);
        // The arrow Drawable is replaced right after this by applyTheme, which picks the variant
        // matching the current colour theme.
        arrowBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(resources,
                R.drawable.minute_pop_arrow));

        fontWidth = resources.getDimensionPixelSize(R.dimen.subMenuFontWidth);
        priceTextSize = resources.getDimensionPixelSize(R.dimen.tlinePrice);

        minuteLabels = resources.getStringArray(R.array.minutectrl_label);
        strokeSpace = resources.getDimensionPixelSize(R.dimen.dip1);
        hotLabels = resources.getStringArray(R.array.stock_details_array_hot);
        plateLabels = resources.getStringArray(R.array.minute_detail_array_plate);
        fundLabels = resources.getStringArray(R.array.minute_detail_array_fund);
        indexLabels = resources.getStringArray(R.array.minute_detail_array_index);
        labels = resources.getStringArray(R.array.stock_details_array);
        hkLabels = resources.getStringArray(R.array.stock_hk_details_array);
        hkStockLabels = resources.getStringArray(R.array.stock_hk_stock_details_array);
        kechuangLabels = resources.getStringArray(
                R.array.stock_chart_details_top_kechuang);
        colWidth = resources.getDimensionPixelSize(R.dimen.dip18);
        colOffset = resources.getDimensionPixelSize(R.dimen.dip25);
        ServerConnectionManager instance = ServerConnectionManager.getInstance();
        applyTheme(instance.getColorTheme());
    }


    /**
     * Stores the model and posts a redraw; onDraw overwrites this field with holder.getDataModel()
     * before reading it.
     */
    public void setDataModel(StockVo dataModel) {
        this.dataModel = dataModel;
        postInvalidate();
    }

    /**
     * Does not request a redraw, so the new layout appears on the next draw pass.
     */
    public void setShowMode(int mode) {
        this.mode = mode;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a holder, or while the holder has no model, the view paints nothing beyond the
        // base View drawing.
        if (holder == null) {
            return;
        }
        dataModel = holder.getDataModel();
        if (dataModel == null) {
            return;
        }

        int width = this.getWidth();
        int height = this.getHeight();
        {
            int count = 0;
            int x = 0, y = 0;
            String tempStr;
            int spacing = this.spacing;
            int origX = colWidth;
            String v;
            // The mode sets the text size, the line spacing and the left origin: summary keeps the
            // base spacing and starts at colWidth, while quote and volume use 1.5 times the
            // spacing and start at colOffset.
            if (mode == MODE_SUMMARY) {
                textSize = fontWidth;
                // Centres the arrow vertically and keeps it arrowMargin pixels from the right
                // edge, at its intrinsic minimum size.
                arrow.setBounds(
                        width - arrowMargin - arrow.getMinimumWidth(),
                        (height - arrow.getMinimumHeight()) / 2,
                        width - arrowMargin,
                        (height + arrow.getMinimumHeight()) / 2);
                arrow.draw(canvas);
            } else if (mode == MODE_QUOTE) {
                textSize = fontWidth;
                spacing = this.spacing * 3 / 2;
                origX = colOffset;
                drawBorder(canvas);
            } else {
                drawBorder(canvas);
                labels = hkStockLabels;
                spacing = this.spacing * 3 / 2;
                textSize = priceTextSize;
                origX = colOffset;
            }
            paint.setTextSize(textSize);
            // A two-character sample string measures the line height used by the fit loop and by
            // every line step further down.
            paint.getTextBounds("最高", 0, "最高".length(), textBounds);
            int fontHeight = textBounds.height();
            // 缩小字号直到四行文字能放下
            while (textSize > 1 && height - fontHeight * 4 - spacing * 5 / 2 < 0) {
                textSize--;
                paint.setTextSize(textSize);
                paint.getTextBounds("最高", 0, "最高".length(), textBounds);
                fontHeight = textBounds.height();
            }
            paint.setTextSize(textSize);
            Arrays.fill(values, "--");
            int sumValue = dataModel.getApi2206Data().sumValue;
            String zqlt = NumberFormatter.formatNumber(dataModel.getApi2206Data().sumCirculationValue);
            String qtsz = NumberFormatter.formatNumber(sumValue);
            String totalMarketValue = dataModel.getTotalMarketValue();
            String sjsz = dataModel.getCirculationValue();
            // Index figures are rebuilt from the 2206 sums: 9 or more digits go through
            // formatBillion, and 5 to 8 digits are shortened with 万亿 for type 0 and 亿 otherwise. A
            // null or "0" result shows "--", and shorter numbers get 万.
            if (Functions.isIndex(dataModel.getType(), dataModel.getMarketType())) {
                if (null == qtsz) {
                    totalMarketValue = "--";
                } else if (qtsz.length() >= 9) {
                    totalMarketValue = formatBillion(qtsz) + "万亿";
                } else if (qtsz.length() >= 5) {
                    if (dataModel.getType() == 0) {
                        totalMarketValue = Functions.shortenNumber(qtsz) + "万亿";
                    } else {
                        totalMarketValue = Functions.shortenNumber(qtsz) + "亿";
                    }
                } else if (qtsz.equals("0")) {
                    totalMarketValue = "--";
                } else {
                    totalMarketValue = qtsz + "万";
                }
                if (null == zqlt) {
                    sjsz = "--";
                } else if (zqlt.length() >= 9) {
                    sjsz = formatBillion(zqlt) + "万亿";
                } else if (zqlt.length() >= 5) {
                    if (dataModel.getType() == 0) {
                        sjsz = Functions.shortenNumber(zqlt) + "万亿";
                    } else {
                        sjsz = Functions.shortenNumber(zqlt) + "亿";
                    }
                } else if (zqlt.equals("0")) {
                    sjsz = "--";
                } else {
                    sjsz = zqlt + "万";
                }
            }

            // Plates, indexes and funds fill four slots, so only two columns are drawn.
            if (Functions.isPlate(dataModel.getCode())) {
                count = 4;

                labels = plateLabels;
                values[0] = NumberFormatter.formatPrice(dataModel.getmOp(), dataModel.getmDecimalLen());
                values[1] = NumberFormatter.formatPrice(dataModel.getCp(), dataModel.getmDecimalLen());
                // The decoded amount is multiplied by 10000 before formatAmount, so its
                // digit-count thresholds for 万, 亿 and 万亿 apply to the scaled figure.
                values[2] = formatAmount(NumberFormatter.formatNumber(NumberFormatter
                        .decodeAmount(dataModel.getmTotalAmount()) * 10000L));
                v = NumberFormatter.formatNumber(NumberFormatter.decodeAmount(dataModel.getmVol()));
                values[3] = formatAmount(v);
            } else if (Functions.isIndex(dataModel.getType(), dataModel.getMarketType())) {
                count = 4;
                labels = indexLabels;
                values[0] = formatAmount(NumberFormatter.formatNumber(NumberFormatter
                        .decodeAmount(dataModel.getmTotalAmount()) * 10000L));
                v = NumberFormatter.formatNumber(NumberFormatter.decodeAmount(dataModel.getmVol()));
                values[1] = formatAmount(v);
                values[2] = totalMarketValue;
                values[3] = sjsz;
            } else if (Functions.isFund(dataModel.getType())) {
                count = 4;
                labels = fundLabels;
                values[0] = NumberFormatter
                        .formatNumber(dataModel.getmTotalAmount()) + "万";
                // Fund slots come straight from the 2994 data; only the premium gets a "%" suffix.
                values[1] = dataModel.getApi2994Data().hideProfit;
                values[2] = dataModel.getApi2994Data().premiumPrice + "%";
                values[3] = dataModel.getApi2994Data().priceLeverage;
            } else if (Functions.isStock(dataModel.getType(), dataModel.getMarketType())) {
                // Star-market and ChuangYe stocks (by extended status or by the isKStock or isCyb
                // flags) hand all six slots to StockDetailValues.getTopValues, with the label set
                // matching their board.
                if (Functions.isStarMarket(dataModel.getStockExtendedStatus()) || dataModel.isKStock) {
                    labels = kechuangLabels;
                    StockDetailValues.getTopValues(dataModel, labels, values);
                    count = 6;
                } else if (
                        Functions.isChuangYe(dataModel.getStockExtendedStatus()) ||
                                dataModel.isCyb) {
                    labels = hotLabels;
                    StockDetailValues.getTopValues(dataModel, labels, values);
                    count = 6;
                } else {
                    // Other stocks are filled here: volume, a value from the detail data, total
                    // market value, getmLb to two decimals, and the getmUp and getmDp prices.
                    labels = hotLabels;
                values[4] = NumberFormatter.formatPrice(dataModel.getmUp(), dataModel.getmDecimalLen());
                values[5] = NumberFormatter.formatPrice(dataModel.getmDp(), dataModel.getmDecimalLen());
                    values[2] = dataModel.getTotalMarketValue();//总市值
                    values[3] = NumberFormatter.formatPrice(dataModel.getmLb(), 2);//量比
                    v = NumberFormatter.formatNumber(dataModel.getmVol());//成交量
                    // A volume of five or more characters is shortened. Special-status stocks go
                    // through Long.parseLong, which throws NumberFormatException unless v is plain
                    // digits, and then through formatVolume; all others get shortenNumber plus 万.
                    if (v.length() >= 5) {
                        if (Functions.isSpecialStatus(dataModel.getStockExtendedStatus())) {
                            v = Functions.formatVolume(Long.parseLong(v));
                        } else {
                            v = Functions.shortenNumber(v) + "万";
                        }
                    }
                values[0] = v;
                values[1] = "--";
                // Slot 1 shows entry 2 of the detail data when that array exists, and stays "--"
                // otherwise.
                if (dataModel.getDetailData() != null) {
                    	values[1] = dataModel.getDetailData()[2];
                    }
                count = 6;
                }


            } else {

                // Anything not classed as plate, index, fund or stock lands here. Summary mode
                // shows six price fields, and the bordered modes show the volume breakdown.
                extraData = dataModel.getmData2939();
                long m = 0;
                if (extraData != null) {
                    m = extraData[6];
                }
                if (mode == MODE_SUMMARY) {
                    labels = hkLabels;
                    values[0] = NumberFormatter.formatPrice(dataModel.getmUp(), dataModel.getmDecimalLen());
                    values[1] = NumberFormatter.formatPrice(dataModel.getmDp(), dataModel.getmDecimalLen());
                    values[2] = NumberFormatter.formatPrice(dataModel.getmOp(), dataModel.getmDecimalLen());
                    values[3] = NumberFormatter.formatPrice(dataModel.getCp(), dataModel.getmDecimalLen());
                    values[4] = NumberFormatter.formatPrice(dataModel.getmJj(), dataModel.getmDecimalLen());
                    count = 6;
                    // Amplitude is the getmUp minus getmDp spread, formatted against getCp.
                    values[5] = NumberFormatter.formatAmplitude(dataModel.getmUp() - dataModel.getmDp(), dataModel.getCp());

                } else {
                    labels = hkStockLabels;
                    v = NumberFormatter.formatNumber(dataModel.getmXsVol());
                    values[0] = v;
                    v = Functions.formatVolume(dataModel.getmVol());
                    if (v.length() >= 5) {
                        // formatWanUnit truncates rather than rounds: "1234567" becomes "123.45",
                        // shown as "123.45万".
                        v = formatWanUnit(v) + "万";
                    }
                    values[1] = v;
                    v = NumberFormatter.formatNumber(NumberFormatter.decodeAmount(dataModel.getmTotalAmount()));
                    // An amount of five or more characters drops four digits and takes 亿, so
                    // "123456" shows "12.34亿"; shorter amounts keep their digits and take 万.
                    if (v.length() >= 5) {
                        v = formatWanUnit(v) + "亿";
                    } else {
                        v += "万";
                    }

                    values[2] = v;
                    values[3] = NumberFormatter.formatPrice(dataModel.getmLb(), 2);
                    // Slot 4 is getmNpVol, and slot 5 is the rest of the total volume after
                    // subtracting it.
                    values[4] = Functions.formatVolume(dataModel.getmNpVol());
                    values[5] = Functions.formatVolume(dataModel.getmVol() - dataModel.getmNpVol());
                    count = 6;
                }
            }

            // Example for summary mode: width 600, arrow width 20 and colWidth 36 leave 544 px,
            // giving a 181 px step for six slots (three columns) or 272 px for four. The bordered
            // modes always split the width left after both colOffset margins and 1.5 label widths
            // into two steps.
            int columnStep = (mode == MODE_SUMMARY) ? ((width - arrow.getMinimumWidth() - colWidth) / (count / 2)) : ((width - colOffset * 2 - textBounds.width() * 3 / 2) / 2);
            int secondColumnX = origX + columnStep;
            int thirdColumnX = secondColumnX + columnStep;

            Functions.adjustLabels(labels, dataModel);

            paint.setColor(labelColor);
            // 画第一列
            x = origX;
            // Each column starts at spacing/2. Adding the negated font ascent turns that top edge
            // into the first text baseline.
            y = spacing / 2;

            y += (0 - (int) paint.getFontMetrics().ascent);
            tempStr = labels[0];
            canvas.drawText(tempStr, x, y, paint);
            // Each later line moves down by half the spacing plus the measured text height, so a
            // column spans the four lines the fit loop sized for.
            y += spacing / 2 + textBounds.height();
            paint.setColor(valueColor);
            canvas.drawText(values[0], x, y, paint);
            y += spacing / 2 + textBounds.height();
            paint.setColor(labelColor);

            canvas.drawText(labels[1], x, y, paint);
            y += spacing / 2 + textBounds.height();
            paint.setColor(valueColor);
            canvas.drawText(values[1], x, y, paint);

            x = secondColumnX;
            y = spacing / 2;
            y += (0 - (int) paint.getFontMetrics().ascent);
            paint.setColor(labelColor);
            tempStr = labels[2];
            canvas.drawText(tempStr, x, y, paint);
            y += spacing / 2 + textBounds.height();
            paint.setColor(valueColor);
            canvas.drawText(values[2], x, y, paint);
            y += spacing / 2 + textBounds.height();
            paint.setColor(labelColor);

            canvas.drawText(labels[3], x, y, paint);
            y += spacing / 2 + textBounds.height();
            paint.setColor(valueColor);
            canvas.drawText(values[3], x, y, paint);

            // A count of 4 skips the third column, so slots 4 and 5 are never read.
            if (count != 4) {
                x = thirdColumnX;
                y = spacing / 2;
                y += (0 - (int) paint.getFontMetrics().ascent);
                paint.setColor(labelColor);
                tempStr = labels[4];
                canvas.drawText(tempStr, x, y, paint);
                y += spacing / 2 + textBounds.height();
                paint.setColor(valueColor);
                canvas.drawText(values[4], x, y, paint);
                y += spacing / 2 + textBounds.height();
                paint.setColor(labelColor);

                canvas.drawText(labels[5], x, y, paint);
                y += spacing / 2 + textBounds.height();
                paint.setColor(valueColor);
                canvas.drawText(values[5], x, y, paint);
            }
        }

    }

    // 去掉末四位，保留两位小数
    private String formatWanUnit(String v) {
        // Example: "1234567" has its last four characters cut to leave "123", then "." and the two
        // characters after that prefix are added, giving "123.45" with no rounding.
        String tempStr = "--";
        int count = v.length();
        StringBuffer volBuffer = new StringBuffer(v);
        // Inputs shorter than four characters give "--". Both callers only pass strings of five or
        // more characters.
        if (count - 4 < 0) {
            tempStr = "--";
        } else {
            volBuffer.delete(count - 4, count);
            int index = volBuffer.length();
            volBuffer.append(".");
            volBuffer.append(v.substring(index, index + 2));
            tempStr = volBuffer.toString();
        }
        return tempStr;
    }

    /**
     * Scales a digit string to 万 (from 5 digits), 亿 (from 9) or 万亿 (from 13), keeping fewer
     * decimals as the integer part grows. It rounds half up by adding half of the last kept unit
     * before cutting.
     */
    private String formatAmount(String v) {
        int count = v.length();
        // Short values come back unchanged and without a unit suffix.
        if (count < 5) {
            return v;
        }
        // v must parse as a long; any other text makes Long.valueOf throw NumberFormatException.
        long numberLong = Long.valueOf(v);
        StringBuffer volBuffer;
        if (count >= 5 && count < 7) {
            // Example: 123456 + 50 = 123506, which leaves "12" and ".35", giving "12.35万". A carry
            // such as 999999 + 50 = 1000049 still slices correctly, because the cut is measured on
            // the new string: "100.00万".
            v = String.valueOf(numberLong + 50);
            volBuffer = new StringBuffer(v);
            volBuffer.delete(v.length() - 4, v.length());
            int index = volBuffer.length();
            volBuffer.append(".");
            volBuffer.append(v.substring(index, index + 2));
            v = volBuffer.toString() + "万";
        } else if (count >= 7 && count < 8) {
            v = String.valueOf(numberLong + 500);
            volBuffer = new StringBuffer(v);
            volBuffer.delete(v.length() - 4, v.length());
            int index = volBuffer.length();
            volBuffer.append(".");
            volBuffer.append(v.substring(index, index + 1));
            v = volBuffer.toString() + "万";
        } else if (count >= 8 && count < 9) {
            v = String.valueOf(numberLong + 5000);
            volBuffer = new StringBuffer(v);
            volBuffer.delete(v.length() - 4, v.length());
            v = volBuffer.toString() + "万";
        } else if (count >= 9 && count < 11) {
            // Example: 1234567890 + 500000 = 1235067890; cutting eight digits leaves "12", giving
            // "12.35亿".
            v = String.valueOf(numberLong + 500000);
            volBuffer = new StringBuffer(v);
            volBuffer.delete(v.length() - 8, v.length());
            int index = volBuffer.length();
            volBuffer.append(".");
            volBuffer.append(v.substring(index, index + 2));
            v = volBuffer.toString() + "亿";
        } else if (count >= 11 && count < 12) {
            v = String.valueOf(numberLong + 5000000);
            volBuffer = new StringBuffer(v);
            volBuffer.delete(v.length() - 8, v.length());
            int index = volBuffer.length();
            volBuffer.append(".");
            volBuffer.append(v.substring(index, index + 1));
            v = volBuffer.toString() + "亿";
        } else if (count >= 12 && count < 13) {
            v = String.valueOf(numberLong + 50000000);
            volBuffer = new StringBuffer(v);
            volBuffer.delete(v.length() - 8, v.length());
            v = volBuffer.toString() + "亿";
        } else if (count >= 13) {
            // Thirteen or more digits drop twelve and keep two decimals, so 1234567890123 +
            // 5000000000 becomes "1.23万亿".
            v = String.valueOf(numberLong + 5000000000L);
            volBuffer = new StringBuffer(v);
            volBuffer.delete(v.length() - 12, v.length());
            int index = volBuffer.length();
            volBuffer.append(".");
            volBuffer.append(v.substring(index, index + 2));
            v = volBuffer.toString() + "万亿";
        }
        return v;
    }

    //画边框
    public void drawBorder(Canvas canvas) {
        canvas.save();
        // canvas.save and restore do not cover the paint, so the stroke width and style are put back by hand.
        float stroke = paint.getStrokeWidth();
        Paint.Style style = paint.getStyle();
        // The paint colour is not restored, but onDraw sets labelColor before it draws any text,
        // so the border colour does not reach the labels.
        paint.setColor(0xff3a3a3b);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        // A 2 px stroke around the view, inset by 2 px on the left and 1 px at the top.
        canvas.drawRect(2, 1, getWidth(), getHeight(), paint);
        paint.setStrokeWidth(stroke);
        paint.setStyle(style);
        canvas.restore();
    }

    /**
     * Required before the view draws anything; onDraw reads the data model from this holder on
     * every pass.
     */
    public void setHolder(StockChartContainer myHolder) {
        holder = myHolder;
    }


    /**
     * Rounds half up at the eighth digit from the end and keeps two decimals. Example: "123456789"
     * + 500000 = "123956789", which cuts to "1" and ".23", giving "1.23". The caller adds the
     * unit.
     */
    private String formatBillion(String v) {
        int index;
        v = String.valueOf(Long.valueOf(v) + 500000L);
        int count = v.length();
        StringBuffer volBuffer = new StringBuffer(v);
        volBuffer.delete(count - 8, count);
        index = volBuffer.length();
        volBuffer.append(".");
        volBuffer.append(v.substring(index, index + 2));
        return volBuffer.toString();
    }


    /**
     * The black theme uses light grey values with mid-grey labels and the default arrow. Every
     * other theme uses dark text and the white arrow variant. postInvalidate lets this be called
     * from any thread.
     */
    public void applyTheme(ScreenState theme) {
        if (theme == ScreenState.BLACK) {
            valueColor = 0xffc0c0c0;
            labelColor = 0xff82878f;
            arrow = getResources().getDrawable(
                    R.drawable.minute_pop_arrow);
        } else {
            valueColor = 0xff222222;
            labelColor = 0xff666666;
            arrow = getResources().getDrawable(
                    R.drawable.minute_pop_arrow_white);
        }

        this.postInvalidate();
    }

    /**
     * Clears the stored model and posts a redraw; onDraw still reads its data from the holder.
     */
    public void clearData() {
        dataModel = null;
        postInvalidate();
    }
}
