/*
 * Draws the side panel of a minute chart, reading everything from the StockVo that the
 * MinChartContainer passed to setHolder returns. Depending on switchType, it shows a five-level or
 * ten-level order book, a list of recent deals, or a table of labelled detail values. onDraw picks
 * one routine per frame from switchType and the stock's type and market; the routines share the
 * paint2 paint, the row text scratch fields and the colors set by applyTheme. Taps can toggle the
 * ggtViewType page, hit the refresh or warning area, report a tapped price to a
 * PriceClickListener, or advance switchType and update the container's bottom bar.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.model.stock.Stock3331Vo;
import com.android.dazhihui.ui.model.stock.Stock3333Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.util.StockNumberFormat;
import com.android.dazhihui.util.TextFormat;
import com.android.dazhihui.R;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * 分时图-交易界面-五档十档数据
 */
public class MinChartDetailSwitchView extends StockChartBaseView implements OnClickListener {
    /**
     * Panel modes drawn by onDraw: the order book, the deal list, or one of two detail pages;
     * onClick moves from one value to the next and setSwitchType sets one directly.
     */
    public enum SwitchType
    {
        FIVE_TEN_DATA, DEAL_DETAIL_DATA, STOCK_DETAIL_DATA_ONE, STOCK_DETAIL_DATA_TWO
    }

    /**
     * Two pages for stocks the GGT checks accept. GGT_FIVE_TEN_DATA makes drawDetailList draw best
     * bid/ask plus recent deals; the other value draws the labelled table under the tab strip.
     * onClick flips between them and setTradeViewShowFlag resets to the first.
     */
    public enum GgtViewType
    {
        GGT_FIVE_TEN_DATA, GGT_DEAL_DETAIL_DATA
    };

    /**
     * Receives the formatted price of a tapped order-book row; onClick passes "0" instead of "--"
     * when the tapped level has no data.
     */
    public interface PriceClickListener
    {
        public void onPriceClicked(String price);
    };

    /**
     * Sell labels for five levels; drawFiveTenLevels draws them in reverse order, so the fifth
     * level sits at the top and the first level sits next to the centre divider.
     */
    private String[] sellLabels = { "卖一", "卖二", "卖三", "卖四", "卖五" };
    /**
     * Buy labels for five levels, drawn in natural order from the divider downward.
     */
    private String[] buyLabels = { "买一", "买二", "买三", "买四", "买五" };
    private String[] sellBestLabels = { "匹配", "未匹配", "最优", "卖四", "卖五" };
    private String[] buyBestLabels = { "匹配", "未匹配", "最优", "买四", "买五" };
    /**
     * Ten-level label sets for drawLevel2Book; the sell set is also drawn in reverse, top row
     * tenth level, and the buy set top-down from the first level.
     */
    private String[] sellLevelLabels = { "卖一", "卖二", "卖三", "卖四", "卖五", "卖六", "卖七", "卖八", "卖九", "卖十" };
    private String[] buyLevelLabels = { "买一", "买二", "买三", "买四", "买五", "买六", "买七", "买八", "买九", "买十" };

    /**
     * Label arrays loaded from resources in initPaint; drawDetailList picks one per stock type and
     * draws one row per label, so the matching value and color arrays must be at least that long.
     */
    private String[] hkDetailLabels, optionDetailOneLabels, optionDetailTwoLabels, moneyLabels, otherIndexLabels, optionLabels;
    private String[] xinSanBanLabels;
    /**
     * Captions of the two-tab strip drawn across the top of the GGT layouts; each caption is
     * centred in its half of the width.
     */
    private String[] tabTitles = { "盘", "详" };

    /** 五档或十档数据 */
    private MinChartContainer container;

    /** 盘界面五档或五档切换开关 */
    private SwitchType switchType = SwitchType.FIVE_TEN_DATA;

    /*
     * 详细数据
     */
    private String[] detailValues;
    /**
     * Row colors parallel to detailValues; every detail routine reads both arrays with the same
     * index.
     */
    private int[] detailColors;
    /*
     * 成交明细数据
     */
    private String[] dealDetailValues;
    /**
     * Page-one buffers of 15 entries for option detail data, created on first use by
     * fillDetailTable and then overwritten in place on each draw.
     */
    private int[] dealDetailColors;
    /**
     * Page-two buffers of 15 entries; slots 0 to 5 hold the same values as page one, the rest
     * differ.
     */
    private String[] dealDetailValuesTwo;
    private int[] dealDetailColorsTwo;

    /**
     * Index of the outlined order-book row, or -1 for none. onClick sets it and messageHandler
     * resets it 500 ms later. The ten-level layout counts 0..19 over the whole height, the
     * five-level layout 0..9.
     */
    private int selectedRow = -1;
    /**
     * Vertical gap above the sell block in drawFiveTenLevels, in multiples of unitSize; it is
     * larger in landscape.
     */
    private int topOffset;

    /**
     * Gap between the centre line and the first buy row in drawFiveTenLevels, also counted twice
     * when the row height is computed.
     */
    private int bottomOffset;

    /**
     * Base font size from R.dimen.font12; drawFiveTenLevels and drawLevelRows shrink copies of it
     * and stop shrinking once the size falls below half of it.
     */
    private int textSize;
    /**
     * Color used for volume text and deal times; like the other color fields it is set by
     * applyTheme for the black or the light theme.
     */
    private int valueTextColor;
    private int textColor;
    private int labelColor;
    /**
     * Theme last passed to applyTheme; it starts as BLACK until initPaint applies the server's
     * theme.
     */
    private ScreenState theme = ScreenState.BLACK;

    /**
     * Scratch rectangle filled by getTextBounds for label measurements in the order-book routines.
     */
    private Rect labelBounds = new Rect();

    // 停牌港股通展示五档或者行情
    private GgtViewType ggtViewType = GgtViewType.GGT_FIVE_TEN_DATA;

    /**
     * Height of one of the ten five-level rows, recomputed by drawFiveTenLevels from the view
     * height minus twice the top and bottom offsets.
     */
    private float rowHeight;

    public MinChartDetailSwitchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MinChartDetailSwitchView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public MinChartDetailSwitchView(Context context)
    {
        super(context);
    }

    /** 显示5档或10档行情数据 */
    private boolean tradeViewShown = false;

    /** 刷新区域是否已被点击 */
    private boolean buySellClicked = false;

    /** 判断是否是横屏模式 */
    private boolean isLandscape;

    /** 预警图片的绘制区域 */
    private RectF warningRect;

    /** 预警图片 */
    private Bitmap warningBitmap;

    /** 刷新图片 */
    private Bitmap refreshUpBitmap;

    /** 刷新按下图片 */
    private Bitmap refreshDownBitmap;

    /** 刷新点击区域 */
    private RectF refreshBounds;

    /** 10dip 间距 */
    private int dip10Px;

    /** 长按提示时的文字 */
    private String longPressHint = "请长按试试";

    /** 是否显示长按提示 */
    private boolean showHint = false;

    /** 绘制用画笔 */
    private Paint paint2;

    /** 预警文字的大小 */
    private int subMenuFontSize;

    /** 预警点击区域 */
    private Rect warningBounds;

    /**
     * Divider image drawn across the top of the warning area in drawDetailList.
     */
    private Bitmap separatorBitmap;

    /**
     * Loads sizes, label arrays, bitmaps and the alert icon from resources, makes the view its own
     * click listener, and applies the current server color theme; the draw routines read these
     * fields without further checks.
     */
    @Override
    protected void initPaint()
    {
        super.initPaint();
        paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);

        alertDrawable = getResources().getDrawable(R.drawable.alert_home);

