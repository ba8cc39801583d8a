/*
 * Draws an intraday minute chart: a latest-price line, an average-price line, a gradient fill in
 * the white theme, up/down count bars, an extended-session segment after the regular session, and
 * price and percent labels. loadData copies the price and average columns out of the holder's data
 * model, turns cumulative volume into per-minute volume and calls calculatePriceRange, which sets
 * maxPrice and minPrice symmetrically around yesterday's close. onDraw and drawContent then map
 * prices and points into the view through that range and the point counts. updateIndexFromTouch
 * reads the same arrays to build the crosshair readout, so loadData must run first. For
 * three-board stocks traded under one transfer way, the price line follows reference prices keyed
 * by each minute's time.
 */
package com.android.dazhihui.ui.widget.stockchart;

import com.android.dazhihui.util.NumberFormatter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.model.stock.Stock3301Vo;
import com.android.dazhihui.ui.model.stock.Stock3311Vo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.Map;

public class MinChartTreadPrice extends MinStockChartBaseView
{
  private int upColor, downColor, topTextColor, kechuangBgColor, kechuangDashColor, kechuangTimeColor, xjColor, jjColor; // 上涨\下跌\顶部文字颜色\科创板背景颜色\科创板框线颜色\科创板时间颜色\现价颜色\均价颜色
  /**
   * Stroke width of the price, average and extended lines; taken from a dimension, then overridden
   * by font size level thresholds in initPaint and setTheme.
   */
  private float lineWidth;
  /**
   * Per-minute latest and average prices, copied by loadData from columns 1 and 2 of the model's
   * minute data; sized to that data, with only the first getMinLength entries filled.
   */
  private int[] currentPrices, averagePrices;
  private Path pricePath = new Path(), averagePath = new Path();
  private ScreenState theme; // 主题
  /**
   * Kept symmetric around yesterday's close by calculatePriceRange; expandPriceRange may widen
   * them while drawing.
   */
  private int maxPrice, minPrice; // 中间区域最大值，最小值
  private Rect textBounds = new Rect(); // 存储文字矩形
  private int[] minVolumes; // 每分钟成交量
  private boolean portrait = true;
  private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Path fillPath = new Path();
  private int gradientStartColor = 0x4CA4CAFF;
  private int gradientEndColor = 0x4CA4CAFF;
  /**
   * Built on the first white-theme draw and reused on later draws, so it keeps that draw's leftX,
   * height and upper-limit y.
   */
  private LinearGradient fillGradient;
  /**
   * Both are refreshed by every onDraw and set to null outside the three-board case;
   * updateIndexFromTouch reads them.
   */
  private Map<Integer, Integer> sanBanPriceMap; // 三板参考价集合
  private int[][] minData; // 三板分时数据
  private int textSize;
  /**
   * Horizontal bounds of the plot area, recomputed by onDraw from the orientation.
   */
  private int leftX, rightX;

  public MinChartTreadPrice(Context context) {
    super(context);
  }

