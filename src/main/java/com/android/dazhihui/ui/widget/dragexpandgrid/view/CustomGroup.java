/*
 * Lays out one cell per function item, plus a trailing "more" cell, in a fixed four-column grid of
 * equal-width, fixed-height rows. Cells are rebuilt from the items list whenever the list, the
 * theme or the order changes. A long press marks one cell as dragged; from then on the group
 * intercepts the gesture, and on release it edits its own copy of items before telling the
 * listener, then rebuilds. A child's index always equals its position in items because cells are
 * added in order and the "more" cell comes last.
 */
package com.android.dazhihui.ui.widget.dragexpandgrid.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.widget.dragexpandgrid.listener.DragReorderListener;
import com.android.dazhihui.ui.widget.dragexpandgrid.util.DensityUtils;
import com.android.dazhihui.ui.widget.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's function grid: the user's function items four to a row (icon and name) and,
 * after them, a "more" cell. A tap reports the cell's position to the DragReorderListener; a long
 * press picks the cell up; releasing it over another cell moves it there (onReorder), releasing it
 * outside the grid removes it (onItemDelete); the grid is then rebuilt.
 */
public class CustomGroup extends ViewGroup {

    /**
     * Cells per row; measuring, layout and the drag targets all depend on it.
     */
    private static final int COLUMNS = 4;
    private static final int ROW_HEIGHT_DP = 72;
    private static final int ICON_DP = 32;

    /**
     * The group's own copy, edited in place on reorder and delete; it has no link to the list
     * given to setList.
     */
    private final List<FunctionItemInfo> items = new ArrayList<FunctionItemInfo>();
    private DragReorderListener dragReorderListener;
    private boolean whiteTheme = true;

    /** The cell picked up by a long press, or -1. */
    private int dragPosition = -1;

    public CustomGroup(Context context) {
        super(context);
    }

    public CustomGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragReorderListener(DragReorderListener listener) {
        this.dragReorderListener = listener;
    }

    /**
     * A null list leaves only the "more" cell.
     */
    public void setList(List<FunctionItemInfo> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        buildCells();
    }

    /** The white look whatever the app theme (special channel). */
    public void applyWhiteTheme() {
        whiteTheme = true;
        buildCells();
    }

    /** Follows the app's colour theme. */
    public void changeLookFace() {
        // Any theme other than BLACK uses the white look.
        whiteTheme = com.android.dazhihui.ServerConnectionManager.getInstance().getColorTheme()
                != com.android.dazhihui.ui.screen.ScreenState.BLACK;
        buildCells();
    }

    private void buildCells() {
        removeAllViews();
        // The bound is <= so one extra cell, the "more" cell, is built at index items.size().
        for (int i = 0; i <= items.size(); i++) {
            addView(createCell(i));
        }
        requestLayout();
    }

    private View createCell(final int position) {
        Context context = getContext();
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        int iconSize = DensityUtils.dip2px(context, ICON_DP);
        cell.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setTextColor(whiteTheme ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0xcc, 0xcc, 0xcc));
        cell.addView(name, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (position < items.size()) {
            FunctionItemInfo item = items.get(position);
            name.setText(item.getFunname());
            // A non-empty image URL is loaded through ImageLoader, which is also handed the
            // resource id; otherwise a non-zero resource id is set directly; otherwise the icon
            // stays empty.
            if (!TextUtils.isEmpty(item.getImgurl())) {
                ImageLoader.getInstance(context).displayImage(item.getImgurl(), icon, item.getIcon());
            } else if (item.getIcon() != 0) {
                icon.setImageResource(item.getIcon());
            }
        } else {
            name.setText("更多");
        }
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dragReorderListener != null) {
                    dragReorderListener.onItemClick(position);
                }
            }
        });
        // Only real items can be picked up; the "more" cell has no long-press handler.
        if (position < items.size()) {
            cell.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The half alpha marks the lifted cell; buildCells later replaces every cell,
                    // which brings full opacity back.
                    dragPosition = position;
                    v.setAlpha(0.5f);
                    // Ancestors such as a scrolling parent are asked not to take over the rest of
                    // the gesture while a cell is held.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
            });
        }
        return cell;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a cell is held, the group takes the remaining events away from the cells.
        return dragPosition >= 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Release is handled here, before any child or onTouchEvent sees it, so one place ends
        // every drag.
        if (dragPosition >= 0 && (ev.getActionMasked() == MotionEvent.ACTION_UP
                || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            int from = dragPosition;
            dragPosition = -1;
            // A cancel uses from as the target, so nothing moves.
            int to = ev.getActionMasked() == MotionEvent.ACTION_UP ? positionAt(ev.getX(), ev.getY()) : from;
            // The coordinates are relative to this group, so anything left of, above, right of or
            // below its bounds counts as outside.
            boolean outside = ev.getX() < 0 || ev.getY() < 0 || ev.getX() > getWidth() || ev.getY() > getHeight();
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && outside) {
                items.remove(from);
                if (dragReorderListener != null) {
                    dragReorderListener.onItemDelete(from);
                }
            } else if (to >= 0 && to < items.size() && to != from) {
                FunctionItemInfo moved = items.remove(from);
                items.add(to, moved);
                if (dragReorderListener != null) {
                    dragReorderListener.onReorder(from, to);
                }
            }
            // Runs for every release, even one that changed nothing, so the lifted cell's alpha is
            // reset.
            buildCells();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes events while a cell is held so the gesture stays with this group.
        return dragPosition >= 0 || super.onTouchEvent(event);
    }

    /** The cell under (x, y), or -1. */
    private int positionAt(float x, float y) {
        // Child index equals position, so the first child whose bounds contain the point gives the
        // target.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division: width 1082 gives cells 270 wide and leaves 2 pixels unused at the
        // right.
        int cellWidth = width / COLUMNS;
        int rowHeight = DensityUtils.dip2px(getContext(), ROW_HEIGHT_DP);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
        }
        // Rounds up: 5 items plus "more" is 6 cells, and (6 + 3) / 4 gives 2 rows.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        setMeasuredDimension(width, rows * rowHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l) / COLUMNS;
        int rowHeight = DensityUtils.dip2px(getContext(), ROW_HEIGHT_DP);
        for (int i = 0; i < getChildCount(); i++) {
            // Fills row by row: index 5 goes in column 1 of row 1, so left is 270 and top is one
            // row height when cells are 270 wide.
            int left = (i % COLUMNS) * cellWidth;
            int top = (i / COLUMNS) * rowHeight;
            getChildAt(i).layout(left, top, left + cellWidth, top + rowHeight);
        }
    }
}
