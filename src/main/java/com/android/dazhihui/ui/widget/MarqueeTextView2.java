/*
 * Scrolls one line of text leftward when it is wider than the view. setText stores the text and
 * its width. The next draw resets the offset to 10 px and starts a handler loop only if the text
 * overflows; the loop moves the text 3 px every 30 ms. The detached flag stops reposting, and
 * setText and detach remove pending steps.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.dazhihui.util.DrawUtil;

/**无缝滚动
 *
 */
public class MarqueeTextView2 extends TextView {
	
	private float offsetX;
	private String text;
	private Context context;
	private float textWidth; // 文字宽度
	private boolean detached;// 是否停止滚动

	private boolean needsMeasure = true; 
	
	private Handler scrollHandler = new android.os.Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				
				// Example: with textWidth 500 the offset runs 10, 7, 4 and on past -500, then
				// jumps to 500 and keeps moving left.
				if (Math.abs(offsetX) > textWidth ) {
					offsetX = textWidth;
					invalidate();
					if(!detached){
						sendEmptyMessageDelayed(0, 30);
					}
					
				} else{
					offsetX = offsetX - 3; // 左移
					invalidate();
					if(!detached){
						sendEmptyMessageDelayed(0, 30);
					}
				}
				
			}
			super.handleMessage(msg);
		}
		
	};
	
	public MarqueeTextView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!TextUtils.isEmpty(text)) {
			canvas.drawText(text, offsetX, DrawUtil.measureTextHeight("动",(int)getTextSize()), getPaint());
			if (needsMeasure) {
				needsMeasure = false;
				int width = getWidth();
				offsetX = 10;
				if(width < textWidth){
					detached = false;
					scrollHandler.sendEmptyMessage(0);
					invalidate();
				} else {
					detached = true;
					invalidate();
				}
			}
		}
	}

	public void setText(String text) {
		needsMeasure = true;
		this.text = text;
		this.textWidth = getPaint().measureText(text);
		if(scrollHandler.hasMessages(0)){
			scrollHandler.removeMessages(0);
		}
		
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		detached = false;
		needsMeasure = true;
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		detached = true;
		if(scrollHandler.hasMessages(0)){
			scrollHandler.removeMessages(0);
		}
		super.onDetachedFromWindow();
	}
}