  public MinChartTreadPrice(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MinChartTreadPrice(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Calls setTheme first and then recomputes lineWidth, so for a non-white theme at level 1080 or
   * above the width ends as 3.2 here, not the 3.6 setTheme chose. A font size level of 0 keeps the
   * dip1 dimension.
   */
  @Override
  protected void initPaint() {
    super.initPaint();
    setTheme(ServerConnectionManager.getInstance().getColorTheme());
    textSize = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
    lineWidth = getResources().getDimension(R.dimen.dip1);
    if (ServerConnectionManager.getInstance().getFontSizeLevel() >= 1080) {
      lineWidth = 4.0f;
      if (ServerConnectionManager.getInstance().getColorTheme() != ScreenState.WHITE) {
        lineWidth = 3.2f;
      }
    } else if (ServerConnectionManager.getInstance().getFontSizeLevel() >= 720) {
      lineWidth = 2.6f;
      if (ServerConnectionManager.getInstance().getColorTheme() != ScreenState.WHITE) {
        lineWidth = 2.2f;
      }
    } else if (ServerConnectionManager.getInstance().getFontSizeLevel() != 0) {
      lineWidth = 1.7f;
      if (ServerConnectionManager.getInstance().getColorTheme() != ScreenState.WHITE) {
        lineWidth = 1.55f;
      }
    }
  }

  /**
   * 设置主题数据
   * 
   * @param theme 设置黑色或白色背景
   */
  public void setTheme(ScreenState theme) {
    this.theme = theme;
    // Only BLACK gets the dark palette; any other value, WHITE included, takes the light branch.
    if (theme == ScreenState.BLACK) {
      bgLineColor = getResources().getColor(R.color.minute_bg_line_color);
      topTextColor = getResources().getColor(R.color.white);
      jjColor = getResources().getColor(R.color.minute_default_jj_color);
      xjColor = getResources().getColor(R.color.minute_default_xj_color);
      kechuangBgColor = getResources().getColor(R.color.kechuang_min_bg_black);
      kechuangDashColor = getResources().getColor(R.color.kechuang_dash_black);
      kechuangTimeColor = getResources().getColor(R.color.kechuang_time_black);
      upColor = 0xFFFF424A;
      downColor = 0xFF3BAB59;
    } else {
      upColor = 0xFFEF3939;
      downColor = 0xFF01AA3B;
      topTextColor = getResources().getColor(R.color.minute_white_top_text);
      jjColor = getResources().getColor(R.color.minute_white_jj_color);
      xjColor = getResources().getColor(R.color.minute_white_xj_color);
      bgLineColor = getResources().getColor(R.color.minute_bg_line_color_white);
      kechuangBgColor = getResources().getColor(R.color.kechuang_min_bg_white);
      kechuangDashColor = getResources().getColor(R.color.kechuang_dash_white);
      kechuangTimeColor = getResources().getColor(R.color.kechuang_time_white);
    }
    // Same level thresholds as initPaint; non-white themes get a thinner line at each level.
    if (ServerConnectionManager.getInstance().getFontSizeLevel() >= 1080) {
      lineWidth = 4.0f;
      if (theme != ScreenState.WHITE) {
        lineWidth = 3.6f;
      }
    } else if (ServerConnectionManager.getInstance().getFontSizeLevel() >= 720) {
      lineWidth = 2.6f;
      if (theme != ScreenState.WHITE) {
        lineWidth = 2.2f;
      }
    } else if (ServerConnectionManager.getInstance().getFontSizeLevel() != 0) {
      lineWidth = 1.7f;
      if (theme != ScreenState.WHITE) {
        lineWidth = 1.55f;
      }
    }
    // Recolors the base grid for the current size; postInvalidate requests a redraw and may be
    // called off the UI thread.
    updateLineColor(getWidth(), getHeight());
    postInvalidate();
  }

  /**
   * 将价格数据转化到平面坐标的Y值
   * 
   * @param valueY 需要转化的值
   * @param greatestValue 中间部分(除去上下部分)最大值与最小值差值
   */
  private float priceToY(int valueY, int greatestValue) {
    int height = getHeight();
    // A negative offset clamps to 0, which maps to the bottom. The offset is scaled over height -
    // 2 pixels and measured up from height - 2: with height 202 and greatestValue 100, offset 50
    // gives temp 100 and y 100, offset 0 gives 200 and offset 100 gives 0; anything above the top
    // clamps to 0.
    valueY = valueY < 0 ? 0 : valueY;

    float temp = (valueY * 1.0f * (height - 2)) / greatestValue;

    return (height - temp - 2 > 0 ? height - temp - 2 : 0);
  }

  /**
   * 将百分比转化为Y值
   */
  private int percentToY(int percent) {

    int height = getHeight();

    // Maps a percent around the vertical middle: 0 lands at (height-1)/2 + 1, and ±120 moves a
    // quarter of the height less two pixels. With height 201, 0 gives 101, 120 gives 53 and -120
    // gives 149; onDraw draws each bar from this y back to the middle.
    return ((height - 1) >> 1) + 1 - ((height >> 2) - 2) * percent / 120;

  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Without a holder and its data model there is nothing to plot.
    if (holder == null)
      return;
    dataModel = holder.getDataModel();
    if (dataModel == null)
      return;
    // While the crosshair is enabled, no lines or labels are drawn.
    if (dataModel == null || dataModel.getMinData() == null || isCrossEnabled())
      return;
    boolean isSanBan = false;
    // The three-board path needs the feature switch, a three-board market type and transfer way 67
    // together; only then are the reference price map and raw minute rows cached for this draw and
    // for updateIndexFromTouch.
    isSanBan = AppConfig.isSupportThreeMarketStock20200107() && Functions.isThreeBoardMarket(dataModel.getMarketType()) && dataModel.getTransferWay() == 67;
    if (isSanBan) {
      sanBanPriceMap = dataModel.getSanBanReferencesPriceMap();
      minData = dataModel.getMinData();
    } else {
      sanBanPriceMap = null;
      minData = null;
    }
    canvas.save();
    // Orientation 1 uses the full width with leftX at least 1; any other orientation insets both
    // sides by dip35Px.
    if (orientation == 1) {
      rightX = getWidth();
      leftX = getPaddingLeft();
      if (leftX == 0) {
        leftX++;
      }
      portrait = true;
    } else {
      rightX = getWidth() - dip35Px;
      leftX = getPaddingLeft() + dip35Px;
      portrait = false;
    }
    // currentPrices stays null until loadData has run.
    if (dataModel == null || currentPrices == null) {
      return;
    }
    int count;
    int[] ds;
    int totalPoint;
    boolean extendedTrading = isExtendedTrading();
    // Extended-session prices may fall outside the range from calculatePriceRange, so the range is
    // widened before greatest and any y value are computed.
    if (extendedTrading && hasStockData()) {
      expandPriceRange();
    }
    pricePath.reset();
    averagePath.reset();
    fillPath.reset();
    int height = getHeight();
    fillPaint.setShader(new LinearGradient(leftX, height - 1, leftX, 1, gradientStartColor, gradientStartColor, Shader.TileMode.MIRROR));
    // The fill outline starts at the bottom-left corner, rises to the first price, follows the
    // price line and drops back to the bottom after the last point.
    fillPath.moveTo(leftX, height - 1);
    float x = 0, zy = 0, zt = 0;
    int greatest = maxPrice - minPrice;
    priceToY(currentPrices[0] - minPrice, greatest);
    zy = priceToY(currentPrices[0] - minPrice, greatest);
    fillPath.lineTo(leftX, zy);
    
    // The gradient fill is applied and drawn only in the white theme.
    boolean isWhiteT = ServerConnectionManager.getInstance().getColorTheme() == ScreenState.WHITE;
    if (isWhiteT) {
      if (null == fillGradient) {
        fillGradient = new LinearGradient(leftX, height - 1, leftX, priceToY(dataModel.getmUp() - minPrice, greatest), gradientEndColor, gradientStartColor,
            Shader.TileMode.MIRROR);
      }
      fillPaint.setShader(fillGradient);
    }
    count = dataModel.getMinLength();
    // If loadData has not yet caught up with a longer model, drawing stops here instead of reading
    // past the arrays.
    if (currentPrices.length < count)
      return;
    int dataType = dataModel.getType();
    totalPoint = dataModel.getMinTotalPoint();
    if (extendedTrading) {// 延长时间时加上科创板的点数
      totalPoint += dataModel.getKeChuangPoint();
    }
    // xPntEnd marks where the regular session ends and the extended one starts: with leftX 1,
    // rightX 243, 240 regular and 30 extended points it is 1 + 240 * 240 / 270, about 214.3.
    // Without extended trading it is the view's width.
    float xPntEnd = 0;
    if (extendedTrading) {
      xPntEnd = leftX + ((rightX - 2 - leftX) * 1.0f * dataModel.getMinTotalPoint() / (totalPoint));
    } else {
      xPntEnd = getWidth();
    }
    // zytem records the price y at the last regular index k, so the extended line starts where the
    // regular line ends; it stays -1 when the data stops before k.
    float zytem = -1;
    int k = dataModel.getMinTotalPoint() - 1;

    for (int i = 0; i < count; i++) {
      // Point i sits at step i + 1 of totalPoint equal steps across rightX - 2 - leftX; with leftX
      // 1, rightX 243 and 240 points, i = 0 lands at 2 and i = 239 at 241.
      x = leftX + ((rightX - 2 - leftX) * 1.0f * (i + 1) / totalPoint);
      // For three-board stocks the y follows the reference price looked up by the minute's
      // column-0 value; when the map has no entry, zy keeps the previous point's value.
      if (isSanBan && sanBanPriceMap != null && minData != null) {
        if (minData.length > i && minData[i] != null && minData[i].length > 0) {
          Integer sanBanavg = sanBanPriceMap.get(minData[i][0]);
          if (sanBanavg != null) {
            zy = priceToY(sanBanavg - minPrice, greatest);
          }
        }
      }
      else {
        zy = priceToY(currentPrices[i] - minPrice, greatest);
      }
      zt = priceToY(averagePrices[i] - minPrice, greatest);
      zytem = (i == k) ? zy : zytem;
      // The fill path already rose to the first price at leftX, so it gets no moveTo here.
      if (i == 0) {
        pricePath.moveTo(x, zy);
        averagePath.moveTo(x, zt);
      } else {
        pricePath.lineTo(x, zy + 2);
        averagePath.lineTo(x, zt + 2);
        fillPath.lineTo(x, zy + 2);
      }
      // 画涨跌数柱线
      ds = dataModel.getHsZdNum();
      // Count bars are drawn only for type 0 and only while ds has an entry for the index;
      // negative values take one fixed color, the rest another.
      if ((dataType == 0) && (null != ds) && (ds.length > 0) && i < ds.length) {
        int volumeY = percentToY(ds[i]);
        int color = ds[i] < 0 ? 0xFF4CA927 : 0xFFFF0101;
        paint.setColor(color);
        canvas.drawLine(x, volumeY, x, (getHeight() - 1) / 2 + 1, paint);
      }

      if (i == count - 1) {
        fillPath.lineTo(x, height - 1);

      }
    }

    if (isWhiteT) {
      fillPath.close();
      canvas.drawPath(fillPath, fillPaint);
    }

    // The stroke width of the shared paint is saved and restored after the lines because the
    // labels below reuse the same paint.
    float orStrokeWidth = paint.getStrokeWidth();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(lineWidth);
    paint.setColor(jjColor);
    // The average line is left out for three-board stocks and whenever hideAveragePriceLine says
    // so.
    if (!isSanBan && !Functions.hideAveragePriceLine(dataModel)) {
      canvas.drawPath(averagePath, paint);
    }
    paint.setColor(xjColor);
    canvas.drawPath(pricePath, paint);
    // Red dots mark the minutes whose column 3 in the minute data is positive, placed on the
    // latest price rather than on the reference price line.
    if (isSanBan && sanBanPriceMap != null) {
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(0xFFFF0000);
      for (int i = 0; i < count; i++) {
        x = leftX + ((rightX - 2 - leftX) * 1.0f * (i + 1) / totalPoint);
        zy = priceToY(currentPrices[i] - minPrice, greatest);
        if (minData != null && i < minData.length && minData[i] != null && minData[i][3] > 0) {
          canvas.drawCircle(x, zy + 2, 6, paint);
        }
      }
    }
    paint.setStrokeWidth(orStrokeWidth);
    paint.setStyle(Paint.Style.FILL);

    paint.setStrokeWidth(2);
    // The extended segment reuses pricePath and fillPath, so the regular paths are drawn before
    // they are reset here. It reads Stock3311Vo when useStock3311Data allows and Stock3301Vo
    // otherwise, with the same steps in both branches.
    if (hasStockData()) {
      if (Functions.useStock3311Data(dataModel)) {
        Stock3311Vo stock3311Vo = dataModel.getStock3311Vo();

        pricePath.reset();
        fillPath.reset();
        count = stock3311Vo.getCount();
        // The check is true while zytem is still -1, so the segment then starts at its own first
        // price.
        if (!(zytem >= 0)) {
          zytem = priceToY(stock3311Vo.getPrice(0) - minPrice, greatest);
        }
        int keChuangPoint = dataModel.getKeChuangPoint();
        pricePath.moveTo(xPntEnd, zytem);
        if (isWhiteT) {
          fillPath.moveTo(xPntEnd, height - 1);
          fillPath.lineTo(xPntEnd, zytem);
        }
        for (int i = 0; i < count; i++) {
          // Extended points split the span from xPntEnd to rightX into keChuangPoint steps, again
          // placing point i at step i + 1.
          x = (xPntEnd + (rightX - xPntEnd) * 1.0f * (i + 1) / keChuangPoint);
          zy = priceToY(stock3311Vo.getPrice(i) - minPrice, greatest);
          pricePath.lineTo(x, zy + 2);
          if (isWhiteT) {
            fillPath.lineTo(x, zy + 2);
            if (i == count - 1) {
              fillPath.lineTo(x, height - 1);
            }
          }
        }
      } else {
        Stock3301Vo stock3301Vo = dataModel.getStock3301Vo();

        pricePath.reset();
        fillPath.reset();
        count = stock3301Vo.getCount();
        if (!(zytem >= 0)) {
          zytem = priceToY(stock3301Vo.getPrice(0) - minPrice, greatest);
        }
        int keChuangPoint = dataModel.getKeChuangPoint();
        pricePath.moveTo(xPntEnd, zytem);
        if (isWhiteT) {
          fillPath.moveTo(xPntEnd, height - 1);
          fillPath.lineTo(xPntEnd, zytem);
        }
        for (int i = 0; i < count; i++) {
          x = (xPntEnd + (rightX - xPntEnd) * 1.0f * (i + 1) / keChuangPoint);
          zy = priceToY(stock3301Vo.getPrice(i) - minPrice, greatest);
          pricePath.lineTo(x, zy + 2);
          if (isWhiteT) {
            fillPath.lineTo(x, zy + 2);
            if (i == count - 1) {
              fillPath.lineTo(x, height - 1);
            }
          }
        }
      }

      if (isWhiteT) {
        fillPath.close();
        canvas.drawPath(fillPath, fillPaint);
      }
      paint.setAntiAlias(true);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(lineWidth);
      paint.setColor(xjColor);
      canvas.drawPath(pricePath, paint);
    }

    // cp holds the bottom of the range; percentText is its distance below yesterday's close, cut
    // to one decimal: bottom 900 and close 1000 give -10.0%.
    int cp = minPrice;
    int close = dataModel.getCp();// 昨收
    String clText = NumberFormatter.formatPrice(cp, dataModel.getmDecimalLen());
    String percentText = null;
    if (close == 0) {
      percentText = "--";
    } else {
      float cha = Math.abs(cp - close);
      percentText = (int) (cha * 100f / close * 10) / 10.0 + "%";
      percentText = "-" + percentText;
    }

    // Type 0 prices drop the decimal point and decimals: with two decimals, 3050.12 becomes 3050.
    if (dataModel.getType() == 0) {
      clText = clText.substring(0, clText.length() - dataModel.getmDecimalLen() - 1);
    }
    int realTextSize = textSize;
    
    paint.setFakeBoldText(false);
    paint.setTypeface(Typeface.DEFAULT);
    paint.setStrokeWidth(0);
    paint.setStyle(Paint.Style.FILL);
    paint.setTextSize(realTextSize);
    paint.getTextBounds(percentText, 0, percentText.length(), textBounds);
    paint.getTextBounds(clText, 0, clText.length(), textBounds);
    // Percent labels are right-aligned at the end of the regular session, which equals rightX when
    // no extended points are added.
    int percentRight = (rightX * dataModel.getMinTotalPoint()) / totalPoint;
    String text, percent;
    // Three label rows: the top shows maxPrice in upColor, the middle the midpoint in
    // topTextColor, the bottom minPrice in downColor, spaced evenly from y 2 to height - textSize
    // - 3. With close 1000 and range 900-1100 the rows read 1100, 1000 and 900 with percents 10.0%
    // and -10.0%; the middle row gets no percent.
    for (int i = 0; i < 3; i++) {
      int price = maxPrice - greatest * i / 2;
      int fontHeight = (height - realTextSize - 5) * i / 2 + 2;
      text = NumberFormatter.formatPrice(price, dataModel.getmDecimalLen());
      if (close != 0) {
        percent = String.format("%.1f", Float.valueOf(Math.abs(price - close) * 100f / close)) + "%";
        if (i == 2) {
          percent = "-" + percent;
        }
      } else {
        percent = "--";
      }
      if (dataModel.getType() == 0 && !TextUtils.isEmpty(text)) {
        text = text.substring(0, text.length() - dataModel.getmDecimalLen() - 1);
      }
      paint.setColor(i < 1 ? upColor : i == 1 ? topTextColor : downColor);
      paint.setTextAlign(Paint.Align.LEFT);
      canvas.drawText(text, 2, fontHeight - paint.getFontMetrics().ascent, paint);

      if (i != 1) {
        // On the bottom row with extended trading, the usual percent is replaced by a fixed 15:30
        // label at the right edge, the latest close at the start of the extended area and the
        // percent just left of it.
        if (i == 2 && extendedTrading) {
          paint.setTextAlign(Paint.Align.RIGHT);
          text = "15:30";
          paint.getTextBounds(text, 0, text.length(), textBounds);
          // Shrinks the label one pixel at a time until it fits between xPntEnd and the right edge
          // less two line widths, stopping once the size no longer exceeds lineWidth; the
          // (textSize - realTextSize) / 2 shift keeps smaller text centered on the row.
          while ((textBounds.width() > (getWidth() - xPntEnd) - lineWidth * 2)) {
            if (realTextSize <= lineWidth) {
              break;
            }
            --realTextSize;
            paint.setTextSize(realTextSize);
            paint.getTextBounds(text, 0, text.length(), textBounds);
          }
          paint.setColor(kechuangTimeColor);
          canvas.drawText(text, getWidth(),
              (((textSize - realTextSize) / 2 + fontHeight) - paint.getFontMetrics().ascent), paint);

          // 画科创板最新价和科创板最新价相对于收盘价的比例
          text = NumberFormatter.formatClosePrice(dataModel.getMinLatestColse());
          paint.getTextBounds(text, 0, text.length(), textBounds);

          // Alignment is still RIGHT, so the close price ends at xPntEnd; textBounds now holds its
          // width, which places the percent label to its left.
          canvas.drawText(text, xPntEnd,
              (((textSize - realTextSize) / 2 + fontHeight) - paint.getFontMetrics().ascent), paint);
          paint.setTextSize(textSize);
          paint.setColor(downColor);
          canvas.drawText(percent, xPntEnd - this.textBounds.width() - lineWidth * 2,
              (fontHeight - paint.getFontMetrics().ascent), paint);
        } else {
          paint.setTextAlign(Paint.Align.RIGHT);
          canvas.drawText(percent, percentRight - 2, (fontHeight - paint.getFontMetrics().ascent), paint);
        }
      }
    }
    canvas.restore();


  }
  private void expandPriceRange() {
    int current3301Max = dataModel.getStock3301Vo().getMaxPrice();
    int current3301Min = dataModel.getStock3301Vo().getMinPrice();
    // Runs only when extended data leaves the current range; the new half span k is the largest
    // distance from yesterday's close among the four bounds, keeping the range symmetric. Close
    // 1000, range 950-1050 and an extended high of 1080 give k 80 and range 920-1080, which stays
    // in the fields until calculatePriceRange runs again.
    if (current3301Max > maxPrice || current3301Min < minPrice) {
      int close = dataModel.getCp();
      int k = Math.abs(current3301Max - close);
      k = Math.max(k, Math.abs(maxPrice - close));
      k = Math.max(k, Math.abs(current3301Min - close));
      k = Math.max(k, Math.abs(minPrice - close));
      maxPrice = close + k;
      minPrice = close - k;

    }
  }

  @Override
  protected void drawContent(Canvas canvas) {
    int leftX = getPaddingLeft();
    int rightX = getWidth();
    // Repeats onDraw's orientation rule on local copies so the grid lines up with the plotted
    // points.
    if (orientation == 1) {
      rightX = getWidth();
      leftX = getPaddingLeft();
      if (leftX == 0) {
        leftX++;
      }
      portrait = true;
    } else {
      rightX = getWidth() - dip35Px;
      leftX = getPaddingLeft() + dip35Px;
      portrait = false;
    }
    int height = getHeight();
    int top = getPaddingTop();
    int right = getPaddingRight();
    int bottom = getPaddingBottom();
    canvas.save();
    // 画底纹
    boolean extendedTrading = isExtendedTrading();
    float flag = 0;
    if (extendedTrading) {
      if (extendedTrading) {
        // flag is the x where the extended session starts, the same formula as xPntEnd in onDraw.
        flag = leftX + ((rightX - 2 - leftX) * 1.0f * dataModel.getMinTotalPoint() / (dataModel.getMinTotalPoint() + dataModel.getKeChuangPoint()));
      } else {
        flag = rightX;
      }
      // The extended background is filled only when that boundary lies left of the right padding
      // edge.
      if (flag < rightX - right) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(kechuangBgColor);
        canvas.drawRect(flag, 0, rightX, getHeight(), paint);
      }
    }

    paint.setColor(bgLineColor);
    paint.setStyle(Paint.Style.STROKE);
    float strokeWidth = paint.getStrokeWidth();
    paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip1));
    // The outer frame is drawn only outside orientation 1.
    if (orientation != 1) {
      canvas.drawRect(leftX, top, rightX - right, height - bottom, paint);
    }
    int perWidth = (rightX - leftX - right) / 4;
    int perHeight = (height - top - bottom) / 4;
    // With extended trading, the vertical lines split only the regular span from leftX to flag
    // into quarters.
    int perCPWidth = extendedTrading ? (int) ((flag - leftX) / 4.0f) : perWidth;
    paint.setStyle(Paint.Style.FILL);
    // Three rows at quarter heights: the middle one is a solid line at two thirds of the saved
    // stroke width, the others are dotted with a one-pixel dash every 6 pixels. Each pass also
    // draws a vertical dotted line, one-pixel dashes every 9 pixels, at the next quarter;
    // resetting to strokeWidth drops the dip1 width used for the frame.
    for (int i = 0; i < 3; i++) {
      paint.setStrokeWidth(strokeWidth);
      if (i == 1) { // 画中线时
        paint.setStrokeWidth(2 * strokeWidth / 3);
        canvas.drawLine(leftX, top + perHeight * 2, rightX - right, top + perHeight * 2, paint);
      } else {
        int hegit = top + perHeight * (i + 1);
        int width = leftX + 6;
        for (; width < rightX - right; width += 6) {
          canvas.drawLine(width, hegit, width + 1, hegit, paint);
        }
      }
      int x = leftX + perCPWidth * (i + 1);
      int y = top + 6;
      for (; y < height - bottom; y += 9) {
        canvas.drawLine(x, y, x, y + 1, paint);
      } // 画竖向虚线
    }
    // A dotted line with two-pixel dashes marks the boundary of the extended area.
    if (extendedTrading) {
      if (flag < rightX - right) {
        int figty = top + 6;
        for (; figty < height - bottom; figty += 9) {
          canvas.drawLine(flag, figty, flag, figty + 2, paint);
        }
      }
    }

