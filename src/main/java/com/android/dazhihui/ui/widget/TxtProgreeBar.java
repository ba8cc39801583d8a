/*
 * Extends ProgressBar to paint a white, anti-aliased text label across the bar, placed
 * horizontally by the current progress. setText stores the label, and onDraw places it at the
 * progress edge after the bar itself is drawn, at 16 dp.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TxtProgreeBar extends ProgressBar {
	String text = "";
	Paint paint;
	Context context;

	public TxtProgreeBar(Context context) {
		super(context);
		initPaint();
		// initPaint runs before context is stored, which works because only onDraw's dpToPx reads
		// context.
		this.context = context;
	}

	public TxtProgreeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
		this.context = context;
	}

	public TxtProgreeBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
		this.context = context;
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
	}

	public void setText(String value) {
		// Only stores the string, which appears on the next draw; a null value makes onDraw throw
		// at text.length().
		text = value;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect(); // 文字所占矩形区域
		// Progress is taken as a fraction of 1000: progress 250 on a 400 px bar gives progressX
		// 100.
		double rate = getProgress() * 1.0 / (1000); // 乘以1.0是为了防止整数相除结果取整
		paint.setTextSize(dpToPx(context, 16));
		paint.getTextBounds(text, 0, text.length(), rect);
		int progressX =  (int) (rate * getWidth());
		int textWidth = rect.width();
		int startX = progressX;
		// Text that fits ends at the progress edge, so width 60 at x 100 starts at 40; wider text
		// starts at the edge instead.
		if (textWidth <= progressX) {
			startX = progressX - textWidth;
		}
		// Subtracting the bounds' centre from half the height puts the text's vertical middle at
		// the bar's middle.
		int startY = getHeight() / 2 - rect.centerY();
		canvas.drawText(text, startX, startY, paint);
	}

	private void initPaint() {
		paint = new Paint();
		paint.setColor(0xFFFFFFFF);
		paint.setAntiAlias(true);
	}

	private int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 16 dp at density 1.33 is 21.28,
		// giving 21.
		return (int) (dp * density + 0.5f);
	}

}
