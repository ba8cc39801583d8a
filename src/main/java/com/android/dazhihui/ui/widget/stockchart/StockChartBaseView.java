/*
 * Base class for chart views. Each constructor reads the dip35 pixel offset and sets up an
 * anti-aliased paint. onDraw hands drawing to the subclass's drawContent while the drawn flag is
 * false. A size change records the orientation, refreshes the grid line colour from the current
 * colour theme, and clears that flag.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.R;

public abstract class StockChartBaseView extends View {
	public int orientation;

	protected int bgLineColor;

	protected Paint paint;

	public int dip35Px;

	private boolean drawn = false;

	public StockChartBaseView(Context context) {
		super(context);
		dip35Px  = getResources().getDimensionPixelOffset(R.dimen.dip35);
		initPaint();
	}

	public StockChartBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dip35Px  = getResources().getDimensionPixelOffset(R.dimen.dip35);
		initPaint();
	}

	public StockChartBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		dip35Px  = getResources().getDimensionPixelOffset(R.dimen.dip35);
		initPaint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// drawContent runs only while drawn is false; updateLineColor resets the flag to false, so
		// the pass after a size or theme update paints again.
		if (!drawn) {
			drawContent(canvas);
		}

	}

	protected void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgLineColor = getResources().getColor(
				R.color.minute_bg_line_color);
	}

	protected void updateLineColor(int w, int h) {
		// The white theme takes the white line colour; every other theme falls back to the default
		// colour that initPaint also uses.
		if (ServerConnectionManager.getInstance().getColorTheme() == ScreenState.WHITE) {
			bgLineColor = getResources().getColor(
					R.color.minute_bg_line_color_white);
		} else {
			bgLineColor = getResources().getColor(
					R.color.minute_bg_line_color);
		}

		drawn = false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Configuration configuration = getResources().getConfiguration();
		// Any orientation other than portrait, including square or undefined, is stored as
		// landscape.
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientation = Configuration.ORIENTATION_PORTRAIT;
		} else {
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		}

		updateLineColor(w, h);
	}

	protected abstract void drawContent(Canvas canvas);
}
