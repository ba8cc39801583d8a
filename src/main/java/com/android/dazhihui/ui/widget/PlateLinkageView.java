/*
 * Draws a titled four-column table of PlateItem rows straight onto the canvas and opens a plate
 * list screen when a row is tapped. setData stores the list and runs drawTable once against a bare
 * Canvas only to learn the total height, which it writes into the layout params; onDraw then runs
 * the same drawTable for real. drawTable also gives each item its Rect2, so the hit test in
 * onTouchEvent uses the rows as last laid out. Colors are read by applyTheme, which every
 * constructor calls.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.PlateItem;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.PlateListScreen;
import com.android.dazhihui.util.DrawUtil;
import com.android.dazhihui.R;

import java.util.List;

/**
 * 板块联动
 */
public class PlateLinkageView extends View{

	/**
	 * Shared by all drawing; drawTable resets its text size on each pass and switches its color
	 * between textColor and each row's item.color.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Context context;
	private int textColor;
	private int borderColor;
	private List<PlateItem> items;
	
	public PlateLinkageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		applyTheme();
	}

	public PlateLinkageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		applyTheme();
	}

	public PlateLinkageView(Context context) {
		super(context);
		this.context = context;
		applyTheme();
	}

	/**
	 * Caches the text and border colors for the current color theme; a later theme change shows
	 * only if this is called again and the view is redrawn.
	 */
	public void applyTheme() {
	    if (ServerConnectionManager.getInstance().getColorTheme() == ScreenState.BLACK) {
	      textColor = getResources().getColor(R.color.white);
	      borderColor = 0xff41464e;
	    } else {
	      textColor = getResources().getColor(R.color.black); 
	      borderColor = getResources().getColor(R.color.white);
	    }
	  }
	
