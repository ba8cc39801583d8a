/*
 * Draws five vertical bars with random heights as an audio level animation. Each onDraw, while
 * animating and a timer exists, schedules a one-shot task 260 ms later on the timer thread. That
 * task picks new heights and sends a message to the handler, whose invalidate brings the next
 * onDraw, so the bar heights are state shared between the two threads. stop() ends the loop by no
 * longer scheduling, start() restarts it, and detaching cancels the timer until the view is
 * attached again.
 */
package com.pelnotra.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AudioColumnView extends View {
	private int barCount=5;
	/**
	 * Height quantum set in onMeasure; each random height falls in [0, barUnit).
	 */
	private int barUnit=1;
	private Timer timer;
	private Random random;
	/**
	 * Written by the timer task and read by onDraw; all start at 0, so a frame drawn before any
	 * task has run shows five full-height bars.
	 */
	private int barHeight1, barHeight2, barHeight3, barHeight4, barHeight5;
	private Paint paint;
	private int viewWidth, viewHeight;
	/**
	 * Width of one of the 2*barCount+1 equal slots across the view, which alternate gap and bar.
	 */
	private double barWidth;
	private RectF bar1Rect, bar2Rect, bar3Rect, bar4Rect, bar5Rect;
	private boolean animating=true;
	/**
	 * Created on the thread that builds the view, so the invalidate below runs there rather than
	 * on the timer thread.
	 */
	private Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==4660){
				invalidate();
			}
		}
	};
	
	public AudioColumnView(Context context) {
		this(context,null);
	}

	public AudioColumnView(Context context, AttributeSet attrs) {
		this(context,attrs,-1);
	}

	private void initialize(Context context) {
		timer=new Timer();
		random=new Random();
		
		paint=new Paint();
		paint.setColor(context.getResources().getColor(R.color.nodebar_textcolor_blue));
		paint.setStyle(Paint.Style.FILL);
		
		bar1Rect=new RectF();
		bar2Rect=new RectF();
		bar3Rect=new RectF();
		bar4Rect=new RectF();
		bar5Rect=new RectF();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
	
		viewWidth=MeasureSpec.getSize(widthMeasureSpec);
		viewHeight=MeasureSpec.getSize(heightMeasureSpec);
		
		// The division is done in int before widening to double, so the remainder is dropped: a
		// 115 px width gives 115/11 = 10, with bars at 10–20, 30–40 … 90–100 and 15 px unused at
		// the right.
		barWidth=(viewWidth/(barCount*2+1));
		// Must stay positive: nextInt(barUnit) throws for 0, so heights under 5 px still give 1.
		barUnit=Math.max(1,viewHeight/5);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The timer from initialize is kept on the first attach; a new one is made only after a
		// detach has cancelled and cleared it.
		if (timer==null) {
			timer=new Timer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling and nulling the timer stops the redraw loop, because onDraw schedules only
		// while timer is non-null.
		if (timer!=null) {
			timer.cancel();
			timer=null;
		}
		super.onDetachedFromWindow();
	}

	public AudioColumnView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		initialize(context);
	}

	
	public void start(){
		animating=true;
		invalidate();
	}
	
	/**
	 * A task that is already scheduled still runs once and triggers one more draw, which then
	 * schedules nothing.
	 */
	public void stop(){
		animating=false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Each pass through onDraw queues one task, and the loop continues only because that
		// task's redraw comes back here.
		if (animating && timer!=null) {
			// Pick new random bar heights after a short delay, then redraw on the UI thread
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					
					barHeight1=random.nextInt(barUnit);
					barHeight2=random.nextInt(barUnit);
					barHeight3=random.nextInt(barUnit);
					barHeight4=random.nextInt(barUnit);
					barHeight5=random.nextInt(barUnit);
					
					handler.sendEmptyMessage(4660);
				}
			}, 260);
		}
		// Top is 5 times a value in [0, barUnit), scaled by 0.9, so it stays above the bottom,
		// which is fixed at 90% of the height.
		bar1Rect.set((float)barWidth,(float)(5*barHeight1*0.9), (float)(barWidth*2),(float)(viewHeight*0.9));
		bar2Rect.set((float)(barWidth*3),(float)(5*barHeight2*0.9), (float)(barWidth*4),(float)(viewHeight*0.9));
		bar3Rect.set((float)(barWidth*5),(float)(5*barHeight3*0.9), (float)(barWidth*6),(float)(viewHeight*0.9));
		bar4Rect.set((float)(barWidth*7),(float)(5*barHeight4*0.9), (float)(barWidth*8),(float)(viewHeight*0.9));
		bar5Rect.set((float)(barWidth*9),(float)(5*barHeight5*0.9), (float)(barWidth*10),(float)(viewHeight*0.9));
		
		canvas.drawRect(bar1Rect, paint);
		canvas.drawRect(bar2Rect, paint);
		canvas.drawRect(bar3Rect, paint);
		canvas.drawRect(bar4Rect, paint);
		canvas.drawRect(bar5Rect, paint);
	}

}
