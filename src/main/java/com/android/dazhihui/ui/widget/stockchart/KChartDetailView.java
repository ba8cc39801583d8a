/*
 * Shows the values of one selected K-line bar as label-value pairs in three rows. The bar is the
 * one at the chart's current screen index. updateData reads the holder's StockVo and the K-chart's
 * screen index and average-price array, then fills the parallel values and colors arrays; onDraw
 * only lays those arrays out. The holder must be set through setHolder before either method runs,
 * because both read it without a null check. The ccTag of the stock selects both the label set and
 * which fields fill index 6 onward, and the extended or 3313 status adds two trailing fields.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.model.stock.Stock3303Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.util.StockNumberFormat;
import com.android.dazhihui.util.TextFormat;
import com.android.dazhihui.R;

public class KChartDetailView extends View {
	private Rect textBounds = new Rect();
	private Paint paint;
	/**
	 * Default label and neutral-value color; applyTheme replaces it with grey on the WHITE theme
	 * and white otherwise.
	 */
	private int textColor = 0xffffffff;
	private int textSize;
	private String[] labels;
	private String[] labels2;
	private String[] labelsExt;
	/**
	 * Either labels or labels2, chosen by ccTag in updateData; onDraw reads it, and any index
	 * beyond its length falls back to labelsExt.
	 */
	private String[] currentLabels;
	/**
	 * Stays null until updateData succeeds and is reset to null when the selected bar cannot be
	 * resolved, which makes onDraw draw nothing.
	 */
	private String[] values;
	private int[] colors;

	/**
	 * Supplies both the data model and the K-chart container; it is set only through setHolder.
	 */
	private StockChartContainer holder;

	public KChartDetailView(Context context) {
		super(context);
		initResources();
	}

	public KChartDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources();
	}

	public KChartDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initResources();
	}

	/**
	 * The theme is applied first so textColor is correct before any data arrives; the label arrays
	 * are loaded once and reused on every update.
	 */
	private void initResources() {
		applyTheme(ServerConnectionManager.getInstance().getColorTheme());
		textSize = getResources().getDimensionPixelSize(
				R.dimen.minutewords_text_small);
		labels = getResources().getStringArray(R.array.klinectrl_label1);
		labels2 = getResources().getStringArray(R.array.klinectrl_label2);
		labelsExt = getResources().getStringArray(R.array.klinectrl_label_kc_ext);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
	}

	public void updateData() {

		StockVo sv = holder.getDataModel();
		if (sv == null) {
			return;
		}
		int labellength;
		int ccTag = sv.getCCTag();
		int mkloffset = sv.getKLineOffset();
		int[][] data = sv.getKData();
		long[] volume = sv.getKVolData();
		long[] gammy = sv.getKAmountData();
		int decimal = sv.getmDecimalLen();

		// The array length starts as the label count, so values and colors have one slot per
		// label, plus two when extended or 3313 data exists.
		labellength = labels.length;
		currentLabels = labels;

		if (ccTag == 1) {
			labellength = labels2.length;
			currentLabels = labels2;
		}

		boolean ext = Functions.isExtendedTradingStatus(sv.getStockExtendedStatus());
		boolean invStud3313 = Functions.hasStock3313Data(sv);
		// These two extra slots hold the trailing volume and amount fields, at indices 9-10 when
		// ccTag is 0 and 10-11 otherwise.
		if (ext || invStud3313) {
			labellength += 2;
		}

		long[][] avgPrice = holder.getKChartContainer().getAvgPrice();
		int screenIndex = holder.getKChartContainer().getScreenIndex();
		
		// Without a selected bar (screen index -1) or data, the previous values are kept and the
		// view is only invalidated.
		if (screenIndex != -1 && avgPrice != null && data != null) {
			int size = labellength;
			values = new String[size];
			colors = new int[size];
			// The screen position is shifted by the K-line offset, then clamped to the last
			// avgPrice entry; for example, screen index 3 with offset 100 and 50 average prices
			// gives 49.
			int kIndex = screenIndex + mkloffset;
			if (kIndex > avgPrice.length - 1) {
				kIndex = avgPrice.length - 1;
			}
			// The clamped index can still be negative or past the K data, so values is cleared to
			// stop onDraw from reading a stale bar.
			if (kIndex < 0 || kIndex >= data.length) {
				values = null;
				return;
			}

			// The first two characters are dropped, so "12345678" shows as "345678"; a value of
			// two characters or fewer leaves nothing and clears the display.
			values[0] = String.valueOf(data[kIndex][0]);
			if (values[0].length() <= 2) {
				values = null;
				return;
			} else
				values[0] = values[0].substring(2, values[0].length());

			// For periods of 5 or less, the text is rebuilt from formatDateTime with its first
			// five characters removed, which replaces the trimmed value above.
			if (holder.getKChartContainer().getKLinePeriodValue() <= 5) {
				// 'k的日期，也可以是时间'
				values[0] = Functions.formatDateTime(data[kIndex][0]);
				values[0] = values[0].substring(5, values[0].length());
			}

			values[1] = NumberFormatter.formatPrice(data[kIndex][1], decimal);
			values[2] = NumberFormatter.formatPrice(data[kIndex][2], decimal);
			values[3] = NumberFormatter.formatPrice(data[kIndex][3], decimal);
			values[4] = NumberFormatter.formatPrice(data[kIndex][4], decimal);
			// Index 5 defaults to formatAmount and is replaced by a unit-scaled format in the
			// extended case, or by TextFormat in the 3313 case.
			values[5] = formatAmount(volume[kIndex]);

			if (ext) {
				values[5] = StockNumberFormat.formatWithUnit(String
						.valueOf(volume[kIndex] * StockVo.getUnit(sv)), true);
			} else if (invStud3313) {
				values[5] = TextFormat.formatAmount(
						String.valueOf(volume[kIndex]), true);
			}

			// Date and volume use the plain text color, while open, high, low and close are
			// colored against the previous close by getItemColor.
			colors[0] = textColor;
			colors[1] = getItemColor(kIndex, 1);
			colors[2] = getItemColor(kIndex, 2);
			colors[3] = getItemColor(kIndex, 3);
			colors[4] = getItemColor(kIndex, 4);
			colors[5] = textColor;
			// ccTag 0 fills amount, change rate and the data2939 ratio; any other ccTag fills
			// change, column 7, its delta and the volume delta.
			if (ccTag == 0) {
				if (gammy != null && gammy[kIndex] != 0) {
					// Four zeros are appended to the raw amount before formatting, which scales it
					// by 10000; a missing or zero amount shows "--".
					values[6] = Functions.formatVolume(String.valueOf(gammy[kIndex])
							+ "0000");
				} else
					values[6] = "--";

				colors[6] = textColor;
				// The first bar has no previous close, so its change rate shows "--" with color 0.
				if (kIndex > 0) {
					values[7] = NumberFormatter.formatChangeRate(data[kIndex][4],
							data[kIndex - 1][4]);
					colors[7] = NumberFormatter.getPriceColor(data[kIndex][4],
							data[kIndex - 1][4]);
				} else {
					values[7] = "--";
					colors[7] = 0;
				}
				long data2939 = 0;
				if (sv.getmData2939() == null) {
					data2939 = 0;
				} else {
					data2939 = NumberFormatter.decodeAmount(sv.getmData2939()[6]);
				}
				// The rate is computed from volume plus data2939 against data2939, so it measures
				// this bar's volume relative to data2939; a zero or absent data2939 shows "-".
				if (data2939 != 0) {
					values[8] = NumberFormatter.formatChangeRate(volume[kIndex] + data2939,
							data2939);
					colors[8] = textColor;
				} else {
					values[8] = "-";
					colors[8] = textColor;
				}

				if (ext) {
					// The 3303 and 3313 items are looked up by screenIndex, not by the offset
					// kIndex used for the K data.
					Stock3303Vo.Item item = sv.getStock3303Vo().getItem(screenIndex);

					values[9] = StockNumberFormat.formatWithUnit(
							String.valueOf(item.getVolume()), true);

					colors[9] = textColor;

					values[10] = Functions.formatVolume(String.valueOf(item.getAmount()));

					colors[10] = textColor;
				} else if (invStud3313) {
					Stock3303Vo.Item item = sv.getStock3313Vo().getItem(screenIndex);

					values[9] = TextFormat.formatAmount(
							String.valueOf(item.getVolume()), true);

					colors[9] = textColor;

					values[10] = Functions.formatVolume(String.valueOf(item.getAmount()));

					colors[10] = textColor;
				}

			} else {
				// The change is the close minus the previous bar's close, colored by the price
				// rule; the first bar gets an empty string.
				if (kIndex > 0) {
					values[6] = NumberFormatter.formatChange(data[kIndex][4],
							data[kIndex - 1][4], decimal);
					colors[6] = NumberFormatter.getPriceColor(data[kIndex][4],
							data[kIndex - 1][4]);
				} else {
					values[6] = "";
					colors[6] = 0;
				}
				values[7] = String.valueOf(data[kIndex][7]);
				colors[7] = textColor;
				// delta
				int delta;
				if (kIndex == 0) {
					delta = 0;
				} else {
					// Both deltas are 0 on the first bar; otherwise they are differences from the
					// previous bar, and the volume delta is cast to int only to pick a sign color.
					delta = data[kIndex][7] - data[kIndex - 1][7];
				}
				values[8] = String.valueOf(delta);
				colors[8] = NumberFormatter.getSignColor(delta);
				// dv
				long dv2;
				if (kIndex == 0) {
					dv2 = 0;
				} else {
					dv2 = volume[kIndex] - volume[kIndex - 1];
				}
				values[9] = String.valueOf(dv2);
				colors[9] = NumberFormatter.getSignColor((int) dv2);

				if (ext) {
					Stock3303Vo.Item item = sv.getStock3303Vo().getItem(screenIndex);

					values[10] = StockNumberFormat.formatWithUnit(
							String.valueOf(item.getVolume()), true);

					colors[10] = textColor;

					values[11] = Functions.formatVolume(String.valueOf(item.getAmount()));

					colors[11] = textColor;
				} else if (invStud3313) {
					Stock3303Vo.Item item = sv.getStock3313Vo().getItem(screenIndex);

					values[10] = TextFormat.formatAmount(
							String.valueOf(item.getVolume()), true);

					colors[10] = textColor;

					values[11] = Functions.formatVolume(String.valueOf(item.getAmount()));

					colors[11] = textColor;
				}

			}
		}
		// The view is invalidated on every path that gets past the null model check, including
		// when values was not rebuilt.
		invalidate();
	}

	/**
	 * This picks a unit scale from the magnitude: below 10000 the count is shown whole; for
	 * example 123456 is shown as 12.3456 to two decimals with the ten-thousand suffix. From 10^8
	 * upward, the number of decimals drops from 2 to 1 to 0 as the digit count reaches 11 and then
	 * 12.
	 */
	private String formatAmount(long count) {
		String sCount = String.valueOf(count);
		if (count < 10000) {
			return NumberFormatter.formatDecimal((double) count, 0);
		} else if (count >= 10000 && count < 1000000) {
			return NumberFormatter.formatDecimal(count / 10000.0, 2) + "万";
		} else if (count >= 1000000 && count < 10000000) {
			return NumberFormatter.formatDecimal(count / 10000.0, 1) + "万";
		} else if (count >= 10000000 && count < 100000000) {
			return NumberFormatter.formatDecimal(count / 10000.0, 0) + "万";
		} else if (count >= 100000000 && sCount.length() < 11) {

			return NumberFormatter.formatDecimal(count / 100000000.0, 2) + "亿";
		} else if (sCount.length() >= 11 && sCount.length() < 12) {

			return NumberFormatter.formatDecimal(count / 100000000.0, 1) + "亿";
		} else {

			return NumberFormatter.formatDecimal(count / 100000000.0, 0) + "亿";
		}
	}

	/**
	 * 通过当前的 k 线数据，返回该项相对前收盘的涨跌颜色
	 */
	private int getItemColor(int jCount, int index) {
		// Index selects the K column to color; the first bar compares against its own open at
		// column 1, and later bars compare against the previous bar's close at column 4.
		int[][] data = holder.getDataModel().getKData();
		int color;
		if (jCount == 0) {
			color = NumberFormatter.getPriceColor(data[jCount][index],
					data[jCount][1] // 以虚拟的前收盘来计算颜色
					);
		} else {
			color = NumberFormatter.getPriceColor(data[jCount][index],
					data[jCount - 1][4]);
		}
		return color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int kIndex = holder.getKChartContainer().getScreenIndex();
		if (values == null || colors == null || currentLabels == null
				|| kIndex == -1) {
			return;
		}

		// The theme is reapplied on each draw, so labels follow theme changes; the colors array
		// still holds textColor from the last update.
		applyTheme(ServerConnectionManager.getInstance().getColorTheme());
		canvas.save();

		StockVo sv = holder.getDataModel();
		int ccTag = sv.getCCTag();
		int width = getWidth();
		int height = getHeight();
		int xOffset = 0;
		int yOffset = 0;
		// 分三行排列
		int delta = width
				/ ((values.length / 3 + 1) * 2 + 0);
		// For n values, the first row holds indices 0 to n/3 and the second row holds the next
		// n/3+1; the third row holds the rest. For example, n = 11 gives rows of 4, 4 and 3, and
		// the cell width is recomputed for each row.
		for (int i = 0; i < values.length; i++) {
			if (i == values.length / 3 + 1) {
				yOffset += height / 3;
				delta = width / ((values.length / 3 + 1) * 2);
				xOffset = 0;
			} else if (i == (values.length / 3) * 2 + 2) {
				yOffset += height / 3;
				delta = width / ((values.length - (values.length / 3) * 2 - 2)
						* 2);
				xOffset = 0;
			}
			// Index 5 always takes the second branch, and index 6 takes it only when ccTag is 0,
			// where it holds the amount.
			if (i != 5 && (i != 6 || ccTag != 0)) {
				paint.setColor(textColor);
				String label;
				if (i >= currentLabels.length) {
					label = labelsExt[i - currentLabels.length] + ":";
				} else {
					label = currentLabels[i] + ":";
				}
				canvas.drawText(label, xOffset, yOffset + 3 - paint.getFontMetrics().ascent, paint);
				paint.getTextBounds(label, 0, label.length(), textBounds);
				paint.setColor(colors[i]);
				canvas.drawText(values[i], textBounds.width() + xOffset + 2,
						yOffset + 3 - paint.getFontMetrics().ascent, paint);
				if (i == 0) {
					// The first cell is 2.2 deltas wide instead of 2, leaving extra room for the
					// date text.
					xOffset += delta * 6 / 5 + delta;
				} else {
					xOffset += delta * 2;
				}
			} else {
				paint.setColor(textColor);
				String label = currentLabels[i] + ":";
				canvas.drawText(label, xOffset, yOffset + 3 - paint.getFontMetrics().ascent, paint);
				paint.getTextBounds(label, 0, label.length(), textBounds);
				paint.setColor(colors[i]);
				// Index 5 is drawn as-is; other values of 7-9 characters are shortened with the
				// ten-thousand suffix, and longer ones with the hundred-million suffix.
				if (values[i].length() < 7 || i == 5) {
					canvas.drawText(values[i], textBounds.width() + xOffset + 2, yOffset + 3 - paint.getFontMetrics().ascent,
							paint);
				} else if (values[i].length() < 10) {
					canvas.drawText(shortenNumber(values[i]) + "万",
							textBounds.width() + xOffset + 2, yOffset + 3 - paint.getFontMetrics().ascent, paint);
				} else {
					canvas.drawText(shortenNumber(values[i]) + "亿",
							textBounds.width() + xOffset + 2, yOffset + 3 - paint.getFontMetrics().ascent, paint);
				}
				xOffset += delta * 2;
			}
		}

		canvas.restore();
	}

	/**
	 * A point is placed before the last four digits (fewer than 10 characters) or the last eight,
	 * the result is cut to five characters, and a trailing point is dropped. For example,
	 * "1234567" becomes "123.4", "12345678" becomes "1234", and "1234567890" becomes "12.34".
	 */
	private String shortenNumber(String num) {
		StringBuffer buf;
		String pre;
		num = num.trim();
		int n = num.length();
		StringBuffer sb = null;
		if (n < 10) {
			buf = new StringBuffer();
			buf.append(num.substring(0, n - 4)).append(".")
					.append(num.substring(n - 4, n));
			pre = buf.toString();
			sb = new StringBuffer();
			sb.append(pre.substring(0, 5));
			pre = sb.toString();
			if (pre.charAt(4) == ('.')) {
				sb = new StringBuffer();
				sb.append(pre.substring(0, 4));
			}
		} else {
			buf = new StringBuffer();
			buf.append(num.substring(0, n - 8)).append(".")
					.append(num.substring(n - 8, n));
			pre = buf.toString();
			sb = new StringBuffer();
			sb.append(pre.substring(0, 5));
			pre = sb.toString();
			if (pre.charAt(4) == ('.')) {
				sb = new StringBuffer();
				sb.append(pre.substring(0, 4));
			}
		}
		return sb.toString();
	}

	public void setHolder(StockChartContainer holder) {
		this.holder = holder;
	}

	protected void setTheme(ScreenState style) {

		applyTheme(style);
	}

	/**
	 * Only WHITE maps to grey; every other state, including null, gives white.
	 */
	private void applyTheme(ScreenState style) {
		if (style == ScreenState.WHITE)
			textColor = 0xff666666;
		else
			textColor = 0xffffffff;
	}
}
