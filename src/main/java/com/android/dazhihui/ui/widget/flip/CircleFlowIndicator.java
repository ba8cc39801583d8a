package com.android.dazhihui.ui.widget.flip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per item of a ViewFlow, the current one filled.
 */
public class CircleFlowIndicator extends View {
    private ViewFlow viewFlow;
    private int current;
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.radius = 3 * getResources().getDisplayMetrics().density;
        this.activePaint.setColor(Color.WHITE);
        this.inactivePaint.setColor(0x88ffffff);
    }

    public void setViewFlow(ViewFlow viewFlow) {
        this.viewFlow = viewFlow;
        invalidate();
    }

    public void onSwitched(View view, int position) {
        this.current = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = this.viewFlow == null || this.viewFlow.getAdapter() == null ? 0 : this.viewFlow.getAdapter().getCount();
        int width = (int) (count * this.radius * 4 + getPaddingLeft() + getPaddingRight());
        int height = (int) (this.radius * 2 + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = this.viewFlow == null || this.viewFlow.getAdapter() == null ? 0 : this.viewFlow.getAdapter().getCount();
        if (count <= 0) {
            return;
        }
        float step = this.radius * 4;
        float start = (getWidth() - step * count) / 2f + step / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + i * step, cy, this.radius, i == this.current ? this.activePaint : this.inactivePaint);
        }
    }
}
