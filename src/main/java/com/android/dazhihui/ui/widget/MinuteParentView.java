/*
 * Paints, over the layout's own drawing, a red vertical cursor at the selected minute and a light
 * horizontal line through the middle. The cursor's x maps minuteIndex onto the width recorded by
 * onSizeChanged in 241 steps, and mirrored shifts both lines right by offsetX. Nothing is drawn
 * while minuteIndex is -1 or selectedIndex is negative.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.android.dazhihui.util.DrawUtil;

public class MinuteParentView extends LinearLayout {
	private int selectedIndex;
	private int minuteIndex = -1;
	private boolean mirrored;
	private int offsetX;
	private int width;
	private int height;
	private int cachedWidth;

	public MinuteParentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MinuteParentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawCursor(canvas);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	private void drawCursor(Canvas canvas) {
		if (selectedIndex < 0 || minuteIndex == -1)// 如果没有按下
			return;
		int x;
		if (!mirrored) {
			// Multiplying before dividing keeps precision: width 482 and minuteIndex 120 give
			// 482*120/241+1 = 241.
			x = cachedWidth * minuteIndex / 241 + 1;
		} else {
			x = offsetX + 1 + cachedWidth * (minuteIndex) / 241;
		}
		DrawUtil.linePaint.setColor(Color.RED);
		DrawUtil.drawLineColor(x, 2.0F, x, height, Color.RED, canvas);
		// The mirrored line runs from offsetX+1 to offsetX+width-4, ending 2 px earlier than the
		// unmirrored one.
		if (!mirrored)
			DrawUtil.drawLineColor(1, height / 2, width - 2, height / 2, 0xffd7e3ec, canvas);
		else
			DrawUtil.drawLineColor(offsetX + 1, height / 2, offsetX + width - 4, height / 2, 0xffd7e3ec, canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;
		cachedWidth = this.width;
	}

}
