/*
 * Drives a trading screen that lists cash-account records in a paged table and lets the user
 * submit one of two functions, chosen by the id_Mark extra: 12308 sends an amount with a date, and
 * 12304 sends a state picked from a spinner, with an optional date. init binds the views,
 * configures the table, sets up the form for the function and sends the first list query. The
 * paging and refresh callbacks set pageSize and pageOffset before each re-query. handleResponse
 * tells the list query apart from the submit requests by object identity, fills the table and
 * reselects a row. A click or reselection copies the row's code and name into the form; a submit
 * sends that row's market and account fields with the form values, then reloads the table from the
 * first page.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Cash account entrust screen.
 * Function 12308 sets an amount with a date, function 12304 sets a state.
 */
public class CashBaoEntrust extends DelegateBaseActivity implements DzhHeader.HeaderCallback, DzhHeader.OnHeaderItemListener {

    // Trade function codes of the requests
    private static final int REQ_TYPE_SEARCH_CASHBAO = 12300;
    private static final int REQ_TYPE_BUY = 12308;
    private static final int REQ_TYPE_SUBSCRIPTION = 12304;

    // Form fields
    private EditText stockCodeEdit;
    private EditText stockNameEdit;
    private EditText amountEdit;
    private EditText dateEdit;
    private Spinner stateSpinner;
    private TextView dateText;
    private TableRow amountRow;
    private TableRow dateRow;
    private TableRow stateRow;

    // Table
    private TableLayoutGroup tableLayout;

    // Header
    private DzhHeader header;

    // Requests
    private TradeRequest queryRequest;
    private TradeRequest buyRequest;
    private TradeRequest entrustRequest;

    // State
    private int pageSize = 20;
    /**
     * pageSize and pageOffset are read by queryEntrustList as fields 1277 and 1206, and are set
     * first by the table callbacks and resetAndReload. The response handler reuses pageOffset to
     * place the returned rows, so a change between a send and its response would place them at the
     * new offset.
     */
    private int pageOffset = 0;
    private int loadedCount = 0;
    private byte accountType = (byte) 0x1;
    protected boolean enabled = true;
    /**
     * Row count of the last list page; zero together with an empty table selects the no-record
     * background.
     */
    protected int recordCount = 0;
    protected int currentPage = 0;
    /**
     * Total taken from field 1289 of the last list response; onLoadMore stops fetching once the
     * requested offset reaches it.
     */
    protected int totalCount = 0;
    public String[][] dataRows = null;
    public int[][] dataColors = null;
    /**
     * Set true in init and cleared by restoreSelection the first time it selects row 0 for lack of
     * a target code.
     */
    private boolean initialLoad = false;

    // Intent params
    private int functionId;
    /**
     * Title from the name_Mark extra, shown in the header and as the confirm dialog's message.
     */
    private String titleName;
    /**
     * Code from the codes extra; when set, restoreSelection writes it into the code field and
     * looks for a matching row after every load.
     */
    private String targetCode;

    // Column headers and field keys
    private String[] headerNames;
    /**
     * Parallel to headerNames: fieldKeys[j] names the response field shown in column j, so it must
     * be at least as long as headerNames.
     */
    private String[] fieldKeys;

    // State options
    public final String[][] stateOptions = new String[][]{
            new String[]{"", "0"},
            new String[]{"", "1"}
    };

    // Date picker state
    private int year;
    /**
     * Zero-based month, as DatePickerDialog uses; updateDateText adds one when writing the field.
     */
    private int month;
    private int day;
    private boolean hasLoaded;
    /**
     * Index into the loaded rows whose raw data supplies market (1042) and account (1800) on
     * submit; set by row clicks and by restoreSelection.
     */
    private int selectedRow;
    private TableLayoutGroup.TableRow2 selectedItem;

