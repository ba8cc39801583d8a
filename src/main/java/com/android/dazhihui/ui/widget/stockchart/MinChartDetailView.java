/*
 * Draws a one-row readout of the minute chart rows at the cursor, taking the MinChartContainer and
 * data model from the StockChartContainer set through setHolder. Each row returned by
 * MinChartTreadPrice for the cursor index becomes a label followed by its value in the row's
 * color, in equal columns across the view. The label color follows the theme read from
 * ServerConnectionManager on every draw.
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
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNumberFormat;
import com.android.dazhihui.util.TextFormat;
import com.android.dazhihui.R;

/**
 * Draw the detail datas of min chart.
 */
public class MinChartDetailView extends View {

	/**
	 * Set through setHolder; onDraw dereferences it unchecked, so it must be set before the first
	 * draw.
	 */
	private StockChartContainer container;
	private int textSize = 0;
	private Paint paint;
	private Rect textBounds = new Rect();
	private String[] labels;
	private ScreenState theme;
	private int smallGap;
	/**
	 * Replaced by applyTheme, and again on each draw from the current theme.
	 */
	private int labelColor = 0xffffffff;

	/**
	 * Shared by all three constructors.
	 */
	private void initResources() {
		textSize = getResources().getDimensionPixelSize(R.dimen.minutewords_text_small);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		labels = getResources().getStringArray(R.array.minutectrl_label);
		smallGap = getResources().getDimensionPixelSize(R.dimen.dip1);
	}

	public MinChartDetailView(Context context) {
		super(context);

		initResources();
	}

	public MinChartDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initResources();
	}

	public MinChartDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initResources();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		MinChartContainer cont = container.getMinChartContainer();
		// No cursor index, no data model or no rows means nothing is drawn.
		if (cont.getScreenIndex() < 0)
			return;
		StockVo dataModel = container.getDataModel();
		if (dataModel == null)
			return;
		int width = getWidth();
		int height = getHeight();
		MinChartTreadPrice treadView = cont.getTreadPriceView();
		int[][] tread = treadView.updateIndexFromTouch(cont.getScreenIndex());
		if (tread == null)
			return;

		// One column per row: five rows over 500 usable pixels give 100 each, where usable means
		// width less smallGap on each side.
		int colGap = (width - smallGap * 2) / tread.length;
		int nextLineX = smallGap;
		// Vertically centers one line of text; drawing at nextLineY - ascent puts the text's top
		// there.
		int nextLineY = (height - textSize) / 2;

		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.LEFT);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		int fontOffsetY = (int) fontMetrics.ascent;
		// Read again on every draw, so the label color follows the current theme even if
		// applyTheme was not called.
		theme = ServerConnectionManager.getInstance().getColorTheme();
		if(theme==ScreenState.BLACK){
			labelColor = getResources().getColor(R.color.white);
		}else{
			labelColor = getResources().getColor(R.color.black);
		}
		for (int i = 0; i < tread.length; i++) {
			int tx = smallGap + i * colGap;
			paint.setColor(labelColor);
			String text = "";
			String label = labels[i];
			if (i == 0) {
				text = NumberFormatter.formatTime(tread[0][0]);
			} else if (i == 1) {
				text = NumberFormatter.formatPrice(tread[1][0], dataModel.getmDecimalLen());
			} else if (i == 2) {
				// Rate from the row 1 value against the row 2 value of tread.
				text = NumberFormatter.formatChangeRate((long) tread[1][0], (long) tread[2][0]);
			} else if (i == 3) {
				// With four rows, row 3 takes labels[4] and the amount formatting of row 4;
				// otherwise it is a price.
				if (tread.length == 4) {
					label = labels[4];
					text = String.valueOf(tread[3][0]);
					if(Functions.useUnitFormat(dataModel)){
						text = StockNumberFormat.formatWithUnit(text, true);
					}else if(Functions.useAmountFormat(dataModel)){
						text = TextFormat.formatAmount(text, true);
					} 
				} else {
					text = NumberFormatter.formatPrice(tread[3][0], dataModel.getmDecimalLen());
				}
			} else if (i == 4) {				
				text = String.valueOf(tread[4][0]);
				if(Functions.useUnitFormat(dataModel)){
					text = StockNumberFormat.formatWithUnit(text, true);
				}else if(Functions.useAmountFormat(dataModel)){
					text = TextFormat.formatAmount(text, true);
				}
			}
			// Writes into the array returned by updateIndexFromTouch, replacing the colors of the first
			// and last entries. Only WHITE does this.
			if(theme == ScreenState.WHITE){
				//黑地白的白变深灰
				tread[0][1] = 0xff222222;
				// Runs before row i is drawn, so row 0 is already darkened when i is 0.
				tread[tread.length - 1][1] = 0xff222222;
			}
			canvas.drawText(label, tx, nextLineY - fontOffsetY, paint);
			paint.getTextBounds(label, 0, label.length(), textBounds);
			// The value starts ten smallGaps after its label.
			tx += textBounds.width() + smallGap * 10;
			paint.setColor(tread[i][1]);
			canvas.drawText(text, tx, nextLineY - fontOffsetY, paint);

		}
	}

	public void setHolder(StockChartContainer container) {
		this.container = container;
	}

	public void applyTheme(ScreenState theme) {
		this.theme = theme;
		if(theme == ScreenState.BLACK){
			labelColor = getResources().getColor(R.color.white);
		}else{
			labelColor = getResources().getColor(R.color.black);
		}
		// Queues a redraw with the new label color.
		postInvalidate();
	}

}
