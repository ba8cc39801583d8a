/*
 * Draws one keyboard key as a custom View. A filled rectangle is drawn first, rounded on Lollipop
 * and later when roundEnable is set, using the pressed or normal color. A non-empty label is drawn
 * over it, or else the icon, scaled to fit. The background size comes from the KeyLayoutParams
 * width and height. Label and icon placement use the view size cached in onLayout. Text color can
 * follow a ColorStateList as the drawable state changes, and alignment is a pair of bit flags
 * combined with OR.
 */
package com.android.jalvirex.framework.keyboard2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.thinkive.framework.keyboard2.KeyLayoutParams;

import com.android.thinkive.framework.util.ScreenUtil;

public class Key extends View {

	public Drawable keyIcon;
	/**
	 * Code reported with keyCurrentXmlId by KeyContentView when the key is released. It starts at
	 * -10000 until set.
	 */
	public int codes = -10000;
	public int keyBackgroundColor;
	public int keyPressedBackgroundColor;
	public int keyCurrentXmlId;
	public String keyLabel = "";
	public boolean roundEnable;
	
	private Paint paint;
	private Context context;


	
	private int mCurrTextColor = 0xff030303;
	private Paint.FontMetrics fm;
	private ColorStateList mTextColorList;

	private float textCenterX, textBaselineY;
	private int textAlign;
	private int textSize;

	/**
	 * Cached in onLayout. Both stay 0 before the first layout, so earlier text or icon placement
	 * collapses to the origin.
	 */
	private int viewWidth;
	private int viewHeight;

	public Key(Context context) {
        this(context, null);
    }