    /**
     * Order matters: the column pair is needed before the table header is set, views must be bound
     * before dispatchFunction hides rows and fills the spinner, and initialLoad must be true
     * before the first query so its response selects row 0.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        // Read intent params
        Bundle extras = getIntent().getExtras();
        // Without extras functionId stays 0, so dispatchFunction binds no confirm button, and
        // titleName and targetCode stay null.
        if (extras != null) {
            functionId = extras.getInt("id_Mark");
            titleName = extras.getString("name_Mark");
            targetCode = extras.getString("codes");
        }

        // Load column headers and field keys
        String[][] columnPair = QueryCodeBuilder.loadColumnPair("12301");
        // Index 0 holds the visible column titles and index 1 the matching response field keys.
        headerNames = columnPair[0];
        fieldKeys = columnPair[1];

        // Set layout
        setContentView(R.layout.trade_cashbao_entrust);

        // Header
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);

        // Bind form fields
        stockCodeEdit = (EditText) findViewById(R.id.StockCodeEdit);
        stockNameEdit = (EditText) findViewById(R.id.StockNameEdit);
        amountEdit = (EditText) findViewById(R.id.AmountEdit);
        dateEdit = (EditText) findViewById(R.id.DateEdit);
        stateSpinner = (Spinner) findViewById(R.id.StateEdit);
        dateText = (TextView) findViewById(R.id.DateText);
        amountRow = (TableRow) findViewById(R.id.AmountRow);
        dateRow = (TableRow) findViewById(R.id.DateRow);
        stateRow = (TableRow) findViewById(R.id.StateRow);

        // Configure table
        tableLayout = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout);
        tableLayout.setHeaderColumn(headerNames);
        tableLayout.setPullDownLoading(false);
        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(true);
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        tableLayout.setLeftPadding(25);
        tableLayout.setRowHighLightBackgroudDrawable(
                getResources().getDrawable(R.drawable.highlight_pressed_trade));
        tableLayout.setHeaderDivideDrawable(
                getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setListDivideDrawable(
                getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setStockNameColor(
                getResources().getColor(R.color.list_header_text_color));

        // Loading listener
        tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void onLoadMore(int offset) {
                // Example: with 25 records and offset 20, pageSize becomes 10 and rows from 20 on
                // are fetched; an offset of 25 or more only ends the loading state.
                if (offset >= totalCount) {
                    tableLayout.finishLoading();
                } else {
                    pageSize = 10;
                    pageOffset = offset;
                    queryEntrustList();
                }
            }

            @Override
            public void onRefresh() {
                // A refresh always restarts from the first row with a page of 20.
                pageSize = 20;
                pageOffset = 0;
                queryEntrustList();
            }
        });

        // Click listener
        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 data, int index) {
                // Stored before fillFromSelectedRow, which reads the row through selectedRow.
                selectedRow = index;
                selectedItem = data;
                fillFromSelectedRow();
            }

            @Override
            public void onColumnClick(int index) {
            }

            @Override
            public void onRowLongClick(TableLayoutGroup.TableRow2 item) {
            }
        });

        // Mark initial load for auto-select
        initialLoad = true;

        // Dispatch function
        dispatchFunction();

        // Initial data load
        queryEntrustList();
    }

    /**
     * Set up the form for the function given by functionId (12308 or 12304).
     */
    private void dispatchFunction() {
        // Any other id leaves every form row visible and the confirm button without a listener.
        if (functionId == 12308) {
            initBuyMode();
        } else if (functionId == 12304) {
            initSubscribeMode();
        }
    }

