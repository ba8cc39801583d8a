/*
 * Draws the whole table on a single View: the rows are painted first under a clip below the
 * header, then the header on top of them. Column positions are derived from the header count, the
 * view width and two pixel scroll offsets. A GestureDetector turns touches into highlight, tap,
 * long-press and drag handling, and drags go through scrollContent, which clamps the offsets and
 * may start a load. The loading flag is set when onLoadMore or onRefresh is called and cleared
 * only by refreshData, clearData or finishLoading, so the owner must call one of them after every
 * load or no further load starts.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.ui.screen.ScreenState;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawn table: a header row of column names and the rows of the data model below it. The first
 * column stays in place while the other columns scroll sideways; the rows scroll up and down.
 * A tap on the header reports the column (TableClickListener.onColumnClick, only for clickable
 * columns), a tap on a row reports the row, a long press the long click. Scrolling to the end with
 * continuous loading on asks the LoadingListener for more rows (onLoadMore with the number of rows
 * held); pulling down at the top with pull-down loading on asks it to refresh.
 */
public class TableLayoutGroup extends View {

    /**
     * One row: the shown texts (values, or data where a screen keeps them there) with their colours, plus the stock/account fields screens
     * keep with it.
     */
    public static class TableRow2 {
        /**
         * Cell texts by column, column 0 being the fixed first column.
         */
        public String[] values;
        /**
         * Per-column text colours; a column with no entry uses stockNameColor.
         */
        public int[] colors;
        public String[] data;
        public Object[] extras;
        public String tag;
        /**
         * When set and different from the first cell's text, drawn in small type under the name in
         * the first column.
         */
        public String code;
        public String name;
        public String market;
        public String account;
        public String holderCode;
        public int stockType;
        public int stockFlag;
        public boolean trendFlag;
        public int dataFlag;
        public boolean hasZdFlag;
        public boolean isSpecial;
        public boolean isA50;
        public boolean gdLevel2;
        public boolean usLevel2;
        public boolean hkLevel2;
        public boolean fsLevel2;
        /**
         * Check state, flipped by a tap when canCheck is on and read by isChecked, getCheckedIndex
         * and getSelectedRows.
         */
        boolean checked;
    }

    /**
     * Every method defaults to empty, so a listener overrides only what it needs; a row tap calls
     * onRowSelected and then onRowClick.
     */
    public interface TableClickListener {
        default void onColumnClick(int column) {
        }

        default void onRowClick(TableRow2 row, int position) {
        }

        default void onRowLongClick(TableRow2 row) {
        }

        default void onRowSelected(TableRow2 row) {
        }
    }

    public interface LoadingListener {
        /**
         * loaded is the number of rows held when the end was reached, which can serve as the
         * offset of the next page and of refreshData.
         */
        default void onLoadMore(int loaded) {
        }

        default void onRefresh() {
        }
    }

    public interface ContentScrollListener {
        /**
         * Both positions are indexes of the first row at least partly visible.
         */
        void onScrollChanged(int newBeginPosition, int oldBeginPosition);
    }

    private final List<TableRow2> dataModel = new ArrayList<>();
    private String[] headers = new String[0];
    private boolean[] columnClickable;
    private boolean continuousLoading;
    private boolean pullDownLoading;
    /**
     * Starts true; setLoadingDown(false) stops onLoadMore once every row is in.
     */
    private boolean loadingDown = true;
    /**
     * Set on each load request and cleared by refreshData, clearData or finishLoading; while it is
     * set no second load is asked for.
     */
    private boolean loading;
    private TableClickListener clickListener;
    private LoadingListener loadingListener;
    private ContentScrollListener scrollListener;
    private int headerHeight;
    private int rowHeight;
    private int leftPadding;
    /**
     * Fixed width of the first column in pixels; 0 or less derives it from the view width.
     */
    private int firstHeaderWidth;
    private float headerFontSize;
    private float contentFontSize;
    private int headerBackgroundColor = Color.TRANSPARENT;
    private int headerTextColor = Color.GRAY;
    private int stockNameColor = Color.BLACK;
    private int stockCodeColor = Color.GRAY;
    private boolean drawHeaderSeparateLine;
    private boolean firstColumnColorDifferent;
    private Drawable listDivideDrawable;
    private Drawable headerDivideDrawable;
    private Drawable rowHighLightDrawable;
    private Paint.Align columnAlign = Paint.Align.RIGHT;
    private Paint.Align firstColumnHeadAlign = Paint.Align.LEFT;
    /**
     * -1 means no column carries a sort arrow.
     */
    private int sortColumn = -1;
    private boolean sortAscending;
    private boolean canCheck;
    /**
     * Pixel offsets of the rows (vertical) and of the columns after the first (horizontal), kept
     * between 0 and maxScrollY / maxScrollX by scrollContent.
     */
    private int scrollYPos;
    private int scrollXPos;
    /**
     * Index of the row being pressed, or -1; drawn with the highlight drawable.
     */
    private int highlightRow = -1;
    /**
     * Pixels dragged downward while the rows were already at the top, reset on each new touch and
     * on release.
     */
    private int pullDistance;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public TableLayoutGroup(Context context) {
        this(context, null);
    }