    public Key(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
		// Default text size is 20 dp converted to pixels. setTextSize can replace it later.
		textSize = (int) ScreenUtil.dpToPx(context, 20.0F);//默认字体大小
		init();
    }

	
	private void init(){
		paint = new Paint();
		paint.setAntiAlias(true);//抗锯齿
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(mCurrTextColor);
		// Horizontal and vertical centering, one of the flag pairs setTextLocation handles.
		textAlign = TEXT_ALIGN_CENTER_HORIZONTAL | TEXT_ALIGN_CENTER_VERTICAL;
	}
	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		this.viewWidth = getWidth();
		this.viewHeight = this.getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		updateState();
	}

	/**
	 * Does nothing until a ColorStateList has been set. It picks the color for the current state,
	 * falling back to the current color, and redraws only when the color changes.
	 */
	private void updateState() {
		int[] state = getDrawableState();
		int color;
		boolean isChange = false;
		if (mTextColorList == null) {
			return;
		}
		color = mTextColorList.getColorForState(state, mCurrTextColor);
		if (color != mCurrTextColor) {
			mCurrTextColor = color;
			isChange = true;
		}
		if (isChange) {
			invalidate();
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Applies the stored flag again on every draw.
		setClickEnable(oldClickEnable);
		KeyLayoutParams lp = (KeyLayoutParams) getLayoutParams();
		//绘制按键背景色
		paint.setColor(isEnabled() && isPressed() ? keyPressedBackgroundColor : keyBackgroundColor);
		// Corner radius is a fixed 10 px. Before Lollipop the key is always square.
		if(roundEnable) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				canvas.drawRoundRect(0,0, lp.width,lp.height , 10,10 , paint);
			} else {
				canvas.drawRect(0, 0, lp.width, lp.height, paint);
			}
		} else {
			canvas.drawRect(0, 0, lp.width, lp.height, paint);
		}
		//绘制图片或者字符
		if (!TextUtils.isEmpty(keyLabel)){//绘制字符
			setTextLocation();
			paint.setColor(mCurrTextColor);
			canvas.drawText(keyLabel, textCenterX, textBaselineY, paint);
		} else if (keyIcon != null) {//绘制图片
			int iw = keyIcon.getIntrinsicWidth();
			int ih = keyIcon.getIntrinsicHeight();
			// Scales only when the icon is wider than 3/4 of the view or taller than 3/4 of it.
			// The constraining side is set to 55% and the aspect ratio kept. For a 200x100 view
			// and a 180x60 icon: 180 > 150, aspect 3 > 2, so iw = 110 and ih = 36.
			if (iw > viewWidth * 3 / 4 || ih > viewHeight * 3 / 4) {
				float aspect = (float) keyIcon.getIntrinsicWidth() / (float) keyIcon.getIntrinsicHeight();
				float keyboardAspect = (float) viewWidth / (float) viewHeight;
				if (aspect > keyboardAspect) {
					iw = (int)(viewWidth * 0.55f);
					ih = (int)((float) iw / aspect);
				} else {
					ih = (int)(viewHeight * 0.55f);
					iw = (int)((float) ih * aspect);
				}
			}

			// Centers the icon. In the example, x = 45 and y = 32. The translation is undone after
			// drawing, so the canvas origin is restored.
			int x = (viewWidth - iw)/2;
			int y = (viewHeight - ih)/2;
			canvas.translate(x, y);
			keyIcon.setBounds(0, 0, iw, ih);
			keyIcon.draw(canvas);
			canvas.translate(-x, -y);
		}
	}

	/**
	 * Paint uses Align.CENTER, so textCenterX is the middle of the text, not its left edge.
	 */
	private void setTextLocation(){
		paint.setTextSize(textSize);
		fm = paint.getFontMetrics();
		float textWidth = paint.measureText(keyLabel);
		switch (textAlign) {
			case TEXT_ALIGN_TOP | TEXT_ALIGN_LEFT://左上
				textCenterX = textWidth / 2;
				textBaselineY = -fm.ascent;
				break;
			case TEXT_ALIGN_TOP | TEXT_ALIGN_CENTER_HORIZONTAL://上中
				textCenterX = viewWidth / 2;
				textBaselineY = -fm.ascent;
				break;
			case TEXT_ALIGN_TOP | TEXT_ALIGN_RIGHT:
				textCenterX = viewWidth - textWidth / 2;
				textBaselineY = -fm.ascent;
				break;
			case TEXT_ALIGN_LEFT | TEXT_ALIGN_CENTER_VERTICAL://左中
				textCenterX = textWidth / 2;
				// Puts the middle of the ascent-to-descent box at the view's middle. For height
				// 100, ascent -40 and descent 10: 50 - 10 + 25 = 65.
				textBaselineY = viewHeight / 2 - fm.descent + (fm.descent - fm.ascent) / 2;
				break;
			case TEXT_ALIGN_CENTER_VERTICAL | TEXT_ALIGN_CENTER_HORIZONTAL:
				textCenterX = (float) viewWidth / 2;
				textBaselineY = viewHeight / 2 - fm.descent + (fm.descent - fm.ascent) / 2;
				break;
			case TEXT_ALIGN_CENTER_VERTICAL | TEXT_ALIGN_RIGHT:
				textCenterX = (float) viewWidth - textWidth / 2;
				textBaselineY = viewHeight / 2 - fm.descent + (fm.descent - fm.ascent) / 2;
				break;
			case TEXT_ALIGN_LEFT | TEXT_ALIGN_BOTTOM://左下
				textCenterX = textWidth / 2;
				textBaselineY = (float) viewHeight - fm.bottom;
				break;
			case TEXT_ALIGN_BOTTOM | TEXT_ALIGN_CENTER_HORIZONTAL://下中
				textCenterX = viewWidth / 2;
				textBaselineY = (float) viewHeight - fm.bottom;
				break;
			case TEXT_ALIGN_BOTTOM | TEXT_ALIGN_RIGHT:
				textCenterX = (float) viewWidth - textWidth / 2;
				textBaselineY = (float) viewHeight - fm.bottom;
				break;
			// Any other flag mix keeps the previous position, which is 0,0 if none was set.
			default:
				break;
		}
	}



	private boolean oldClickEnable = true;
	/**
	 * Also called from onDraw with the saved value.
	 */
	public void setClickEnable(boolean flag) {
		oldClickEnable =  flag;
		// A clickable key would take the touch from KeyContentView, which delivers key events.
		setClickable(!flag);
	}


	public void setText(String label) {
		keyLabel = label;
		invalidate();
	}


	public void setLabel(String label) {
		keyLabel = label;
		invalidate();
	}

	/**
	 * Sizes of zero or less are ignored, but a redraw still happens.
	 */
	public void setTextSize(int textSize) {
		if ( textSize > 0 ){
			this.textSize = (int) textSize;
		}
		invalidate();
	}

	public void setTextAlign(int align){
		textAlign = align;
		invalidate();
	}

	public void setTextColor(ColorStateList colorList) {
		if (colorList == null) {
			// A null list becomes a one-color list whose empty state set matches every state,
			// fixed at the current color.
			mTextColorList = new ColorStateList(new int[0][0], new int[] { mCurrTextColor });
		} else {
			mTextColorList = colorList;
		}
		invalidate();
	}
	/**
	 * A ColorStateList, if set, can replace this color on the next state change.
	 */
	public void setTextColor(int color) {
		mCurrTextColor = color;
		invalidate();
	}


	/**
	 * Shows only while keyLabel is empty.
	 */
	public void setKeyIcon(int id){
		keyIcon = context.getResources().getDrawable(id);
		invalidate();
	}

	public void setTextBold(boolean flag){
		paint.setFakeBoldText(flag);
		invalidate();
	}

	/**
	 * Bit flags: setTextAlign expects one horizontal flag OR one vertical flag.
	 */
	public static final int TEXT_ALIGN_LEFT 			= 0x00000001;
	public static final int TEXT_ALIGN_CENTER_HORIZONTAL 	= 0X00001000;
	public static final int TEXT_ALIGN_RIGHT 			= 0X00000010;
	public static final int TEXT_ALIGN_CENTER_VERTICAL 			= 0X00000100;
	public static final int TEXT_ALIGN_TOP 				= 0X00010000;
	public static final int TEXT_ALIGN_BOTTOM 			= 0x00100000;
}
