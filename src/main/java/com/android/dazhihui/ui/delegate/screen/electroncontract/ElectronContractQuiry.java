/*
 * An Android screen that fetches records with one of three query ids passed in the intent and
 * shows them in a paged table, and can also send a cancel request for a tapped row. init reads the
 * extras, which pick the column titles and keys, builds the table, and for id 12438 only sets up a
 * date-range bar, then sends the first page. Each request is kept in queryRequest or cancelRequest
 * so handleResponse can tell replies apart by reference. Query replies become rows written at
 * startIndex; a successful cancel shows the server text and, on confirm, reloads from row 0.
 * Paging state (startIndex, pageSize, hasMore, totalCount) is shared by the loading listener, the
 * date search and the response handler, and needRefresh lets a new date search start only after
 * the previous query has answered, failed or timed out.
 */
package com.android.dazhihui.ui.delegate.screen.electroncontract;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.TradeText;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class ElectronContractQuiry extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private DzhHeader header;
    /**
     * Read from the "id_Mark" extra; it selects the columns in readIntent, the request fields in
     * sendQueryRequest, and whether the date bar is shown.
     */
    private int queryId;
    private String title;
    /**
     * When true, tapping a row opens a confirm dialog that can send the cancel request instead of
     * opening the detail screen.
     */
    private boolean cancelMode;
    private TableLayoutGroup tableLayout;
    LinearLayout searchLayout;
    /**
     * Both requests are kept so handleResponse, netException and handleTimeout can match a reply
     * to its request by identity.
     */
    private TradeRequest queryRequest;
    private TradeRequest cancelRequest;
    /**
     * startIndex is the first row asked for and pageSize the row count. The first load and
     * pull-refresh use 20, load-more uses 10; for example, after 20 rows, onLoadMore(20) asks for
     * rows starting at 20 with a page size of 10.
     */
    private int startIndex = 0;
    private int pageSize = 20;
    /**
     * Only consulted while totalCount is -1; set in handleResponse to whether the last reply
     * filled the whole page.
     */
    private boolean hasMore;
    /**
     * Parallel arrays from loadColumnPair: column i is titled headerTitles[i] and filled from the
     * reply field named headerKeys[i].
     */
    private String[] headerKeys;
    private String[] headerTitles;
    private int selectedRow;
    private TableLayoutGroup.TableRow2 selectedRowData;
    /**
     * False until the first query reply, failure or timeout, so refreshResults ignores the search
     * button while a query is still pending.
     */
    private boolean needRefresh;

    @Override
    public void init(Bundle bundle) {
        // readIntent must run before initViews because setHeaderColumn needs headerTitles, and
        // initSearchViews must run before the first query because the 12438 request reads
        // startDate and endDate.
        this.setContentView(R.layout.trade_tianfufund_query);
        this.readIntent();
        this.initViews();
        this.initSearchViews();
        this.sendQueryRequest(true);
    }

    private void initViews() {
        this.header = (DzhHeader) this.findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        this.searchLayout = (LinearLayout) this.findViewById(R.id.historysearch_layout01);
        this.tableLayout = (TableLayoutGroup) this.findViewById(R.id.entrustable_tableLayout_h);
        this.tableLayout.setHeaderColumn(this.headerTitles);
        this.tableLayout.setPullDownLoading(false);
        this.tableLayout.setColumnClickable(null);
        this.tableLayout.setContinuousLoading(true);
        this.tableLayout.setHeaderBackgroundColor(this.getResources().getColor(R.color.white));
        this.tableLayout.setDrawHeaderSeparateLine(false);
        this.tableLayout.setHeaderTextColor(this.getResources().getColor(R.color.gray));
        this.tableLayout.setHeaderFontSize(this.getResources().getDimension(R.dimen.font_smaller));
        this.tableLayout.setHeaderHeight(((int) this.getResources().getDimension(R.dimen.dip30)));
        this.tableLayout.setLeftPadding(25);
        this.tableLayout.setRowHighLightBackgroudDrawable(this.getResources().getDrawable(R.drawable.highlight_pressed_trade));
        this.tableLayout.setHeaderDivideDrawable(this.getResources().getDrawable(R.drawable.list_trade_division));
        this.tableLayout.setListDivideDrawable(this.getResources().getDrawable(R.drawable.list_trade_division));
        this.tableLayout.setStockNameColor(this.getResources().getColor(R.color.list_header_text_color));
        this.tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-down refresh restarts from row 0 with a full 20-row page and shows no
                // progress dialog.
                pageSize = 20;
                startIndex = 0;
                sendQueryRequest(false);
            }

            @Override
            public void onLoadMore(int count) {
                // Without a total count, keep paging as long as the last page came back full
                if(totalCount == -1) {
                    if(hasMore) {
                        pageSize = 10;
                        startIndex = count;
                        sendQueryRequest(false);
                    }
                    else {
                        tableLayout.finishLoading();
                    }
                }
                else if(count >= totalCount) {
                    tableLayout.finishLoading();
                }
                else {
                    pageSize = 10;
                    startIndex = count;
                    sendQueryRequest(false);
                }
            }
        });
        this.tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onColumnClick(int column) {
            }

            @Override
            public void onRowLongClick(TableLayoutGroup.TableRow2 row) {
            }

            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 row, int pos) {
                // The position and row are stored for onRowClick, which checks the position
                // against the table model before it uses the row.
                selectedRow = pos;
                selectedRowData = row;
                ElectronContractQuiry.this.onRowClick();
            }
        });
    }

    private LinearLayout dateLayout;
    private EditText startDateEdit;
    private EditText endDateEdit;
    private Button queryButton;
    private String startDate;
    private String endDate;

    public void initSearchViews() {
        this.dateLayout = (LinearLayout) this.findViewById(R.id.historysearch_layout01);
        this.startDateEdit = (EditText) this.findViewById(R.id.historysearch_et1);
        this.endDateEdit = (EditText) this.findViewById(R.id.historysearch_et2);
        this.queryButton = (Button) this.findViewById(R.id.historysearch_button1);
        // The date bar is shown only for 12438, the only query whose request carries a date range;
        // every other id hides it.
        if(12438 == this.queryId) {
            this.dateLayout.setVisibility(View.VISIBLE);
            // queryCount stays 0 until a search has been accepted, so the first setup fills the
            // fields with the session's default range; later setups keep whatever text the fields
            // already hold.
            if(queryCount == 0) {
                this.startDate = TradeSession.getStartDate();
                this.endDate = TradeSession.getCurrentDate();
                this.startDateEdit.setText(this.startDate);
                this.endDateEdit.setText(this.endDate);
            }
            else {
                this.startDate = this.startDateEdit.getText().toString();
                this.endDate = this.endDateEdit.getText().toString();
            }

            this.startDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(DATE_DIALOG_ID_START);
                }
            });
            this.endDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(DATE_DIALOG_ID_END);
                }
            });
            this.queryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty fields give message 0 and text that is not exactly 8 characters gives
                    // message 1. For two 8-character yyyyMMdd strings, string order matches date
                    // order, so a positive compareTo means the start date is after the end date.
                    if(startDateEdit.getText().toString().length() == 0 || endDateEdit.getText().toString().length() == 0) {
                        showInputError(0);
                    }
                    else if(startDateEdit.getText().toString().length() == 8 && endDateEdit.getText().toString().length() == 8) {
                        if(startDateEdit.getText().toString().compareTo(endDateEdit.getText().toString()) > 0) {
                            showInputError(2);
                        }
                        else {
                            refreshResults();
                            // queryCount is bumped after each search that passes validation, even
                            // when refreshResults skips the query because needRefresh is false.
                            ++queryCount;
                        }
                    }
                    else {
                        showInputError(1);
                    }
                }
            });
            // Date text is yyyyMMdd
            this.startYear = (Integer.valueOf(startDateEdit.getText().toString().substring(0, 4)));
            // DatePickerDialog months are 0-based, so the parsed month is lowered by one to seed
            // the start picker.
            this.startMonth = (Integer.valueOf(startDateEdit.getText().toString().substring(4, 6))) - 1;
            this.startDay = (Integer.valueOf(startDateEdit.getText().toString().substring(6, 8)));
            // The end picker is seeded from today's calendar date, not from the text in the end
            // field.
            Calendar calendar = Calendar.getInstance();
            this.endYear = (calendar.get(Calendar.YEAR));
            this.endMonth = (calendar.get(Calendar.MONTH));
            this.endDay = (calendar.get(Calendar.DAY_OF_MONTH));
        }
        else {
            this.dateLayout.setVisibility(View.GONE);
        }
    }

    public void refreshResults() {
        // This gate stops a second search from being sent while the previous query has not yet
        // come back.
        if(this.needRefresh) {
            // Paging restarts at row 0 and the table is cleared, so the new range replaces the old
            // rows instead of being appended.
            this.startIndex = 0;
            this.tableLayout.clearData();
            // The field text is copied into startDate and endDate because sendQueryRequest reads
            // these fields, not the EditTexts.
            this.startDate = this.startDateEdit.getText().toString();
            this.endDate = this.endDateEdit.getText().toString();
            this.sendQueryRequest(true);
            // The gate is reopened by handleResponse, netException or handleTimeout for the query
            // request.
            this.needRefresh = false;
        }
    }

    private void readIntent() {
        Bundle extras = this.getIntent().getExtras();
        // getExtras is used directly, so this screen must be started with a Bundle that has these
        // keys.
        this.queryId = extras.getInt("id_Mark");
        this.title = extras.getString("name_Mark");
        this.cancelMode = extras.getBoolean("cancel_Mark", false);
        // Each supported query id loads its column pair under its own code; columns[0] holds the
        // titles and columns[1] the reply keys. Any other id leaves both arrays unset.
        switch(this.queryId) {
            case 12436: {
                String[][] columns = QueryCodeBuilder.loadColumnPair("12437");
                this.headerTitles = columns[0];
                this.headerKeys = columns[1];
                break;
            }
            case 12438: {
                String[][] columns = QueryCodeBuilder.loadColumnPair("12439");
                this.headerTitles = columns[0];
                this.headerKeys = columns[1];
                break;
            }
            case 12440: {
                String[][] columns = QueryCodeBuilder.loadColumnPair("12441");
                this.headerTitles = columns[0];
                this.headerKeys = columns[1];
                break;
            }
        }

    }

    private void sendQueryRequest(boolean showProgress) {
        // Without a logged-in session no request is built or sent, and the table's loading state
        // is left as it is.
        if(TradeSession.isLoggedIn()) {
            Packet[] packets = new Packet[1];
            QueryResult query = null;
            switch(this.queryId) {
                case 12436: {
                    query = TradeSession.createQuery(String.valueOf(this.queryId));
                    // "1206" carries the first row index and "1277" the page size, the same two
                    // paging fields used by the other two ids.
                    query.put("1206", this.startIndex).put("1277", this.pageSize);
                    break;
                }
                case 12438: {
                    query = TradeSession.createQuery(String.valueOf(this.queryId));
                    // The 12438 query also sends startDate under "1022" and endDate under "1023",
                    // along with two fields left empty.
                    query.put("1022", this.startDate).put("1023", this.endDate).put("1206", this.startIndex)
                            .put("1277", this.pageSize).put("1090", "").put("1026", "");
                    break;
                }
                case 12440: {
                    query = TradeSession.createQuery(String.valueOf(this.queryId));
                    query.put("1206", this.startIndex).put("1277", this.pageSize);
                    break;
                }
            }

            // Each request carries a single packet built from the query fields.
            packets[0] = new Packet(query.build());
            this.queryRequest = new TradeRequest(packets);
            // The request is registered before it is sent so its reply, error or timeout is routed
            // back to this screen.
            this.registRequestListener(this.queryRequest);
            this.sendRequest(this.queryRequest, showProgress);
        }

    }

    private void sendCancelRequest() {
        if(TradeSession.isLoggedIn()) {
            // The row's field table is read by its table position, and the "1042" and "1800"
            // values are forwarded, with empty strings when they are absent.
            Hashtable<String, String> rowData = this.getRowData(this.selectedRow);
            String contractCode = rowData.get("1042") == null ? "" : rowData.get("1042");
            String contractNo = rowData.get("1800") == null ? "" : rowData.get("1800");
            // The request code depends on the market flag: 12442 for the two flags listed here,
            // 12348 for any other.
            QueryResult query = AppConfig.getMarketFlag() == 8654 || AppConfig.getMarketFlag() == 8628 ? TradeSession.createQuery("12442")
                    : TradeSession.createQuery("12348");
            query.put("1042", contractCode == null ? "" : contractCode).put("1800", contractNo == null ? "" : contractNo);
            Packet[] packets = new Packet[1];
            packets[0] = new Packet(query.build());
            this.cancelRequest = new TradeRequest(packets);
            this.registRequestListener(this.cancelRequest);
            this.sendRequest(this.cancelRequest, true);
        }

    }

    /**
     * Type 0 reports that both dates are required, type 1 that they are incomplete, and any other
     * value that the start date is later than the end date.
     */
    public void showInputError(int type) {
        if (type == 0) {
            this.showMessage("　　起始日期和结束日期都必须填写。");
        } else if (type == 1) {
            this.showMessage("　　起始日期、结束日期未填写完整。");
        } else {
            this.showMessage("　　起始日期,不能比结束日期晚。");
        }
    }

    protected boolean enabled;
    protected int rowCount;
    protected int status;
    /**
     * Set to -1 in the constructor and then replaced with field "1289" of each query reply; the
     * loading listener treats -1 as an unknown total.
     */
    protected int totalCount;
    public String[][] tableValues;
    public int[][] tableColors;
    static final int DATE_DIALOG_ID_START = 0;
    static final int DATE_DIALOG_ID_END = 1;
    /**
     * Counts searches that passed validation; initSearchViews uses 0 to decide whether to load the
     * default dates.
     */
    private int queryCount;
    /**
     * Current picker values for the two dates, with 0-based months as DatePickerDialog expects and
     * returns.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;

    /**
     * The two date listeners are created here so they already exist when onCreateDialog hands them
     * to the pickers. Each one stores the chosen date and then rewrites its field as yyyyMMdd.
     */
    public ElectronContractQuiry()
    {
        this.enabled = true;
        this.rowCount = 0;
        this.status = 0;
        this.totalCount = -1;
        this.tableValues = null;
        this.tableColors = null;
        this.queryCount = 0;
        startDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth)
            {
                startYear = year;
                startMonth = monthOfYear;
                startDay = dayOfMonth;
                updateStartDateText();
            }
        };
        endDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth)
            {
                endYear = year;
                endMonth = monthOfYear;
                endDay = dayOfMonth;
                updateEndDateText();
            }
        };
    }

    /** Updates start date text. */
    private void updateStartDateText()
    {
        startDateEdit
                .setText(new StringBuilder()
                        // Month is 0 based so add 1
                        .append(twoDigits(startYear)).append(twoDigits(startMonth + 1))
                        .append(twoDigits(startDay)));
    }

    /** Updates end date text. */
    private void updateEndDateText()
    {
        endDateEdit
                .setText(new StringBuilder()
                        // Month is 0 based so add 1
                        .append(twoDigits(endYear)).append(twoDigits(endMonth + 1))
                        .append(twoDigits(endDay)));
    }

    /**
     * Pads numbers below 10 with a leading zero, so month index 2 becomes 3 and then "03";
     * four-digit years pass through unchanged.
     */
    private static String twoDigits(int n)
    {
        return (n >= 10) ? String.valueOf(n) : "0" + String.valueOf(n);
    }

    private DatePickerDialog.OnDateSetListener startDateListener;
    private DatePickerDialog.OnDateSetListener endDateListener;

    /**
     * Called through showDialog with DATE_DIALOG_ID_START or DATE_DIALOG_ID_END. The Activity
     * creates each id's dialog only once and reuses it, so a picker opens at the values held the
     * first time it was shown.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        DatePickerDialog dateDialog = null;
        switch (id) {
            case DATE_DIALOG_ID_START:
                dateDialog = new DatePickerDialog(this,
                        DatePickerDialog.THEME_HOLO_LIGHT,
                        startDateListener, startYear, startMonth, startDay);
                dateDialog.setTitle("请选择开始日期");
                dialog = dateDialog;
                break;
            case DATE_DIALOG_ID_END:
                dateDialog = new DatePickerDialog(this,
                        DatePickerDialog.THEME_HOLO_LIGHT,
                        endDateListener, endYear, endMonth, endDay);
                dateDialog.setTitle("请选择结束日期");
                dialog = dateDialog;
                break;
        }
        return dialog;
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // The base class runs first; this screen's work goes on only when showFailToastIfNull
        // returns true for the reply packet.
        super.handleResponse(request, response);
        Packet packet = ((TradeResponse) response).getPacket();
        if(Packet.showFailToastIfNull(packet, this)) {
            if(request == this.queryRequest) {
                QueryResult result = QueryResult.parse(packet.getData());
                // needRefresh is set before the success check so that a failed reply still lets
                // the user search again.
                this.needRefresh = true;
                if(!result.isSuccess()) {
                    this.showMessage(result.getMessage());
                    return;
                }

                this.rowCount = result.getRowCount();
                // Total number of records, -1 when not reported
                this.totalCount = result.getInt("1289");
                // The "no record" background is used only when the reply is empty and the table
                // holds no rows; an empty load-more reply leaves the rows already shown in place.
                if(this.rowCount == 0 && this.tableLayout.getDataModel().size() <= 0) {
                    this.tableLayout.setBackgroundResource(R.drawable.norecord);
                    return;
                }

                this.tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
                // With no reported total, a full page means more may follow; for example, 10 rows
                // for a page size of 10 sets hasMore, while 7 rows clears it.
                if(this.totalCount == -1) {
                    if(this.rowCount == this.pageSize) {
                        this.hasMore = true;
                    }
                    else {
                        this.hasMore = false;
                    }
                }

                List<TableLayoutGroup.TableRow2> rows = new ArrayList<TableLayoutGroup.TableRow2>();
                StringBuilder builder = new StringBuilder();
                if(this.rowCount > 0) {
                    for(int row = 0; row < this.rowCount; ++row) {
                        TableLayoutGroup.TableRow2 tableRow = new TableLayoutGroup.TableRow2();
                        String[] values = new String[this.headerTitles.length];
                        int[] colors = new int[this.headerTitles.length];
                        for(int column = 0; column < this.headerTitles.length; ++column) {
                            try {
                                // A missing or unreadable field becomes "-" before it is formatted
                                // by formatValue for its key.
                                values[column] = result.getString(row, this.headerKeys[column]).trim();
                            }
                            catch(Exception ex) {
                                values[column] = "-";
                            }

                            values[column] = TradeSession.formatValue(this.headerKeys[column], values[column]);
                            colors[column] = this.getResources().getColor(R.color.list_header_text_color);
                        }

                        tableRow.values = values;
                        tableRow.colors = colors;
                        rows.add(tableRow);
                    }

                    // The same startIndex offset goes to both saveQueryResult and refreshData, so
                    // each row's table position matches the saved data that getRowData later reads
                    // in sendCancelRequest.
                    this.saveQueryResult(result, this.startIndex);
                    this.tableLayout.refreshData(rows, this.startIndex);
                }
            }
            else if(request == this.cancelRequest) {
                // A failed cancel only shows the server message; on success, the dialog shows
                // field "1208" from the first reply row.
                QueryResult result = QueryResult.parse(packet.getData());
                if(!result.isSuccess()) {
                    this.showMessage(result.getMessage());
                    return;
                }

                this.rowCount = result.getRowCount();
                CommonDialog dialog = new CommonDialog();
                dialog.setContentText(result.getString(0, "1208"));
                dialog.setConfirmButton(this.getString(R.string.confirm), new CommonDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        // Confirming clears the table and reloads from row 0 so the list reflects
                        // the cancelled contract.
                        startIndex = 0;
                        tableLayout.clearData();
                        sendQueryRequest(true);
                    }
                });
                dialog.showDialog(this);
            }
        }

    }

    public void onRowClick() {
        // cancelMode from the intent decides whether a tap offers cancellation or only shows
        // details.
        if(this.cancelMode) {
            this.showRowDetailWithCancel();
        }
        else {
            this.showRowDetail();
        }
    }

    private void showRowDetail() {
        // A stale or out-of-range position is ignored so selectedRowData is never read for a row
        // no longer in the model.
        if(this.selectedRow < 0 || this.selectedRow > this.tableLayout.getDataModel().size() - 1) {
            return;
        }

        String[] values = this.selectedRowData.values;
        StringBuffer buffer = new StringBuffer();
        int i;
        // Builds one "title: value" line per column, with "-" for null values, and passes the text
        // to TradeText under the "str" key.
        for(i = 0; i < values.length; ++i) {
            String value = values[i];
            if(value == null) {
                value = "-";
            }

            buffer.append("\n").append(this.headerTitles[i]).append(": ").append(value);
        }

        Bundle bundle = new Bundle();
        bundle.putString("str", buffer.toString());
        this.startScreen(TradeText.class, bundle);
    }

    private void showRowDetailWithCancel() {
        if(this.selectedRow < 0 || this.selectedRow > this.tableLayout.getDataModel().size() - 1) {
            return;
        }

        String[] values = this.selectedRowData.values;
        if(values != null)
        {
            StringBuilder builder = new StringBuilder();
            HashMap<String, Object> fieldMap = new HashMap<String, Object>();
            int length = this.headerKeys.length;
            int i;
            // Lists each column as a title, a tab and a value on its own line for the confirmation
            // text.
            for(i = 0; i < length; ++i) {
                builder.append(this.headerTitles[i]).append(":\t").append(values[i]).append("\n");
                fieldMap.put(this.headerKeys[i], values[i]);
            }

            StringBuilder content = builder.append("");
            CommonDialog dialog = new CommonDialog();
            dialog.setMessage(this.title);
            dialog.setContentText(content.toString());
            // The dialog cannot be dismissed by back or an outside touch; only its confirm button
            // sends the cancel request.
            dialog.setCancelable(false);
            dialog.setConfirmButton(this.getString(R.string.confirm), new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    sendCancelRequest();
                }
            });
            dialog.setCancelButton(this.getString(R.string.cancel), null);
            dialog.showDialog(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == 84) {
            // After opening the stock search screen, the key event still goes to the base class,
            // so its default handling also runs.
            this.startScreen(SearchStockScreen.class);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not handled by any view are reported as not consumed at the activity level.
        return false;
    }

    @Override
    public void netException(Request2 request, Exception exception) {
        super.netException(request, exception);
        // A failed query stops the table's loading indicator and reopens the date search gate.
        if(request == this.queryRequest) {
            this.tableLayout.finishLoading();
            this.needRefresh = true;
        }

        // The error prompt is shown only while this activity is the one in front.
        if(this == ActivityTracker.getInstance().getCurrentActivity()) {
            this.promptError(9);
        }
    }

    @Override
    public void handleTimeout(Request2 request) {
        super.handleTimeout(request);
        // A timed-out query is treated the same way as a network error: loading stops and
        // searching is allowed again.
        if(request == this.queryRequest) {
            this.tableLayout.finishLoading();
            this.needRefresh = true;
        }

        if(this == ActivityTracker.getInstance().getCurrentActivity()) {
            this.promptError(1);
        }
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Only the button tagged 0 is acted on, and it closes the screen; every click is reported
        // as handled.
        switch((Integer) v.getTag()) {
            case 0: {
                this.finish();
                break;
            }
        }

        return true;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        // The header shows the title taken from the "name_Mark" extra.
        config.title = this.title;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        // The header is refreshed after the base theme change so it takes on the new theme.
        this.header.refresh();
    }
}
