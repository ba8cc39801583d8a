/*
 * Draws the minute chart's volume bars, one per minute, each colored up or down by comparing its
 * close with the previous one. During extended trading it adds bars for after-hours items, drawn
 * on a shaded background past the regular session. updateData must run first: it derives
 * per-minute volumes, closes and the scale maximum from the holder's data model, and onDraw draws
 * nothing while volumes is null. In portrait the top row also prints the scale maximum, the last
 * volume and the current hand.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.model.stock.Stock3301Vo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNumberFormat;
import com.android.dazhihui.util.TextFormat;
import com.android.dazhihui.R;

public class MinChartTradeVolumnView extends MinStockChartBaseView {
	/**
	 * Close per minute, taken from column 1 of the minute data and used only to pick bar colors.
	 */
	private int[] closePrices;
	private int[] volumes;
	/**
	 * Top of the bar scale. updateData resets it, and onDraw may raise it to the after-hours
	 * maximum, so it can only grow until the next update.
	 */
	private int maxVolume;
	private int upColor;
	private int downColor;
	private int textColor;
	private int textSize;

	/** 科创板背景颜色 */
	private int kechuangBgColor;

	private Rect textBounds = new Rect();

	/** 是否竖屏 */
	private boolean portrait = true;

	public MinChartTradeVolumnView(Context context) {
		super(context);
	}

	public MinChartTradeVolumnView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MinChartTradeVolumnView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runs from the base class set-up: applies theme colors, then reads the label text size.
	 */
	@Override
	protected void initPaint() {
		super.initPaint();
		ServerConnectionManager scm = ServerConnectionManager.getInstance();
		applyTheme(scm.getColorTheme());
		textSize = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
	}

	/**
	 * Besides the colors, this refreshes the base grid line color via updateLineColor at the
	 * current size, which is 0x0 before layout.
	 */
	public void applyTheme(ScreenState state) {
		if (state == ScreenState.BLACK) {
			bgLineColor = getResources().getColor(R.color.minute_bg_line_color);
			textColor = getResources().getColor(R.color.minute_default_volum_text_color);
			downColor = getResources().getColor(R.color.minute_default_volum_low_color);
			upColor = getResources().getColor(R.color.minute_default_volum_up_color);
			kechuangBgColor = getResources().getColor(R.color.kechuang_min_bg_black);
		} else {
			bgLineColor = getResources().getColor(R.color.minute_bg_line_color_white);
			textColor = getResources().getColor(R.color.minute_white_top_text);
			downColor = getResources().getColor(R.color.minute_default_volum_low_color);
			upColor = getResources().getColor(R.color.minute_default_volum_up_color);
			kechuangBgColor = getResources().getColor(R.color.kechuang_min_bg_white);
		}
		int width = getWidth();
		int height = getHeight();
		updateLineColor(width, height);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (holder == null) {
			return;
		}
		dataModel = holder.getDataModel();
		if (dataModel == null || dataModel.getMinData() == null) {
			return;
		}
		// While the cross cursor is active, no bars or labels are drawn.
		if (isCrossEnabled()) {
			return;
		}
		canvas.save();
		dataModel = holder.getDataModel();

		if (dataModel == null) {
			canvas.restore();
			return;
		}
		// volumes stays null until updateData has run once.
		if (volumes == null) {
			return;
		}
		// 视图宽度
		int width = getWidth();
		int height = getHeight();
		int lift = getPaddingLeft();
		if (lift == 0) {
			lift = 1;
		}
		int step = dataModel.getMinLength();
		// Bars need one volume per minute; an array shorter than the minute count skips drawing.
		if (step == 0 || volumes.length < step) {
			canvas.restore();
			return;
		}
		boolean kcEnabled = Functions.isStarMarket(dataModel.getStockExtendedStatus());
		boolean kc = Functions.hasAfterHoursTrading(dataModel);
		boolean kechuang = isExtendedTrading();
		// Extended trading widens the x axis by the after-hours points and raises maxVolume, so
		// both sessions share one scale.
		int totalPoints = dataModel.getMinTotalPoint() + (kechuang ? dataModel.getKeChuangPoint() : 0);
		if (kechuang) {
			maxVolume = Math.max(maxVolume, dataModel.getStock3301Vo().getMaxVol());
		}
		int cp = dataModel.getCp();
		for (int i = 0; i < step; i++) {
			// Integer x: with width 242 and 240 points, bar 0 sits at lift+1 and bar 239 at
			// lift+240.
			int x = lift + (i + 1) * (width - 2) / totalPoints;
			int y = updateIndexFromTouch(volumes[i]);
			int color;
			// The first bar compares its close with cp and the rest with the previous minute's
			// close; equal counts as up.
			if (i == 0) {
				color = closePrices[0] - cp >= 0 ? upColor : downColor;
			} else {
				color = closePrices[i] - closePrices[i - 1] >= 0 ? upColor : downColor;
			}
			// Bars use a 3 px stroke, and the previous width is restored afterwards so later
			// drawing keeps its width.
			float sw = paint.getStrokeWidth();
			paint.setColor(color);
			paint.setStrokeWidth(3f);
			canvas.drawLine(x, y, x, height - 2, paint);
			paint.setStrokeWidth(sw);
		}
		if (hasStockData()) {
			// 绘制盘后数据
			final Stock3301Vo stock01 = dataModel.getStock3301Vo();
			int length = stock01.getCount();
			final int minPoint = dataModel.getMinTotalPoint();
			Stock3301Vo.Item item1 = null;
			Stock3301Vo.Item item2 = null;
			// After-hours bars continue after minPoint. Null items are skipped, and item2 keeps
			// the last drawn item, so each color compares with the nearest earlier present item;
			// the first compares with cp.
			for (int i = 0; i < length; i++) {
				int x = lift + (i + minPoint + 1) * (width - 2) / totalPoints;
				item1 = stock01.getItem(i);
				if (item1 == null) {
					continue;
				}
				int y = updateIndexFromTouch(item1.getDeltaVol());
				int color;
				int price = item1.getPrice();
				if (item2 == null) {
					color = price - cp >= 0 ? upColor : downColor;
				} else {
					color = item1.getPrice() - item2.getPrice() >= 0 ? upColor
							: downColor;
				}
				float sw = paint.getStrokeWidth();
				paint.setColor(color);
				paint.setStrokeWidth(3f);
				canvas.drawLine(x, y, x, height - 1, paint);
				paint.setStrokeWidth(sw);
				item2 = item1;
			}
		}
		if (portrait) {
			paint.setTextSize(textSize);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextAlign(Paint.Align.RIGHT);
			String maxVolum = String.valueOf(maxVolume);
			// After-hours stocks get amount formatting and star-market stocks unit formatting,
			// both only for a positive maximum; anything else gets generic volume formatting of
			// the parsed number.
			if (kc && maxVolume > 0) {
				maxVolum = TextFormat.formatAmount(maxVolum, true);
			} else if (kcEnabled && maxVolume > 0) {
				maxVolum = StockNumberFormat.formatWithUnit(maxVolum, true);
			} else {
				maxVolum = Functions.formatVolume(CommonUtils.parseLongOrZero(maxVolum));
			}
			int x = lift + 2;
			// The label is right-aligned at the right edge; 2 minus ascent puts the text top 2 px
			// below the view top.
			canvas.drawText(maxVolum, getWidth() - 2, 2 - paint.getFontMetrics().ascent, paint);

			// Type 0 shows only the maximum label.
			if (dataModel.getType() == 0) {
				return;
			}
			// 当前量 和 现手的绘制
			paint.setTextAlign(Paint.Align.LEFT);
			paint.getTextBounds(maxVolum, 0, maxVolum.length(), textBounds);
			x = x + textBounds.width() + 15;
			String labelText = Functions.formatLabel("量:", dataModel);
			// For star-market or after-hours stocks the volume label restarts at the left edge
			// instead of after the maximum's width.
			if (kcEnabled || kc) {
				x = lift + 2;
			}
			canvas.drawText(labelText, x, 2 - paint.getFontMetrics().ascent, paint);
			paint.getTextBounds(labelText, 0, labelText.length(), textBounds);
			int w = textBounds.width();
			// A negative last-minute volume in the array is clamped to 0.
			if (volumes[step - 1] < 0) {
				volumes[step - 1] = 0;
			}
			String m = String.valueOf(dataModel.getLastVol());
			if (kc) {
				m = TextFormat.formatStringFlag(m, true);
			} else if (kcEnabled) {
				m = StockNumberFormat.formatWithUnitBase(m, true);
			}
			x = x + w + 15;
			canvas.drawText(m, x, 2 - paint.getFontMetrics().ascent, paint);
			paint.getTextBounds(m, 0, m.length(), textBounds);
			x = x + textBounds.width() + 15;
			int type = dataModel.getMarketType();
			int xsVol = 0;
			// Current hand comes from the after-hours value while after-hours trading is reported.
			// Otherwise it comes from the regular value for market types 0, 1, 11, 12 and 13, and
			// stays 0 in any other case. A negative value hides the label and its number.
			if ((kcEnabled || kc) && dataModel.getStock3302Vo().isAfterHoursTrading()) {
				xsVol = dataModel.getKeChuangXsVol();
			} else if (dataModel.getType() != 0
					&& (type == 1 || type == 0
							|| type == 11
							|| type == 12 || type == 13)) {
				xsVol = dataModel.getmXsVol();
			}
			if (xsVol < 0) {
				return;
			}
			labelText = Functions.formatLabel("现手:", dataModel);
			canvas.drawText(labelText, x, 2 - paint.getFontMetrics().ascent, paint);
			paint.getTextBounds(labelText, 0, labelText.length(), textBounds);
			x += textBounds.width() + 15;
			m = String.valueOf(xsVol);
			if (kc) {
				m = TextFormat.formatStringFlag(m, true);
			} else if (kcEnabled) {
				m = StockNumberFormat.formatWithUnitBase(m, true);
			}
			canvas.drawText(m, x, 2 - paint.getFontMetrics().ascent, paint);
		}
		canvas.restore();
	}

	/**
	 * Maps a volume to a bar top as y = height+1 - volume/max*(height-1). Example: height 101 and
	 * max 1000 give y 52 for volume 500 and y 2 for volume 1000. With max 0, every bar collapses
	 * to height-2.
	 */
	private int updateIndexFromTouch(int volume) {
		int y;
		int height = getHeight();
		int max = maxVolume;
		int rawY = (int) (volume * 1.0f / max * (height - 1));
		y = max == 0 ? (height - 2) : height + 1 - rawY;
		return y;
	}

	/**
	 * Background: shading for the after-hours region, a full frame in landscape or only a top line
	 * in portrait, and a dotted line across the vertical middle.
	 */
	@Override
	protected void drawContent(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		int top = getPaddingTop();
		int left = getPaddingLeft();
		int right = getPaddingRight();
		int bottom = getPaddingBottom();

		canvas.save();
		// 绘制科创板背景
		boolean kechuang = isExtendedTrading();
		if (kechuang) {
			int total = dataModel.getMinTotalPoint()
					+ (kechuang ? dataModel.getKeChuangPoint() : 0);
			// Shading starts where the regular points end: w 302, left 0 and 240 of 300 points
			// give x = 300*240/300 = 240.
			float x = left + (w - 2 - left) * 1.0f
					* dataModel.getMinTotalPoint() / total;
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(kechuangBgColor);
			canvas.drawRect(x, 0, getWidth(), getHeight(), paint);
		}

		paint.setColor(bgLineColor);
		paint.setStyle(Paint.Style.STROKE);
		float strokeWidth = paint.getStrokeWidth();
		paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip1));
		if (!portrait) {
			canvas.drawRect(left, top, w - right, h - bottom, paint);
		} else {
			canvas.drawLine(left, top, w - right, top, paint);
		}
		int startY = top + (h - top - bottom) / 2;
		// Dots are 1 px dashes every 6 px, starting 6 px in from the left padding.
		for (int i = left + 6; i < w - right; i += 6) {
			canvas.drawLine(i, startY, i + 1, startY, paint);
		}
		paint.setStrokeWidth(strokeWidth);
		canvas.restore();
	}

	/**
	 * Rebuilds closePrices, volumes and maxVolume from the data model, stores the volumes back on
	 * it and requests a redraw; each data change needs this call before onDraw can show new bars.
	 */
	public void updateData() {
		if (holder == null) {
			return;
		}
		dataModel = holder.getDataModel();
		if (dataModel == null) {
			return;
		}
		int[][] mData = dataModel.getMinData();
		if (mData == null) {
			return;
		}
		// Starts below any volume so the first minute sets it; with zero minutes it stays
		// Integer.MIN_VALUE.
		maxVolume = Integer.MIN_VALUE;
		long[] tradeVolume = dataModel.getMinTradeVolum();
		// Both arrays are kept while the minute data length is unchanged and reallocated
		// otherwise.
		if (closePrices == null || closePrices.length != mData.length) {
			closePrices = new int[mData.length];
			volumes = new int[mData.length];
		}
		for (int i = 0; i < dataModel.getMinLength(); i++) {
			closePrices[i] = mData[i][1];
			if (i == 0) {
				// The first minute reads column 3 directly; later minutes are differences of the
				// cumulative traded volume, so cumulative 100, 250, 400 give 150 and 150 for
				// minutes 1 and 2.
				volumes[i] = mData[i][3];
			} else {
				volumes[i] = (int) (tradeVolume[i] - tradeVolume[i-1]);
			}
			if (volumes[i] > maxVolume) {
				maxVolume = volumes[i];
			}
		}
		dataModel.setTradeVolum(volumes);
		invalidate();
	}

	/**
	 * @param portrait
	 *            竖屏为true
	 */
	public void setPortrait(boolean portrait) {
		// Portrait draws the top labels and only a top border; landscape draws a full frame and no
		// text.
		this.portrait = portrait;
	}
}
