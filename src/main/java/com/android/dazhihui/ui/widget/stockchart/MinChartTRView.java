/*
 * Draws a two-row text box showing the limit-up and limit-down prices of the holder's current
 * stock. Labels sit at the left and values in a column after the measured label width. Without a
 * data model both values show "--" in white, and nothing but an empty canvas is drawn until
 * setHolder has been called.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.R;

public class MinChartTRView extends View {
	private int textSize;
	private int textColor;
	private int fallColor;
	private int riseColor;
	private int padding;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect textBounds = new Rect();
	private MinChartContainer holder;

	public MinChartTRView(Context context) {
		super(context);
		init();
	}

	public MinChartTRView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MinChartTRView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Theme colors are loaded first, then the text size and the horizontal padding used before
	 * labels and between label and value.
	 */
	private void init() {
		ServerConnectionManager scm = ServerConnectionManager.getInstance();
		applyTheme(scm.getColorTheme());
		textSize = getResources().getDimensionPixelSize(R.dimen.tlineMin);
		padding = getResources().getDimensionPixelOffset(R.dimen.dip10);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		if (holder != null) {
			// Splits the height left after two text rows into three equal gaps. With height 90 and
			// textSize 30, center is 10, so row one's top sits at 10 and row two's at 2*10+30 =
			// 50, leaving 10 below.
			int center = (getHeight() - 2 * textSize) / 3;
			paint.setTextSize(textSize);
			paint.setColor(textColor);
			paint.setTextAlign(Paint.Align.LEFT);
			// Ascent is negative, so subtracting it turns the intended text top into a baseline.
			int y = (int) paint.getFontMetrics().ascent;
			int x = padding;
			String ssw = "涨停:";
			canvas.drawText(ssw, x, center - y, paint);
			canvas.drawText("跌停:", x, center * 2 + textSize - y, paint);

			// Only the first label is measured; both rows' values start one padding after its
			// width.
			paint.getTextBounds(ssw, 0, ssw.length(), textBounds);
			x += textBounds.width() + padding;
			String limitRise = "--";
			String limitFall = "--";
			StockVo stockVo = holder.getDataModel();
			if (stockVo != null) {
				limitRise = stockVo.getRiseLimit();
				limitFall = stockVo.getDownLimit();
			}
			// The "--" placeholder uses the white resource color; a real limit-up value is drawn
			// in fallColor and a real limit-down value in riseColor.
			if (limitRise.equals("--")) {
				paint.setColor(getResources().getColor(R.color.white));
			} else {
				paint.setColor(fallColor);
			}
			canvas.drawText(limitRise, x, center - y, paint);
			if (limitFall.equals("--")) {
				paint.setColor(getResources().getColor(R.color.white));
			} else {
				paint.setColor(riseColor);
			}
			canvas.drawText(limitFall, x, center * 2 + textSize - y, paint);
		}
		canvas.restore();
	}

	public void setHolder(MinChartContainer holder) {
		this.holder = holder;
	}

	/**
	 * The black theme reads the default minute colors and any other theme the white-theme ones; a
	 * redraw is posted so the new colors show at once.
	 */
	public void applyTheme(ScreenState state) {
		if (state == ScreenState.BLACK) {
			textColor = getResources().getColor(R.color.gray);
			fallColor = getResources().getColor(R.color.minute_default_zd_color);
			riseColor = getResources().getColor(R.color.minute_default_zt_color);
		} else {
			textColor = getResources().getColor(R.color.minute_white_top_text);
			fallColor = getResources().getColor(R.color.minute_white_zd_color);
			riseColor = getResources().getColor(R.color.minute_white_zt_color);
		}
		postInvalidate();
	}
}
