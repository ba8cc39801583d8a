/*
 * Draws a two-column table: a header row with two labels, then the maxContrs list in the left half
 * and minContrs in the right half, item i on row i + 1. The height grows with the longer list, so
 * every setter requests a layout as well as a redraw. Touch handling maps the down point to a
 * column and a row and reports a tap to the listener when the finger moved less than one row
 * vertically. Text colour follows the app's colour theme, which is read at each draw.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.model.stock.ContributeItem;
import com.android.dazhihui.ui.screen.ScreenState;

import java.util.List;
import java.util.Vector;

/**
 * The index contribution table under the minute chart: on the left the stocks that pushed the
 * index up most (setMaxContrs), on the right those that pulled it down most (setMinContrs), one
 * row each with name, change rate and contribution. A tap on a row tells the listener the stock's
 * code and name.
 */
public class ContributeView extends View {

    /**
     * Never null: the setters and resetData put an empty list in place of null, so rowCount and
     * drawList need no null checks.
     */
    private Vector<ContributeItem> maxContrs = new Vector<ContributeItem>();
    private Vector<ContributeItem> minContrs = new Vector<ContributeItem>();
    private OnContributeClickListener clickListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 30 dp in pixels; every row, the header included, is this tall.
     */
    private int rowHeight;
    private float downX;
    private float downY;

    public interface OnContributeClickListener {
        void onItemClick(String code, String stockName);
    }

    public ContributeView(Context context) {
        this(context, null);
    }

    public ContributeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
    }

    /**
     * Overloads View.setOnClickListener with a different parameter type, so this row listener and
     * a plain View.OnClickListener are kept separately.
     */
    public void setOnClickListener(OnContributeClickListener listener) {
        this.clickListener = listener;
    }

    public void setMaxContrs(Vector<ContributeItem> items) {
        maxContrs = items == null ? new Vector<ContributeItem>() : items;
        requestLayout();
        invalidate();
    }

    public void setMinContrs(Vector<ContributeItem> items) {
        minContrs = items == null ? new Vector<ContributeItem>() : items;
        requestLayout();
        invalidate();
    }

    /** Empties both lists. */
    public void resetData() {
        maxContrs = new Vector<ContributeItem>();
        minContrs = new Vector<ContributeItem>();
        requestLayout();
        invalidate();
    }

    private int rowCount() {
        return Math.max(maxContrs.size(), minContrs.size());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Header plus the longer list: 4 rising and 6 falling items give (6 + 1) * rowHeight.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (rowCount() + 1) * rowHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean white = ServerConnectionManager.getInstance().getColorTheme() == ScreenState.WHITE;
        int textColor = white ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0xcc, 0xcc, 0xcc);
        int half = getWidth() / 2;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the text vertically in a row, with ascent negative: a 30 px row with ascent -12
        // and descent 3 gives (30 + 12 - 3) / 2 = 19.5.
        float baseline = (rowHeight - fm.ascent - fm.descent) / 2;
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("拉升贡献", 8, baseline, paint);
        canvas.drawText("打压贡献", half + 8, baseline, paint);
        drawList(canvas, maxContrs, 0, half, baseline, textColor, Color.rgb(0xe6, 0x3c, 0x3c));
        drawList(canvas, minContrs, half, half, baseline, textColor, Color.rgb(0x2d, 0xa6, 0x3c));
    }

    private void drawList(Canvas canvas, List<ContributeItem> list, int left, int width, float baseline,
                          int nameColor, int valueColor) {
        for (int i = 0; i < list.size(); i++) {
            ContributeItem item = list.get(i);
            // One row down for the header, so item 0 is drawn on the second row.
            float y = (i + 1) * rowHeight + baseline;
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(nameColor);
            canvas.drawText(item.getName() == null ? "" : item.getName(), left + 8, y, paint);
            paint.setColor(valueColor);
            paint.setTextAlign(Paint.Align.RIGHT);
            // The change rate is right-aligned at 68% of the column width and the contribution 8
            // px from the column's right edge, so each number column lines up down the list.
            canvas.drawText(item.getRise() == null ? "" : item.getRise(), left + width * 0.68f, y, paint);
            canvas.drawText(item.getContant() == null ? "" : item.getContant(), left + width - 8, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // The row comes from where the finger went down, minus one for the header: a down
                // at y = 75 with 30 px rows gives row 1, the second item; a down inside the header
                // gives -1 and is ignored.
                int row = (int) (downY / rowHeight) - 1;
                // Only vertical movement is checked; a finger that slid sideways still counts as a
                // tap.
                if (row >= 0 && Math.abs(event.getY() - downY) < rowHeight) {
                    // The column is chosen by the down position, not the up position.
                    List<ContributeItem> list = downX < getWidth() / 2 ? maxContrs : minContrs;
                    // Rows past the end of the shorter list are blank space and report nothing.
                    if (row < list.size() && clickListener != null) {
                        clickListener.onItemClick(list.get(row).getCode(), list.get(row).getName());
                    }
                }
                return true;
            default:
                // Returning true for every action keeps the rest of the gesture, including
                // ACTION_UP, coming to this view.
                return true;
        }
    }
}
