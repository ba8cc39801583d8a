/*
 * Shrinks the font of a TextView until its text fits in the view's width less padding. Both
 * onTextChanged and onDraw call fitTextToWidth; onDraw does so only for text that is not yet a key
 * in sizeCache, and the cached sizes themselves are not read back. The private paint copies the
 * view's paint, so trial sizes are measured off-screen. Each fit restarts from the size captured
 * at construction, so shorter text can grow back.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.android.dazhihui.util.Functions;

import java.util.HashMap;
import java.util.Map;

public class CustomTextView extends TextView {

    /**
     * 缺省字号
     */
    private float originalTextSize;

    /**
     * 当前字号
     */
    private float currentTextSize;

    /**
     * 文字的最小字号，默认10
     */
    private float minTextSize = 10;

    /**
     * 每次循环测量减少字号的值，默认1
     */
    private float perSize = 1;

    /**
     * 缓存改变过size的字符串 , key=字符串 value=size
     */
    private Map<String, Float> sizeCache = new HashMap<String, Float>();

    /** 源TextView用来获取属性的 **/
    private Paint paint;

    private Context context;

    public CustomTextView(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaint();
    }

    /**
     * 初始化paint
     */
    private void initPaint() {
        paint = new Paint();
        paint.set(getPaint());

        originalTextSize = getTextSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (sizeCache.get(getText().toString()) == null) {
            fitTextToWidth(getWidth());
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Refits at once for the new text. Before the first layout the width is 0, fitting is
        // skipped, and onDraw fits later.
        fitTextToWidth(getWidth());
    }

    /**
     * 判断测量的宽度是否仍显示不全
     */
    private void fitTextToWidth(int viewWidth) {
        // Only a laid-out view is fitted; a width of 0 leaves the font and the cache as they are.
        if (viewWidth > 0) {
            int availableWidth = viewWidth - this.getPaddingLeft() - this.getPaddingRight();

            // 恢复默认字号来进行测量
            currentTextSize = originalTextSize;
            paint.setTextSize(currentTextSize);

            // 如果发现文字宽度超过View的宽度 , 则缩小字号进行循环计算是否满足
            while ((paint.measureText(getText().toString()) > availableWidth)) {
                // For example, with perSize 2, an original size of 30 px and a floor of 20 px,
                // sizes 28, 26 and so on down to 20 are tried, and the loop stops at 20 whether or
                // not the text fits.
                currentTextSize -= perSize;
                paint.setTextSize(currentTextSize);
                if (currentTextSize <= Functions.dipToPx(context, minTextSize)) {
                    break;
                }
            }
            // 设置View字号
            setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
            // Marks this string as fitted so onDraw does not repeat the measuring loop for it.
            sizeCache.put(getText().toString(), currentTextSize);
        }
    }

    /**
     * The step taken on each pass; a larger step needs fewer passes but can stop below the largest
     * size that fits.
     */
    public void setPerSize(float perSize) {
        this.perSize = perSize;
    }

    /**
     * The floor goes through Functions.dipToPx on each pass before it is compared with the pixel
     * size.
     */
    public void setMinSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

}
