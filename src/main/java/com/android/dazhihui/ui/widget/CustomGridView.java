/*
 * Lays out a grid at the full height of its content and, after drawing its children, strokes lines
 * on each cell's right edge (except the last cell of a row) and along every cell's bottom. The
 * line colour is set by setTheme, which the constructor calls with the white theme; any other
 * theme than BLACK gets the light colour.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.android.dazhihui.ui.screen.ScreenState;

/**
 * A GridView for list headers: measured at the full height of its rows (it never scrolls) and,
 * unless setNotDrawDivider(true), drawing thin lines between its cells in the theme's colour.
 */
public class CustomGridView extends GridView {

    private boolean notDrawDivider;
    private final Paint dividerPaint = new Paint();

    public CustomGridView(Context context) {
        this(context, null);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dividerPaint.setStrokeWidth(1);
        setTheme(ScreenState.WHITE);
    }

    public void setNotDrawDivider(boolean notDrawDivider) {
        this.notDrawDivider = notDrawDivider;
        invalidate();
    }

    public void setTheme(ScreenState theme) {
        dividerPaint.setColor(theme == ScreenState.BLACK ? Color.rgb(0x13, 0x23, 0x2c) : Color.rgb(0xe5, 0xe5, 0xe5));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge size lets GridView measure all its rows, so the grid is as
        // tall as its content; the shift keeps the size within the bits a MeasureSpec can hold.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (notDrawDivider) {
            return;
        }
        // Clamped to at least 1 so the modulo below never divides by zero, e.g. before the column
        // count is known.
        int columns = Math.max(1, getNumColumns());
        for (int i = 0; i < getChildCount(); i++) {
            View cell = getChildAt(i);
            // A cell whose index plus one is a multiple of the column count ends a row: with 3
            // columns, cells 2 and 5 get no right line.
            if ((i + 1) % columns != 0) {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), dividerPaint);
            }
            canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), dividerPaint);
        }
    }
}
