/*
 * Sizes a TextView to the width of its text, up to the width the parent allows, and shrinks the
 * font when the text still does not fit. onMeasure picks the width and then calls fitTextToWidth.
 * onDraw fits again only for text that is not yet a key in sizeCache; the sizes stored there are
 * never read back, so the map only records which strings were already fitted. The private paint is
 * a copy of the view's paint, so trial sizes are measured without changing what is drawn until
 * fitTextToWidth calls setTextSize.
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

public class CustomMaxWidthTextView extends TextView {

    /**
     * 测量后的最大宽度
     */
    private int measuredMaxWidth;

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
    private int minTextSize = 10;

    /**
     * 缓存改变过size的字符串
     */
    private Map<String, Float> sizeCache = new HashMap<String, Float>();

    private Paint paint;

    private Context context;

    public CustomMaxWidthTextView(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public CustomMaxWidthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public CustomMaxWidthTextView(Context context, AttributeSet attrs, int defStyle) {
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
        // Taken once at construction, so every fit starts from the size the view was created with,
        // not from a smaller size an earlier fit left behind.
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredMaxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = getMeasuredHeight();

        // Padding is added so the text is compared with the whole view width. For example, with a
        // 300 px limit and 10 px padding per side, text 200 px wide gives a 220 px view, while
        // text 290 px wide gives 310 px and is capped at 300.
        float textWidth = (float) Math.ceil(paint.measureText(getText().toString()))
                + getPaddingLeft() + getPaddingRight();
        if (textWidth > measuredMaxWidth) {
            this.setMeasuredDimension(measuredMaxWidth, measuredHeight);
        } else {
            this.setMeasuredDimension((int) textWidth, measuredHeight);
        }

        // Fits against the width just chosen, so a capped view gets a smaller font rather than
        // clipped text.
        fitTextToWidth(getMeasuredWidth());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

    }

    /**
     * 判断测量的宽度是否仍显示不全
     */
    private void fitTextToWidth(int viewWidth) {
        // A width of 0, as before the first layout, skips fitting and leaves the cache unchanged.
        if (viewWidth > 0) {

            int availableWidth = viewWidth - this.getPaddingLeft() - this.getPaddingRight();

            currentTextSize = originalTextSize;
            paint.setTextSize(currentTextSize);

            // Shrinks 1 px per pass. For example, starting at 40 px with 200 px available, text
            // measuring 260 px is retried at 39, 38 and so on until it fits. The floor test runs
            // after the decrement, so fitting stops at the floor even if the text still overflows.
            while ((paint.measureText(getText().toString()) > availableWidth)) {
                currentTextSize -= 1;
                paint.setTextSize(currentTextSize);
                if (currentTextSize <= Functions.dipToPx(context, minTextSize)) {
                    break;
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
            sizeCache.put(getText().toString(), currentTextSize);
        }
    }

    /**
     * 设置最小字号
     */
    public void setMinSize(int size) {
        this.minTextSize = size;
    }

}
