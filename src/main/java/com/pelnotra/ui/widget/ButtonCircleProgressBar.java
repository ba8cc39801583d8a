/*
 * Draws a round play/pause button with an outer ring and, while paused, a clockwise progress arc.
 * The XML attributes give the sizes, colours and maximum progress, and the constructor decodes the
 * two bitmaps once. Callers drive the view through setStatus and setProgress, and onDraw reads the
 * playing and finished flags these set to choose between the play bitmap, the pause bitmap with
 * the arc, and the play bitmap once progress is complete. onDraw itself sets finished when
 * progress reaches the maximum, so the next draw shows the play icon.
 */
package com.pelnotra.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;

/**
 * 圆形进度播放按钮
 */
public class ButtonCircleProgressBar extends View {

	/**
	 * Used only for the outer circle; the bitmaps are scaled to fill the whole view regardless of
	 * this value.
	 */
	private float radius; // 按钮半径
	private float strokeWidth; // 按钮边框宽度
	private float progressStrokeWidth; // 进度条宽度
	private int circleColor; // 按钮颜色
	private int ringColor; // 环形进度条颜色
	private int totalProgress; // 最大进度
	private int bigCircleColor; // 大圆颜色
	private int rectColor; // 正方形颜色

	private Bitmap playBitmap; // 播放状态下的图标
	private Bitmap pauseBitmap; // 暂停状态下的图标
	private Paint bitmapPaint; // 绘制按钮paint
	private Path path = new Path();
	private Paint progressPaint; // 绘制环形进度条paint
	private Paint bigCirclePaint; // 绘制大圆paint
	private Paint rectPaint; // 绘制正方形paint

	private int progress; // 当前进度
	private int centerX; // 中心点X
	private int centerY; // 中心点Y

	private boolean finished = false; // 是否完成进度条
	private boolean playing = true; // 是否是播放状态

	/**
	 * 根据xml的设定获取半径,颜色等属性
	 */
	public ButtonCircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		initPaints();
	}

	/**
	 * 获取自定义属性
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray typed = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.ButtonCircleProgressBar, 0, 0);

		// Each default applies when the attribute is absent from the XML; getDimension returns
		// pixels.
		radius = typed.getDimension(R.styleable.ButtonCircleProgressBar_btradius, 300f);
		strokeWidth = typed.getDimension(R.styleable.ButtonCircleProgressBar_btstrokewidth, 20f);
		circleColor = typed.getColor(R.styleable.ButtonCircleProgressBar_btcirclecolor, Color.BLUE);
		ringColor = typed.getColor(R.styleable.ButtonCircleProgressBar_btringcolor, Color.RED);
		totalProgress = typed.getInt(R.styleable.ButtonCircleProgressBar_bttotalprogress, 100);
		bigCircleColor = typed.getColor(R.styleable.ButtonCircleProgressBar_btbigcirclecolor, Color.WHITE);
		rectColor = typed.getColor(R.styleable.ButtonCircleProgressBar_btrectcolor, Color.WHITE);
		// recycle comes after the last read because the TypedArray can't be used once recycled.
		typed.recycle();

		// The arc is two thirds of the border width, so the default 20 px border gives a 13.33 px
		// arc.
		progressStrokeWidth = strokeWidth / 3 * 2;

		playBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fm_bottom_play);
		pauseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fm_bottom_pause);
	}

	/**
	 * 初始化画笔
	 */
	private void initPaints() {
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setColor(circleColor);
		bitmapPaint.setStrokeCap(Paint.Cap.ROUND);
		bitmapPaint.setStyle(Paint.Style.FILL);

		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setColor(ringColor);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(progressStrokeWidth);

		bigCirclePaint = new Paint();
		bigCirclePaint.setColor(bigCircleColor);
		bigCirclePaint.setAntiAlias(true);
		bigCirclePaint.setStyle(Paint.Style.STROKE);
		bigCirclePaint.setStrokeWidth(strokeWidth / 2);

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		rectPaint.setColor(rectColor);
		rectPaint.setStrokeWidth(strokeWidth / 2);
	}

	/**
	 * 绘制控件
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;

		// 绘制外圆
		canvas.drawCircle(centerX, centerY, radius + strokeWidth / 2, bigCirclePaint);

		// The playing state shows only the play bitmap with no arc; the path is reset but never
		// drawn.
		if (playing) {
			path.reset();
			RectF oval3 = new RectF(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(playBitmap, null, oval3, bitmapPaint);

		} else {
			if (!finished) {
				RectF oval3 = new RectF(0, 0, getWidth(), getHeight());
				canvas.drawBitmap(pauseBitmap, null, oval3, bitmapPaint);

				if (progress > 0) {
					RectF oval = new RectF();
					// Insetting by half the arc's stroke keeps the whole stroke inside the view,
					// because a stroke is centred on the oval's edge.
					oval.left = progressStrokeWidth / 2; // 左上角x
					oval.top = progressStrokeWidth / 2; // 左上角y
					oval.right = getWidth() - progressStrokeWidth / 2; // 右下角x
					oval.bottom = getHeight() - progressStrokeWidth / 2; // 右下角y

					// The sweep starts at the top (-90 degrees) and runs clockwise in proportion,
					// so progress 25 of 100 gives a 90 degree quarter arc that ends at three
					// o'clock.
					canvas.drawArc(oval, -90, 360 * ((float) progress / totalProgress), false, progressPaint);

					// Only an exact match sets finished, and the flag takes effect on the
					// following draw, which switches to the play bitmap with no arc.
					if (progress == totalProgress) {
						finished = true;
					}
				}
			} else {
				RectF oval3 = new RectF(0, 0, getWidth(), getHeight());
				canvas.drawBitmap(playBitmap, null, oval3, bitmapPaint);
			}

		}
	}

	/**
	 * 设置当前的进度
	 */
	public void setProgress(int progress) {
		// postInvalidate queues the redraw, so this can be called from a background thread.
		this.progress = progress;
		postInvalidate();
	}

	/**
	 * No redraw is requested; the new maximum shows on the next draw.
	 */
	public void setTotalProgress(int progress) {
		this.totalProgress = progress;
	}

	/**
	 * 设置当前的状态
	 */
	public void setStatus(int status) {
		// 0 means playing, 1 paused with the arc, and 2 finished; any other value leaves the state
		// unchanged. Case 1 requests no redraw, so the pause view appears only on the next
		// setProgress or other invalidate.
		switch (status) {
		case 0:
			playing = true;
			postInvalidate();
			break;
		case 1:
			finished = false;
			playing = false;
			break;
		case 2:
			finished = true;
			playing = false;
			postInvalidate();
			break;
		}
	}

	/**
	 * Keeps the paint in step with the field; no redraw is requested.
	 */
	public void setRectColor(int color) {
		rectColor = color;
		rectPaint.setColor(rectColor);
	}
}