    paint.setStrokeWidth(strokeWidth);
    canvas.restore();
  }

  public void loadData() {
    if (holder != null) {
      dataModel = holder.getDataModel();
      if (dataModel == null)
        return;
      int[][] minData = dataModel.getMinData();
      if (minData != null) {
        // Arrays are reallocated only when the minute data length changes; data of the same length
        // overwrites them in place.
        if (averagePrices == null || averagePrices.length != minData.length) {
          averagePrices = new int[minData.length];
          currentPrices = new int[minData.length];
          minVolumes = new int[minData.length];
        }
        long[] tmpMinTradeVolum = dataModel.getMinTradeVolum();
        // Only the first getMinLength rows are copied. The first minute's volume comes from column
        // 3; each later one is the difference of cumulative volumes, so totals 500 and 800 give
        // 300.
        for (int i = 0; i < dataModel.getMinLength(); i++) {
          currentPrices[i] = minData[i][1];
          averagePrices[i] = minData[i][2];
          if (i == 0) {
            minVolumes[i] = minData[i][3];
          } else {
            minVolumes[i] = (int) (tmpMinTradeVolum[i] - tmpMinTradeVolum[i - 1]);
          }
        }
        // The range is recomputed from the fresh data before the redraw; invalidate below runs
        // even when nothing was loaded.
        calculatePriceRange();
      }
    }
    invalidate();
  }

  public int[][] updateIndexFromTouch(int index) {
    // Returns value/color pairs: row 0 time, row 1 price, row 2 yesterday's close, then for
    // regular minutes row 3 average price and row 4 volume, and for extended points row 3 volume.
    // holder must be set before calling.
    int[][] temp = null;
    dataModel = holder.getDataModel();
    if (dataModel == null || dataModel.getMinData() == null)
      return temp;
    int[][] minData = dataModel.getMinData();
    int currentPrice = 0;
    int close = dataModel.getCp();
    Stock3301Vo.Item item = null;
    // Indexes below getMinTotalPoint read the regular arrays; others look up the Stock3301Vo item
    // for that screen index, falling back to the latest price and time 0 when there is none.
    if (index < dataModel.getMinTotalPoint()) {
      temp = new int[5][2];
      currentPrice = currentPrices[index];
      temp[0][0] = minData == null ? 0 : (index < minData.length ? minData[index][0] : 0);
    } else {
      temp = new int[4][2];
      item = dataModel.getStock3301Vo().getItemByScreenIndex(index);
      currentPrice = item == null ? dataModel.getZxj() : item.getPrice();
      temp[0][0] = item == null ? 0 : item.getTime();
    }
    temp[0][1] = 0xffffff00;// 时间颜色
    boolean isSanBan = AppConfig.isSupportThreeMarketStock20200107() && Functions.isThreeBoardMarket(dataModel.getMarketType()) && dataModel.getTransferWay() == 67;
    // For a three-board minute whose column 3 is zero, the price is the reference price of the
    // nearest earlier minute found in sanBanPriceMap, or currentPrices[0] if none is found down to
    // index 0. The search reads sanBanPriceMap and the minData field cached by the last onDraw,
    // not the local minData.
    if (isSanBan && minData[index][3] == 0) {// 无分时成交的点
      int i = index;
      while (i >= 0) {
       if (sanBanPriceMap.get(this.minData[i][0]) != null){
         currentPrice = sanBanPriceMap.get(this.minData[i][0]);
         break;
       }
       if (i == 0){
         currentPrice = currentPrices[0];
       }
       i--;
      }
    }

    temp[1][0] = currentPrice;
    temp[1][1] = NumberFormatter.getPriceColor(currentPrice, close);

    temp[2][0] = close;
    // Row 2 takes the color of the current price against the close, the same as row 1.
    temp[2][1] = NumberFormatter.getPriceColor(currentPrice, close);

    if (index < dataModel.getMinTotalPoint()) {
      if (averagePrices != null) {
        int avgPrice = averagePrices[index];
        temp[3][0] = avgPrice;
        temp[3][1] = NumberFormatter.getPriceColor(avgPrice, close);
      }
      if (minVolumes != null) {
        temp[4][0] = minVolumes[index];
      }
      temp[4][1] = 0xffffff00;
      // The white theme replaces the fixed label colors of the time and volume rows.
      if (theme == ScreenState.WHITE) {
        temp[0][1] = 0xff222222;
        temp[4][1] = 0xff222222;
      }
    } else {
      // The item's total volume is shown when the market flag is 8646 and showTotalVolume allows;
      // otherwise its delta volume, filled in only once loadData has allocated minVolumes.
      if (AppConfig.getMarketFlag() == 8646 && Functions.showTotalVolume(dataModel)) {
        temp[3][0] = item == null ? 0 : item.getVolumn();
      } else {
        if (minVolumes != null) {
          temp[3][0] = item == null ? 0 : item.getDeltaVol();
        }
      }
      temp[3][1] = 0xffffff00;
      if (theme == ScreenState.WHITE) {
        temp[0][1] = 0xff222222;
        temp[3][1] = 0xff222222;
      }
    }
    return temp;
  }

  /**
   * 得到最大值
   * 
   * @return 最大值
   */
  public int getMaxPrice() {
    return maxPrice;
  }

  /**
   * 得到最小值
   * 
   * @return 最小值
   */
  public int getMinPrice() {
    return minPrice;
  }

  /**
   * 得到每分钟的价格
   * 
   * @return 每分钟价格数据
   */
  public int[] getCurrentPrices() {
    return currentPrices;
  }

  public void setPortrait(boolean portrait) {
    this.portrait = portrait;
  }

  /**
   * 计算上下限
   */
  public void calculatePriceRange() {
    if (dataModel == null) {
      return;
    }

    // 分时价格与均价的最大值、最小值
    int max = Integer.MIN_VALUE;
    int min = Integer.MAX_VALUE;
    int[][] datas = dataModel.getMinData();
    if (datas != null) {
      // The model's limits seed the range, then the loop widens it to every price and average in
      // the loaded minutes.
      minPrice = dataModel.getmDp();// 设置下限
      maxPrice = dataModel.getmUp();// 设置上限
      for (int i = 0; i < dataModel.getMinLength(); i++) {
        if (datas[i][1] > max) {
          max = datas[i][1];
        }
        if (datas[i][1] < min) {
          min = datas[i][1];
        }
        if (datas[i][2] > max) {
          max = datas[i][2];
        }
        if (datas[i][2] < min) {
          min = datas[i][2];
        }
      }

      maxPrice = Math.max(maxPrice, max);
      minPrice = Math.min(minPrice, min);

      // Both branches make the range symmetric around yesterday's close using the larger distance
      // from it.
      int close = dataModel.getCp();// 昨收
      if (dataModel.getType() == 0) {
        int greatestMinus = Math.abs(maxPrice - close);
        int minusMinis = Math.abs(minPrice - close);
        greatestMinus = Math.max(greatestMinus, minusMinis);
        // When maxPrice and minPrice are both 0 and the distance equals close, it falls back to
        // 28.
        if (greatestMinus == close && maxPrice == 0 && minPrice == 0) {
          greatestMinus = 28;
        }

        if (close == 0) {
          maxPrice = 2;
          minPrice = 0;
        } else {
          // Type 0 turns the distance into whole percent of close plus one: close 3000 and
          // distance 100 give luhu 4 and range 2880-3120.
          int luhu = greatestMinus * 100 / close + 1;
          maxPrice = close + close * luhu / 100;
          minPrice = close - close * luhu / 100;
        }
      } else {

        int greatestMinus = Math.abs(maxPrice - close);
        int minusMinis = Math.abs(minPrice - close);
        greatestMinus = Math.max(greatestMinus, minusMinis);
        // Other types use the raw distance with a floor of 2: close 1000, high 1050 and low 980
        // give 950-1050.
        if (greatestMinus < 2) {
          greatestMinus = 2;
        } else if (greatestMinus == close && maxPrice == 0 && minPrice == 0) {
          greatestMinus = 28;
        }
        maxPrice = close + greatestMinus;
        minPrice = close - greatestMinus;
      }
    }
  }

}
