/*
 * Shows the option account's funds summary for one currency and, beneath it, a paged list of
 * holdings. init builds the views and sends the summary request. A successful summary response
 * fills the summary grid and, through refreshIfReady, sends exactly one list request per summary
 * request. List responses and the table's load-more and refresh callbacks then page the list
 * through requestList, which uses the shared startIndex and pageSize fields. Tapping a row opens a
 * text screen with that row's column values.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.TradeText;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

/**
 * 期权资金
 */
public class StockOptionsPropertyHolding extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

    /**
     * 人民币按钮
     */
    private Button rmbButton;

    /**
     * 人民币按钮底部标记
     */
    private ImageView rmbIndicator;

    /**
     * 美元按钮
     */
    private Button dollarButton;

    /**
     * 美元按钮底部标记
     */
    private ImageView dollarIndicator;

    /**
     * 港币按钮
     */
    private Button hkButton;

    /**
     * 港币按钮底部标记
     */
    private ImageView hkIndicator;

    /**
     * 数据列表布局组件
     */
    private TableLayoutGroup tableLayout;

    /**
     * 页面大小
     */
    private int pageSize = AppConfig.getInstance().getPageSize();

    /**
     * 头部组件
     */
    private DzhHeader header;

    /**
     * 开始索引
     */
    private int startIndex = 0;

    /**
     * 表头数据
     */
    private String[] headerNames = StockOptionsState.columnSetA;

    /**
     * 请求字段数据
     */
    private String[] requestCodes = StockOptionsState.columnSetB;

    /**
     * 信息数据
     */
    private String[] defaultLabels = StockOptionsState.columnSetE == null ?
            new String[]{"现金资产", "可用资金", "可用保证金", "资金余额", "已用保证金"} : StockOptionsState.columnSetE;

    /**
     * 字段数据
     */
    private String[] defaultCodes = StockOptionsState.columnSetF == null ?
            new String[]{"1642", "1078", "1474", "1077", "1834"} : StockOptionsState.columnSetF;

    /**
     * Used only when the server reports no total ("1289" is -1). It is true when the last page
     * came back full, which tells onLoadMore whether to fetch again.
     */
    private boolean hasMore;

    /**
     * Summary field codes in display order with "1028" removed. valueViews[i] shows the value for
     * fieldCodes[i].
     */
    String[] fieldCodes;
    /**
     * Labels taken from defaultLabels at the same positions as the kept codes, so they stay
     * aligned with fieldCodes.
     */
    String[] labelNames;
    /**
     * Label and value cells built by buildTable. Even indices go to leftTable and odd indices to
     * rightTable.
     */
    TextView[] labelViews;
    TextView[] valueViews;
    /**
     * Two side-by-side tables that together lay the summary cells out two per row.
     */
    private TableLayout leftTable, rightTable;

    /**
     * Text colours for the selected and unselected currency tabs, read once from resources in
     * init.
     */
    private int selectedColor, normalColor;

    /**
     * 每页行数
     */
    private int rowCount;

    protected boolean firstLoad = true;
    /**
     * 记录数
     */
    protected int recordCount = 0;
    protected int pageIndex = 0;
    /**
     * 总行数
     */
    protected int totalRows = -1;
    /**
     * 选中的标签索引
     */
    private int selectedTab = 0;

    /**
     * 请求汇总
     */
    private TradeRequest summaryRequest;
    /**
     * 列表请求
     */
    private TradeRequest listRequest;

    /**
     * Set after each successful summary response. refreshIfReady clears it when it sends the list
     * request.
     */
    private boolean summaryPending = false;
    /**
     * Reset to 0 by requestSummary and raised to 1 by refreshIfReady. This limits the automatic
     * list request to one per summary request.
     */
    private int autoRequestCount = 0;
    /**
     * 所选行数据
     */
    private TableLayoutGroup.TableRow2 selectedRow;
    /**
     * 所选行索引
     */
    private int selectedRowIndex;

    /**
     * 页面创建
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    public void init(Bundle savedInstanceState) {
        // The base class must run first because later steps call its request and screen helpers.
        super.init(savedInstanceState);

        setContentView(R.layout.fundstock_layout);

        header = findViewById(R.id.addTitle);
        header.setOnHeaderButtonClickListener(this);
        header.setup(this, this);

        rmbButton = findViewById(R.id.funkstock_rmb_button);
        rmbIndicator = (ImageView)findViewById(R.id.funkstock_rmb_indicator);
        dollarButton = findViewById(R.id.funkstock_doller_button);
        dollarIndicator = (ImageView)findViewById(R.id.funkstock_doller_indicator);

        hkButton = findViewById(R.id.funkstock_hk_button);
        hkIndicator = (ImageView)findViewById(R.id.funkstock_hk_indicator);

        Resources resources = getResources();
        selectedColor = resources.getColor(R.color.sub_title_text_selected_color);
        normalColor = resources.getColor(R.color.sub_title_text_color);
        // Each tab handler stores its index before calling requestSummary, because requestSummary
        // reads selectedTab into field "1028". It then recolours all three tabs so that only the
        // chosen one looks selected.
        rmbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 0;
                requestSummary();

                rmbButton.setTextColor(selectedColor);
                rmbIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);

                dollarButton.setTextColor(normalColor);
                dollarIndicator.setBackgroundColor(Color.WHITE);

                hkButton.setTextColor(normalColor);
                hkIndicator.setBackgroundColor(Color.WHITE);
            }
        });
        dollarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 1;
                requestSummary();

                dollarButton.setTextColor(selectedColor);
                rmbButton.setTextColor(normalColor);
                hkButton.setTextColor(normalColor);

                rmbIndicator.setBackgroundColor(Color.WHITE);
                dollarIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
                hkIndicator.setBackgroundColor(Color.WHITE);
            }
        });
        hkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 2;
                requestSummary();

                hkButton.setTextColor(selectedColor);
                rmbButton.setTextColor(normalColor);
                dollarButton.setTextColor(normalColor);

                rmbIndicator.setBackgroundColor(Color.WHITE);
                dollarIndicator.setBackgroundColor(Color.WHITE);
                hkIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
            }
        });

        // Called on both arrays before they are handed to the table, so the header titles and
        // requestCodes are used only after this call and stay index-aligned for building rows.
        StockOptionsState.reorderColumns(headerNames, requestCodes);
        tableLayout = findViewById(R.id.funkstock_tableLayout);
        tableLayout.setHeaderColumn(headerNames);
        tableLayout.setPullDownLoading(false);
        tableLayout.setColumnClickable(null);
        // 连续加载
        tableLayout.setContinuousLoading(true);
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.list_backgroud_color));
        // 设置头部分割线是否显示
        tableLayout.setDrawHeaderSeparateLine(false);
        // 设置头部文本颜色
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.list_header_text_color));
        // 设置头部高度
        tableLayout.setHeaderHeight(56);
        // 内容行高
        tableLayout.setContentRowHeight(96);
        // 左侧填充
        tableLayout.setLeftPadding(25);
        // 设置列表分割线
        tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        // 设置行高亮背景
        tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        // 设置名称颜色
        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        // The paging decision depends on what the last list response held. If there is no server
        // total (-1), another page of 10 is fetched only when hasMore is true. Otherwise a page is
        // fetched while the requested offset is below totalRows. For example, with totalRows 25
        // and offset 30, loading just stops. Every branch that does not send a request calls
        // finishLoading so the spinner ends.
        tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void onLoadMore(int startIndex) {
                if (totalRows == -1) {
                    if (hasMore) {
                        pageSize = 10;
                        StockOptionsPropertyHolding.this.startIndex = startIndex;
                        requestList(false);
                    } else {
                        tableLayout.finishLoading();
                    }
                } else {
                    if (startIndex >= totalRows) {
                        tableLayout.finishLoading();
                    } else {
                        pageSize = 10;
                        StockOptionsPropertyHolding.this.startIndex = startIndex;
                        requestList(false);
                    }
                }
            }

            // Refresh restarts from row 0 with a page size of 20.
            @Override
            public void onRefresh() {
                pageSize = 20;
                startIndex = 0;
                requestList(false);
            }
        });
        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onColumnClick(int columnIndex) {

            }

            @Override
            public void onRowLongClick(TableLayoutGroup.TableRow2 row2) {

            }

            // Stores the tapped row before opening the detail screen, because showRowDetail reads
            // selectedRow.
            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 row2, int id) {
                selectedRow = row2;
                selectedRowIndex = id;
                onDetailClick();
            }
        });

        // The starting tab appearance matches selectedTab's initial value of 0.
        rmbButton.setTextColor(selectedColor);
        dollarButton.setTextColor(normalColor);
        hkButton.setTextColor(normalColor);

        rmbIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
        dollarIndicator.setBackgroundColor(Color.WHITE);
        hkIndicator.setBackgroundColor(Color.WHITE);

        // Both tables must be found before buildTable, which adds rows to them.
        leftTable = (TableLayout) findViewById(R.id.auto_table);
        rightTable = (TableLayout) findViewById(R.id.auto_table2);
        buildTable();

        // Only the summary is requested here. The first list request follows once a successful
        // summary response arrives.
        requestSummary();
    }

    /**
     * Builds the summary cells from defaultCodes and defaultLabels, skipping code "1028", and
     * splits them across the two tables. For example, five codes with no "1028" give total 5 and
     * rowTotal 3. Cells 0, 2 and 4 fill three left rows, and cells 1 and 3 fill two right rows.
     * Each cell starts at "--" until a summary response arrives.
     */
    private void buildTable() {
        int total = defaultCodes.length;

        int currencyIndex = -1;
        // 数组长度按排除币种字段后的数量计算
        int fieldTotal = 0;
        // Counts the kept codes first so fieldCodes and labelNames can be sized exactly.
        for (String code : defaultCodes) {
            if (!"1028".equals(code)) {
                fieldTotal++;
            }
        }
        fieldCodes = new String[fieldTotal];
        labelNames = new String[fieldTotal];
        int fieldIndex = 0;

        // Copies the kept codes and their labels into consecutive slots, closing the gap left by
        // "1028".
        for (int idx = 0; idx < total; idx++) {
            if ("1028".equals(defaultCodes[idx])) {
                currencyIndex = idx;
            }
            else {
                fieldCodes[fieldIndex] = defaultCodes[idx];
                labelNames[fieldIndex] = defaultLabels[idx];
                fieldIndex++;
            }
        }

        if (currencyIndex != -1) {
            total--;
        }

        valueViews = new TextView[total];
        labelViews = new TextView[total];

        for (int idx = 0; idx < total; idx++) {
            TextView label = new TextView(this);
            label.setTextColor(Color.BLACK);
            label.setTextSize(14);
            label.setGravity(Gravity.CENTER_HORIZONTAL);
            label.setPadding(10, 5, 10, 5);
            labelViews[idx] = label;

            TextView value = new TextView(this);
            value.setTextColor(Color.BLACK);
            value.setTextSize(14);
            value.setGravity(Gravity.CENTER_HORIZONTAL);
            value.setPadding(10, 5, 10, 5);
            valueViews[idx] = value;
        }

        int rowTotal;
        TableRow[] rows;
        TableRow[] secondRows;
        // An odd count leaves the last left row with no right partner, so secondRows gets one
        // fewer slot.
        if (total % 2 == 0) {
            rowTotal = total / 2;
            rows = new TableRow[rowTotal];
            secondRows = new TableRow[rowTotal];
        } else {
            rowTotal = total / 2 + 1;
            rows = new TableRow[rowTotal];
            secondRows = new TableRow[rowTotal - 1];
        }

        for (int rowIdx = 0; rowIdx < rowTotal; rowIdx++) {
            for (int colIdx = 0; colIdx < 2; colIdx++) {
                if (colIdx == 0) {
                    // Index rowIdx*2 selects left cells and rowIdx*2+1 selects right cells. The
                    // break stops at the end of the cell array.
                    if (rowIdx * 2 + colIdx >= total) {
                        break;
                    }

                    rows[rowIdx] = new TableRow(this);

                    TextView label = labelViews[rowIdx * 2 + colIdx];
                    label.setPadding(10, 5, 10, 5);
                    label.setGravity(Gravity.LEFT);

                    TextView value = valueViews[rowIdx * 2 + colIdx];
                    value.setPadding(10, 5, 10, 5);
                    value.setGravity(Gravity.LEFT);

                    if (label != null) {
                        rows[rowIdx].addView(label);
                        label.setText(labelNames[rowIdx * 2 + colIdx]);
                    }

                    if (value != null) {
                        rows[rowIdx].addView(value);
                        value.setText("--");
                    }
                } else {
                    if (rowIdx * 2 + colIdx >= total) {
                        break;
                    }

                    secondRows[rowIdx] = new TableRow(this);

                    TextView label = labelViews[rowIdx * 2 + colIdx];
                    label.setPadding(10, 5, 10, 5);
                    label.setGravity(Gravity.LEFT);

                    TextView value = valueViews[rowIdx * 2 + colIdx];
                    value.setPadding(10, 5, 10, 5);
                    value.setGravity(Gravity.LEFT);

                    if (label != null) {
                        secondRows[rowIdx].addView(label);
                        label.setText(labelNames[rowIdx * 2 + colIdx]);
                    }

                    if (value != null) {
                        secondRows[rowIdx].addView(value);
                        value.setText("--");
                    }
                }
            }
        }

        // The bounds check on secondRows is needed because it can be shorter than rows when the
        // count is odd.
        for (int rowIdx = 0; rowIdx < rowTotal; rowIdx++) {
            leftTable.addView(rows[rowIdx]);
            if (rowIdx <  secondRows.length && secondRows[rowIdx] != null) {
                rightTable.addView(secondRows[rowIdx]);
            }
        }
    }

    /**
     * Sends query 12578 with the selected tab index as field "1028". It does nothing when no trade
     * session is logged in. Resetting autoRequestCount lets the next successful response trigger
     * one list request.
     */
    public void requestSummary() {
        if (TradeSession.isLoggedIn()) {
            autoRequestCount = 0;
            QueryResult query = TradeSession.createQuery("12578")
                    .put("1028", "" + selectedTab);
            Packet[] requests = {new Packet(query.build())};

            summaryRequest = new TradeRequest(requests);
            registRequestListener(summaryRequest);
            sendRequest(summaryRequest, true);
        }
    }

    /**
     * Sends query 12580 for the page starting at startIndex with pageSize rows. Callers set both
     * fields first. The response is matched to this request by identity in handleResponse.
     */
    public void requestList(boolean cache) {
        if (TradeSession.isLoggedIn()) {
            QueryResult query = TradeSession.createQuery("12580")
                    .put("2285", "")
                    .put("2286", "")
                    .put("1206", startIndex)
                    .put("1277", pageSize);
            Packet[] requests = {new Packet(query.build())};

            listRequest = new TradeRequest(requests);
            registRequestListener(listRequest);
            sendRequest(listRequest, cache);
        }
    }

    /**
     * Shows server error text in a dialog that has only a confirm button.
     */
    @Override
    public void showMessage(String msg) {
        final CommonDialog dialog = new CommonDialog();
        dialog.setMessage(getString(R.string.warn));
        dialog.setContentText(msg);
        dialog.setConfirmButton(getString(R.string.confirm), null);
        dialog.showDialog(this);
    }

    /**
     * Responses are sent to a branch by comparing the request with the most recent summaryRequest
     * or listRequest, so a response to an older, replaced request is ignored.
     */
    @Override
    public void handleResponse(Request2 r, Response2 response) {
        super.handleResponse(r, response);
        Packet packet = ((TradeResponse)response).getPacket();
        if (Packet.showFailToastIfNull(packet, this)) {
            if (r == summaryRequest) {
                QueryResult query = QueryResult.parse(packet.getData());
                if (!query.isSuccess()) {
                    showMessage(query.getMessage());
                    for (TextView view : valueViews) {
                        view.setText("--");
                    }
                } else {
                    // When several summary records come back, the first whose "1415" is "1" is
                    // shown. For example, with three records where only record 2 has "1", record 2
                    // fills the grid. If none has "1", record 0 is used.
                    recordCount = query.getRowCount();
                    if (recordCount > 0) {
                        int recordIndex = 0;
                        for (; recordIndex < recordCount; recordIndex++) {
                            String money = query.getString(recordIndex, "1415");
                            if (money != null && money.equals("1")) {
                                break;
                            }
                        }
                        // 未找到时使用第一条记录
                        if (recordIndex >= recordCount) {
                            recordIndex = 0;
                        }

                        int fieldCount = fieldCodes.length;
                        for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
                            String value = query.getString(recordIndex, fieldCodes[fieldIndex]);
                            valueViews[fieldIndex].setTextColor(Color.BLACK);
                            valueViews[fieldIndex].setText(value);
                        }
                    } else {
                        for (TextView view : valueViews) {
                            view.setText("--");
                        }
                    }

                    // The list is requested only after a successful summary, so a failed summary
                    // leaves the list untouched.
                    summaryPending = true;
                    refreshIfReady();
                }
            }

            if (r == listRequest) {
                QueryResult query = QueryResult.parse(packet.getData());
                if (!query.isSuccess()) {
                    showMessage(query.getMessage());
                } else {
                    rowCount = query.getRowCount();
                    // The no-record background appears only when the first page is empty. An empty
                    // later page keeps the rows already loaded.
                    if (rowCount == 0 && tableLayout.getDataModel().size() == 0) {
                        tableLayout.setBackgroundResource(R.drawable.norecord);
                    } else {
                        tableLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        if (rowCount > 0) {
                            // Field "1289" holds the server's total row count. When it is -1, a
                            // full page (rowCount equal to pageSize) is taken to mean more rows
                            // may follow.
                            totalRows = query.getInt("1289");
                            if (totalRows == -1) {
                                if (rowCount == pageSize) {
                                    hasMore = true;
                                } else {
                                    hasMore = false;
                                }
                            }

                            List<TableLayoutGroup.TableRow2> data = new ArrayList<>();
                            int headerColor = getResources().getColor(R.color.list_header_text_color);
                            for (int recordIndex = 0; recordIndex < rowCount; recordIndex++) {
                                TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();

                                {
                                    String[] fields = new String[headerNames.length];
                                    int[] colors = new int[headerNames.length];
                                    // The row's change color, or the header text color when none is found.
                                    int rowColor = headerColor;

                                    for (int fieldIndex = 0; fieldIndex < headerNames.length; fieldIndex++) {
                                        try {
                                            fields[fieldIndex] = query.getString(recordIndex, requestCodes[fieldIndex]).trim();
                                            if (fields[fieldIndex] == null) {
                                                fields[fieldIndex] = "--";
                                            }
                                        } catch (Exception e) {
                                            fields[fieldIndex] = "--";
                                        }

                                        // The sign of the raw "1064" or "1233" value picks the row
                                        // colour before formatting changes the text. If both
                                        // columns are present, the later one wins. A value that
                                        // cannot be parsed is logged and leaves the header colour.
                                        if ((requestCodes[fieldIndex].equals("1064")
                                                || requestCodes[fieldIndex].equals("1233"))
                                                && !fields[fieldIndex].equals("--")) {
                                            try {
                                                rowColor = colorForChange(Double.parseDouble(fields[fieldIndex]));
                                            } catch (NumberFormatException e) {
                                                Functions.logException(e);
                                            }
                                        }

                                        // Formatting is applied per column code after the raw
                                        // value has been used for colouring.
                                        fields[fieldIndex] = TradeSession.formatValue(requestCodes[fieldIndex], fields[fieldIndex]);
                                    }

                                    // Every column gets the row's color.
                                    for (int colorIndex = 0; colorIndex < headerNames.length; colorIndex++) {
                                        colors[colorIndex] = rowColor;
                                    }

                                    row.values = fields;
                                    row.colors = colors;
                                    // The row keeps its "2285" value as its code, separate from
                                    // the displayed columns.
                                    row.code = query.getString(recordIndex, "2285");
                                }

                                data.add(row);
                            }

                            // Saves the result and merges the rows at startIndex so later pages
                            // are appended at their offset.
                            saveQueryResult(query, startIndex);
                            tableLayout.refreshData(data, startIndex);
                        }
                    }
                }
            }
        }
    }

    /**
     * A failed list request must end the table's loading state, or the spinner would stay. The
     * error prompt appears only while this screen is the current activity.
     */
    @Override
    public void netException(Request2 r, Exception e) {
        super.netException(r, e);
        if (r == listRequest) {
            tableLayout.finishLoading();
        }

        if (this == ActivityTracker.getInstance().getCurrentActivity()) {
            promptError(9);
        }
    }

    /**
     * Handles timeouts the same way as network errors, with a different prompt code.
     */
    @Override
    public void handleTimeout(Request2 r) {
        super.handleTimeout(r);
        if (r == listRequest) {
            tableLayout.finishLoading();
        }

        if (this == ActivityTracker.getInstance().getCurrentActivity()) {
            promptError(1);
        }
    }

    /**
     * Picks one fixed colour for positive changes, one for negative changes and one for zero.
     */
    private int colorForChange(double change) {
        int color;
        if (change > 0) {
            color = -56541;
        } else if (change < 0) {
            color = -12934322;
        } else {
            color = -8553091;
        }

        return color;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key opens the stock search screen and is still passed on to the base handler.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            startScreen(SearchStockScreen.class);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the list request only when a summary has just succeeded and no automatic list request
     * has been made since the last requestSummary. It always asks the table to redraw.
     */
    private void refreshIfReady() {
        if (autoRequestCount == 0) {
            if (summaryPending) {
                requestList(false);
                summaryPending = false;
                autoRequestCount++;
            }
        }
        tableLayout.postInvalidate();
    }

    /**
     * Does nothing while the last summary response had no records. Otherwise it builds one
     * "\nheader: value" line per column of the selected row, with "-" for nulls. The text is
     * passed under key "str" to the TradeText screen.
     */
    public void showRowDetail() {
        if (recordCount == 0) return;

        String[] row = selectedRow.values;
        StringBuffer sb = new StringBuffer();
        for (int index = 0; index < row.length; index++) {
            String text = row[index];
            if (text == null) {
                text = "-";
            }
            sb.append("\n").append(headerNames[index]).append(": ").append(text);
        }

        Bundle params = new Bundle();
        params.putString("str", sb.toString());
        startScreen(TradeText.class, params);
    }

    public void onDetailClick() {
        showRowDetail();
    }

    /**
     * The header button tagged 0 closes the screen. Other tags are consumed without any action.
     */
    @Override
    public boolean onHeaderButtonClick(View v) {
        int id = (Integer)v.getTag();
        switch (id) {
            case 0:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Sets the header style and the fixed title shown on this screen.
     */
    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = "资金股份";
    }

    @Override
    public void setHeader(DzhHeader h) {

    }
    /**
     * Refreshes the header after the base class applies the new theme.
     */
    @Override
    protected void applyTheme(ScreenState s) {
        super.applyTheme(s);
        header.refresh();
    }

}