        normalTextSize = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
        textSize = getResources().getDimensionPixelSize(R.dimen.font12);
        smallTextSize = getResources().getDimensionPixelSize(R.dimen.font10);
        rowGap = getResources().getDimensionPixelOffset(R.dimen.dip35);
        unitSize = getResources().getDimensionPixelSize(R.dimen.dip1);
        popupWidth = getResources().getDimensionPixelSize(R.dimen.dip120);
        popupHeight = getResources().getDimensionPixelSize(R.dimen.dip50);
        // With the view as its own listener, onClick runs for taps anywhere on it, after
        // onTouchEvent has stored touchX and touchY from the same gesture.
        setOnClickListener(this);
        hkDetailLabels = getResources().getStringArray(R.array.minute_hk_detail_array);
        optionDetailOneLabels = getResources().getStringArray(R.array.minute_option_detail_one_array);
        optionDetailTwoLabels = getResources().getStringArray(R.array.minute_option_detail_two_array);
        moneyLabels = getResources().getStringArray(R.array.minute_money_array);
        otherIndexLabels = getResources().getStringArray(R.array.minute_other_index_detail_two_array);
        warningBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.popmenu_warning);
        refreshUpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_refresh_up);
        refreshDownBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_refresh_down);
        optionLabels = getResources().getStringArray(R.array.minute_option_array);
        this.xinSanBanLabels = getResources().getStringArray(R.array.new_sb_array);
        this.dip10Px = getResources().getDimensionPixelSize(R.dimen.dip10);
        separatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tline_word_sep);
        // Runs last so that the theme colors overwrite the field defaults before the first draw.
        applyTheme(ServerConnectionManager.getInstance().getColorTheme());
    }

    /**
     * Returns the current panel mode as last set by onClick, setSwitchType or
     * setTradeViewShowFlag.
     */
    public SwitchType getmSwitchType()
    {
        return switchType;
    }

    /** 根据主题更改颜色 */
    public void applyTheme(ScreenState theme)
    {
        this.theme = theme;
        // The black theme uses light text on a dark background; every other ScreenState falls into
        // the else branch and gets dark text with light borders and dividers.
        if (theme == ScreenState.BLACK)
        {
            this.bgLineColor = getResources().getColor(R.color.minute_bg_line_color);
            this.textColor = 0xFFC0C0C0;
            this.labelColor = 0xFFD7E3EC;
            this.whiteColor = getResources().getColor(R.color.white);
            this.hintColor = 0xFFD48700;
            this.redColor = 0xFFF9C201;
            this.selectionColor = 0xFFF7F910;
            this.grayColor = 0xFFD7E3EC;
            this.upColor = 0xFFFFFF00;
            this.downColor = 0xFFFFFF52;
            this.refreshColor = getResources().getColor(R.color.minute_refrush_bg);
            this.whiteColor = getResources().getColor(R.color.white);
            this.refreshBgColor = getResources().getColor(R.color.white);
            this.borderDrawable = getResources().getDrawable(R.drawable.kuang);
            this.borderColor = 0xFF4C4C4C;
            this.dividerColor = 0xFF676767;
            this.valueTextColor = 0xFFB1C0D6;

        }
        else
        {
            this.refreshBgColor = 0xFFD6D6D6;
            this.whiteColor = 0xFF3E6AC5;
            this.refreshColor = 0xFFFFFFFF;
            this.bgLineColor = getResources().getColor(R.color.minute_bg_line_color_white);
            this.textColor = 0xFF222222;
            this.labelColor = getResources().getColor(R.color.black);
            this.hintColor = getResources().getColor(R.color.minute_white_jj_color);
            this.redColor = 0xFF222222;
            this.selectionColor = 0xFFFFA200;
            this.grayColor = 0xFF666666;
            this.upColor = 0xFF666666;
            this.downColor = 0xFF666666;
            this.borderColor = 0xFFC8C8C8;
            this.borderDrawable = getResources().getDrawable(R.drawable.kuang_white);
            this.dividerColor = 0xFFDCDCDC;
            this.valueTextColor = 0xFF333333;
        }
        // Pushes the new grid line color to the base class at the current size, then
        // postInvalidate schedules a redraw, which also works when applyTheme is called off the UI
        // thread.
        updateLineColor(getWidth(), getHeight());
        this.postInvalidate();
    }

    /**
     * Last touch position in view pixels, stored by onTouchEvent and read by onClick for its hit
     * tests, because the click callback itself carries no position.
     */
    int touchX;
    int touchY;

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only records the position; super.onTouchEvent still handles the press state and
        // dispatches the click.
        int x = (int) event.getX();
        int y = (int) event.getY();
        touchX = x;
        touchY = y;
        return super.onTouchEvent(event);
    }

    /**
     * Draws a frame inside the padding one dip wide; the previous stroke width is put back because
     * paint2 is shared by every draw routine.
     */
    @Override
    protected void drawContent(Canvas canvas)
    {
        int width = getWidth();
        int height = getHeight();
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        canvas.save();
        paint2.setColor(bgLineColor);
        paint2.setStyle(Style.STROKE);
        float strokeLength = paint2.getStrokeWidth();
        paint2.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip1));
        canvas.drawRect(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom, paint2);
        paint2.setStrokeWidth(strokeLength);
        canvas.restore();
    }

    /**
     * Cached data model. onDraw, most draw routines, isFiveTenDataAvailable and updateBottomBar
     * reload it from container.getDataModel(); onClick, formatValue and setSwitchType use the
     * cached value, so it must be loaded before a tap.
     */
    private StockVo stockVo;

    /** 当前股票是否可点击五档/十档价格 */
    private boolean isFiveTenDataAvailable()
    {
        // Reloads the model and allows price picking only while the order book is showing and the
        // stock's type and market match the listed codes; for example type 1 in market 0 passes,
        // while market 2 or 15 never does.
        stockVo = container.getDataModel();
        boolean fiveTenDataAvailable = switchType == SwitchType.FIVE_TEN_DATA && stockVo != null;
        if (fiveTenDataAvailable)
        {
            int type = stockVo.getType();
            int marketType = stockVo.getMarketType();
            fiveTenDataAvailable = (type == 1 || type == 16 || type == 10 || type == 11 || type == 2)
                    && (marketType != 2) && (marketType != 15);
        }
        return fiveTenDataAvailable;
    }

    /**
     * 绘制买卖盘之间的分割线及长按提示
     */
    private void drawHintLine(Canvas canvas)
    {
        int width = getWidth();
        int height = getHeight();
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        canvas.save();
        paint2.setColor(bgLineColor);
        paint2.setStyle(Style.STROKE);
        paint2.setStrokeWidth(1);
        // The divider sits one pixel above the vertical centre of the padded area, e.g. height 400
        // with 10 px padding top and bottom gives 380/2 + 10 - 1 = 199, between the sell and buy
        // halves.
        int separatorY = (height - paddingTop - paddingBottom) / 2 + paddingTop - 1;
        // With showHint the line is broken around an alert icon and the hint text, leaving a 5 px
        // gap plus half an icon width on each side of the centred text.
        if (showHint)
        {
            int textWidth = DrawUtil.measureTextWidthSized(longPressHint, smallTextSize);
            paint2.setTextSize(smallTextSize);
            paint2.setColor(hintColor);
            paint2.setAntiAlias(true);
            paint2.setStyle(Style.FILL);
            if (alertDrawable != null)
            {
                // The icon is a square of smallTextSize centred vertically on the divider and
                // placed just left of the centred hint text.
                alertDrawable.setBounds(width / 2 - textWidth / 2 - smallTextSize / 2, separatorY - smallTextSize / 2,
                        width / 2 - textWidth / 2 + smallTextSize / 2, smallTextSize / 2 + separatorY);
                alertDrawable.draw(canvas);
            }
            DrawUtil.drawTextWithPaint(longPressHint, width / 2 + smallTextSize / 2, separatorY - smallTextSize / 2,
                    Align.CENTER, canvas, paint2);
            paint2.setColor(bgLineColor);
            canvas.drawLine(paddingLeft, separatorY, width / 2 - textWidth / 2 - 5 - smallTextSize / 2, separatorY,
                    paint2);
            canvas.drawLine(width / 2 + textWidth / 2 + 5 + smallTextSize / 2, separatorY, width - paddingRight,
                    separatorY, paint2);
        }
        else
        {
            canvas.drawLine(paddingLeft, separatorY, width - paddingRight, separatorY, paint2);
        }
        canvas.restore();
    }

    /**
     * Chooses one drawing routine per frame. Nothing is drawn until the model has minute data,
     * unless the isSupportSzy resource flag is on and the stock is level-2 in market 0. For the
     * order book, level-2 stocks get ten levels; abroad stocks with valid 3331 or 3333 data get
     * that detail list, transfer ways 67 and 84 get drawXinSanBanList, and all other stocks get
     * five levels.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The warning caption size is re-read from resources on every draw and used by
        // drawDetailList.
        subMenuFontSize = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);

        if (container != null)
        {
            stockVo = container.getDataModel();
            if (!(stockVo == null)
                    && (stockVo.getMinData() != null || (getResources().getBoolean(R.bool.isSupportSzy)
                            && Functions.isLevel2(stockVo) && stockVo.getMarketType() == 0)))
            {

                if (switchType == SwitchType.FIVE_TEN_DATA)
                {
                    if (stockVo != null)
                    {
                        // The returned ranges are discarded here; each draw routine fetches them
                        // again from the model.
                        stockVo.getMinFiveRange();
                        stockVo.getMinLevel2Range();
                        boolean flag = Functions.isLevel2(stockVo);
                        if (flag)
                        {
                            drawLevel2Book(canvas);
                        }
                        else
                        {
                            boolean abroadStock = Functions.isAbroadMarket(stockVo
                                    .getMarketType());

                            if (abroadStock)
                            {
                                // 是否有3331或者3333行情
                                boolean threesomeThree = stockVo
                                        .getStock3331Vo().isValid()
                                        || stockVo.getStock3333Vo().isValid();

                                if (threesomeThree)
                                {
                                    drawStock3331Details(canvas);
                                }
                                else
                                {
                                    if (stockVo.getTransferWay() == 67 || stockVo
                                            .getTransferWay() == 84)
                                    {
                                        // 绘制新三板
                                        drawXinSanBanList(canvas);
                                    }
                                    else
                                    {
                                        drawFiveTenLevels(canvas);
                                    }
                                }
                            }
                            else
                            {
                                drawFiveTenLevels(canvas);
                            }
                        }
                    }
                }
                else if (switchType == SwitchType.DEAL_DETAIL_DATA)
                {
                    // 成交明细
                    drawMinDealDetails(canvas);
                }
                else if (switchType == SwitchType.STOCK_DETAIL_DATA_ONE
                        || switchType == SwitchType.STOCK_DETAIL_DATA_TWO)
                {
                    // 详细数据
                    drawDetailList(canvas);
                }
            }
        }
    }

    /**
     * Builds the two option detail pages from the model's 2939 array and its quote fields. Slot 1
     * of the raw array is the decimal count for every price, and ykcjj, the reference for colors,
     * change and amplitude, is slot 7 or slot 3 when slot 7 is 0. An empty or null raw array
     * leaves both pages untouched; a non-empty one must hold at least 8 values, since indices up
     * to 7 are read. It uses the cached stockVo.
     */
    public void fillDetailTable()
    {
        int[] detailRawData = stockVo.getmData2939();
        if (!(detailRawData == null || detailRawData.length == 0))
        {
            if (dealDetailValues == null)
            {
                dealDetailValues = new String[15];
                Arrays.fill(dealDetailValues, "--");
                dealDetailColors = new int[15];
                Arrays.fill(dealDetailColors, getResources().getColor(R.color.gray));
            }
            if (dealDetailValuesTwo == null)
            {
                dealDetailValuesTwo = new String[15];
                Arrays.fill(dealDetailValuesTwo, "--");
                dealDetailColorsTwo = new int[15];
                Arrays.fill(dealDetailColorsTwo, getResources().getColor(R.color.gray));
            }
            int zschj = stockVo.getZxj();
            // Example: raw[7] = 0 and raw[3] = 1250 make 1250 the reference; any nonzero raw[7]
            // takes precedence over raw[3].
            int ykcjj = detailRawData[7] == 0 ? detailRawData[3] : detailRawData[7];
            // Slots 4 and 5, the latest price and its change rate, are written to both pages
            // together so that the two pages agree.
            dealDetailValuesTwo[4] = dealDetailValues[4] = NumberFormatter.formatDecimal(zschj, detailRawData[1]);
            dealDetailColorsTwo[4] = dealDetailColors[4] = NumberFormatter.getPriceColor(zschj, ykcjj);
            dealDetailValuesTwo[5] = dealDetailValues[5] = NumberFormatter.formatChangeRate(zschj, ykcjj);
            dealDetailColorsTwo[5] = dealDetailColors[5] = dealDetailColors[4];
            dealDetailValues[6] = NumberFormatter.formatChange(zschj, ykcjj, detailRawData[1]);
            dealDetailColors[6] = dealDetailColors[5];
            dealDetailValuesTwo[6] = NumberFormatter.formatDecimal(stockVo.getmUp(),
                    detailRawData[1]);
            dealDetailColorsTwo[6] = NumberFormatter.getPriceColor(stockVo.getmUp(), ykcjj);
            dealDetailValuesTwo[7] = NumberFormatter.formatDecimal(stockVo.getmDp(),
                    detailRawData[1]);
            dealDetailColorsTwo[7] = NumberFormatter.getPriceColor(stockVo.getmDp(), ykcjj);
            dealDetailValuesTwo[8] = NumberFormatter.formatDecimal(detailRawData[3], detailRawData[1]);
            dealDetailColorsTwo[8] = grayColor;
            // Page two slot 9 is the amplitude of the mUp minus mDp spread against the reference
            // price.
            dealDetailValuesTwo[9] = NumberFormatter.formatAmplitude(stockVo.getmUp() - stockVo.getmDp(), ykcjj);
            dealDetailColorsTwo[9] = grayColor;
            dealDetailValues[8] = String.valueOf(stockVo.getmVol());
            dealDetailColors[8] = downColor;

            dealDetailValuesTwo[11] = String.valueOf(stockVo.getmNpVol());
            dealDetailColorsTwo[11] = 0xFF00FF00;
            // Page two slot 12 is total volume minus mNpVol, e.g. 5000 - 1800 = 3200, colored red
            // next to mNpVol in green.
            int outSideVol = stockVo.getmVol() - stockVo.getmNpVol();
            dealDetailValuesTwo[12] = String.valueOf(outSideVol);
            dealDetailColorsTwo[12] = 0xFFFF0000;
            dealDetailValues[9] = String.valueOf(stockVo.getmXsVol());
            dealDetailColors[9] = downColor;
            dealDetailValues[7] = NumberFormatter.formatDecimal(stockVo.getmJj(), detailRawData[1]);
            dealDetailColors[7] = grayColor;
            int ccl = stockVo.getmJs();
            int kcVol = stockVo.getmCc();
            int zcVol = stockVo.getmZc();
            dealDetailValues[13] = NumberFormatter.formatDecimal(ccl, detailRawData[1]);
            dealDetailColors[13] = grayColor;
            dealDetailValues[10] = Functions.formatVolume(kcVol);
            dealDetailColors[10] = grayColor;
            dealDetailValues[11] = Functions.formatVolume(zcVol);
            dealDetailColors[11] = grayColor;
            // Slot 12 of page one is kcVol as a ratio of raw slot 6, formatted with no decimals.
            dealDetailValues[12] = NumberFormatter.formatRatio(kcVol, detailRawData[6], 0);
            dealDetailColors[12] = grayColor;
            dealDetailValuesTwo[10] = NumberFormatter.formatDecimal(stockVo.getmLb(), 2);
            dealDetailColorsTwo[10] = grayColor;
            // Without deals data, slots 0 to 3 of both pages keep their earlier values, which
            // start as "--".
            int[] dealsData = stockVo.get2940DealsData();
            if (dealsData != null)
            {
                // Deals are read as (price, volume) pairs, and halfSize is a quarter of the
                // length. With 8 values halfSize is 2, so the pairs at indices 2-3 and 4-5, the
                // middle two of four, fill slots 0 to 3. The array needs at least 4 values for the
                // first index to be non-negative.
                int halfSize = dealsData.length >> 2;
                dealDetailValuesTwo[0] = dealDetailValues[0] = NumberFormatter.formatDecimal(
                        dealsData[(halfSize - 1) << 1], detailRawData[1]);
                dealDetailColorsTwo[0] = dealDetailColors[0] = NumberFormatter.getPriceColor(
                        dealsData[(halfSize - 1) << 1], ykcjj);
                dealDetailValuesTwo[1] = dealDetailValues[1] = String
                        .valueOf(dealsData[((halfSize - 1) << 1) + 1]);
                dealDetailColorsTwo[1] = dealDetailColors[1] = upColor;
                dealDetailValuesTwo[2] = dealDetailValues[2] = NumberFormatter.formatDecimal(
                        dealsData[halfSize << 1], detailRawData[1]);
                dealDetailColorsTwo[2] = dealDetailColors[2] = NumberFormatter.getPriceColor(
                        dealsData[halfSize << 1], ykcjj);
                dealDetailValuesTwo[3] = dealDetailValues[3] = String
                        .valueOf(dealsData[(halfSize << 1) + 1]);
                dealDetailColorsTwo[3] = dealDetailColors[3] = upColor;
            }
            dealDetailValues[14] = NumberFormatter.formatDecimal(detailRawData[7], detailRawData[1]);
            dealDetailColors[14] = grayColor;
            dealDetailValuesTwo[13] = NumberFormatter.formatDecimal(detailRawData[4], detailRawData[1]);
            dealDetailColorsTwo[13] = 0xFFFF0000;
            dealDetailValuesTwo[14] = NumberFormatter.formatDecimal(detailRawData[5], detailRawData[1]);
            dealDetailColorsTwo[14] = 0xFF00FF00;
        }
    }

    /** 绘制详细数据列表及预警区域 */
    private void drawDetailList(Canvas canvas)
    {
        // Fills the panel with a labelled list whose values, colors and labels depend on the
        // stock's type and market, reserving a bottom area for market 15, market 2 and GGT stocks
        // in portrait, and drawing the warning button for market 15.
        if (stockVo != null)
        {
            // Default rows are a twelfth of the height. Any orientation value other than 1 in the
            // base class field counts as landscape here.
            int itemHeight = getHeight() / 12;
            isLandscape = false;
            if (orientation != 1)
            {
                isLandscape = true;
            }
            String[] labels = null;
            int bottomHeight;
            // In portrait, market 15 reserves room for the warning icon and caption and spreads 13
            // rows over the rest. Market 2, and the market-16 or GGT-code case, reserve five text
            // heights plus two dip10 gaps and keep 12 rows. All other stocks, and any stock in
            // landscape, use the full height.
            if (stockVo.getMarketType() == 15 && !isLandscape)
            {
                // Example: a 60 px icon, 30 px text and dip10Px of 20 reserve 60 + 30 + 52 = 142
                // px.
                bottomHeight = (int) (warningBitmap.getHeight() + (int) DrawUtil.mainPaint.getTextSize() + 2.6 * dip10Px);
                itemHeight = (getHeight() - bottomHeight) / 13;
            }
            else if (stockVo.getMarketType() == 2 && !isLandscape)
            {
                bottomHeight = (int) DrawUtil.mainPaint.getTextSize() * 5 + 2 * dip10Px;
                itemHeight = (getHeight() - bottomHeight) / 12;
            }
            else if (stockVo.getMarketType() != 16 && !Functions.isGgtCode(stockVo.getCode()) || isLandscape)
            {
                bottomHeight = 0;
            }
            else
            {
                bottomHeight = (int) DrawUtil.mainPaint.getTextSize() * 5 + 2 * dip10Px;
                itemHeight = (getHeight() - bottomHeight) / 12;
            }
            final int type = stockVo.getType();
            // Option and money-index types reset the row height to height/13, ignoring any
            // reserved bottom area.
            if (Functions.isOptionType(type)
                    || Functions.isMoneyIndex(type))
            {
                itemHeight = getHeight() / 13;
            }
            // Model defaults; the branches below replace them per type, while the other-index and
            // type-5 branches change only the labels and keep these arrays.
            detailValues = stockVo.getDetailData();
            detailColors = stockVo.getDetailDataColor();
            // Option stocks rebuild both pages on every draw and show page one or page two
            // according to switchType.
            if (Functions.isOptionType(type))
            {
                itemHeight = getHeight() / 13;
                fillDetailTable();
                if (switchType == SwitchType.STOCK_DETAIL_DATA_ONE)
                {
                    detailValues = dealDetailValues;
                    detailColors = dealDetailColors;
                    labels = optionDetailOneLabels;
                }
                else if (switchType == SwitchType.STOCK_DETAIL_DATA_TWO)
                {
                    detailValues = dealDetailValuesTwo;
                    detailColors = dealDetailColorsTwo;
                    labels = optionDetailTwoLabels;
                }
            }
            else if (Functions.isMoneyIndex(type))
            {
                detailValues = stockVo.getMoneyDetailData();
                detailColors = stockVo.getDetailDataColor();
                labels = moneyLabels;
            }
            else if (Functions.isMoneyType(type))
            {
                detailValues = stockVo.getMoneyDetailData();
                detailColors = stockVo.getDetailDataColor();
                labels = moneyLabels;
            }
            else if (Functions.isHkStock(type,
                    stockVo.getMarketType())
                    || Functions
                            .isGgtStock(type, stockVo.getMarketType())
                    || Functions.isGgtCode(stockVo.getCode()))
            {
                detailValues = stockVo.getHkDetailData();
                detailColors = stockVo.getDetailDataColor();
                labels = hkDetailLabels;
            }
            else if (Functions.isOtherIndex(type,
                    stockVo.getMarketType()))
            {
                labels = otherIndexLabels;
            }
            else if (type == 5)
            {
                labels = optionLabels;
            }
            else
            {
                detailValues = stockVo.getMoneyDetailData();
                detailColors = stockVo.getDetailDataColor();
                labels = moneyLabels;
            }
            // Vertical offset that centres normal-size text in a row, e.g. itemHeight 40 and
            // normalTextSize 24 give startY 8.
            int startY = (itemHeight - normalTextSize) / 2;
            int width = getWidth();
            paint2.setTextSize(normalTextSize);
            paint2.setColor(labelColor);
            paint2.setStyle(Style.FILL);
            // Nothing in the list is drawn until the model provides both values and colors; the
            // warning area below is skipped with it.
            if (detailValues != null && detailColors != null)
            {
                // GGT stocks on the first GGT page draw best bid/ask and recent deals instead of
                // the labelled table.
                if ((Functions.isGgtStock(type,
                        stockVo.getMarketType()) || Functions.isGgtCode(stockVo.getCode())) && ggtViewType == GgtViewType.GGT_FIVE_TEN_DATA)
                {
                    drawDealDetailFive(canvas);
                }
                else
                {
                    if ((Functions.isGgtStock(type,
                            stockVo.getMarketType()) || Functions.isGgtCode(stockVo.getCode())))
                    {
                        // Tab captions are centred at a quarter and three quarters of the width:
                        // for width 400, x = 4 + 100 * (2i + 1), that is 104 and 304.
                        for (int i = 0; i < tabTitles.length; i++)
                        {
                            NumberFormatter.drawLabel(canvas, tabTitles[i], 4
                                    + (width / (tabTitles.length * 2)) * (tabTitles.length * i + 1),
                                    dip10Px + 0 - 1, textColor, NumberFormatter.fontWidth, 1);
                        }
                        // The strip height is the measured width of the first caption plus two
                        // dip10 margins; the list then starts below it.
                        int titleHeight = DrawUtil.measureTextWidthWithPaint(tabTitles[0], DrawUtil.altTextPaint)
                                + dip10Px * 2;
                        DrawUtil.drawLineColor(
                                4,
                                0 + titleHeight,
                                4 + width - 2,
                                0 + titleHeight, dividerColor, canvas);
                        // An 8 px highlight under the right half marks the second tab as active;
                        // drawDealDetailFive highlights the left half instead.
                        Paint paint = new Paint();
                        paint.setStrokeWidth(8.0f);
                        paint.setColor(0xFFFFC800);
                        DrawUtil.drawLineWithPaint((4 + width - 2) / 2,
                                0 + titleHeight,
                                4 + width - 2, 0 + titleHeight, canvas, paint);
                        startY += titleHeight;
                    }
                    // One row per label, stopping once the next baseline would pass the bottom of
                    // the view.
                    for (int i = 0; i < labels.length; i++)
                    {
                        // Option pages put two values on each of the first two rows (values 0-1,
                        // then 2-3, the first of each pair offset left by two text sizes) and one
                        // value per row after that, so label i shows value i + 2 from the third
                        // row on.
                        if (Functions.isOptionType(type))
                        {
                            if (detailColors == null)
                            {
                                detailColors = new int[15];
                                Arrays.fill(detailColors, getResources().getColor(R.color.gray));
                            }
                            if (i < 2)
                            {
                                DrawUtil.drawTextWithPaint(labels[i], 4, 0 + startY, Align.LEFT, canvas,
                                        paint2);
                                DrawUtil.altTextPaint.setColor(detailColors[i * 2]);
                                NumberFormatter.drawText(canvas, detailValues[i * 2], width
                                        - 4 - normalTextSize * 2, 0 + startY, 24,
                                        normalTextSize);
                                DrawUtil.altTextPaint.setColor(detailColors[i * 2 + 1]);
                                NumberFormatter.drawText(canvas, detailValues[i * 2 + 1], width
                                        - 4, 0 + startY, 24, normalTextSize);
                            }
                            else
                            {
                                DrawUtil.drawTextWithPaint(labels[i], 4, 0 + startY, Align.LEFT, canvas,
                                        paint2);
                                DrawUtil.altTextPaint.setColor(detailColors[i + 2]);
                                NumberFormatter.drawText(canvas, detailValues[i + 2], width
                                        - 4, 0 + startY, 24, normalTextSize);
                            }
                        }
                        else
                        {
                            DrawUtil.drawTextWithPaint(labels[i], 4, 0 + startY, Align.LEFT, canvas, paint2);
                            DrawUtil.altTextPaint.setColor(detailColors[i]);
                            NumberFormatter.drawText(canvas, detailValues[i], width - 4, 0 + startY,
                                    24, normalTextSize);
                        }
                        // Rows advance by itemHeight; with the reserved bottom area, the later
                        // rows of a long label list can fall into that area before the height
                        // check stops them.
                        startY += itemHeight;
                        if (startY > getHeight())
                        {
                            break;
                        }
                    }
                }
                // Market 15 in portrait also draws the warning button in the reserved bottom area
                // and records warningBounds, which onClick tests.
                if (stockVo.getMarketType() == 15 && !isLandscape)
                {
                    int titleHeight = (itemHeight - normalTextSize) / 2;
                    // 预警区域的起始位置
                    int startYPosition = getHeight() - bottomHeight;
                    int refreshX = (width - warningBitmap.getWidth()) / 2;
                    // 预警区域上方的分割线
                    DrawUtil.drawBitmapRegion(separatorBitmap, 0, 0, width, 2, 2, startYPosition, canvas);
                    // The icon is centred horizontally, starting dip10Px + 10 below the divider.
                    warningRect = new RectF((width - warningBitmap.getWidth()) / 2, startYPosition + dip10Px + 10, width
                            - (width - warningBitmap.getWidth()) / 2,
                            startYPosition + warningBitmap.getHeight());
                    // 预警点击区域
                    warningBounds = new Rect(refreshX, startYPosition + dip10Px, width - refreshX,
                            (int) (startYPosition + 1.5 * dip10Px + warningBitmap.getHeight()
                                    + DrawUtil.mainPaint.getTextSize()));
                    // 画出预警图片
                    canvas.drawBitmap(warningBitmap, null, warningRect, paint2);
                    // 画预警文本
                    DrawUtil.mainPaint.setStyle(Paint.Style.FILL);
                    // These size and color settings stay on the shared DrawUtil.mainPaint after
                    // this call.
                    DrawUtil.mainPaint.setTextSize(subMenuFontSize);
                    DrawUtil.mainPaint.setColor(getResources().getColor(R.color.white));
                    DrawUtil.drawText("预警", width / 2,
                            (int) (startYPosition + warningBitmap.getHeight() + 0.6 * dip10Px), Align.CENTER, canvas);
                }
            }

        }
    }

    /** 新三板行情显示的详细数据信息 */
    private void drawXinSanBanList(Canvas canvas)
    {
        if (stockVo != null)
        {
            // Same twelve-row list as the detail list, using the resource labels and the model's
            // XinSanBan values; each value's font shrinks through fitTextSize until its row fits.
            int height = getHeight() / 12;
            // isLandscape is taken from the resource configuration here, not from the base class
            // orientation field.
            isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? false : true;
            String[] labels = this.xinSanBanLabels;
            this.detailValues = stockVo.getXinSanBanDetailData();
            this.detailColors = stockVo.getDetailDataColor();
            int startY = (height - normalTextSize) / 2;
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int width = getWidth();
            paint2.setTextSize(normalTextSize);
            paint2.setColor(labelColor);
            paint2.setStyle(Style.FILL);
            if (this.detailValues != null && this.detailColors != null)
            {
                // The loop reads detailValues and detailColors by label index, so both must be at
                // least as long as xinSanBanLabels.
                for (int i = 0; i < labels.length; i++)
                {
                    // fitTextSize leaves paint2 at the fitted size, so the label drawn next shares
                    // the value's size.
                    int textSize = this.fitTextSize(labels[i], this.detailValues[i]);
                    DrawUtil.drawTextWithPaint(labels[i], 4 + paddingLeft, 0 + startY, Align.LEFT, canvas,
                            paint2);
                    DrawUtil.altTextPaint.setColor(this.detailColors[i]);
                    NumberFormatter.drawText(canvas, this.detailValues[i],
                            width - 4 - paddingRight, 0 + startY, 24, textSize);
                    startY += height;
                    if (startY > getHeight())
                    {
                        return;
                    }
                }

            }
        }
    }

    /**
     * 适配新三板部分标签过长的情况
     */
    private int fitTextSize(String label, String value)
    {
        // Shrinks by one pixel at a time until both paddings, the label, ten unitSize of gap and
        // the value fit the width; e.g. a row 20 px too wide at size 24 keeps shrinking until the
        // sum is at most the width. It leaves paint2 at the returned size.
        int textSize = MinChartDetailSwitchView.this.normalTextSize;
        paint2.setTextSize(textSize);
        while (getPaddingLeft() + paint2.measureText(label) + this.unitSize * 10 + paint2.measureText(value)
                + getPaddingRight() > this.getWidth())
        {
            textSize--;
            paint2.setTextSize(textSize);
        }
        return textSize;
    }

    /**
     * 绘制3331或3333行情的详细数据
     * 
     * @param canvas
     */
    private void drawStock3331Details(Canvas canvas)
    {
        // Prefers the 3331 labels and values and falls back to 3333 only when the 3331 object
        // yields no label array; nothing is drawn unless labels, values and colors are all
        // present.
        if (stockVo != null)
        {
            this.isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? false
                    : true;
            // The label array decides which data object is read and how many rows the height is
            // divided into.
            String[] labels = stockVo.getStock3331Vo().getDetailArray(getResources());
            if (labels != null)
            {
                Stock3331Vo vo = stockVo.getStock3331Vo();
                this.detailValues = vo.getDetailResult(labels);
                this.detailColors = vo.getDetailColor(labels);
            }
            if (labels == null)
            {
                labels = this.stockVo.getStock3333Vo().getDetailArray(getResources());
                if (labels != null)
                {
                    Stock3333Vo vo = this.stockVo.getStock3333Vo();
                    this.detailValues = vo.getDetailResult(labels);
                    this.detailColors = vo.getDetailColor(labels);
                }
            }
            if (labels == null || this.detailValues == null || this.detailColors == null)
            {
                return;
            }
            // Rows split the full height by label count, and each row holds the label above its
            // value, so the size shrinks until two lines fit. For example, height 480 and 12
            // labels give itemHeight 40, and a starting size of 24 drops to 20.
            int itemHeight = getHeight() / labels.length;
            int textSize = normalTextSize;
            while (2 * textSize > itemHeight)
            {
                textSize--;
            }
            // Centres the two-line block: with itemHeight 40 and size 20, startY is 0, and the
            // value baseline sits one text height under the label's.
            int startY = (itemHeight - 2 * textSize) / 2;
            int paddingLeft = getPaddingLeft();
            paint2.setTextSize(textSize);
            paint2.setColor(labelColor);
            paint2.setStyle(Style.FILL);
            for (int i = 0; i < labels.length; i++)
            {
                DrawUtil.drawTextWithPaint(labels[i], 4 + paddingLeft, 0 + startY + i * itemHeight, Align.LEFT,
                        canvas, paint2);
                DrawUtil.altTextPaint.setColor(this.detailColors[i]);
                NumberFormatter.drawText(canvas, this.detailValues[i],
                        4 + paddingLeft, startY * 2 + 0 + i * itemHeight + textSize,
                        4, textSize);
            }
        }
    }

    /**
     * One dip in pixels; most spacing in the order-book and deal layouts is expressed as multiples
     * of it.
     */
    private int unitSize;
    int popupWidth, popupHeight;
    /**
     * Current order-book arrays shared by the draw routines and onClick; rows are [price, volume,
     * color], with the color slot read by the ten-level and GGT layouts. Null results from the
     * model are replaced with empty arrays so the length checks work.
     */
    int[][] fiveRangeData;
    int[][] level2RangeData;

    /**
     * Color of the price in the row being drawn: compared with stockVo.getCp() in the five-level
     * layout, taken from the data in the ten-level layout.
     */
    int valueColor;

    /** 股票、指数的五档数据 */
    private void drawFiveTenLevels(Canvas canvas)
    {
        // Lays out sell levels five to one in the upper half and buy levels one to five in the
        // lower half, five rows of rowHeight each, with missing levels shown as "--". The size is
        // first reduced to fit ten rows in the height, then to fit the widest row text.
        rowHeight = 0.0f;
        drawHintLine(canvas);
        // Reloads the model rather than using the copy onDraw fetched, so a model swap between the
        // two calls is picked up.
        stockVo = container.getDataModel();
        if (stockVo != null)
        {
            fiveRangeData = stockVo.getMinFiveRange();
            if (fiveRangeData == null)
            {
                fiveRangeData = new int[0][];
            }
            canvas.save();
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int width = getWidth() - paddingLeft - paddingRight;
            int height = getHeight();

            String[] sellLabels = this.sellLabels;
            int textSize = this.textSize;
            // Offsets in unitSize: portrait uses 7 above and 10 below the divider and drops one
            // unitSize from the size; landscape uses 9 and 12 and drops 2 px.
            topOffset = 7 * unitSize;
            bottomOffset = 10 * unitSize;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                topOffset = 9 * unitSize;
                bottomOffset = 12 * unitSize;
                textSize -= 2;
            }
            else
            {
                textSize -= unitSize;
            }
            // 根据分时图界面的高度来调整当前textSize的大小
            while ((textSize + 2) * 10 > height - (topOffset + bottomOffset) * 2)
            {
                // Each step removes 2 until ten lines of size + 2 fit the height minus both
                // offsets counted twice; e.g. height 300 at unitSize 2 leaves 300 - 68 = 232, so a
                // starting 22 drops to 20.
                textSize -= 2;
            }
            paint2.setTextSize(textSize);
            paint2.setStyle(Style.FILL);
            // Rows split the same remaining height evenly: 232 / 10 gives 23.2 px in the example.
            rowHeight = (1.0f * height - (topOffset + bottomOffset) * 2) / 10.0f;
            paint2.getTextBounds(sellLabels[0], 0, sellLabels[0].length(), labelBounds);
            // The first sell level's full text is also fitted to the width minus 20 unitSize,
            // stopping once the size falls below half the base size.
            if (fiveRangeData != null && fiveRangeData.length > 0 && fiveRangeData[0].length > 1)
            {
                currentValueText = Functions.formatVolume(fiveRangeData[0][1]);
                currentPriceText = NumberFormatter.formatPrice(fiveRangeData[0][0], stockVo.getmDecimalLen());
                longPressHintText = sellLabels[0] + currentPriceText + currentValueText;
                paint2.getTextBounds(longPressHintText, 0, longPressHintText.length(), textBounds);
                while (textBounds.width() > width - unitSize * 20)
                {
                    textSize -= 2;
                    paint2.setTextSize(textSize);
                    paint2.getTextBounds(longPressHintText, 0, longPressHintText.length(), textBounds);
                    if (textSize < this.textSize / 2)
                    {
                        break;
                    }
                }
            }
            // drawLevelRows returns one size that is then used for every one of the ten rows, so
            // the three columns line up.
            int size = drawLevelRows(width, 5, sellLabels, textSize);
            paint2.setFakeBoldText(false);
            paint2.setTypeface(Typeface.DEFAULT);
            paint2.setStrokeWidth(0);
            // Sell rows read fiveRangeData 0 to 4 from the top, paired with the reversed sell
            // labels.
            for (int i = 0; i < 5; i++)
            {
                if (i < fiveRangeData.length)
                {
                    currentValueText = String.valueOf(fiveRangeData[i][1]);
                    currentPriceText = NumberFormatter.formatPrice(fiveRangeData[i][0], stockVo.getmDecimalLen());
                    currentValueText = formatValue(currentValueText);
                    valueColor = NumberFormatter.getPriceColor(fiveRangeData[i][0], stockVo
                            .getCp());
                }
                else
                {
                    currentValueText = "--";
                    currentPriceText = "--";
                    valueColor = textColor;
                }
                paint2.setTextSize(size);
                paint2.setColor(textColor);
                paint2.setTextAlign(Align.LEFT);
                // Baseline: row top, minus the negative ascent, plus 80% of half the spare row
                // space, which places the text a little above centre.
                float top = rowHeight * i + topOffset - paint2.ascent()
                        + (rowHeight - size) / 2.0f * 0.8f;
                canvas.drawText(sellLabels[5 - i - 1], paddingLeft,
                        top, paint2);
                paint2.setTextAlign(Align.RIGHT);
                paint2.setColor(valueTextColor);
                canvas.drawText(currentValueText, getWidth() - paddingRight, top, paint2);
                paint2.setColor(valueColor);
                paint2.setTextAlign(Align.CENTER);
                // Sell prices are centred on (width - 5) / 2 and buy prices on width / 2.
                canvas.drawText(currentPriceText, (getWidth() - 5) / 2.0f, top, paint2);
            }
            String[] buyLabels = this.buyLabels;
            for (int i = 0; i < 5; i++)
            {
                if (i + 5 < fiveRangeData.length)
                {
                    currentValueText = String.valueOf(fiveRangeData[i + 5][1]);
                    currentPriceText = NumberFormatter.formatPrice(fiveRangeData[i + 5][0], stockVo
                            .getmDecimalLen());
                    currentValueText = formatValue(currentValueText);
                    this.valueColor = NumberFormatter.getPriceColor(
                            fiveRangeData[i + 5][0], stockVo.getCp());
                }
                else
                {
                    currentValueText = "--";
                    currentPriceText = "--";
                    this.valueColor = textColor;
                }
                paint2.setTextSize(size);
                paint2.setColor(textColor);
                // Buy rows start at the vertical centre plus bottomOffset and read fiveRangeData 5
                // to 9.
                float top = rowHeight * i + height / 2.0f + bottomOffset - paint2.ascent() + (rowHeight - size) / 2.0f
                        * 0.8f;
                paint2.setTextAlign(Align.LEFT);
                canvas.drawText(buyLabels[i], paddingLeft, top, paint2);
                paint2.setTextAlign(Align.RIGHT);
                paint2.setColor(valueTextColor);
                canvas.drawText(currentValueText, getWidth() - paddingRight, top, paint2);
                paint2.setColor(valueColor);
                paint2.setTextAlign(Align.CENTER);
                canvas.drawText(currentPriceText, getWidth() / 2.0f, top, paint2);
            }
            // The outline spans a tenth of the full view height per row, the same bands onClick
            // uses with touchY * 10 / height.
            if (selectedRow >= 0)
            {
                drawSelectedRow(canvas, selectedRow, true);
            }
            canvas.restore();
        }
    }

    /** 按五档各行的文字宽度计算合适的字号 */
    private int drawLevelRows(int width, int count, String[] labels, int textSize)
    {
        // Walks the sell rows and then the buy rows. For each it shrinks size in steps of 2 until
        // label, price and volume fit the width minus 20 unitSize, and the second half of the
        // price plus the volume fits half the width. The size only decreases, so the result fits
        // the widest row. It also overwrites currentValueText, currentPriceText, longPressHintText
        // and valueColor.
        int size = textSize;
        for (int i = 0; i < count; i++)
        {
            if (i < fiveRangeData.length)
            {
                currentValueText = String.valueOf(fiveRangeData[i][1]);
                currentPriceText = NumberFormatter.formatPrice(fiveRangeData[i][0], stockVo.getmDecimalLen());
                currentValueText = formatValue(currentValueText);
                valueColor = NumberFormatter.getPriceColor(fiveRangeData[i][0], stockVo.getCp());
            }
            else
            {
                currentValueText = "--";
                currentPriceText = "--";
                valueColor = textColor;
            }
            paint2.setTextSize(size);
            longPressHintText = labels[count - i - 1] + currentPriceText + currentValueText;
            paint2.getTextBounds(longPressHintText, 0, longPressHintText.length(), textBounds);
            while (textBounds.width() > width - unitSize * 20)
            {
                size -= 2;
                paint2.setTextSize(size);
                paint2.getTextBounds(longPressHintText, 0, longPressHintText.length(), textBounds);
                if (size < this.textSize / 2)
                {
                    break;
                }
            }
            paint2.setTextSize(size);
            // Example: price "12.34" yields ".34", the part right of the centred price, which must
            // share the right half with the right-aligned volume.
            longPressHintText = currentPriceText.substring(currentPriceText.length() / 2) + currentValueText;
            paint2.getTextBounds(longPressHintText, 0, longPressHintText.length(), textBounds);
            while (textBounds.width() > width / 2)
            {
                size -= 2;
                paint2.setTextSize(size);
                paint2.getTextBounds(longPressHintText, 0, longPressHintText.length(), textBounds);
                if (size < this.textSize / 2)
                {
                    break;
                }
            }
        }
        // The buy rows repeat the test on fiveRangeData 5 to 9 with the buy-row labels, continuing
        // from the size the sell rows reached.
        for (int i = 0; i < count; i++)
        {
            if (i + 5 < fiveRangeData.length)
            {
                currentValueText = String.valueOf(fiveRangeData[i + 5][1]);
                currentPriceText = NumberFormatter.formatPrice(fiveRangeData[i + 5][0], stockVo.getmDecimalLen());
                currentValueText = formatValue(currentValueText);
                valueColor = NumberFormatter.getPriceColor(fiveRangeData[i + 5][0], stockVo.getCp());
            }
            else
            {
                currentValueText = "--";
                currentPriceText = "--";
                valueColor = textColor;
            }
            paint2.setTextSize(size);
            longPressHintText = labels[i] + currentPriceText + currentValueText;
            paint2.getTextBounds(longPressHintText, 0, longPressHintText.length(), textBounds);
            while (textBounds.width() > width - unitSize * 20)
            {
                size -= 2;
                paint2.setTextSize(size);
                paint2.getTextBounds(longPressHintText, 0, longPressHintText.length(), textBounds);
                if (size < this.textSize / 2)
                {
                    break;
                }
            }
            paint2.setTextSize(size);
            longPressHintText = currentPriceText.substring(currentPriceText.length() / 2) + currentValueText;
            paint2.getTextBounds(longPressHintText, 0, longPressHintText.length(), textBounds);
            while (textBounds.width() > width / 2)
            {
                size -= 2;
                paint2.setTextSize(size);
                paint2.getTextBounds(longPressHintText, 0, longPressHintText.length(), textBounds);
                if (size < textSize / 2)
                {
                    break;
                }
            }
        }
        return size;
    }

    private int rowGap;

    /**
     * Scratch text of the row currently being drawn or measured; several routines overwrite these
     * in turn.
     */
    String currentValueText = "--";
    String currentPriceText = "--";

    private int dividerColor;

    private int refreshBgColor;

    private int redColor = 0xFFF9C201;

    private int hintColor = 0xFFD48700;

    /**
     * Size from R.dimen.subMenuFontWidth; it is the starting size for the detail lists, the deal
     * list and the ten-level book.
     */
    private int normalTextSize;

    /**
     * Size of the long-press hint text and of its alert icon.
     */
    private int smallTextSize;

    /** 用于测量宽度的文字 */
    private String longPressHintText;

    private int whiteColor;

    /** 方框 */
    private Drawable borderDrawable;

    /** 刷新的背景 */
    private int refreshColor;

    /**
     * Scratch rectangle for text measurements in the order-book fitting loops.
     */
    private Rect textBounds = new Rect();

    private int borderColor;

    /**
     * Icon drawn to the left of the long-press hint on the divider.
     */
    private Drawable alertDrawable;

    private int grayColor;

    private int selectionColor;

    private int upColor;

    private int downColor;

    /** 绘制十档数据 */
    private void drawLevel2Book(Canvas canvas)
    {
        // Draws twenty rows over the whole height, sell levels ten to one above and buy levels one
        // to ten below. Levels six to ten come from level2RangeData (its indices 0-4 for sell, 5-9
        // for buy), and levels one to five come from fiveRangeData (0-4 for sell, 5-9 for buy).
        // Missing rows show "--".
        drawHintLine(canvas);
        stockVo = container.getDataModel();
        fiveRangeData = stockVo.getMinFiveRange();
        level2RangeData = stockVo.getMinLevel2Range();
        if (fiveRangeData == null)
        {
            fiveRangeData = new int[0][];
        }
        if (level2RangeData == null)
        {
            level2RangeData = new int[0][];
        }
        canvas.save();
        int width = getWidth();
        int height = getHeight();
        String[] labels = this.sellLevelLabels;
        int textSize = this.normalTextSize;
        // 根据分时图界面的高度来调整当前textSize的大小
        while ((textSize + 2) * 20 > height)
        {
            // Twenty lines of size + 2 must fit the height; e.g. height 480 allows at most size
            // 22.
            textSize -= 2;
        }
        paint2.setTextSize(textSize);
        paint2.setStyle(Style.FILL);
        int paddingLeft = unitSize;
        int paddingRight = unitSize;
        // Spare space in each half after ten lines becomes the row gap; e.g. height 480 and size
        // 20 give (240 - 200) / 10 = 4 px. rowOffset, half of that gap, pushes the first line down
        // and is at least 1.
        int rowHeight = (height / 2 - 10 * textSize) / 10;
        int rowOffset = rowHeight / 2;
        if (rowOffset <= 0)
        {
            rowOffset = 1;
        }
        paint2.getTextBounds(labels[0], 0, labels[0].length(), labelBounds);
        paint2.setTextSize(textSize);
        // Ascent is negative, so drawing at y - top puts the text's top at y.
        int top = (int) paint2.getFontMetrics().ascent;
        // Width of a two-character label, the left margin the centred price must clear in
        // fitLevelTextSize.
        int titleWidth = (int) paint2.measureText("卖一");
        // fitSize carries over from row to row and only shrinks, so later rows never get larger
        // text than earlier ones.
        int fitSize = textSize;
        for (int i = 0; i < 10; i++)
        {
            paint2.setTextSize(textSize);
            paint2.setColor(textColor);
            paint2.setTextAlign(Align.LEFT);
            int y = (rowHeight + textSize) * i + rowOffset;
            // Labels are drawn at textSize, but values at fitSize, which can be smaller.
            canvas.drawText(labels[10 - i - 1], paddingLeft, y - top, paint2);
            paint2.setTextAlign(Align.RIGHT);
            if (i < 5)
            {
                if (i < level2RangeData.length)
                {
                    currentValueText = String.valueOf(level2RangeData[i][1]);
                    currentPriceText = NumberFormatter.formatPrice(level2RangeData[i][0], stockVo.getmDecimalLen());
                    currentValueText = formatValue(currentValueText);
                    valueColor = level2RangeData[i][2];
                }
                else
                {
                    currentValueText = "--";
                    currentPriceText = "--";
                    valueColor = textColor;
                }
                fitSize = fitLevelTextSize(paint2, fitSize, titleWidth, width - paddingRight, currentPriceText, currentValueText);
                paint2.setTextSize(fitSize);
                canvas.drawText(currentValueText, width - paddingRight, y - top, paint2);
                paint2.setColor(valueColor);
                paint2.setTextAlign(Align.CENTER);
                canvas.drawText(currentPriceText, width / 2, y - top, paint2);
            }
            else
            {
                if (i - 5 < fiveRangeData.length)
                {
                    currentValueText = String.valueOf(fiveRangeData[i - 5][1]);
                    currentPriceText = NumberFormatter.formatPrice(fiveRangeData[i - 5][0], stockVo
                            .getmDecimalLen());
                    currentValueText = formatValue(currentValueText);
                    valueColor = fiveRangeData[i - 5][2];
                }
                else
                {
                    currentValueText = "--";
                    currentPriceText = "--";
                    valueColor = 0xFFC0C0C0;
                }
                fitSize = fitLevelTextSize(paint2, fitSize, titleWidth, width - paddingRight, currentPriceText, currentValueText);
                paint2.setTextSize(fitSize);
                canvas.drawText(currentValueText, width - paddingRight, y - top, paint2);
                paint2.setColor(valueColor);
                paint2.setTextAlign(Align.CENTER);
                canvas.drawText(currentPriceText, width / 2, y - top, paint2);
            }
            // Sell rows match selectedRow 0 to 9 directly; buy rows match selectedRow - 10, the
            // twenty-band index onClick computes.
            if (selectedRow == i)
            {
                drawSelectedRow(canvas, selectedRow, false);
            }
        }
        String[] buyLabels = this.buyLevelLabels;
        for (int i = 0; i < 10; i++)
        {
            paint2.setTextSize(textSize);
            paint2.setColor(textColor);
            int y = (rowHeight + textSize) * i + height / 2 + rowOffset;
            paint2.setTextAlign(Align.LEFT);
            canvas.drawText(buyLabels[i], paddingLeft, y - top, paint2);
            paint2.setTextAlign(Align.RIGHT);
            if (i < 5)
            {
                if (i + 5 < fiveRangeData.length)
                {
                    currentValueText = String.valueOf(fiveRangeData[i + 5][1]);
                    currentPriceText = NumberFormatter.formatPrice(fiveRangeData[i + 5][0], stockVo.getmDecimalLen());
                    currentValueText = formatValue(currentValueText);
                    valueColor = fiveRangeData[i + 5][2];
                }
                else
                {
                    currentValueText = "--";
                    currentPriceText = "--";
                    this.valueColor = textColor;
                }
                fitSize = fitLevelTextSize(paint2, fitSize, titleWidth, width - paddingRight, currentPriceText, currentValueText);
                paint2.setTextSize(fitSize);
                canvas.drawText(currentValueText, width - paddingRight, y - top, paint2);
                paint2.setColor(valueColor);
                paint2.setTextAlign(Align.CENTER);
                canvas.drawText(currentPriceText, width / 2, y - top, paint2);
            }
            else
            {
                if (i < level2RangeData.length)
                {
                    currentValueText = String.valueOf(level2RangeData[i][1]);
                    currentPriceText = NumberFormatter.formatPrice(level2RangeData[i][0], stockVo.getmDecimalLen());
                    currentValueText = formatValue(currentValueText);
                    valueColor = level2RangeData[i][2];
                }
                else
                {
                    currentValueText = "--";
                    currentPriceText = "--";
                    valueColor = textColor;
                }
                fitSize = fitLevelTextSize(paint2, fitSize, titleWidth, width - paddingRight, currentPriceText, currentValueText);
                paint2.setTextSize(fitSize);
                canvas.drawText(currentValueText, width - paddingRight, y - top, paint2);
                paint2.setColor(valueColor);
                paint2.setTextAlign(Align.CENTER);
                canvas.drawText(currentPriceText, width / 2, y - top, paint2);
            }
            if (selectedRow - 10 == i)
            {
                drawSelectedRow(canvas, selectedRow, false);
            }
        }
        canvas.restore();
    }

    /**
     * Shrinks by 1 until the centred price clears the label width plus 2 unitSize on the left,
     * then until half the price plus the right-aligned volume fits the right half. Here
     * paddingLeft is the label width and width is the right edge. It returns the size and leaves
     * the paint set to it.
     */
    private int fitLevelTextSize(Paint paint, int textSize, int paddingLeft, int width, String currentPriceText,
            String currentValueText)
    {
        paint.setTextSize(textSize);
        while (width / 2 < paint.measureText(currentPriceText) / 2.0f + paddingLeft + unitSize
                * 2)
        {
            textSize--;
            paint.setTextSize(textSize);
        }
        while (width / 2 < paint.measureText(currentPriceText) / 2.0f + paint.measureText(currentValueText)
                + unitSize * 2)
        {
            textSize--;
            paint.setTextSize(textSize);
        }
        return textSize;
    }

    /** 港股通的买一卖一及成交明细 */
    private void drawDealDetailFive(Canvas canvas)
    {
        // Draws the first GGT page under the tab strip. The space below the tabs is cut into 13
        // units: about 4 for sell one and buy one, a time/price/volume header at 2.5 units, and
        // the last 9 units for the newest deals.
        int width = getWidth();
        int height = getHeight();

        stockVo = container.getDataModel();
        List<int[]> minDealData = null;
        int[][] fiveRangeData = null;
        if (stockVo != null)
        {
            minDealData = stockVo.getMinDealData();
            fiveRangeData = stockVo.getMinFiveRange();
        }
        canvas.save();
        for (int i = 0; i < tabTitles.length; i++)
        {
            NumberFormatter.drawLabel(canvas, tabTitles[i], 4
                    + (width / (tabTitles.length * 2)) * (tabTitles.length * i + 1), dip10Px + 0 - 1, this.textColor,
                    NumberFormatter.fontWidth, 1);
        }
        int titleHeight = DrawUtil.measureTextWidthWithPaint(tabTitles[0], DrawUtil.altTextPaint) + dip10Px * 2;
        DrawUtil.drawLineColor(
                4,
                0 + titleHeight,
                4 + width - 2, 0 + titleHeight, this.dividerColor,
                canvas);
        Paint paint = new Paint();
        paint.setStrokeWidth(8.0f);
        paint.setColor(0xFFFFC800);
        // The highlight under the left half marks the first tab as active.
        DrawUtil.drawLineWithPaint(4, 0 + titleHeight,
                (4 + width - 2) / 2, 0 + titleHeight, canvas, paint);
        canvas.restore();
        // 绘制买一卖一
        if (fiveRangeData != null)
        {
            canvas.save();
            // Four font heights go in the first 4 units with five equal gaps; e.g. unit 40 and
            // font height 20 give (160 - 80) / 5 = 16 px gaps and a first-row offset of (80 - 48)
            // / 2 = 16.
            int spaceHeight = (((height - titleHeight) / 13) * 4 - NumberFormatter.fontHeight * 4) / 5;
            int rawHeight = ((((height - titleHeight) / 13) * 4 - NumberFormatter.fontHeight * 4) - (spaceHeight) * 3) / 2;
            if (rawHeight <= 0)
            {
                rawHeight = 1;
            }
            paint2.setColor(textColor);
            DrawUtil.drawTextWithPaint("卖一", 6, 0 + titleHeight + (NumberFormatter.fontHeight + spaceHeight) * 0 + rawHeight, Align.LEFT,
                    canvas, paint2);
            // Sell one is the last row of the sell half and buy one the first row of the buy half,
            // so the array needs at least two rows; with 10 rows these are indices 4 and 5.
            paint2.setColor(fiveRangeData[fiveRangeData.length / 2 - 1][2]);
            DrawUtil.drawTextWithPaint(NumberFormatter.formatPrice(fiveRangeData[fiveRangeData.length / 2 - 1][0], stockVo
                    .getmDecimalLen()), (4 + width - 4) / 3, 0 + titleHeight + (NumberFormatter.fontHeight + spaceHeight)
                            * 0 + rawHeight,
                    Align.LEFT, canvas, paint2);
            DrawUtil.drawTextWithPaint(Functions.formatVolume(Functions.formatLongNumber(Functions.formatVolume(fiveRangeData[fiveRangeData.length / 2 - 1][1]))),
                    4 + width - 4, 0 + titleHeight + (NumberFormatter.fontHeight + spaceHeight) * 0 + rawHeight,
                    Align.RIGHT, canvas, paint2);
            paint2.setColor(this.textColor);
            DrawUtil.drawTextWithPaint("买一", 6, 0 + titleHeight + (NumberFormatter.fontHeight + spaceHeight) * 1 + rawHeight, Align.LEFT,
                    canvas, paint2);
            paint2.setColor(fiveRangeData[fiveRangeData.length / 2][2]);
            DrawUtil.drawTextWithPaint(NumberFormatter.formatPrice(fiveRangeData[fiveRangeData.length / 2][0], stockVo
                    .getmDecimalLen()), (4 + width - 4) * 1 / 3,
                    0 + titleHeight + (NumberFormatter.fontHeight + spaceHeight) * 1 + rawHeight, Align.LEFT, canvas, paint2);
            DrawUtil.drawTextWithPaint(Functions.formatVolume(Functions.formatLongNumber(Functions.formatVolume(fiveRangeData[fiveRangeData.length / 2][1]))),
                    4 + width - 4, 0 + titleHeight + (NumberFormatter.fontHeight + spaceHeight) * 1 + rawHeight,
                    Align.RIGHT, canvas, paint2);
            canvas.restore();
        }
        canvas.save();
        // The header row sits 2.5 units below the strip, with a divider dip10Px above it.
        int top = 0 + titleHeight + ((height - titleHeight) / 13) * 5 / 2;
        DrawUtil.drawLineColor(5, top - dip10Px,
                4 + width - 2,
                top - dip10Px, this.dividerColor,
                canvas);
        NumberFormatter.drawLabel(canvas, "时", 4
                + (width / 6) * 1, top + 2, this.textColor, NumberFormatter.fontWidth, 17);
        NumberFormatter.drawLabel(canvas, "价", 4
                + (width / 6) * 3, top + 2, this.textColor, NumberFormatter.fontWidth, 17);
        NumberFormatter.drawLabel(canvas, "量", 4
                + (width / 6) * 5, top + 2, this.textColor, NumberFormatter.fontWidth, 17);
        // 时价量那一行下方分割线的位置
        int lineOffset = 2 + (NumberFormatter.fontHeight + 2 + dip10Px);
        // A second divider sits one font height plus dip10Px plus 4 px below the header top.
        DrawUtil.drawLineColor(5, top + lineOffset, 4 + width - 2, top + lineOffset, this.dividerColor, canvas);
        int rowTop = lineOffset + 3;
        // An empty deal list, or a zero height, leaves the area below the header blank.
        if (minDealData != null && minDealData.size() != 0 && height != 0)
        {
            // 剩余的高度
            int leftHeight = ((height - titleHeight) / 13) * 9 - rowTop;
            // Rows are first counted with 7 px gaps, then lineGap widens while that many rows
            // still fit; the loop stops one past the last fitting gap, hence rowSpacing = lineGap
            // - 1. Example: 200 px and font height 20 give 7 rows, the loop exits at 11, and rows
            // are 10 px apart.
            int lineGap = 7;
            int rowCount = leftHeight / (NumberFormatter.fontHeight + 7);
            if (rowCount < 1)
            {
                canvas.restore();
                return;
            }
            int size = minDealData.size();
            while (rowCount > 1 && leftHeight - (rowCount - 1) * lineGap - NumberFormatter.fontHeight * rowCount >= 0)
            {
                lineGap++;
            }
            int rowSpacing = lineGap - 1;

            int start;
            // Only the newest rowCount deals are shown, starting at index 0 when there are fewer.
            if (size - rowCount > 0)
            {
                start = size - rowCount;
            }
            else
            {
                start = 0;
            }
            int end = start;
            // Walks back from start to the nearest deal whose formatted time has at least 4
            // characters. If that time is longer than 4, it is copied into the first visible entry
            // so the top row shows a full time; this writes into the model's list.
            while (NumberFormatter.formatTime(minDealData.get(end)[0]).length() < 4)
            {
                end--;
                if (end < 0)
                {
                    break;
                }
            }
            if (end >= 0 && NumberFormatter.formatTime(minDealData.get(end)[0]).length() > 4)
            {
                minDealData.get(start)[0] = minDealData.get(end)[0];
            }
            float textSize = paint2.getTextSize();
            for (int i = start; i < rowCount + start; ++i)
            {
                if (i < minDealData.size())
                {
                    String timeStr = NumberFormatter.formatTime(minDealData.get(i)[0]);
                    // Times shorter than 4 characters are indented by one font width.
                    if (timeStr.length() < 4)
                    {
                        paint2.setColor(0xFFF9C201);
                        DrawUtil.drawTextWithPaint(timeStr, NumberFormatter.fontWidth * 1 + 6, top + rowTop, Align.LEFT, canvas,
                                paint2);
                        paint2.setTextSize(textSize);
                    }
                    else
                    {
                        paint2.setColor(0xFFF9C201);
                        DrawUtil.drawTextWithPaint(timeStr, 6, top + rowTop, Align.LEFT, canvas,
                                paint2);
                        paint2.setTextSize(textSize);
                    }
                    // Deal rows are read as [time, price, volume, price color, volume color].
                    paint2.setColor(minDealData.get(i)[3]);
                    DrawUtil.drawTextWithPaint(NumberFormatter.formatPrice(
                            minDealData.get(i)[1], stockVo.getmDecimalLen()),
                            (4 + width - 4) / 3, top + rowTop, Align.LEFT, canvas, paint2);
                    paint2.setTextSize(textSize);
                    paint2.setColor(minDealData.get(i)[4]);
                    DrawUtil.drawTextWithPaint(Functions.formatVolume(Functions.formatLongNumber(Functions.formatVolume(minDealData.get(i)[2]))),
                            4 + width - 4, top + rowTop, Align.RIGHT, canvas, paint2);
                    paint2.setTextSize(textSize);
                    rowTop = NumberFormatter.fontHeight + rowSpacing + rowTop;
                }
            }
        }
        canvas.restore();
    }

    /** 绘制成交明细 */
    private void drawMinDealDetails(Canvas canvas)
    {
        // Draws every deal in the model's list, one per row: time on the left, price after a fixed
        // time column, volume right-aligned.
        stockVo = container.getDataModel();
        if (stockVo != null)
        {
            List<int[]> minDealData = stockVo.getMinDealData();
            if (minDealData != null && minDealData.size() > 0)
            {
                canvas.save();
                int width = getWidth();
                int height = getHeight();
                int startMarginTop = getPaddingTop();
                int paddingLeft = getPaddingLeft() + unitSize;
                paint2.setStyle(Style.FILL);
                int textSize = normalTextSize + 3;
                // The row gap assumes 20 lines at normalTextSize + 3; e.g. height 600 and size 27
                // give (600 - 540) / 21 = 2 px. The size then drops by 1 until every row plus one
                // gap fits the height.
                int rowHeight = (height - textSize * 20) / 21;
                // 根据数据条数调整字号
                while ((rowHeight + textSize) * minDealData.size() + rowHeight > height)
                {
                    textSize--;
                }
                paint2.setTextSize(textSize);
                int top = (int) paint2.getFontMetrics().ascent;
                int sizeUnit = textSize;
                // The first row starts one gap below the top padding.
                startMarginTop += rowHeight;
                for (int i = 0; i < minDealData.size(); i++)
                {
                    String tsStr = NumberFormatter.formatTime((minDealData.get(i))[0]);
                    String tdStr = NumberFormatter.formatPrice((minDealData.get(i))[1], stockVo
                            .getmDecimalLen());
                    String taStr = String.valueOf((minDealData.get(i))[2]);
                    taStr = formatValue(taStr);
                    paint2.setTextSize(sizeUnit);
                    // The width test uses a fixed "00:00" with the volume and price, shrinking
                    // sizeUnit until it plus 10 unitSize fits; sizeUnit carries over between rows,
                    // so it only decreases.
                    String tsdaStr = "00:00" + taStr + tdStr;
                    int tsdaStrLen = DrawUtil.measureTextWidthWithPaint(tsdaStr, paint2);
                    while (tsdaStrLen + unitSize * 10 > width)
                    {
                        sizeUnit--;
                        paint2.setTextSize(sizeUnit);
                        tsdaStrLen = DrawUtil.measureTextWidthWithPaint(tsdaStr, paint2);
                    }
                    int tsLen = DrawUtil.measureTextWidthWithPaint("00:00", paint2);
                    paint2.setTextSize(sizeUnit);
                    paint2.setColor(valueTextColor);
                    paint2.setTextAlign(Align.LEFT);
                    canvas.drawText(tsStr, paddingLeft, startMarginTop - top, paint2);
                    paint2.setColor((minDealData.get(i))[3]);
                    paint2.setTextAlign(Align.LEFT);
                    // The price starts after the measured "00:00" width plus 6 unitSize, so the
                    // column lines up whatever the actual time text is.
                    canvas.drawText(tdStr, paddingLeft + tsLen + unitSize * 6, startMarginTop - top, paint2);
                    paint2.setColor((minDealData.get(i))[4]);
                    paint2.setTextAlign(Align.RIGHT);
                    canvas.drawText(taStr, width - unitSize, startMarginTop - top, paint2);
                    // Advances by rowHeight + textSize even when sizeUnit drew smaller text,
                    // keeping a fixed row pitch.
                    startMarginTop += rowHeight + textSize;
                }
                canvas.restore();
            }
        }
    }

    /**
     * Sets the source of the model; updateBottomBar, setSwitchType, onClick and the draw routines
     * after onDraw's null check all read through it.
     */
    public void setHolder(MinChartContainer holder)
    {
        this.container = holder;
    }

    public void updateBottomBar(SwitchType type)
    {
        // The model is reloaded first; the rest runs only when type equals the current switchType.
        stockVo = container.getDataModel();
        if (switchType == type)
        {
            // Stocks with 500 levels get the 查看500档 link while the order book is showing; in every
            // other case the bar is hidden first and may be shown again below.
            if (switchType == SwitchType.FIVE_TEN_DATA && Functions.hasFiveHundredLevels(stockVo))
            {
                container.setBuySellBottomVisiable(View.VISIBLE);
                container.setmBuySellBottomText("查看500档 >");
            }
            else
            {
                container.setBuySellBottomVisiable(View.GONE);
                if (stockVo != null
                        && (stockVo.getMarketType() == 0 || stockVo.getMarketType() == 1)
                        && (stockVo.getType() == 1 || stockVo.getType() == 16
                                || stockVo.getType() == 2 || stockVo.getType() == 10 || stockVo
                                .getType() == 11))
                {
                    // For market 0 or 1 stocks of the listed types with market flag 8646:
                    // non-level-2 stocks get 开通十档行情 in the order book, and the deal list gets
                    // 查看逐笔明细 for level-2 stocks, no bar for abroad stocks when deal details are
                    // hidden, or 查看更多详情.
                    if (!Functions.isLevel2(stockVo) && AppConfig.getMarketFlag() == 8646
                            && switchType == SwitchType.FIVE_TEN_DATA)
                    {
                        container.setBuySellBottomVisiable(View.VISIBLE);
                        container.setmBuySellBottomText("开通十档行情");
                    }
                    else if (AppConfig.getMarketFlag() == 8646
                            && switchType == SwitchType.DEAL_DETAIL_DATA)
                    {
                        container.setBuySellBottomVisiable(View.VISIBLE);
                        if (Functions.isLevel2(stockVo))
                        {
                            container.setmBuySellBottomText("查看逐笔明细");
                        }
                        else if (AppConfig.isDealDetailHidden()
                                && Functions.isAbroadMarket(stockVo.getMarketType()))
                        {
                            container.setBuySellBottomVisiable(View.GONE);
                        }
                        else
                            container.setmBuySellBottomText("查看更多详情");
                    }
                    else
                    {
                        container.setBuySellBottomVisiable(View.GONE);
                    }
                }
            }
            this.postInvalidate();
        }
    }

    /**
     * Handles every tap with the position from onTouchEvent; stockVo must already be loaded.
     * Independent checks run in order: GGT stocks flip ggtViewType, a refresh-area tap in market 2
     * portrait refreshes trade data, and a warning-area tap in market 15 portrait calls
     * openWarning. An action event is then logged, and finally the tap either picks a price or
     * advances switchType.
     */
    @Override
    public void onClick(View v)
    {
        // Market 16 or a GGT code flips between the two GGT pages; the code below still runs for
        // the same tap.
        if (stockVo.getMarketType() == 16 || Functions.isGgtCode(stockVo.getCode()))
        {
            ggtViewType = GgtViewType.GGT_FIVE_TEN_DATA == ggtViewType ? GgtViewType.GGT_DEAL_DETAIL_DATA
                    : GgtViewType.GGT_FIVE_TEN_DATA;
            this.invalidate();
        }
        // The refresh area is tested only when refreshBounds has been set.
        if (refreshBounds != null && !isLandscape && stockVo.getMarketType() == 2
                && refreshBounds.contains(touchX, touchY))
        {
            buySellClicked = true;
            this.invalidate();
            // 刷新交易数据
            container.getHolder().getHolder().refreshTradeData();
        }
        // warningBounds exists only after drawDetailList has drawn the warning button.
        if (stockVo.getMarketType() == 15 && !isLandscape && warningBounds != null
                && warningBounds.contains(touchX, touchY))
        {
            if (stockVo.getMarketType() == 15)
            {
                container.getHolder().getHolder().openWarning();

            }
            else
            {
                buySellClicked = true;
                this.invalidate();
                container.getHolder().getHolder().refreshTradeData();
            }
        }
        // Every tap is logged with the stock code and action code 1218.
        Functions.statisticsUserAction(stockVo.getCode(), 1218);
        if (v == this)
        {
            // In trade mode with the order book showing, a tap picks a price instead of switching
            // panels.
            if (tradeViewShown && switchType == SwitchType.FIVE_TEN_DATA)
            {
                if (isFiveTenDataAvailable())
                {
                    int[][] fiveRangeData = stockVo.getMinFiveRange();
                    int[][] level2RangeData = stockVo.getMinLevel2Range();
                    if (fiveRangeData != null && fiveRangeData.length != 0)
                    {
                        if (level2RangeData != null && level2RangeData.length != 0)
                        {
                            // Ten-level mapping cuts the height into 20 bands; e.g. height 800 and
                            // touchY 430 give index 10, buy one, read from fiveRangeData[5]. Bands
                            // 0-4 and 15-19 read level2RangeData at index and index - 10; bands
                            // 5-14 read fiveRangeData at index - 5.
                            int index = touchY * 20 / this.getHeight();
                            if (index > -1)
                            {
                                String priceToBuy = null;
                                if (index < 5 && index < level2RangeData.length)
                                {
                                    priceToBuy = NumberFormatter.formatPrice(level2RangeData[index][0], stockVo
                                            .getmDecimalLen());
                                }
                                else if (index >= 5 && index < 10
                                        && index - 5 < fiveRangeData.length)
                                {
                                    priceToBuy = NumberFormatter.formatPrice(
                                            fiveRangeData[index - 5][0], stockVo.getmDecimalLen());
                                }
                                else if (index >= 10 && index < 15
                                        && index - 5 < fiveRangeData.length)
                                {
                                    priceToBuy = NumberFormatter.formatPrice(
                                            fiveRangeData[index - 5][0], stockVo.getmDecimalLen());
                                }
                                else if (index >= 15 && index < 20
                                        && index - 10 < level2RangeData.length)
                                {
                                    priceToBuy = NumberFormatter.formatPrice(
                                            level2RangeData[index - 10][0], stockVo.getmDecimalLen());
                                }
                                // A band without data leaves the selection and the listener
                                // untouched.
                                if (priceToBuy != null)
                                {
                                    // selectedRow takes the same band index that drawLevel2Book
                                    // outlines.
                                    selectedRow = index;
                                    if (priceToBuy.equals("--"))
                                    {
                                        priceToBuy = "0";
                                    }
                                    if (this.priceClickListener != null)
                                    {
                                        this.priceClickListener.onPriceClicked(priceToBuy);
                                    }
                                    // Restarting the delayed message keeps the outline visible for
                                    // a full 500 ms after the latest tap.
                                    messageHandler.removeMessages(0);
                                    this.invalidate();
                                    messageHandler.sendEmptyMessageDelayed(0, 500);
                                }
                            }
                        }
                        else
                        {
                            // Five-level mapping uses 10 bands; e.g. height 400 and touchY 250
                            // give index 6, fiveRangeData[6], the second buy level.
                            int index = touchY * 10 / this.getHeight();
                            if (index > -1 && index < fiveRangeData.length)
                            {
                                final String priceToBuy = NumberFormatter.formatPrice(
                                        fiveRangeData[index][0], stockVo.getmDecimalLen());
                                selectedRow = index;
                                String clickedPrice;
                                if (priceToBuy.equals("--"))
                                {
                                    clickedPrice = "0";
                                }
                                else
                                {
                                    clickedPrice = priceToBuy;
                                }
                                if (this.priceClickListener != null)
                                {
                                    this.priceClickListener.onPriceClicked(clickedPrice);
                                }
                                messageHandler.removeMessages(0);
                                this.invalidate();
                                messageHandler.sendEmptyMessageDelayed(0, 500);
                            }
                        }
                    }
                }
            }
            else
            {
                // Cycle: the order book goes to the deal list; the deal list goes to detail page
                // one for type 5 and back to the order book otherwise; option types alternate
                // between the two pages; otherwise a type-5 stock on page one returns to the order
                // book.
                if (switchType == SwitchType.FIVE_TEN_DATA)
                {
                    switchType = SwitchType.DEAL_DETAIL_DATA;
                }
                else if (switchType == SwitchType.DEAL_DETAIL_DATA)
                {
                    if (stockVo.getType() == 5)
                    {
                        switchType = SwitchType.STOCK_DETAIL_DATA_ONE;
                    }
                    else
                    {
                        switchType = SwitchType.FIVE_TEN_DATA;
                    }
                }
                else if (Functions.isOptionType(stockVo.getType()))
                {
                    if (switchType == SwitchType.STOCK_DETAIL_DATA_ONE)
                    {
                        switchType = SwitchType.STOCK_DETAIL_DATA_TWO;
                    }
                    else if (switchType == SwitchType.STOCK_DETAIL_DATA_TWO)
                    {
                        switchType = SwitchType.STOCK_DETAIL_DATA_ONE;
                    }
                }
                else
                {
                    if (switchType == SwitchType.STOCK_DETAIL_DATA_ONE
                            && stockVo.getType() == 5)
                    {
                        switchType = SwitchType.FIVE_TEN_DATA;
                    }
                }
                // The bottom bar is refreshed for the new mode; type equals switchType here, so
                // updateBottomBar always acts.
                updateBottomBar(switchType);
            }
        }
    }

    /**
     * The ".#" pattern keeps at most one decimal.
     */
    private DecimalFormat decimalFormat = new DecimalFormat(".#");

    /**
     * 格式化数量，万显示到1位小数
     */
    private String formatValue(String val)
    {
        // Volume formatting depends on the stock: isShSzStock stocks use StockNumberFormat,
        // dividing by 100 first when the market flag is 8646, the stock is level-2 and the value
        // is positive; isFutures stocks use TextFormat; all others are shortened below.
        if (Functions.isShSzStock(stockVo))
        {
            if (AppConfig.getMarketFlag() == 8646
                    && Functions.isLevel2(stockVo)
                    && Functions.toFloat(val) > 0)
            {
                val = StockNumberFormat.formatAmountText(Functions.divide(val, "100").toString());
            }
            else
                val = StockNumberFormat.formatAmountText(val);
        }
        else if (Functions.isFutures(stockVo))
            val = TextFormat.formatString(val);
        else
        {
            // Example: 123456 becomes "12.3万" and 250000000 becomes "2亿" through integer division;
            // values under 10000 stay as they are, and text that does not parse, such as "--", is
            // returned unchanged.
            try
            {
                long value = Long.parseLong(val);
                if (value >= 10000)
                {
                    if (value < 100000000)
                    {
                        val = decimalFormat.format(value * 1.0f / 10000) + "万";
                    }
                    else
                    {
                        val = (value / 100000000) + "亿";
                    }
                }

            }
            catch (Exception e)
            {
            }
        }
        return val;
    }

    /** 绘制当前五档的选中项 */
    private void drawSelectedRow(Canvas canvas, int selectedRow, boolean isFiveTenData)
    {
        // Outlines one band of the full height with a 2 px stroke in selectionColor: tenths in the
        // five-level layout, twentieths in the ten-level one; e.g. height 400 and row 6 of 10
        // cover y 240 to 280. Stroke width and color are put back afterwards and the style is set
        // to FILL.
        float width = paint2.getStrokeWidth();
        int color = paint2.getColor();
        paint2.setStyle(Style.STROKE);
        paint2.setStrokeWidth(2.0f);
        paint2.setColor(selectionColor);
        if (isFiveTenData)
        {
            // Integer arithmetic: the product is taken before the division, so band edges round
            // down consistently.
            canvas.drawRect(0.0f, getHeight() * selectedRow / 10,
                    getWidth(), getHeight() * (selectedRow + 1) / 10, paint2);
        }
        else
        {
            canvas.drawRect(0.0f, getHeight() * selectedRow / 20,
                    getWidth(), getHeight() * (selectedRow + 1) / 20, paint2);
        }
        paint2.setStrokeWidth(width);
        paint2.setStyle(Style.FILL);
        paint2.setColor(color);
    }

    /**
     * Sets the mode and updates the bottom bar: a stock with 500 levels in order-book mode gets
     * the 查看500档 link directly, and every other case goes through updateBottomBar, which acts
     * because type equals the new switchType. The 500-level test uses the cached stockVo.
     */
    public void setSwitchType(SwitchType switchType)
    {
        this.switchType = switchType;
        if (Functions.hasFiveHundredLevels(stockVo)
                && this.switchType == SwitchType.FIVE_TEN_DATA)
        {
            container.setBuySellBottomVisiable(View.VISIBLE);
            container.setmBuySellBottomText("查看500档 >");
        }
        else
        {
            updateBottomBar(switchType);
        }
    }

    /**
     * Receives tapped prices; when it is null, taps still select and outline a row but report
     * nothing.
     */
    private PriceClickListener priceClickListener;

    /**
     * Clears the selection when message 0 arrives, 500 ms after a price tap. It overrides
     * dispatchMessage, so every message sent to it ends here, on the looper of the thread that
     * created the view.
     */
    Handler messageHandler = new Handler()
    {
        @Override
        public void dispatchMessage(Message message)
        {
            if (message.what == 0)
            {
                selectedRow = -1;
                MinChartDetailSwitchView.this.invalidate();
            }
        }
    };

    /** 弹出窗口 */
    private PopupWindow popupWindow;

    /**
     * 关闭popup窗口
     */
    public void dismissPopup()
    {
        // Dismisses popupWindow when one is set and does nothing otherwise.
        if (popupWindow != null)
        {
            popupWindow.dismiss();
        }
    }

    /**
     * @param tradeViewShown
     *            the tradeViewShown to set
     */
    public void setTradeViewShowFlag(boolean tradeViewShown)
    {
        // Changing trade mode resets ggtViewType to the first GGT page. When trade mode is on and
        // the stock type is 1 or 16, the panel is forced back to the order book and the bottom bar
        // is updated.
        this.tradeViewShown = tradeViewShown;
        ggtViewType = GgtViewType.GGT_FIVE_TEN_DATA;
        // Loads the model from the container when none is cached yet, since the type check below
        // reads it.
        if (stockVo == null && container != null)
        {
            stockVo = container.getDataModel();
        }
        // 判断默认是否需要显示为交易界面
        if (this.tradeViewShown && (stockVo.getType() == 1 || stockVo.getType() == 16)
                && switchType != SwitchType.FIVE_TEN_DATA)
        {
            switchType = SwitchType.FIVE_TEN_DATA;
            updateBottomBar(switchType);
        }
    }

    /**
     * @param priceClickListener
     *            the priceClickListener to set
     */
    public void setTradeFestOnClickedPriceListener(PriceClickListener priceClickListener)
    {
        this.priceClickListener = priceClickListener;
    }

    /**
     * @return the tradeFestOnClickedPriceListener
     */
    public PriceClickListener getTradeFestOnClickedPriceListener()
    {
        return priceClickListener;
    }

}
