package com.android.dazhihui.ui.widget.dragexpandgrid.listener;

/**
 * Told by CustomGroup when a cell is tapped (position; the position after the last item is the
 * "more" cell), dragged from oldPosition to newPosition, or dragged out of the grid (deleted).
 */
public interface DragReorderListener {
    void onReorder(int oldPosition, int newPosition);

    void onItemClick(int position);

    void onItemDelete(int position);
}
