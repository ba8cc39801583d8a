package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One tab of TabPageIndicator: its page index and an optional red-dot hint in the top right
 * corner (setRedHot: 0 none, 1 to 3 the hint kinds; 1 a dot, 2 a larger dot, 3 a dot with "N").
 */
public class TabTextView extends TextView {
    public int index;
    private int redHot;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TabTextView(Context context) {
        this(context, null);
    }

    public TabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint.setColor(Color.RED);
    }

    public int getIndex() {
        return this.index;
    }

    public void setRedHot(int value) {
        this.redHot = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.redHot <= 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float r = (this.redHot == 1 ? 3 : 6) * density;
        float cx = getWidth() - getPaddingRight() / 2f - r;
        float cy = getPaddingTop() / 2f + r;
        this.paint.setColor(Color.RED);
        canvas.drawCircle(cx, cy, r, this.paint);
        if (this.redHot == 3) {
            this.paint.setColor(Color.WHITE);
            this.paint.setTextSize(r * 1.4f);
            this.paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("N", cx, cy + r * 0.5f, this.paint);
        }
    }
}
