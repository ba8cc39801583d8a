package com.android.dazhihui.ui.widget.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: the items are drawn as a vertical list with the selected one in the middle
 * between two lines; dragging turns the wheel and on release it settles on the nearest item and
 * tells the OnItemSelectListener. Use: setList, prepare, then setCurrentItem.
 */
public class LoopView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private List<String> items = new ArrayList<>();
    private OnItemSelectListener listener;
    private int currentItem;
    private float offset;
    private float lastY;
    private float itemHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        this.textPaint.setTextSize(textSize);
        this.textPaint.setColor(Color.GRAY);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.centerPaint.setTextSize(textSize * 1.1f);
        this.centerPaint.setColor(Color.BLACK);
        this.centerPaint.setTextAlign(Paint.Align.CENTER);
        this.linePaint.setColor(Color.LTGRAY);
        this.itemHeight = textSize * 2.4f;
    }

    public void setList(List<String> items) {
        this.items = items == null ? new ArrayList<String>() : items;
    }

    /**
     * Takes up the list set last and redraws; the current item is kept inside it.
     */
    public void prepare() {
        if (this.currentItem >= this.items.size()) {
            this.currentItem = Math.max(0, this.items.size() - 1);
        }
        this.offset = 0;
        requestLayout();
        invalidate();
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int index) {
        if (index < 0 || index >= this.items.size()) {
            return;
        }
        this.currentItem = index;
        this.offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return this.currentItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (this.itemHeight * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.items.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = this.currentItem + i;
            if (index < 0 || index >= this.items.size()) {
                continue;
            }
            float y = centerY + i * this.itemHeight - this.offset;
            Paint p = Math.abs(y - centerY) < this.itemHeight / 2 ? this.centerPaint : this.textPaint;
            Paint.FontMetrics fm = p.getFontMetrics();
            canvas.drawText(this.items.get(index), x, y - (fm.ascent + fm.descent) / 2, p);
        }
        canvas.drawLine(0, centerY - this.itemHeight / 2, getWidth(), centerY - this.itemHeight / 2, this.linePaint);
        canvas.drawLine(0, centerY + this.itemHeight / 2, getWidth(), centerY + this.itemHeight / 2, this.linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                this.offset += this.lastY - event.getY();
                this.lastY = event.getY();
                while (this.offset > this.itemHeight / 2 && this.currentItem < this.items.size() - 1) {
                    this.offset -= this.itemHeight;
                    this.currentItem++;
                }
                while (this.offset < -this.itemHeight / 2 && this.currentItem > 0) {
                    this.offset += this.itemHeight;
                    this.currentItem--;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.offset = 0;
                invalidate();
                if (this.listener != null && !this.items.isEmpty()) {
                    this.listener.onItemSelected(this.currentItem);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
