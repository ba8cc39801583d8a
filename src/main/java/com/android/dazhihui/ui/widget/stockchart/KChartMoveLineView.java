/*
 * Draws a crosshair over a K-line chart at the bar the user has selected. All sizes, scale bounds
 * and data come from the KChartContainer passed to setHolder, so it must be set before the first
 * draw. A vertical line runs through the price area, the parameter area and, in one case, the DDE
 * area. A horizontal line marks the selected bar's value on the price scale.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.R;

/**
 * K线图移动指示线
 */
public class KChartMoveLineView extends View {
	protected Paint paint;
	private KChartContainer holder;
	private int averageViewHeight;// 顶部线高度
	private int bottomOffset;// 底部间距
	private int gapSize;// 参数图与DDE图之间的间距
	private int rightDistance;// 横线右端与视图右边的距离

	public KChartMoveLineView(Context context) {
		super(context);
		init();
	}

	public KChartMoveLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public KChartMoveLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(2.0f);

		// These are only defaults; setAverageViewHeight and setRightDistance can replace them
		// after construction.
		averageViewHeight = this.getResources().getDimensionPixelSize(R.dimen.dip20);
		gapSize = this.getResources().getDimensionPixelSize(R.dimen.dip5);
		bottomOffset = gapSize;
		rightDistance = this.getResources().getDimensionPixelSize(R.dimen.dip80);
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();

		paint.setColor(holder.getMoveLineColor());
		StockVo model = holder.getDataModel();
		int[][] kArray = model.getKData();
		int kLineOffset = model.getKLineOffset();
		int screenIndex = holder.getScreenIndex();
		int KLineWidth = holder.getKLineWidth();
		long[][] mAvgPrice = holder.getAvgPrice();
		int paddingLeft = getPaddingLeft();
		int paddingTop = averageViewHeight + getPaddingTop();
		int paddingBottom = bottomOffset + getPaddingBottom();

		long kVMax = holder.getKLineViewMaxValue();
		long kVMin = holder.getKLineViewMinValue();
		// The usable price height leaves out the top line band and the bottom offset, so mapped
		// values land between them.
		int mKlineHeight = holder.getKLineViewHeight() - paddingTop
				- paddingBottom;
		// A screenIndex of -1 or missing data draws nothing; restore is called first so each save
		// stays paired.
		if (screenIndex == -1 || mAvgPrice == null || kArray == null) {
			canvas.restore();
			return;
		}

		// 竖线
		float linex = (float) (KLineWidth / 2 + (screenIndex * KLineWidth + paddingLeft));
		canvas.drawLine(linex, averageViewHeight, linex,
				holder.getKLineViewHeight(), paint);
		int heightValue = holder.getKLineViewHeight() + holder.getMiddleLayoutHeight();
		canvas.drawLine(linex, heightValue, linex, heightValue + holder.getParamsViewHeight(), paint);
		// The DDE segment is drawn only for period value 7 in portrait, starting gapSize below the
		// parameter area.
		if(holder.getKLinePeriodValue() == 7 && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			heightValue += holder.getParamsViewHeight() + gapSize;
			canvas.drawLine(linex, heightValue, linex, heightValue + holder.getDDEViewHeight(), paint);
		}
		// 横线
		int index = screenIndex + kLineOffset;
		if (index > (mAvgPrice.length - 1)) {
			index = mAvgPrice.length - 1;
		}
		if (index < 0 || index >= kArray.length) {
			canvas.restore();
			return;
		}
		int y = mapValueToY(kArray[index][4] - kVMin,
				kVMax - kVMin, paddingTop, mKlineHeight);
		canvas.drawLine(paddingLeft + 1, y, this.getWidth()- rightDistance - 1,
				y, paint);
		canvas.restore();
	}

	/**
	 * This is a linear map in which 0 lands at paddingTop + (height - 1) and downValue lands at
	 * paddingTop. For value 50, range 100 and height 201: -(50*200/100 - 200) + top = top + 100.
	 */
	private int mapValueToY(long value, long downValue, int paddingTop,
			int paddingBottom) {
		return (int) (-(value * (paddingBottom - 1) / downValue - (paddingBottom - 1))
				+ paddingTop);
	}

	/**
	 * onDraw reads holder without a null check, so this must be called before the view is drawn.
	 */
	public void setHolder(KChartContainer holder) {
		this.holder = holder;
	}

	/**
	 * 设置顶部线高度
	 */
	public void setAverageViewHeight(int averageViewHeight) {
		this.averageViewHeight = averageViewHeight;
	}

	public void setRightDistance(int rightDistance) {
		this.rightDistance = rightDistance;
	}

}