    /**
     * Buy mode: hide the state row, init the date field and bind the confirm button.
     */
    private void initBuyMode() {
        // Function 12308 uses no state, so the spinner row is hidden.
        stateRow.setVisibility(View.GONE);
        initDateField();
        ((Button) findViewById(R.id.Button01)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty amount is rejected here; code and date are not checked before the
                // dialog.
                if (amountEdit.getText().toString().equals("")) {
                    showMessage("\t\t额度不能为空");
                } else {
                    showConfirmDialog();
                }
            }
        });
    }

    /**
     * Initialize the date field from the trade date shifted by one and bind the date picker.
     * Used in subscribe mode when the market flag is 8661 or 8662.
     */
    private void initDateFromToday() {
        // The default is the session's current date plus one day; the parse below seeds the date
        // picker with it.
        String tomorrow = CommonUtils.addDays(TradeSession.getCurrentDate(), 1);
        dateEdit.setText(tomorrow);
        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(1);
            }
        });
        try {
            // Expects at least eight digits, year then month then day; the month is lowered by one
            // for the zero-based picker, so month digits 03 give 2. Shorter or non-numeric text
            // throws, is ignored, and leaves the previous values (0 on first use).
            year = Integer.valueOf(dateEdit.getText().toString().substring(0, 4)).intValue();
            month = Integer.valueOf(dateEdit.getText().toString().substring(4, 6)).intValue() - 1;
            day = Integer.valueOf(dateEdit.getText().toString().substring(6, 8)).intValue();
        } catch (Exception e) {
        }
    }

    /**
     * Subscribe mode: hide the amount row, show the date row only for market flags 8661/8662,
     * fill the state spinner and bind the confirm button.
     */
    private void initSubscribeMode() {
        amountRow.setVisibility(View.GONE);
        // The same two flags decide whether buildEntrustConfirmText adds the date line, and
        // submitEntrustRequest sends field 1023 only while this row stays visible.
        if (AppConfig.getMarketFlag() == 8661 || AppConfig.getMarketFlag() == 8662) {
            dateText.setText("预约取款日期");
            initDateFromToday();
        } else {
            dateRow.setVisibility(View.GONE);
        }
        if (AppConfig.getMarketFlag() == 8662) {
            ((Button) findViewById(R.id.Button01)).setText("");
        }
        // Labels come from column 0 of stateOptions; the spinner position later indexes the same
        // array, so column 1 of that entry is the value sent.
        String[] stateLabels = new String[stateOptions.length];
        for (int i = 0; i < stateLabels.length; i++) {
            stateLabels[i] = stateOptions[i][0];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, stateLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(adapter);
        ((Button) findViewById(R.id.Button01)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No field is checked here; showConfirmDialog itself rejects an empty code for
                // this function.
                showConfirmDialog();
            }
        });
    }

    /**
     * Build buy confirm text for the confirm dialog.
     * Format: code, name, amount, date + '是否确认设置？'
     */
    public String buildConfirmText() {
        StringBuilder sb = new StringBuilder();
        sb.append("").append(stockCodeEdit.getText().toString()).append("\n");
        sb.append("").append(stockNameEdit.getText().toString()).append("\n");
        sb.append("").append(amountEdit.getText().toString()).append("\n");
        sb.append("").append(dateEdit.getText().toString()).append("\n");
        sb.append("是否确认设置？");
        return sb.toString();
    }

    /**
     * Build subscribe (entrust) confirm text for the confirm dialog.
     * Format: code, name, date (if market 8661/8662) + state description.
     */
    public String buildEntrustConfirmText() {
        StringBuilder sb = new StringBuilder();
        sb.append("").append(stockCodeEdit.getText().toString()).append("\n");
        sb.append("").append(stockNameEdit.getText().toString()).append("\n");
        if (AppConfig.getMarketFlag() == 8661 || AppConfig.getMarketFlag() == 8662) {
            sb.append("预约取款日期:\t").append(dateEdit.getText().toString()).append("\n");
        }
        // Shows the label of the chosen entry, whose value column submitEntrustRequest sends as
        // field 1026.
        sb.append("").append(stateOptions[stateSpinner.getSelectedItemPosition()][0]).append("\n");
        return sb.toString();
    }

    /**
     * Show the confirm dialog; in entrust mode an empty code aborts with a message.
     */
    private void showConfirmDialog() {
        // The confirm button is bound only for ids 12308 and 12304, so when reached from it one of
        // the two branches below always sets the text.
        String confirmText = null;
        if (functionId == 12308) {
            confirmText = buildConfirmText();
        } else if (functionId == 12304) {
            if (TextUtils.isEmpty(stockCodeEdit.getText().toString())) {
                showMessage("");
                return;
            }
            confirmText = buildEntrustConfirmText();
        }
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage(titleName);
        dialog.setContentText(confirmText);
        dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                // Only the confirm button leads to submitEntrust.
                submitEntrust();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showDialog(this);
    }

    /**
     * Route entrust submission by functionId.
     */
    private void submitEntrust() {
        if (functionId == 12308) {
            submitBuyRequest();
            // The amount is cleared as soon as the buy request is sent, before its response, so a
            // failed request also leaves the field empty.
            clearAmount();
        } else if (functionId == 12304) {
            submitEntrustRequest();
        }
    }

    /**
     * Initialize date field with default date for buy mode.
     */
    private void initDateField() {
        // Flag 8624 sends an empty date and hides the row; the parse below then throws on the
        // empty text and leaves year, month and day unchanged.
        if (AppConfig.getMarketFlag() == 8624) {
            dateEdit.setText("");
            dateRow.setVisibility(View.GONE);
        } else if (AppConfig.getMarketFlag() == 8647 || AppConfig.getMarketFlag() == 8654 || AppConfig.getMarketFlag() == 8628) {
            // These three flags start from the next trade date, and for them onCreateDialog also
            // bars dates earlier than one day from now.
            String dateStr = TradeSession.getNextTradeDate();
            dateEdit.setText(dateStr);
            dateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(1);
                }
            });
        } else {
            // Other flags start from the session's current date, with no lower bound in the
            // picker.
            String dateStr = TradeSession.getCurrentDate();
            dateEdit.setText(dateStr);
            dateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(1);
                }
            });
        }
        try {
            year = Integer.valueOf(dateEdit.getText().toString().substring(0, 4)).intValue();
            month = Integer.valueOf(dateEdit.getText().toString().substring(4, 6)).intValue() - 1;
            day = Integer.valueOf(dateEdit.getText().toString().substring(6, 8)).intValue();
        } catch (Exception e) {
        }
    }

    /**
     * Write the picked date into the date field (month is kept zero-based).
     */
    private void updateDateText() {
        StringBuilder sb = new StringBuilder();
        // Inverse of the parse in initDateField: month turns back to one-based, and each part goes
        // through TradeSession.formatPart before the three are joined.
        sb.append(TradeSession.formatPart(year));
        sb.append(TradeSession.formatPart(month + 1));
        sb.append(TradeSession.formatPart(day));
        dateEdit.setText(sb.toString());
    }

    /**
     * Date picker callback.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int y, int m, int d) {
                    // The picker's month is already zero-based, matching this class's convention,
                    // so it is stored unchanged.
                    year = y;
                    month = m;
                    day = d;
                    updateDateText();
                }
            };

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1:
                // Seeds the picker with the parsed year, month and day, which are 0 if no parse
                // has succeeded.
                dialog = new DatePickerDialog(this, 3, dateSetListener, year, month, day);
                ((DatePickerDialog) dialog).setTitle("请选择 保留日期");
                if (AppConfig.getMarketFlag() == 8647 || AppConfig.getMarketFlag() == 8654 || AppConfig.getMarketFlag() == 8628) {
                    java.util.Date d = new java.util.Date();
                    // Current time plus 86400 seconds, cut to whole seconds, so the earliest
                    // selectable date is one day ahead.
                    d.setTime((d.getTime() / 1000 + 86400) * 1000);
                    ((DatePickerDialog) dialog).getDatePicker().setMinDate(d.getTime());
                }
                break;
        }
        return dialog;
    }

    /**
     * Reset and reload table data after a trade action.
     */
    private void resetAndReload() {
        // Clearing first lets the response refill from offset 0 instead of merging with old rows;
        // handleResponse then restores the selection.
        tableLayout.clearData();
        tableLayout.resetScroll();
        tableLayout.postInvalidate();
        pageOffset = 0;
        pageSize = 20;
        queryEntrustList();
    }

    // ========== Request / Response ==========

    /**
     * Build and send the cash account entrust list query.
     */
    private void queryEntrustList() {
        // Field 1206 carries the start offset and 1277 the page size, both taken from fields the
        // caller sets beforehand.
        QueryResult req = TradeSession.createQuery(
                String.valueOf(REQ_TYPE_SEARCH_CASHBAO))
                .put("1206", pageOffset)
                .put("1277", pageSize);
        Packet packet = new Packet(req.build());
        queryRequest = new TradeRequest(new Packet[]{packet});
        // Kept in queryRequest because handleResponse matches by identity; a newer query replaces
        // it, so a response to an older one no longer matches.
        registRequestListener(queryRequest);
        sendRequest(queryRequest, true);
    }

    /**
     * Send the buy (12308) request with code, amount and date.
     */
    private void submitBuyRequest() {
        // Market and account come from the selected row's raw data, while code, amount and date
        // come from the form, so they can disagree if the code field was edited.
        Hashtable<String, String> data = getRowData(selectedRow);
        if (data == null) {
            data = new Hashtable<String, String>();
        }
        String market = Functions.nonNull(data.get("1042"));
        String account = Functions.nonNull(data.get("1800"));
        String code = stockCodeEdit.getText().toString();
        String amount = amountEdit.getText().toString();
        String date = dateEdit.getText().toString();

        QueryResult req = TradeSession.createQuery(String.valueOf(REQ_TYPE_BUY))
                .put("1042", market)
                .put("1598", date)
                .put("1737", amount)
                .put("1800", account)
                .put("1090", code);

        Packet packet = new Packet(req.build());
        buyRequest = new TradeRequest(new Packet[]{packet});
        registRequestListener(buyRequest);
        sendRequest(buyRequest, true);
    }

    /**
     * Send the subscribe (12304) request with code, state and, if shown, the date.
     */
    private void submitEntrustRequest() {
        // Same sources as the buy request; the state value is column 1 of the chosen stateOptions
        // entry.
        Hashtable<String, String> data = getRowData(selectedRow);
        String market = Functions.nonNull(data.get("1042"));
        String account = Functions.nonNull(data.get("1800"));
        String state = stateOptions[stateSpinner.getSelectedItemPosition()][1];
        String code = stockCodeEdit.getText().toString();

        QueryResult req = TradeSession.createQuery(String.valueOf(REQ_TYPE_SUBSCRIPTION))
                .put("1042", market)
                .put("1026", state)
                .put("1800", account)
                .put("1090", code);

        // Field 1023 is sent only in the 8661/8662 layout, where initSubscribeMode left the date
        // row visible.
        if (dateRow.getVisibility() == View.VISIBLE) {
            req.put("1023", dateEdit.getText().toString());
        }

        Packet packet = new Packet(req.build());
        entrustRequest = new TradeRequest(new Packet[]{packet});
        registRequestListener(entrustRequest);
        sendRequest(entrustRequest, true);
    }

    /**
     * Restore selection after data load: the row matching targetCode,
     * or the first row on the initial load.
     */
    private void restoreSelection() {
        // -1 means no row is chosen and the form is left as it is.
        int selectedIdx = -1;

        // The match is by field 1090 across every loaded row; if none matches, the code field
        // still shows the target while name and selection keep their old values.
        if (!TextUtils.isEmpty(targetCode)) {
            stockCodeEdit.setText(targetCode);
            int count = tableLayout.getDataModel().size();
            for (int i = 0; i < count; i++) {
                Hashtable<String, String> row = getRowData(i);
                String code = row.get("1090");
                if (code != null && code.equals(targetCode)) {
                    selectedIdx = i;
                    break;
                }
            }
        } else if (initialLoad) {
            initialLoad = false;
            selectedIdx = 0;
        }

        if (selectedIdx >= 0) {
            selectedRow = selectedIdx;
            Hashtable<String, String> row = getRowData(selectedIdx);
            String code = Functions.nonNull(row.get("1090"));
            String name = Functions.nonNull(row.get("1091"));
            String state = Functions.nonNull(row.get("1026"));
            stockCodeEdit.setText(code);
            stockNameEdit.setText(name);
            // The spinner follows the row's 1026 value; if no option matches, it keeps its current
            // position.
            int count = stateOptions.length;
            for (int j = 0; j < count; j++) {
                if (state.equals(stateOptions[j][1])) {
                    stateSpinner.setSelection(j);
                }
            }
        }
    }

    /**
     * Fill form from selected table row.
     */
    public void fillFromSelectedRow() {
        // Clearing first means each newly chosen row starts with an empty amount.
        clearAmount();
        Hashtable<String, String> row = getRowData(selectedRow);
        String code = Functions.nonNull(row.get("1090"));
        String name = Functions.nonNull(row.get("1091"));
        stockCodeEdit.setText(code);
        stockNameEdit.setText(name);

        // For market flag 8628 in subscribe mode, also match the state from the row
        if (AppConfig.getMarketFlag() == 8628 && functionId == 12304) {
            String stateKey = Functions.nonNull(row.get("1026"));
            int optLen = stateOptions.length;
            for (int k = 0; k < optLen; k++) {
                if (stateKey.equals(stateOptions[k][1])) {
                    stateSpinner.setSelection(k);
                }
            }
        }
    }

    /**
     * Clear amount field.
     */
    private void clearAmount() {
        if (amountEdit != null) {
            amountEdit.setText("");
        }
    }

    // ========== Response Handling ==========

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // The base class sees the response first; a false result from showFailToastIfNull ends
        // handling.
        super.handleResponse(request, response);
        TradeResponse tr = (TradeResponse) response;
        Packet packet = tr.getPacket();
        if (!Packet.showFailToastIfNull(packet, this)) {
            return;
        }
        // Responses are told apart by the identity of the request object they answer.
        if (request == queryRequest) {
            // Handle entrust list query response
            QueryResult queryResult = QueryResult.parse(packet.getData());
            if (!queryResult.isSuccess()) {
                showMessage(queryResult.getMessage());
                return;
            }
            // Parse response: total count, row count and row data
            hasLoaded = true;
            totalCount = queryResult.getInt("1289");
            recordCount = queryResult.getRowCount();

            // An empty page on an empty table shows the no-record background; an empty page after
            // earlier pages only switches to the normal background and keeps the rows.
            if (recordCount == 0
                    && tableLayout.getDataModel().size() <= 0) {
                tableLayout.setBackgroundResource(R.drawable.norecord);
            } else {
                tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
                List<TableLayoutGroup.TableRow2> tableData = new ArrayList<>();
                StringBuilder processedData = new StringBuilder();

                if (recordCount > 0) {
                    for (int i = 0; i < recordCount; i++) {
                        TableLayoutGroup.TableRow2 tableRow = new TableLayoutGroup.TableRow2();
                        String[] cells = new String[headerNames.length];
                        int[] colors = new int[headerNames.length];
                        for (int j = 0; j < headerNames.length; j++) {
                            try {
                                // A missing or failing field becomes "-", which still passes
                                // through formatValue with its key.
                                cells[j] = queryResult.getString(i, fieldKeys[j]).trim();
                            } catch (Exception e) {
                                cells[j] = "-";
                            }
                            cells[j] = TradeSession.formatValue(fieldKeys[j], cells[j]);
                            // Every cell gets the same color.
                            colors[j] = getResources().getColor(
                                    R.color.list_header_text_color);
                        }
                        tableRow.data = cells;
                        tableRow.colors = colors;
                        tableData.add(tableRow);
                    }

                    // Also store raw data
                    saveQueryResult(queryResult, pageOffset);

                    // Rows are placed at pageOffset, the offset of the request just answered, and
                    // the selection is restored afterwards.
                    tableLayout.refreshData(tableData, pageOffset);

                    // Restore selection after data loads
                    restoreSelection();
                }
            }
        } else if (request == buyRequest || request == entrustRequest) {
            // Handle buy/subscribe response: show the result message, then reload the table
            QueryResult queryResult = QueryResult.parse(packet.getData());
            if (!queryResult.isSuccess()) {
                showMessage(queryResult.getMessage());
                return;
            }
            // On success the message in field 1208 of the first row is shown and the list is
            // reloaded from the first page.
            String resultMsg = queryResult.getString(0, "1208");
            showMessage(resultMsg);
            resetAndReload();
        }
    }

    // ========== DzhHeader.HeaderCallback ==========

    @Override
    public boolean onHeaderButtonClick(View view) {
        // Only the button tagged 0 has an action here: it closes the screen.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // The header shows the same title as the confirm dialog.
        String title = titleName;
        config.style = 40;
        config.title = title;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        // After the base class applies the theme, the header is redrawn; the field is assigned in
        // init and by setHeader.
        super.applyTheme(screenState);
        header.refresh();
    }
}
