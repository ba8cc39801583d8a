/*
 * Draws a horizontal progress bar inside the rectangle given by setRect, redrawn through
 * postInvalidate whenever progress changes. showProgress makes the view visible and starts at 0.
 * setProgress moves the bar, and hideWithDelay fills it to 100 and hides the view 300 ms later.
 * Until setRect is called, all four geometry fields are 0 and nothing visible is drawn.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.android.dazhihui.util.DrawUtil;

/**
 * 
 *	下载进度条
 */
public class ProgressBarView extends View {
	private int height;
	private int width;
	// 开始的左部
	private int left;
	// 开始的顶部
	private int top;
	/** 进度 */
	private int progress;

	public ProgressBarView(Context context) {
		super(context);
	}

	public void showProgress() {
		setVisibility(View.VISIBLE);
		progress = 0;
		postInvalidate();
	}

	public void hideWithDelay() {
		progress = 100;
		// 加载成功进度条=100
		postInvalidate();
		postDelayed(new Runnable() {
			public void run() {
				setVisibility(View.GONE);
			}
		}, 300L);
	}

	/** 更新进度条 */
	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// 剪裁出视椎体范围
		DrawUtil.clipRect(left, top, width, height, canvas);
		// 填充总的进度条颜色 height特别注意实际的像素少于画出来的部分
		DrawUtil.fillRect(left, top, width, height, 0, canvas);
		// progress * 100 / 100 leaves progress unchanged, so the fill is progress percent of
		// width. For example, progress 40 with width 200 gives 80 pixels.
		int fillWidth = (progress * 100 / 100) * width / 100;
		// 填充进度条颜色， height特别注意实际的像素少于画出来的部分
		DrawUtil.fillRect(left - 6, top, fillWidth, height, 0xFF0A60FE, canvas);
		DrawUtil.fillRoundRect(left, top, fillWidth, height, 6, 6, 0xFF0A60FE,
				canvas);
		canvas.restore();
	}

	/**
	 * 设置Rect
	 */
	public void setRect(Rect2 rect) {
		// Only stores the geometry. Call setProgress or showProgress afterwards to trigger a
		// redraw.
		width = rect.getWidth();
		height = rect.getHeight();
		left = rect.getX();
		top = rect.getY();
	}
}
