/*
 * Joins several list parts into one flat list source by walking each global position through the
 * parts in insertion order. Each part's row count is subtracted until the position falls inside a
 * part, and the remainder becomes that part's local position. Adapter parts supply their own rows,
 * view types and enabled state, while a single-view part is one disabled row whose view is
 * returned as is. One shared observer forwards changes from every added adapter, so a part's own
 * change notice refreshes the whole list.
 */
package com.android.dazhihui.ui.model.stock.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of several parts in order: adapters and single views (section labels). A part can
 * be switched off (setActive), which hides its rows. Changes of the part adapters are passed on.
 */
public class MergeAdapter extends BaseAdapter {

    /**
     * Holds either an added adapter or an added view, with the other field null.
     */
    private static final class Piece {
        final ListAdapter adapter;
        final View view;
        boolean active = true;

        Piece(ListAdapter adapter, View view) {
            this.adapter = adapter;
            this.view = view;
        }

        /**
         * Row count used by every position walk: 0 while inactive, so hidden parts take no rows
         * but keep their place in the order; a view part counts as one row.
         */
        int count() {
            if (!active) {
                return 0;
            }
            return adapter != null ? adapter.getCount() : 1;
        }
    }

    private final List<Piece> pieces = new ArrayList<Piece>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        pieces.add(new Piece(adapter, null));
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    public void addView(View view) {
        pieces.add(new Piece(null, view));
        notifyDataSetChanged();
    }

    /** Shows or hides the rows of a part added before (an adapter or a view). */
    public void setActive(Object part, boolean active) {
        for (Piece piece : pieces) {
            // Matches by identity, so every part holding this same object is switched; an unknown
            // object changes nothing but still triggers a refresh.
            if (piece.adapter == part || piece.view == part) {
                piece.active = active;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Piece piece : pieces) {
            total += piece.count();
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        for (Piece piece : pieces) {
            int size = piece.count();
            if (position < size) {
                return piece.adapter != null ? piece.adapter.getItem(position) : piece.view;
            }
            // Example with parts of 3 (adapter), 1 (view) and 5 (adapter) rows: position 4 leaves
            // 1 after the first part, 0 after the view, and maps to row 0 of the last adapter.
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is never returned, and each adapter gets a block as large as its own type count;
        // inactive adapters are still counted, so numbers don't shift when parts are hidden.
        int types = 1;
        for (Piece piece : pieces) {
            if (piece.adapter != null) {
                types += piece.adapter.getViewTypeCount();
            }
        }
        return types;
    }

    @Override
    public int getItemViewType(int position) {
        int base = 1;
        for (Piece piece : pieces) {
            int size = piece.count();
            if (position < size) {
                // View parts return IGNORE_ITEM_VIEW_TYPE so the list doesn't recycle their fixed
                // view into other rows; with adapters of 2 and 3 types, the first maps to 1-2 and
                // the second to 3-5.
                return piece.adapter != null ? base + piece.adapter.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
            }
            position -= size;
            if (piece.adapter != null) {
                base += piece.adapter.getViewTypeCount();
            }
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because view parts are always disabled rows.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (Piece piece : pieces) {
            int size = piece.count();
            if (position < size) {
                return piece.adapter != null && piece.adapter.isEnabled(position);
            }
            position -= size;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Piece piece : pieces) {
            int size = piece.count();
            if (position < size) {
                return piece.adapter != null ? piece.adapter.getView(position, convertView, parent) : piece.view;
            }
            position -= size;
        }
        return null;
    }
}
