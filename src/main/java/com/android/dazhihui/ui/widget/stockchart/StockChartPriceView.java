/*
 * Draws a stock's current price large and centred in the upper part of the view, and two change
 * figures side by side near the bottom, all coloured by the sign of the change value. Each draw
 * takes its data from the holder container's model, not from the field set through setDataModel.
 * setDataModel and clearDataModel only store a value and request a redraw. Both text sizes are
 * reloaded from resources on every draw and then lowered one pixel at a time until the text fits.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.R;

public class StockChartPriceView extends View{
	private StockChartContainer holder;
	private StockVo dataModel;
	private String currentValue;
	private String zfValue;
	private String zf;
	private int viewWidth, viewHeight;
	private Paint paint = new Paint();
	private Rect textBounds = new Rect();
	private int textColor = Color.RED;
	private int margin = getResources().getDimensionPixelOffset(R.dimen.dip4);
	private int gap = getResources().getDimensionPixelOffset(R.dimen.dip5);
	private int bigTextSize = getResources().getDimensionPixelSize(R.dimen.font35);
	private int smallTextSize = getResources().getDimensionPixelSize(R.dimen.font20);
	public StockChartPriceView(Context context) {
		this(context, null, 0);
	}
	
	public StockChartPriceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public StockChartPriceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setHolder(StockChartContainer holder) {
		this.holder = holder;
	}
	
	public void setDataModel(StockVo dataModel){
		this.dataModel = dataModel;
		
		postInvalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn without a holder, because the model is read from it on the next line.
		if(holder == null)return;
		// These fields are reset here because the shrink loops below decrement them; without the
		// reset, text could only get smaller across redraws.
		smallTextSize = getResources().getDimensionPixelSize(R.dimen.font20);
		bigTextSize = getResources().getDimensionPixelSize(R.dimen.font35);
		dataModel = holder.getDataModel();
		if(dataModel == null)return;
		viewWidth = getWidth();
		viewHeight = getHeight();
		// For a 300-pixel-tall view with a margin of 4, halfHeight is 200-4=196 and startY is
		// 100+4=104; startY is later used as a distance from the bottom.
		int halfHeight = (viewHeight*2)/3-margin;
		int startY = viewHeight * 1/3 + margin;
		currentValue = dataModel.getCurrentValue();
		zfValue = dataModel.getZsValue();
		// An empty price falls back to the zs value, then to "--".
		if(TextUtils.isEmpty(currentValue)) {
			if(TextUtils.isEmpty(dataModel.getZsValue())) {
				currentValue = "--";
			} else {
				currentValue = dataModel.getZsValue();
			}
		}
		if(TextUtils.isEmpty(zfValue) || zfValue.equals("-")) {
			zfValue = "--";
		}
		zf = dataModel.getZf();
		if(TextUtils.isEmpty(zf) || zf.equals("-")) {
			zf = "--";
		}
		// Red when rising, green when falling, grey when flat or unknown
		if(zfValue.equals("--") || Float.valueOf(zfValue) == 0) {
			textColor = 0xFF989898;
		} else if(Float.valueOf(zfValue) > 0) {
			textColor = 0xFFDD0000;
		} else { 
			textColor = 0xFF0DB800;
		}
		paint.setColor(textColor);
		paint.setTextSize(bigTextSize);
		paint.getTextBounds(currentValue, 0, currentValue.length(), textBounds);
		paint.setTextAlign(Align.LEFT);
		// Shrink the price text until it fits the upper part of the view
		while((halfHeight - margin * 2 < textBounds.height()) || (textBounds.width() >= viewWidth - margin)) {
			paint.setTextSize(--bigTextSize);
			paint.getTextBounds(currentValue, 0, currentValue.length(), textBounds);
		}
		
		currentValue = dataModel.getCurrentValue();
		if(TextUtils.isEmpty(currentValue)) {
			if(TextUtils.isEmpty(dataModel.getZsValue())) {
				currentValue = "--";
			} else {
				currentValue = dataModel.getZsValue();
			}
		}
		FontMetrics fontMetrics = paint.getFontMetrics();
		paint.setTextAlign(Align.CENTER);
		// The ascent is negative, so the top of the text lands margin pixels below the view's top.
		canvas.drawText(currentValue, viewWidth/2, margin-fontMetrics.ascent, paint);
		paint.setTextSize(smallTextSize);
		paint.getTextBounds(zfValue, 0, zfValue.length(), textBounds);
		int zfValueWidth = textBounds.width();
		paint.getTextBounds(zf, 0, zf.length(), textBounds);
		int zfWidth = textBounds.width();
		// Shrink the change texts until both fit side by side in the lower part
		while((viewWidth/4 - gap - 5 > 0 && viewWidth/4 - gap - 5 < zfValueWidth/2)
				|| (viewWidth/4 + gap - 5 > 0 && viewWidth/4 + gap - 5 < zfWidth/2)
				|| (zfValueWidth + zfWidth + gap*4 > viewWidth)
				|| (startY - gap < textBounds.height())) {
			paint.setTextSize(--smallTextSize);
			paint.getTextBounds(zfValue, 0, zfValue.length(), textBounds);
			zfValueWidth = textBounds.width();
			paint.getTextBounds(zf, 0, zf.length(), textBounds);
			zfWidth = textBounds.width();
		}
		paint.setTextSize(smallTextSize);
		paint.setTextAlign(Align.CENTER);
		FontMetrics fontMetric = paint.getFontMetrics();
		// Both texts share this baseline, so their tops sit startY pixels above the bottom. Their
		// centres are at one quarter and three quarters of the width, each shifted left by gap.
		canvas.drawText(zfValue, viewWidth/4 - gap, viewHeight-startY-fontMetric.ascent, paint);
		canvas.drawText(zf, 3*viewWidth/4 - gap, viewHeight-startY-fontMetric.ascent, paint);
	}
	
	/**
	 * Only the stored field is cleared; onDraw still draws whatever model the holder returns.
	 */
	public void clearDataModel(){
		this.dataModel = null;
		
		postInvalidate();
	}
}