	public void setData(List<PlateItem> items1) {
		items = items1;
		// 重新布局
		Canvas canvas = new Canvas();
		int height = drawTable(canvas);
		// Needs the view to already have layout params, so setData must come after the view is
		// added to a parent.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = height;
		setLayoutParams(params);
		requestLayout();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();
		switch (action) {
		// Only the release is handled; returning true for the other actions, ACTION_DOWN included,
		// keeps the rest of the gesture coming to this view.
		case MotionEvent.ACTION_UP:
			if (items != null) {
				for (PlateItem item : items) {
					// The first item in list order whose rect's checkOutside returns true for the
					// touch point is the one opened.
					if (item.rect.checkOutside(touchX, touchY)) {
						Bundle bundle = new Bundle();
						bundle.putParcelable("market_vo", new MarketVo(
								item.name, false, false, item.bid));
						bundle.putString("code", item.code);

						Intent intent = new Intent(context,
								PlateListScreen.class);
						intent.putExtras(bundle);
						((BaseActivity) context).startActivity(intent);
						return false;
					}
				}
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawTable(canvas);
	}
	
	/**
	 * Lays out a title band, a header row and one row per item, each row SPACE + textHeight +
	 * SPACE tall, and returns the bottom y plus SPACE; with no items it draws nothing and returns
	 * 0. For n items the result is 5*SPACE + textHeight + (n+1)*(textHeight + 2*SPACE): with SPACE
	 * 11, textHeight 20 and n = 2 that is 55 + 20 + 126 = 201.
	 */
	private int drawTable(Canvas canvas) {
		// The table width comes from this value, not from the view's measured width.
		int width = ServerConnectionManager.getInstance().getFontSizeLevel();
		int SPACE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				11, context.getResources().getDisplayMetrics());
		int PADDING = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				5, context.getResources().getDisplayMetrics());
		if(items == null)
			return 0;
		// Four equal columns inside the padding; dividers go at 1, 2 and 3 column widths and each
		// text is centered at 1/2, 3/2, 5/2 and 7/2 column widths.
		int width2 = (width - 2 * PADDING) / 4;
		paint
				.setTextSize(TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 14, context
								.getResources().getDisplayMetrics()));
		// Row height follows the font metrics at the 14dp size just set.
		int textHeight = (int) (paint.descent() - paint.ascent());
		//设定 绘制背景图
		DrawUtil.fillRect(PADDING, SPACE, width * 4 / 4 - 2 * PADDING, SPACE
				+ textHeight + SPACE, borderColor, canvas);
		// The title sits one SPACE into the background band, which itself starts at SPACE.
		int y = SPACE + SPACE;
		paint.setColor(textColor);
		//板块联动 自定义对齐方式 left right
		DrawUtil.drawTextWithPaint(context.getResources().getString(R.string.plate_linkage_title), PADDING
				+ PADDING, y + 2, Align.LEFT, canvas, paint);// 板块联动
		// Skips past the band to the top of the header row.
		y += SPACE + SPACE + textHeight;
		DrawUtil.drawRectOutlineColor(PADDING, y, width * 4 / 4 - 2 * PADDING, 
				SPACE + textHeight + SPACE, 0xff282a2e, canvas);
		DrawUtil.drawLineColor((float) (PADDING + width2), (float) y,
				(float) (PADDING + width2), (float) (y + textHeight + 2
						* SPACE), 
						0xff282a2e, canvas);
		DrawUtil.drawLineColor((float) (PADDING + 2 * width2), (float) y,
				(float) (PADDING + 2 * width2), (float) (y + textHeight + 2
						* SPACE), 
						0xff282a2e, canvas);
		DrawUtil.drawLineColor((float) (PADDING + 3 * width2), (float) y,
				(float) (PADDING + 3 * width2), (float) (y + textHeight + 2
						* SPACE), 
						0xff282a2e, canvas);
		// Moves one SPACE into the header row, where its four labels are drawn.
		y += SPACE;
		DrawUtil.drawTextWithPaint(context.getResources().getString(R.string.plate_linkage_name), PADDING + width2 / 2,
				y + 2, Align.CENTER, canvas, paint);
		DrawUtil.drawTextWithPaint(context.getResources().getString(R.string.plate_linkage_new), PADDING + width2
				* 3 / 2, y + 2, Align.CENTER, canvas, paint);
		DrawUtil.drawTextWithPaint(context.getResources().getString(R.string.plate_linkage_rise_down), PADDING + width2
				* 5 / 2, y + 2, Align.CENTER, canvas, paint);
		DrawUtil.drawTextWithPaint(context.getResources().getString(R.string.plate_linkage_rise_rate), PADDING + width2
				* 7 / 2, y + 2, Align.CENTER, canvas, paint);
		// With the SPACE already added, the header row advances y by textHeight + 2*SPACE in all,
		// the same as each item row.
		y += textHeight + SPACE;
		// 绘制板块联动文字
		for (PlateItem item : items) {
			DrawUtil.drawRectOutlineColor(PADDING, y, (width * 4 / 4) - 2
					* PADDING, SPACE + textHeight + SPACE,
					 0xff282a2e, canvas); 
			// Stores this row's full-width box on the item for onTouchEvent to hit-test.
			item.rect = new Rect2(PADDING, y, (width * 4 / 4) - 2 * PADDING,
					SPACE + textHeight + SPACE);
			DrawUtil.drawLineColor((float) (PADDING + width2), (float) y,
					(float) (PADDING + width2), (float) (y + textHeight + 2
							* SPACE), 
							0xff282a2e, canvas);
			DrawUtil.drawLineColor((float) (PADDING + 2 * width2), (float) y,
					(float) (PADDING + 2 * width2), (float) (y + textHeight + 2
							* SPACE), 
							0xff282a2e, canvas);
			DrawUtil.drawLineColor((float) (PADDING + 3 * width2), (float) y,
					(float) (PADDING + 3 * width2), (float) (y + textHeight + 2
							* SPACE), 
							0xff282a2e, canvas);
			y += SPACE;
			paint.setColor(textColor);
			DrawUtil.drawTextWithPaint(item.name, PADDING + width2 / 2, y + 2,
					Align.CENTER, canvas, paint);
			// The name uses textColor; the zxj, zd and zf columns use the item's own color.
			paint.setColor(item.color);
			DrawUtil.drawTextWithPaint(item.zxj, PADDING + width2 * 3
					/ 2, y + 2, Align.CENTER, canvas, paint);
			DrawUtil.drawTextWithPaint(item.zd, PADDING + width2 * 5
					/ 2, y + 2, Align.CENTER, canvas, paint);
			DrawUtil.drawTextWithPaint(item.zf, PADDING + width2 * 7
					/ 2, y + 2, Align.CENTER, canvas, paint);
			y += textHeight + SPACE;
		}
		// Adds one SPACE of bottom margin to the height setData applies.
		return y + SPACE;
	}
}
