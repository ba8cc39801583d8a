/*
 * Base fragment for trade query screens that show server rows in a paged TableLayoutGroup.
 * onCreateView loads the header and key arrays for the category, runs the subclass hooks, reshapes
 * the columns according to the mode flags and styles the table, then calls loadData when the
 * fragment is visible. requestData builds a query with offset, page size and the last row key and
 * sends it as a TradeRequest; handleResponse accepts only the reply to the latest request and
 * turns each result row into a TableRow2 of formatted values and colors. Those rows are optionally
 * sorted and handed to the table at the current offset. The table's load-more callbacks move the
 * offset and request again, using the reported total or a full-page check to decide when to stop.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.graphics.Color;
import android.view.Gravity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.stockoptions.StockOptionsState;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.TableLayoutGroup.LoadingListener;
import com.android.dazhihui.ui.widget.TableLayoutGroup.TableClickListener;
import com.android.dazhihui.ui.widget.TableLayoutGroup.TableRow2;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class TradeTableBaseFragment extends DelegateBaseFragment {
    /**
     * Result field keys, parallel to headerNames: entry n names the result field shown in column
     * n, so both arrays must keep the same length and order.
     */
    protected String[] columnKeys;
    /**
     * Index passed to the server query and, plus one, to QueryCodeBuilder for the column pairs;
     * derived from category through mapCategory.
     */
    private int categoryIndex;
    public int category;
    protected FrameLayout customTableContainer;
    private boolean dataLoaded;
    protected String filterKey;
    public int[][] cellColors;
    private String firstColumnKey;
    private String firstColumnName;
    private boolean atTopPage;
    protected String[] headerNames;
    public LayoutInflater inflater;
    protected boolean isAlternateMode;
    protected boolean isCombinedMode;
    protected boolean isStockOptionMode;
    protected boolean isVarietyMode;
    /**
     * Value of field "1972" from the last response, sent back in the next query; null after
     * resetState, which is sent as an empty string.
     */
    private String lastKey;
    /**
     * Key whose column mergeCustomColumns drops; its per-row value also becomes the row code in
     * custom mode.
     */
    private String removeColumnKey;
    public String[][] rowData;
    /**
     * Most recent request sent; replies, timeouts and exceptions for any other request are ignored
     * by the handlers below.
     */
    private TradeRequest request;
    public View rootView;
    private int selectedRowIndex;
    /**
     * Rows asked for per request: 20 on the first page or a refresh, 10 per load-more, and 10000
     * when prepareRequest leaves the page-size field empty.
     */
    public int pageSize;
    private int pageOffset;
    protected int defaultSortIndex;
    /**
     * Total row count reported by the server, or -1 while unknown; load-more uses it to stop at
     * the end.
     */
    protected int totalCount;
    protected String sortKey;
    protected TableLayoutGroup tableLayout;
    private TableRow2 selectedRow;
    private FrameLayout topContainer;
    private FrameLayout contentContainer;
    private FrameLayout bottomContainer;
    private FrameLayout parentBottomContainer;
    /**
     * Column index the rows are sorted by, or -1 for no sorting; set while building rows when a
     * column key equals sortKey and kept until resetState.
     */
    private int sortColumnIndex;
    public Comparator<TableRow2> rowComparator;

    public TradeTableBaseFragment() {
        this.pageSize = 20;
        this.pageOffset = 0;
        this.defaultSortIndex = 0;
        this.totalCount = -1;
        this.rowData = (String[][]) null;
        this.cellColors = (int[][]) null;
        this.topContainer = null;
        this.contentContainer = null;
        this.bottomContainer = null;
        this.parentBottomContainer = null;
        this.inflater = null;
        this.isCombinedMode = false;
        this.isAlternateMode = false;
        this.isStockOptionMode = false;
        this.isVarietyMode = false;
        this.sortKey = "";
        this.filterKey = "";
        this.sortColumnIndex = -1;
        // Orders rows descending by the value in the sort column
        this.rowComparator = new Comparator<TableRow2>() {
            @Override
            public int compare(TableRow2 row1, TableRow2 row2) {
                // Values are Strings, so the order is lexicographic: "9" sorts ahead of "10"
                // because '9' is greater than '1'. Rows with no values go to the end.
                return row1.values != null && row1.values.length >= TradeTableBaseFragment.this.sortColumnIndex
                        ? row2.values != null && row2.values.length >= TradeTableBaseFragment.this.sortColumnIndex
                        ? row2.values[TradeTableBaseFragment.this.sortColumnIndex].compareTo(row1.values[TradeTableBaseFragment.this.sortColumnIndex]) : 1 : -1;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // The order below matters: the category must be set before columns are reshaped, and the
        // containers must be bound before the subclass hooks call setContent, setTopView or
        // setBottomView. Mode flags and setColumnKeys must be applied in those hooks, because
        // initTableLayout reads them last.
        this.rootView = inflater.inflate(R.layout.trade_base_table_layout, viewGroup, false);
        this.inflater = inflater;
        initCategory();
        bindViews();
        onInitViews();
        onInitData();
        onInitLayout();
        onInitListeners();
        initTableLayout();
        // A fragment that is not yet visible builds its table but does not query; loadData is the
        // subclass's entry point for fetching.
        if (getUserVisibleHint()) {
            loadData();
        }
        return this.rootView;
    }

    @Override
    public void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.category = arguments.getInt("category", 0);
        }
    }

    private void bindViews() {
        this.contentContainer = (FrameLayout) this.rootView.findViewById(R.id.flContent);
        this.topContainer = (FrameLayout) this.rootView.findViewById(R.id.flTop);
        this.bottomContainer = (FrameLayout) this.rootView.findViewById(R.id.flBottom);
        this.parentBottomContainer = (FrameLayout) this.rootView.findViewById(R.id.flParentBottom);
    }

    public abstract void onInitViews();

    public void onInitData() {
    }

    public void onInitLayout() {
    }

    public void onInitListeners() {
    }

    public void setContent(View view) {
        if (view != null) {
            // Replaces anything already in the content area, full width and wrap-content height.
            setContentWithParams(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setContentWithParams(View view, ViewGroup.LayoutParams layoutParams) {
        if (view != null && layoutParams != null) {
            this.contentContainer.removeAllViews();
            this.contentContainer.addView(view, layoutParams);
        }
    }

    public void setTopView(View view) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.topContainer.removeAllViews();
            this.topContainer.addView(view, layoutParams);
        }
    }

    public void setBottomView(View view) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The view goes into the flParentBottom container, not flBottom, and replaces whatever
            // it held.
            this.parentBottomContainer.removeAllViews();
            this.parentBottomContainer.addView(view, layoutParams);
        }
    }

    public void setCustomTableView(View view) {
        if (view != null) {
            // The custom container is looked up here on first use, so customTableContainer stays
            // null until this is called with a non-null view.
            this.customTableContainer = (FrameLayout) this.rootView.findViewById(R.id.customtableLayout);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.customTableContainer.removeAllViews();
            this.customTableContainer.addView(view, layoutParams);
        }
    }

    /**
     * Enables the custom column merge; it only runs when all three values are non-empty and no
     * mode flag is set.
     */
    protected void setColumnKeys(String removeKey, String firstKey, String firstName) {
        this.removeColumnKey = removeKey;
        this.firstColumnKey = firstKey;
        this.firstColumnName = firstName;
    }

    private void initTableLayout() {
        this.tableLayout = (TableLayoutGroup) this.rootView.findViewById(R.id.tableLayout);
        // Flags are checked in this order, so only the first set mode reshapes the columns; the
        // custom merge is the fallback.
        if (this.isCombinedMode) {
            mergeTradeColumns();
        } else if (this.isAlternateMode) {
            mergeStockColumns();
        } else if (this.isStockOptionMode) {
            StockOptionsState.reorderColumns(this.headerNames, this.columnKeys);
        } else if (this.isVarietyMode) {
            mergeVarietyColumns();
        } else if (!TextUtils.isEmpty(this.removeColumnKey) && !TextUtils.isEmpty(this.firstColumnKey) && !TextUtils.isEmpty(this.firstColumnName)) {
            mergeCustomColumns();
        }
        // Called after the merge but before setHeaderColumn, so a subclass can still change
        // headerNames and columnKeys here.
        onTableCreated(this.tableLayout);
        this.tableLayout.setHeaderColumn(this.headerNames);
        this.tableLayout.setPullDownLoading(false);
        this.tableLayout.setColumnClickable(null);
        this.tableLayout.setContinuousLoading(true);
        this.tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        this.tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.tableLayout.setDrawHeaderSeparateLine(false);
        this.tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        this.tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        this.tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        this.tableLayout.setLeftPadding(25);
        this.tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        this.tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        this.tableLayout.setFirstColumnColorDifferent(true);
        // Called after the default styling, so a subclass can override any of it.
        onTableConfigured(this.tableLayout);
        this.tableLayout.setOnLoadingListener(new LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh starts from offset 0 with a 20-row page but keeps lastKey, unlike
                // reload, which clears it.
                TradeTableBaseFragment.this.pageSize = 20;
                TradeTableBaseFragment.this.pageOffset = 0;
                TradeTableBaseFragment.this.requestData(false);
            }

            @Override
            public void onLoadMore(int i) {
                // With no reported total, paging continues only while the previous page came back
                // full. With a total of 35, i of 35 ends loading and i of 30 requests 10 rows from
                // offset 30.
                if (TradeTableBaseFragment.this.totalCount == -1) {
                    if (TradeTableBaseFragment.this.atTopPage) {
                        TradeTableBaseFragment.this.pageSize = 10;
                        TradeTableBaseFragment.this.pageOffset = i;
                        TradeTableBaseFragment.this.requestData(false);
                        return;
                    }
                    TradeTableBaseFragment.this.tableLayout.finishLoading();
                } else if (i >= TradeTableBaseFragment.this.totalCount) {
                    TradeTableBaseFragment.this.tableLayout.finishLoading();
                } else {
                    TradeTableBaseFragment.this.pageSize = 10;
                    TradeTableBaseFragment.this.pageOffset = i;
                    TradeTableBaseFragment.this.requestData(false);
                }
            }
        });
        this.tableLayout.setOnTableLayoutClickListener(new TableClickListener() {
            @Override
            public void onRowSelected(TableRow2 row) {
            }

            @Override
            public void onRowClick(TableRow2 row, int index) {
                TradeTableBaseFragment.this.selectedRowIndex = index;
                TradeTableBaseFragment.this.selectedRow = row;
                // Clicks outside the loaded rows are recorded but not forwarded to the subclass.
                if (TradeTableBaseFragment.this.selectedRowIndex >= 0 && TradeTableBaseFragment.this.selectedRowIndex <= TradeTableBaseFragment.this.tableLayout.getDataModel().size() - 1) {
                    TradeTableBaseFragment.this.onRowClick(TradeTableBaseFragment.this.selectedRow, index, TradeTableBaseFragment.this.headerNames, TradeTableBaseFragment.this.columnKeys);
                }
            }

            @Override
            public void onColumnClick(int i) {
            }
        });
    }

    public void onTableCreated(TableLayoutGroup tableLayoutGroup) {
    }

    public void onTableConfigured(TableLayoutGroup tableLayoutGroup) {
    }

    private void initCategory() {
        // Subclasses override mapCategory to turn the argument value into the query index; by
        // default it is used unchanged.
        this.categoryIndex = mapCategory(this.category);
        setCategory(this.categoryIndex);
    }

    public int mapCategory(int index) {
        return index;
    }

    @Override
    public void handleResponse(Request2 request2, Response2 response2) {
        // The base handler runs first for every request; only TradeRequest replies are processed
        // further, and the response is cast to TradeResponse.
        super.handleResponse(request2, response2);
        if (request2 instanceof TradeRequest) {
            Packet packet = ((TradeResponse) response2).getPacket();
            if (packet == null) {
                Toast toast = Toast.makeText(getActivity(), "　　连接失败，请重试!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (!Packet.showFailToastIfNull(packet, getActivity())) {
            } else {
                // Replies to earlier requests are ignored, so a slow earlier page cannot overwrite
                // a newer one.
                if (request2 == this.request) {
                    QueryResult result = QueryResult.parse(packet.getData());
                    // onRequestResult sees the raw parsed result; preprocessData runs after it and
                    // may replace the result used for the rows.
                    onRequestResult(result, request2);
                    result = preprocessData(result);
                    int rowCount;
                    if (result.isSuccess()) {
                        this.dataLoaded = true;
                        // The total from field "1289" replaces any earlier total on every
                        // successful reply.
                        this.totalCount = result.getInt("1289");
                        rowCount = result.getRowCount();
                        // An empty result on an empty table shows the no-record background and
                        // returns before paging state is touched. An empty page on a non-empty
                        // table only ends the loading state.
                        if (rowCount == 0 && this.tableLayout.getDataModel().size() <= 0) {
                            this.tableLayout.setBackgroundResource(R.drawable.norecord);
                            return;
                        }
                        if (isAdded()) {
                            this.tableLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                        if (this.totalCount == -1) {
                            // A full page means more may follow. With pageSize 10, a 10-row reply
                            // sets atTopPage to true and a 7-row reply sets it to false, so the
                            // next load-more only ends loading.
                            if (rowCount == this.pageSize) {
                                this.atTopPage = true;
                            } else {
                                this.atTopPage = false;
                            }
                        }
                        List rowList = new ArrayList();
                        new StringBuilder();
                        if (rowCount > 0) {
                            // The key is taken from the last row when the session flag is set,
                            // otherwise from the first row.
                            if (AppConfig.isSessionFlag()) {
                                this.lastKey = result.getString(rowCount - 1, "1972");
                            } else {
                                this.lastKey = result.getString(0, "1972");
                            }
                            onColumnsReady(result, this.columnKeys, rowCount);
                            for (int i = 0; i < rowCount; i++) {
                                int column;
                                TableRow2 row = new TableRow2();
                                String[] values = new String[this.headerNames.length];
                                int[] colors = new int[this.headerNames.length];
                                for (column = 0; column < this.headerNames.length; column++) {
                                    try {
                                        // A missing key or a read error yields "-" rather than
                                        // failing the row; other values are trimmed, with nulls
                                        // mapped through Functions.nonNull first.
                                        values[column] = Functions.nonNull(result.getString(i, this.columnKeys[column])).trim();
                                    } catch (Exception e) {
                                        values[column] = "-";
                                    }
                                    // formatCell is called twice for each cell, so an override
                                    // should give the same result for the same input; a null
                                    // return falls back to TradeSession.formatValue.
                                    if (formatCell(this.columnKeys[column], values[column]) != null) {
                                        values[column] = formatCell(this.columnKeys[column], values[column]);
                                    } else {
                                        values[column] = TradeSession.formatValue(this.columnKeys[column], values[column]);
                                    }
                                    // getCellColor reads resources, so colors are left at 0 while
                                    // the fragment is not attached.
                                    if (isAdded()) {
                                        colors[column] = getCellColor(result, i, column);
                                    }
                                    // Records the column whose key equals a non-empty sortKey; the
                                    // index stays set for later pages until resetState.
                                    if (!(this.sortKey.equals("") || !this.sortKey.equals(this.columnKeys[column]))) {
                                        this.sortColumnIndex = column;
                                    }
                                }
                                // The row code comes from a mode-specific field; with no mode and
                                // no remove key it is left unset.
                                if (this.isCombinedMode || this.isVarietyMode) {
                                    row.code = result.getString(i, "1036");
                                } else if (this.isAlternateMode) {
                                    row.code = result.getString(i, "1090");
                                } else if (this.isStockOptionMode) {
                                    String code;
                                    code = result.getString(i, "2285");
                                    // Stock option rows fall back to field "2287" when "2285" is
                                    // empty.
                                    if (TextUtils.isEmpty(code)) {
                                        code = result.getString(i, "2287");
                                    }
                                    row.code = code;
                                } else if (!TextUtils.isEmpty(this.removeColumnKey)) {
                                    row.code = Functions.nonNull(result.getString(i, this.removeColumnKey));
                                }
                                row.values = values;
                                row.colors = colors;
                                rowList.add(row);
                            }
                            if (this.sortColumnIndex != -1) {
                                Collections.sort(rowList, this.rowComparator);
                            }
                            // processRows sees rows after sorting. saveQueryResult runs before the
                            // rows are placed at pageOffset.
                            List<TableRow2> rows = processRows(rowList, result);
                            // The result is saved under the offset of this page, the same offset
                            // used for refreshData.
                            saveQueryResult(result, this.pageOffset);
                            this.tableLayout.refreshData(rows, this.pageOffset);
                        } else {
                            this.tableLayout.finishLoading();
                        }
                    } else {
                        // On failure the server message is shown and the table and paging state
                        // are left unchanged.
                        showMessage(result.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Hook that can replace, filter or extend the row list after sorting; the returned list is
     * what the table displays.
     */
    public List<TableRow2> processRows(List<TableRow2> list, QueryResult queryResult) {
        return list;
    }

    public void onRequestResult(QueryResult result, Request2 request) {
    }

    /**
     * Hook for custom cell text; returning null uses the default TradeSession formatting.
     */
    public String formatCell(String key, String value) {
        return null;
    }

    /**
     * Hook called once per non-empty page, before any rows are built from the result.
     */
    public void onColumnsReady(QueryResult result, String[] keys, int rowCount) {
    }

    public QueryResult preprocessData(QueryResult result) {
        return result;
    }

    /**
     * Color comes from the row's "1026" field: "0" or "109" gives red, "1" or "110" gives the blue
     * resource color, and anything else, including a missing field, gives black. The column
     * argument is not used here.
     */
    public int getCellColor(QueryResult result, int row, int column) {
        int color = Color.BLACK;
        String flag = result.getString(row, "1026");
        if (flag != null) {
            if (flag.equals("0") || "109".equals(flag)) {
                color = Color.RED;
            } else if (flag.equals("1") || "110".equals(flag)) {
                color = getResources().getColor(R.color.bule_color);
            }
        }
        return color;
    }

    /**
     * Loads the header names and keys for categoryIndex + 1, so category 3 loads the pair for "4"
     * while queries use "3".
     */
    public void setCategory(int row) {
        this.categoryIndex = row;
        String[][] loadColumnPair = QueryCodeBuilder.loadColumnPair(String.valueOf(this.categoryIndex + 1));
        this.headerNames = loadColumnPair[0];
        this.columnKeys = loadColumnPair[1];
    }

    // Drops the "1036" and "1037" columns and puts a name column keyed "1037" first
    private void mergeTradeColumns() {
        // Both keys must be present; otherwise the columns are left as they are.
        if (this.headerNames != null && this.columnKeys != null) {
            int nameIndex = -1;
            int codeIndex = -1;
            for (int index = 0; index < this.columnKeys.length; index++) {
                if (this.columnKeys[index].equals("1036")) {
                    codeIndex = index;
                }
                if (this.columnKeys[index].equals("1037")) {
                    nameIndex = index;
                }
            }
            if (!(nameIndex == -1 || codeIndex == -1)) {
                List names = new ArrayList();
                for (Object name : this.headerNames) {
                    names.add(name);
                }
                List keys = new ArrayList();
                for (Object key : this.columnKeys) {
                    keys.add(key);
                }
                // The higher index is removed first so the lower one still points at the same
                // column. Keys [A,1036,B,1037] lose index 3 and then 1, giving [A,B], and then
                // become [1037,A,B].
                if (nameIndex > codeIndex) {
                    names.remove(nameIndex);
                    keys.remove(nameIndex);
                    names.remove(codeIndex);
                    keys.remove(codeIndex);
                } else {
                    names.remove(codeIndex);
                    keys.remove(codeIndex);
                    names.remove(nameIndex);
                    keys.remove(nameIndex);
                }
                names.add(0, "名称");
                keys.add(0, "1037");
                this.headerNames = (String[]) names.toArray(new String[names.size()]);
                this.columnKeys = (String[]) keys.toArray(new String[keys.size()]);
            }
        }
    }

    // Drops the "1090" and "1091" columns and puts a name column keyed "1091" first
    private void mergeStockColumns() {
        if (this.headerNames != null && this.columnKeys != null) {
            int nameIndex = -1;
            int codeIndex = -1;
            for (int index = 0; index < this.columnKeys.length; index++) {
                if (this.columnKeys[index].equals("1090")) {
                    codeIndex = index;
                }
                if (this.columnKeys[index].equals("1091")) {
                    nameIndex = index;
                }
            }
            // Both keys must be present, as in mergeTradeColumns, and the higher index is removed
            // first.
            if (!(nameIndex == -1 || codeIndex == -1)) {
                List names = new ArrayList();
                for (Object name : this.headerNames) {
                    names.add(name);
                }
                List keys = new ArrayList();
                for (Object key : this.columnKeys) {
                    keys.add(key);
                }
                if (nameIndex > codeIndex) {
                    names.remove(nameIndex);
                    keys.remove(nameIndex);
                    names.remove(codeIndex);
                    keys.remove(codeIndex);
                } else {
                    names.remove(codeIndex);
                    keys.remove(codeIndex);
                    names.remove(nameIndex);
                    keys.remove(nameIndex);
                }
                names.add(0, "名称");
                keys.add(0, "1091");
                this.headerNames = (String[]) names.toArray(new String[names.size()]);
                this.columnKeys = (String[]) keys.toArray(new String[keys.size()]);
            }
        }
    }

    private void mergeVarietyColumns() {
        // Needs matching array lengths and at least 4 columns. Unlike the trade merge, it goes on
        // when either key is missing and still prepends the name column; with neither key found,
        // nothing is removed and the column count grows by one.
        if (this.headerNames != null && this.columnKeys != null && this.headerNames.length == this.columnKeys.length && this.headerNames.length >= 4) {
            int nameIndex = -1;
            int codeIndex = -1;
            for (int index = 0; index < this.columnKeys.length; index++) {
                if (this.columnKeys[index].equals("1036")) {
                    codeIndex = index;
                }
                if (this.columnKeys[index].equals("1037")) {
                    nameIndex = index;
                }
            }
            List names = new ArrayList();
            List keys = new ArrayList();
            for (Object name : this.headerNames) {
                names.add(name);
            }
            for (Object key : this.columnKeys) {
                keys.add(key);
            }
            // When only "1037" is found, the first branch removes it; when only "1036" is found,
            // codeIndex exceeds -1 and the else branch removes it.
            if (nameIndex > codeIndex) {
                names.remove(nameIndex);
                keys.remove(nameIndex);
                if (codeIndex > -1) {
                    names.remove(codeIndex);
                    keys.remove(codeIndex);
                }
            } else {
                if (codeIndex > -1) {
                    names.remove(codeIndex);
                    keys.remove(codeIndex);
                }
                if (nameIndex > -1) {
                    names.remove(nameIndex);
                    keys.remove(nameIndex);
                }
            }
            names.add(0, "品种");
            keys.add(0, "1037");
            this.headerNames = (String[]) names.toArray(new String[names.size()]);
            this.columnKeys = (String[]) keys.toArray(new String[keys.size()]);
        }
    }

    private void mergeCustomColumns() {
        // Same guard and removal rules as mergeVarietyColumns; the column keyed firstColumnKey
        // moves to the front under firstColumnName and the removeColumnKey column is dropped.
        if (this.headerNames != null && this.columnKeys != null && this.headerNames.length == this.columnKeys.length && this.headerNames.length >= 4) {
            int firstIndex = -1;
            int removeIndex = -1;
            for (int index = 0; index < this.columnKeys.length; index++) {
                if (this.columnKeys[index].equals(this.removeColumnKey)) {
                    removeIndex = index;
                }
                if (this.columnKeys[index].equals(this.firstColumnKey)) {
                    firstIndex = index;
                }
            }
            List names = new ArrayList();
            List keys = new ArrayList();
            for (Object name : this.headerNames) {
                names.add(name);
            }
            for (Object key : this.columnKeys) {
                keys.add(key);
            }
            // Removing the higher index first keeps the lower index valid: keys [A,R,B,F] lose
            // index 3, then index 1, and become [F,A,B].
            if (firstIndex > removeIndex) {
                names.remove(firstIndex);
                keys.remove(firstIndex);
                if (removeIndex > -1) {
                    names.remove(removeIndex);
                    keys.remove(removeIndex);
                }
            } else {
                if (removeIndex > -1) {
                    names.remove(removeIndex);
                    keys.remove(removeIndex);
                }
                if (firstIndex > -1) {
                    names.remove(firstIndex);
                    keys.remove(firstIndex);
                }
            }
            names.add(0, this.firstColumnName);
            keys.add(0, this.firstColumnKey);
            this.headerNames = (String[]) names.toArray(new String[names.size()]);
            this.columnKeys = (String[]) keys.toArray(new String[keys.size()]);
        }
    }

    public void reload() {
        // A full restart: the subclass hook runs first, then the table and paging state are
        // cleared, then page one is requested with a progress dialog.
        onBeforeReload();
        resetState();
        requestData(true);
    }

    public void resetState() {
        // Clearing the table matters because handleResponse shows the no-record background only
        // when the table is empty.
        this.tableLayout.clearData();
        this.pageOffset = 0;
        this.pageSize = 20;
        this.lastKey = null;
        this.tableLayout.resetScroll();
        // Resetting the sort index lets the next reply choose the sort column again from sortKey.
        this.sortColumnIndex = -1;
    }

    public void onBeforeReload() {
    }

    public void requestData(boolean showDialog) {
        // Nothing is sent while the trade session is not logged in.
        if (TradeSession.isLoggedIn()) {
            this.dataLoaded = false;
            // The query carries the offset under "1206", the page size under "1277" and the last
            // key under "1972".
            QueryResult query = TradeSession.createQuery(String.valueOf(this.categoryIndex)).put("1206", this.pageOffset).put("1277", this.pageSize);
            query.put("1972", this.lastKey == null ? "" : this.lastKey);
            query = prepareRequest(query);
            // A prepared query without a page size is treated as unpaged, so a later reply only
            // counts as full when it has 10000 rows.
            if (TextUtils.isEmpty(query.getString("1277"))) {
                this.pageSize = 10000;
            }
            Packet[] packetArr = new Packet[]{new Packet(query.build())};
            this.request = new TradeRequest(packetArr);
            this.request.setData(getRequestExtra());
            // The listener is registered before sending so the reply reaches handleResponse.
            registRequestListener(this.request);
            sendRequestWithDialog(this.request, showDialog);
        }
    }

    public Object getRequestExtra() {
        return null;
    }

    public QueryResult prepareRequest(QueryResult queryResult) {
        return queryResult;
    }

    @Override
    public void handleTimeout(Request2 request2) {
        super.handleTimeout(request2);
        // Only the current request ends the table's loading state; the prompt below is shown for
        // any request, but only while this fragment's activity is the current one.
        if (request2 == this.request) {
            this.tableLayout.finishLoading();
        }
        if (getActivity() == ActivityTracker.getInstance().getCurrentActivity()) {
            promptError(1);
        }
    }

    @Override
    public void netException(Request2 request2, Exception exception) {
        super.netException(request2, exception);
        // Same handling as a timeout, with error code 9 in place of 1.
        if (request2 == this.request) {
            this.tableLayout.finishLoading();
        }
        if (getActivity() == ActivityTracker.getInstance().getCurrentActivity()) {
            promptError(9);
        }
    }

    /**
     * Receives the clicked row and its index with the merged headerNames and columnKeys, so
     * indexes into the row values match these arrays.
     */
    public abstract void onRowClick(TableRow2 row, int index, String[] headers, String[] keys);

    /**
     * Called from onCreateView when the fragment is visible; subclasses start the first request
     * here, usually through requestData or reload.
     */
    public abstract void loadData();
}
