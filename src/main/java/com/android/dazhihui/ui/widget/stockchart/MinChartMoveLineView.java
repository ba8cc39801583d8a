/*
 * Draws the cross cursor over the minute chart. It draws a vertical line through the price, volume
 * and (when visible) index panels at the holder's current screen index, and a horizontal line at
 * that point's price. All geometry and data come from the MinChartContainer given to setHolder,
 * which must be set before the first onDraw because the holder is dereferenced without a null
 * check. In landscape the lines are inset by margin on both sides, and the gap between panels is
 * cancelled.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.IndicatorSettings;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.model.stock.Stock3301Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

/**
 * 分时走势图横向移动线
 * */
public class MinChartMoveLineView extends View {
	private int lineColor;
	/**
	 * Vertical gap between stacked panels in portrait; in landscape onDraw subtracts it again, so
	 * each panel's segment starts right where the previous panel ends.
	 */
	private int gap;
	/** 横屏时为两侧留出的边距宽度 */
	private int margin;
	/** 线宽 */
	private float lineWidth;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private MinChartContainer holder;
	private StockVo stock;

	private RectF rect = new RectF();

	public MinChartMoveLineView(Context context) {
		super(context);
		init();
	}

	public MinChartMoveLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MinChartMoveLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		ServerConnectionManager scm = ServerConnectionManager.getInstance();
		applyTheme(scm.getColorTheme());
		gap = getResources().getDimensionPixelSize(R.dimen.dip5);
		margin = getResources().getDimensionPixelSize(R.dimen.dip35);
	}

	/**
	 * The black theme uses a light, thinner line and every other theme a blue, slightly thicker
	 * one; postInvalidate lets this run off the UI thread.
	 */
	public void applyTheme(ScreenState state) {
		if (state == ScreenState.BLACK) {
			lineColor = 0xffd7e3ec;
			lineWidth = 1.8f;
		} else {
			lineColor = 0xff3e6ac5;
			lineWidth = 2.1f;
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		stock = holder.getDataModel();
		int realMargin = 0;
		int dipMargin = 0;
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (landscape) {
			realMargin = margin;
			dipMargin = gap;
		}
		if (stock == null || isHidden()) {
			return;
		}
		int step = stock.getMinLength();
		int screenIndex = holder.getScreenIndex();
		// After-hours points join the x axis only when the stock is star-market or has after-hours
		// trading and the user setting is on; otherwise index range and scale cover just the
		// regular session.
		boolean kcEnabled = (Functions.isStarMarket(stock.getStockExtendedStatus())
				|| Functions.hasAfterHoursTrading(stock))
				&& IndicatorSettings.getInstance().isKeChuangAfterHoursEnabled();
		final Stock3301Vo stock01 = stock.getStock3301Vo();
		int len = kcEnabled ? stock01.getCount() : 0;
		int totalLength = stock.getMinLength() + len;
		// An index outside [0, totalLength) draws nothing, so an out-of-range index hides the
		// cursor.
		if (screenIndex >= 0 && screenIndex < totalLength) {
			canvas.save();
			int width = holder.getTreadPriceViewWidth();
			int height = getHeight();
			int marginL = getPaddingLeft();
			// Zero left padding is treated as 1 px, the same floor the volume bars use, so both x
			// positions line up.
			if (marginL == 0) {
				marginL = 1;
			}
			int yMax = holder.getMinChartTreadPriceMaxValue();
			int yMin = holder.getMinChartTreadPriceMinValue();
			int[] minChartTreadCurrentPrice = holder.getMinChartTreadCurrentPrice();
			final int realHeight = yMax - yMin;
			int price = 0;
			Stock3301Vo.Item item = stock01.getItemByScreenIndex(screenIndex);
			// Regular-session indices read the holder's price array; later indices take the
			// after-hours item's price, or 0 when there is none, which priceToY pins to the
			// bottom.
			if (screenIndex < stock.getMinTotalPoint()) {
				price = minChartTreadCurrentPrice[screenIndex];
			} else {
				if (item != null) {
					price = item.getPrice();
				} else {
					price = 0;
				}
			}

			int minTotalPoint = stock.getMinTotalPoint() + (kcEnabled ? stock.getKeChuangPoint() : 0);
			int index = screenIndex + 1;
			// Example: width 302, no margin, 240 points and screenIndex 119 give 120*300/240 =
			// 150, plus marginL 1 = 151; using index+1 matches how the volume bars are placed.
			float lineX = (float)index * (width - 2 - 2*realMargin) / minTotalPoint * 1.0f + marginL + realMargin;
			float lineY = priceToY(price - yMin, realHeight);
			paint.setColor(lineColor);
			paint.setStrokeWidth(lineWidth);
			int top = 0;
			// 绘制走势图中的竖线
			canvas.drawLine(lineX, top, lineX, holder.getTreadPriceView().getHeight(), paint);
			// 绘制量柱中的竖线
			top = top + (holder.getTreadPriceView().getHeight() + gap - dipMargin);
			// The volume segment starts below the price panel plus gap; in landscape the gap
			// cancels out.
			canvas.drawLine(lineX, top, lineX, top + holder.getTradeVolumnView().getHeight(), paint);
			// 绘制指标中的竖线
			MinChartIndexSwitchView indexView = holder.getIndexSwitchView();
			if (indexView.getVisibility() == View.VISIBLE) {
				top = top + (holder.getTradeVolumnView().getHeight() + gap - dipMargin);
				canvas.drawLine(lineX, top, lineX, top + indexView.getHeight(), paint);
			}
			// The horizontal line spans the width minus the landscape margins, at the price's y.
			canvas.drawLine(realMargin, lineY, width - realMargin, lineY, paint);
			canvas.restore();
		}
	}

	/**
	 * Maps a price offset above yMin to a y in the price panel, clamping negative offsets to the
	 * bottom and results above the top to 0. Example: height 202, realHeight 1000 and p 500 give
	 * 500*200/1000 = 100, so y = 202-100-2 = 100.
	 */
	private float priceToY(int p, int realHeight) {
		int height = holder.getTreadPriceView().getHeight() ;
		float top = (p < 0 ? 0 : p) * 1.0f * (height - 2) / realHeight;
		top = (height - top - 2) > 0 ? height - top - 2 : 0;
		return top;
	}

	public void setHolder(MinChartContainer holder) {
		this.holder = holder;
	}

	/**
	 * Subclass hook: returning true suppresses all drawing; this class never hides the cursor
	 * itself.
	 */
	protected boolean isHidden() {
		return false;
	}
}