    public TableLayoutGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableLayoutGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.headerHeight = dp(30);
        this.rowHeight = dp(48);
        this.headerFontSize = sp(13);
        this.contentFontSize = sp(16);
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Each touch starts a fresh pull count, and a press on a row highlights it until
                // the gesture ends.
                pullDistance = 0;
                int row = rowAt(e.getY());
                if (row >= 0) {
                    highlightRow = row;
                    invalidate();
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                highlightRow = -1;
                // A tap in the header strip reports the column under the finger, the fixed first
                // column included, when that column is marked clickable.
                if (e.getY() < headerHeight) {
                    int column = columnAt(e.getX());
                    if (column >= 0 && isColumnClickable(column) && clickListener != null) {
                        clickListener.onColumnClick(column);
                    }
                } else {
                    int row = rowAt(e.getY());
                    if (row >= 0) {
                        TableRow2 r = dataModel.get(row);
                        // With checking on, the tap flips the row's check mark before the listener
                        // gets the row, so the listener reads the new state.
                        if (canCheck) {
                            r.checked = !r.checked;
                        }
                        if (clickListener != null) {
                            clickListener.onRowSelected(r);
                            clickListener.onRowClick(r, row);
                        }
                    }
                }
                invalidate();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                highlightRow = -1;
                int row = rowAt(e.getY());
                if (row >= 0 && clickListener != null) {
                    clickListener.onRowLongClick(dataModel.get(row));
                }
                invalidate();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                highlightRow = -1;
                // GestureDetector gives dy as the previous minus the current position, so a
                // negative dy is a downward drag; it counts toward the pull only while the rows
                // are at the very top.
                if (scrollYPos == 0 && dy < 0) {
                    pullDistance -= (int) dy;
                }
                scrollContent((int) dx, (int) dy);
                return true;
            }
        });
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    private boolean isColumnClickable(int column) {
        return this.columnClickable != null && column < this.columnClickable.length && this.columnClickable[column];
    }

    /**
     * Without a fixed width, up to four columns share the view: 6 headers on a 1080 pixel view
     * give n = 4 and a first column of 270.
     */
    private int firstColumnWidth() {
        if (this.firstHeaderWidth > 0) {
            return this.firstHeaderWidth;
        }
        int n = Math.max(1, Math.min(this.headers.length, 4));
        return getWidth() / n;
    }

    /**
     * The rest of the width is split among the other visible columns: 1080 with a 270 first column
     * gives (1080 − 270) / 3 = 270, and a fixed first column of 360 gives 240. A single column
     * takes the full width.
     */
    private int otherColumnWidth() {
        int n = Math.max(1, Math.min(this.headers.length, 4));
        return n <= 1 ? getWidth() : (getWidth() - firstColumnWidth()) / (n - 1);
    }

    /**
     * Full table width minus the view width: 6 columns of 270 make 1620, so the columns can slide
     * by up to 540 pixels.
     */
    private int maxScrollX() {
        int total = firstColumnWidth() + Math.max(0, this.headers.length - 1) * otherColumnWidth();
        return Math.max(0, total - getWidth());
    }

    /**
     * Rows taller than the space under the header can scroll by the difference; fewer rows give 0.
     */
    private int maxScrollY() {
        return Math.max(0, this.dataModel.size() * this.rowHeight - (getHeight() - this.headerHeight));
    }

    private int rowAt(float y) {
        if (y < this.headerHeight) {
            return -1;
        }
        // Converts screen y to a model index through the scroll offset: with header 90, rows of
        // 144 and scrollYPos 200, y = 400 gives (400 − 90 + 200) / 144 = 3. Points past the last
        // row give -1.
        int row = (int) ((y - this.headerHeight + this.scrollYPos) / this.rowHeight);
        return row >= 0 && row < this.dataModel.size() ? row : -1;
    }

    private int columnAt(float x) {
        int first = firstColumnWidth();
        if (x < first) {
            return 0;
        }
        // Past the fixed column, x is shifted by the horizontal scroll and counted in column
        // widths; a point right of the last column gives -1.
        int column = 1 + (int) ((x - first + this.scrollXPos) / otherColumnWidth());
        return column < this.headers.length ? column : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = this.gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // On release, a pull longer than one row height starts a refresh, once, unless a load
            // is already running.
            if (this.pullDownLoading && this.pullDistance > this.rowHeight && this.loadingListener != null && !this.loading) {
                this.loading = true;
                this.loadingListener.onRefresh();
            }
            this.pullDistance = 0;
            if (this.highlightRow >= 0) {
                this.highlightRow = -1;
                invalidate();
            }
        }
        // On press the parent is told not to intercept, so an enclosing scroller or pager does not
        // take over drags meant for the table.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int first = firstColumnWidth();
        int other = otherColumnWidth();
        // rows
        canvas.save();
        // Rows are clipped to the area below the header and drawn first, so the header painted
        // later covers them.
        canvas.clipRect(0, this.headerHeight, width, getHeight());
        this.paint.setTextSize(this.contentFontSize);
        Paint.FontMetrics fm = this.paint.getFontMetrics();
        // Starts at the first row at least partly visible and stops once a row's top passes the
        // bottom edge, so only visible rows are drawn.
        int begin = this.scrollYPos / this.rowHeight;
        for (int i = begin; i < this.dataModel.size(); i++) {
            int top = this.headerHeight + i * this.rowHeight - this.scrollYPos;
            if (top > getHeight()) {
                break;
            }
            TableRow2 row = this.dataModel.get(i);
            // A row is highlighted while pressed, or while checked when checking is on.
            if ((i == this.highlightRow || (this.canCheck && row.checked)) && this.rowHighLightDrawable != null) {
                this.rowHighLightDrawable.setBounds(0, top, width, top + this.rowHeight);
                this.rowHighLightDrawable.draw(canvas);
            }
            // The font's top metric is negative, so this puts the text's vertical centre at the
            // row's centre.
            float baseline = top + (this.rowHeight - fm.bottom - fm.top) / 2f;
            String[] values = row.values != null ? row.values : row.data; // some screens keep the cells in data
            if (values != null) {
                for (int c = values.length - 1; c >= 0; c--) {
                    String text = values[c] == null ? "" : values[c];
                    int color = row.colors != null && c < row.colors.length ? row.colors[c] : this.stockNameColor;
                    if (c == 0) {
                        // The first cell uses stockNameColor unless firstColumnColorDifferent is
                        // on and the row has colours.
                        if (!this.firstColumnColorDifferent || row.colors == null) {
                            color = this.stockNameColor;
                        }
                        this.paint.setColor(color);
                        this.paint.setTextAlign(Paint.Align.LEFT);
                        canvas.save();
                        canvas.clipRect(0, top, first, top + this.rowHeight);
                        // A code is shown only when it differs from the name: the name then moves
                        // up by a third of the font size and the code goes below it at 0.7 of the
                        // size, after which the text size is restored for the other cells.
                        boolean withCode = row.code != null && row.code.length() > 0 && !row.code.equals(text);
                        drawFitted(canvas, text, this.leftPadding, first - this.leftPadding - dp(8),
                                withCode ? baseline - this.contentFontSize / 3f : baseline);
                        if (withCode) {
                            float size = this.paint.getTextSize();
                            this.paint.setTextSize(this.contentFontSize * 0.7f);
                            this.paint.setColor(this.stockCodeColor);
                            canvas.drawText(row.code, this.leftPadding, baseline + this.contentFontSize * 0.6f, this.paint);
                            this.paint.setTextSize(size);
                        }
                        canvas.restore();
                    } else {
                        // Scrolled columns start after the fixed one; a column wholly outside the
                        // area between the first column and the right edge is skipped, and the
                        // clip never starts left of the first column, so scrolled cells never
                        // paint over it.
                        int left = first + (c - 1) * other - this.scrollXPos;
                        if (left + other < first || left > width) {
                            continue;
                        }
                        canvas.save();
                        canvas.clipRect(Math.max(left, first), top, left + other, top + this.rowHeight);
                        this.paint.setColor(color);
                        drawAligned(canvas, text, left, other, baseline, this.columnAlign);
                        canvas.restore();
                    }
                }
            }
            if (this.listDivideDrawable != null) {
                this.listDivideDrawable.setBounds(0, top + this.rowHeight - 1, width, top + this.rowHeight);
                this.listDivideDrawable.draw(canvas);
            }
        }
        canvas.restore();
        // header
        this.paint.setColor(this.headerBackgroundColor);
        canvas.drawRect(0, 0, width, this.headerHeight, this.paint);
        this.paint.setTextSize(this.headerFontSize);
        fm = this.paint.getFontMetrics();
        float baseline = (this.headerHeight - fm.bottom - fm.top) / 2f;
        for (int c = 0; c < this.headers.length; c++) {
            String text = this.headers[c] == null ? "" : this.headers[c];
            // The sorted column gets an up arrow when ascending and a down arrow when descending.
            if (c == this.sortColumn) {
                text = text + (this.sortAscending ? "\u2191" : "\u2193");
            }
            this.paint.setColor(this.headerTextColor);
            if (c == 0) {
                canvas.save();
                canvas.clipRect(0, 0, first, this.headerHeight);
                // A left-aligned first header starts at leftPadding; other alignments use the
                // whole first column from 0.
                drawAligned(canvas, text, this.firstColumnHeadAlign == Paint.Align.LEFT ? this.leftPadding : 0, first, baseline, this.firstColumnHeadAlign);
                canvas.restore();
            } else {
                int left = first + (c - 1) * other - this.scrollXPos;
                if (left + other < first || left > width) {
                    continue;
                }
                canvas.save();
                canvas.clipRect(Math.max(left, first), 0, left + other, this.headerHeight);
                drawAligned(canvas, text, left, other, baseline, this.columnAlign);
                canvas.restore();
            }
            // Short vertical separators at each scrolled column's left edge, drawn only where that
            // edge lies right of the fixed column.
            if (this.drawHeaderSeparateLine && this.headerDivideDrawable != null && c > 0) {
                int x = first + (c - 1) * other - this.scrollXPos;
                if (x >= first) {
                    this.headerDivideDrawable.setBounds(x, this.headerHeight / 4, x + 1, this.headerHeight * 3 / 4);
                    this.headerDivideDrawable.draw(canvas);
                }
            }
        }
        // The bottom line of the header, one pixel high.
        if (this.headerDivideDrawable != null) {
            this.headerDivideDrawable.setBounds(0, this.headerHeight - 1, width, this.headerHeight);
            this.headerDivideDrawable.draw(canvas);
        }
    }

    private void drawAligned(Canvas canvas, String text, int left, int width, float baseline, Paint.Align align) {
        this.paint.setTextAlign(align);
        int pad = dp(8);
        float x;
        // Left text gets an 8dp inset unless it starts at the view's edge, right text ends 8dp
        // before the column's end, and centred text sits at the middle. The room for the text is
        // the width less both insets.
        if (align == Paint.Align.LEFT) {
            x = left + (left == 0 ? 0 : pad);
        } else if (align == Paint.Align.CENTER) {
            x = left + width / 2f;
        } else {
            x = left + width - pad;
        }
        drawFitted(canvas, text, x, width - 2 * pad, baseline);
    }

    /** Draws text at x; a text wider than its room (互报成交确认买入, a contract's name) is drawn smaller, whole. */
    private void drawFitted(Canvas canvas, String text, float x, float room, float baseline) {
        float size = this.paint.getTextSize();
        float wide = this.paint.measureText(text);
        // The size shrinks by room over width: 300 pixels of text in 200 pixels of room at size 48
        // is drawn at 32. The original size is put back afterwards.
        if (room > 0 && wide > room) {
            this.paint.setTextSize(size * room / wide);
        }
        canvas.drawText(text, x, baseline, this.paint);
        this.paint.setTextSize(size);
    }

    /**
     * Scrolls the sideways columns by dx and the rows by dy; reaching the end with continuous
     * loading on asks for more rows.
     */
    public void scrollContent(int dx, int dy) {
        // The first visible row is compared before and after clamping, and the listener is told
        // only when it changes.
        int oldBegin = getContentVisibleBeginPosition();
        this.scrollXPos = Math.max(0, Math.min(maxScrollX(), this.scrollXPos + dx));
        this.scrollYPos = Math.max(0, Math.min(maxScrollY(), this.scrollYPos + dy));
        int newBegin = getContentVisibleBeginPosition();
        if (newBegin != oldBegin && this.scrollListener != null) {
            this.scrollListener.onScrollChanged(newBegin, oldBegin);
        }
        // Only an upward drag (dy > 0) that reaches the bottom asks for more, and only with
        // continuous loading on, loadingDown still true, rows present and no load running.
        if (dy > 0 && this.scrollYPos >= maxScrollY() && this.continuousLoading && this.loadingDown
                && this.loadingListener != null && !this.loading && !this.dataModel.isEmpty()) {
            this.loading = true;
            this.loadingListener.onLoadMore(this.dataModel.size());
        }
        invalidate();
    }

    public int getScrllY() {
        return this.scrollYPos;
    }

    /**
     * Index of the first row at least partly visible.
     */
    public int getContentVisibleBeginPosition() {
        return this.rowHeight <= 0 ? 0 : this.scrollYPos / this.rowHeight;
    }

    /**
     * The live list, not a copy; changes made through it show at the next redraw.
     */
    public List<TableRow2> getDataModel() {
        return this.dataModel;
    }

    /**
     * Puts rows into the model starting at offset (rows beyond offset are replaced), ends the
     * loading state and redraws.
     */
    public void refreshData(List<TableRow2> rows, int offset) {
        // An offset of 0 or less replaces everything; otherwise rows from offset on are dropped
        // and the new rows appended, so 50 rows with offset 20 and 20 new rows leave 40. An offset
        // above the size drops nothing, and the rows are simply appended.
        if (offset <= 0) {
            this.dataModel.clear();
        } else {
            while (this.dataModel.size() > offset) {
                this.dataModel.remove(this.dataModel.size() - 1);
            }
        }
        if (rows != null) {
            this.dataModel.addAll(rows);
        }
        this.loading = false;
        // The scroll offset is pulled back in case the model shrank.
        this.scrollYPos = Math.min(this.scrollYPos, maxScrollY());
        postInvalidate();
    }

    public void clearData() {
        this.dataModel.clear();
        this.scrollYPos = 0;
        this.loading = false;
        postInvalidate();
    }

    /**
     * Ends a load that brought no rows, so later scrolls or pulls can ask again.
     */
    public void finishLoading() {
        this.loading = false;
        postInvalidate();
    }

    public void resetScroll() {
        this.scrollXPos = 0;
        this.scrollYPos = 0;
        postInvalidate();
    }

    public void setHeaderColumn(String[] headers) {
        // Null becomes an empty array, so the width and column arithmetic never meets null.
        this.headers = headers == null ? new String[0] : headers;
        postInvalidate();
    }

    /**
     * Indexed by column; a null or short array leaves the columns it does not cover unclickable.
     */
    public void setColumnClickable(boolean[] clickable) {
        this.columnClickable = clickable;
    }

    public void setContinuousLoading(boolean continuous) {
        this.continuousLoading = continuous;
    }

    public void setPullDownLoading(boolean pullDown) {
        this.pullDownLoading = pullDown;
    }

    /**
     * false stops asking for more rows at the end of the list (all rows are loaded).
     */
    public void setLoadingDown(boolean loadingDown) {
        this.loadingDown = loadingDown;
    }

    public void setOnTableLayoutClickListener(TableClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    public void setOnContentScrollChangeListener(ContentScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setHeaderBackgroundColor(int color) {
        this.headerBackgroundColor = color;
        postInvalidate();
    }

    public void setHeaderTextColor(int color) {
        this.headerTextColor = color;
        postInvalidate();
    }

    public void setDrawHeaderSeparateLine(boolean draw) {
        this.drawHeaderSeparateLine = draw;
    }

    public void setHeaderHeight(int height) {
        this.headerHeight = height;
        requestLayout();
    }

    public int getHeaderHeight() {
        return this.headerHeight;
    }

    public void setHeaderFontSize(float size) {
        this.headerFontSize = size;
    }

    public void setListDivideDrawable(Drawable drawable) {
        this.listDivideDrawable = drawable;
    }

    public void setHeaderDivideDrawable(Drawable drawable) {
        this.headerDivideDrawable = drawable;
    }

    public void setRowHighLightBackgroudDrawable(Drawable drawable) {
        this.rowHighLightDrawable = drawable;
    }

    public void setStockNameColor(int color) {
        this.stockNameColor = color;
        postInvalidate();
    }

    public void setStockCodeColor(int color) {
        this.stockCodeColor = color;
        postInvalidate();
    }

    public void setLeftPadding(int padding) {
        this.leftPadding = padding;
    }

    public void setFirstColumnColorDifferent(boolean different) {
        this.firstColumnColorDifferent = different;
    }

    public void setFirstHeaderWidth(int width) {
        this.firstHeaderWidth = width;
        postInvalidate();
    }

    public void setColumnAlign(Paint.Align align) {
        this.columnAlign = align;
    }

    public void setFirstColumnHeadAlign(Paint.Align align) {
        this.firstColumnHeadAlign = align;
    }

    /**
     * The height of one content row.
     */
    public int getContentHeight() {
        return this.rowHeight;
    }

    public void setContentRowHeight(int height) {
        // Kept at least 1, since rows are located by dividing by the row height.
        this.rowHeight = Math.max(1, height);
        postInvalidate();
    }

    /**
     * Marks column as the sort column, with an up arrow when ascending.
     */
    public void setSortColumn(int column, boolean ascending) {
        this.sortColumn = column;
        this.sortAscending = ascending;
        postInvalidate();
    }

    public void setCanCheck(boolean canCheck) {
        this.canCheck = canCheck;
    }

    public boolean isChecked(int position) {
        return position >= 0 && position < this.dataModel.size() && this.dataModel.get(position).checked;
    }

    public List<Integer> getCheckedIndex() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < this.dataModel.size(); i++) {
            if (this.dataModel.get(i).checked) {
                list.add(i);
            }
        }
        return list;
    }

    /**
     * The checked rows. serials holds one key per row of the model, in model order; a checked row
     * without a key is left out.
     */
    public List<TableRow2> getSelectedRows(List<String> serials) {
        // With serials null every checked row is returned; otherwise a checked row needs a
        // non-null key at its own index.
        List<TableRow2> list = new ArrayList<>();
        for (int i : getCheckedIndex()) {
            if (serials == null || (i < serials.size() && serials.get(i) != null)) {
                list.add(this.dataModel.get(i));
            }
        }
        return list;
    }

    public void setAllChecked(boolean checked) {
        for (TableRow2 row : this.dataModel) {
            row.checked = checked;
        }
        postInvalidate();
    }

    public void invertChecked() {
        for (TableRow2 row : this.dataModel) {
            row.checked = !row.checked;
        }
        postInvalidate();
    }

    /**
     * Only the name and header text colours change; other colours and drawables stay as set.
     */
    public void changeTheme(ScreenState state) {
        if (state == ScreenState.WHITE) {
            this.stockNameColor = Color.BLACK;
            this.headerTextColor = 0xff666666;
        } else {
            this.stockNameColor = Color.WHITE;
            this.headerTextColor = 0xff999999;
        }
        postInvalidate();
    }
}
