/*
 * Draws three stacked lines, the name, the price, and the change with percent, and shrinks each
 * line's font by one pixel until it fits the view width. onMeasure reserves each line's nominal
 * text size plus two gaps, and onDraw places lines by those nominal sizes, so a shrunk line keeps
 * its slot. Setters store values and post an invalidate, so they can be called off the UI thread.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;

/**
 * 
 * 显示指数名称、价格和涨跌，文字超出宽度时自动缩小字号。
 *
 */
public class MarketIndexAutoScaleView extends View {
	
	private String name = "--";
	private String price = "--";
	private String change = "--";
	private String percent = "--";
	private String spacer = "  ";
	private Paint paint;
	private int currentTextSize, baselineY, topPadding, smallGap;
	//名字文本大小
	private int nameTextSize;
	//价格文本大小
	private int priceTextSize;
	//涨跌文本大小
	private int changeTextSize;

	/**
	 * Both start at 0, which is fully transparent in ARGB, so text stays invisible until the
	 * colour setters run.
	 */
	private int nameColor;
	private int priceColor;

	public MarketIndexAutoScaleView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initSizes();
	}
	
	public MarketIndexAutoScaleView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initSizes();
	}
	
	public MarketIndexAutoScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSizes();
	}
	
	public MarketIndexAutoScaleView(Context context) {
		super(context);
		initSizes();
	}
	
	private void initSizes() {
		paint = new Paint();
		paint.setAntiAlias(true);
		topPadding = getResources().getDimensionPixelOffset(
				R.dimen.dip5);
		smallGap = getResources().getDimensionPixelOffset(R.dimen.dip1);
		nameTextSize = getResources().getDimensionPixelSize(R.dimen.dip14);
		priceTextSize = getResources().getDimensionPixelSize(R.dimen.dip21);
		changeTextSize = getResources().getDimensionPixelSize(R.dimen.dip13);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth();
		
		// The height does not depend on the text, so setValues only needs a redraw, not a new
		// layout.
		int height = nameTextSize + priceTextSize + changeTextSize + topPadding + smallGap;

		setMeasuredDimension(width, height);
	}

	public void setValues(String name, String price, String change,
			String percent) {
		this.name = name;
		this.price = price;
		this.change = change;
		this.percent = percent;
		this.postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		int width = getWidth();

		// 画名字
		currentTextSize = nameTextSize;
		paint.setFakeBoldText(false);
		paint.setTextSize(currentTextSize);
		paint.setColor(nameColor);
		while (paint.measureText(name) > width) {
			paint.setTextSize(--currentTextSize);
		}
		
		// Drawing at y minus ascent puts the top of the glyphs, not the baseline, at the line's
		// top.
		canvas.drawText(name, 0, -paint.ascent(), paint);
		
		baselineY = nameTextSize;

		// 画价格
		paint.setColor(priceColor);
		baselineY += topPadding;
		paint.setFakeBoldText(true);
		currentTextSize = priceTextSize;
		paint.setTextSize(currentTextSize);
		while (paint.measureText(price) > width) {
			paint.setTextSize(--currentTextSize);
		}
		// The price line's top is nameTextSize + topPadding; the change line starts a further
		// priceTextSize + smallGap below.
		canvas.drawText(price, 0, baselineY - paint.ascent(), paint);
		baselineY += priceTextSize;
		baselineY += smallGap;
		
		// 画涨跌
		paint.setFakeBoldText(true);
		currentTextSize = changeTextSize;
		paint.setTextSize(currentTextSize);
		while (paint.measureText(change + spacer + percent) > width) {
			paint.setTextSize(--currentTextSize);
		}
		// Change and percent share one shrunk size and the price colour; percent starts where the
		// measured change-plus-spacer text ends.
		canvas.drawText(change + spacer, 0, baselineY - paint.ascent(), paint);
		canvas.drawText(percent, paint.measureText(change + spacer), baselineY
				- paint.ascent(), paint);
	}

	public void setName(String name) {
		this.name = name;
		this.postInvalidate();
	}

	public void setNameColor(int nameColor) {
		this.nameColor = nameColor;
		this.postInvalidate();
	}

	public void setPriceColor(int priceColor) {
		this.priceColor = priceColor;
		this.postInvalidate();
	}

}
