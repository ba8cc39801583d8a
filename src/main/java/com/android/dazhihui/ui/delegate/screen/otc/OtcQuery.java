/*
 * Shows a paged table of query results for one function id read from the launching intent, and for
 * some ids lets the user send a follow-up request about a selected row. loadHeaderTitles picks the
 * column titles and response keys, initTableLayout and initSearchViews wire the table and, for
 * some ids, a date-range bar, and sendQueryRequest builds a request whose parameters depend on the
 * id. handleResponse turns the reply rows into table rows and uses pageStart, pageSize, maxIndex
 * and hasMore to decide whether more pages can load. Rows of ids 12698 and 12714 open a confirm
 * dialog that sends a second request keyed by serialNo, after which the table reloads from its
 * first row.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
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
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.TableLayoutGroup.TableRow2;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

/**
 * Acts as its own header listener and header callback, so header clicks and header configuration
 * both come back to this activity.
 */
public class OtcQuery extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * Rows asked for per request: 20 for the first page and on refresh, 10 for each load-more
     * page. It is sent under key "1277" and compared with the returned row count to set hasMore.
     */
    private int pageSize = 20;
    /**
     * Index of the first row requested, sent under key "1206". It is also the position passed to
     * refreshData, so a later page lands after the rows already shown.
     */
    private int pageStart = 0;
    private int pendingCount = 0;

    /**
     * Default three-column arrays that loadHeaderTitles replaces for each known funcId. Titles and
     * keys must stay the same length, because cells are read from both by the same index.
     */
    private String[] headerTitles = {"", "", ""};
    private String[] headerKeys = {"", "", ""};

    /**
     * Row count of the most recent reply, reused by both the query branch and the confirm branch
     * of handleResponse.
     */
    protected int recordCount = 0;
    protected int queryFlag = 0;
    /**
     * Total taken from key "1289" of each query reply. While it is -1 the load-more handler relies
     * on hasMore; otherwise it stops once the requested start reaches this value.
     */
    protected int maxIndex = -1;

    public String[][] rowData = null; // 字符串列表
    public int[][] colorData = null; // 颜色列表

    /**
     * Screen id from the intent extra "screenId". It chooses the columns, the request parameters,
     * whether the date bar is shown and what a row click does.
     */
    private int funcId;
    /**
     * Value of key "1800" from the clicked row, set in showConfirmDetail and sent by
     * sendOrderRequest (as an empty string when null). It is cleared on cancel and after the
     * confirm reply's dialog closes.
     */
    private String serialNo;

    private LinearLayout dateLayout;
    private EditText startDateEdit;
    private EditText endDateEdit;
    private String startDate;
    private String endDate;

    /**
     * Year, zero-based month and day that seed the start and end date pickers. The picker
     * listeners update them, and they are turned back into yyyyMMdd text.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    /**
     * Number of accepted searches. While it is 0, initSearchViews fills the date fields from
     * TradeSession instead of reading them.
     */
    private int searchCount = 0;
    private boolean isBusy = false;
    private boolean isLoading = false;
    private String title = "";
    /**
     * Position and row from the last click, read by showRowDetail and its helpers.
     */
    private int selectedIndex;
    private TableRow2 selectedRow;

    // 查询相关组件
    private LinearLayout searchLayout;
    private Button searchButton;

    /**
     * Kept so handleResponse, netException and handleTimeout can tell, by reference comparison,
     * which request a callback belongs to.
     */
    private TradeRequest queryRequest;
    private TradeRequest confirmRequest;

    private DzhHeader header;
    private TableLayoutGroup tableLayout;

    /**
     * Whether the last page came back full; it is only updated while maxIndex is -1. Example: with
     * pageSize 10, a reply of 10 rows sets it true and a reply of 7 rows sets it false.
     */
    private boolean hasMore;

    /**
     * Gate for resetAndReload, set when a query reply, network error or timeout arrives and
     * cleared when a new search is sent. A search tap while a query is still outstanding therefore
     * does nothing.
     */
    private boolean pendingReload;

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        // The steps below must keep their order: loadHeaderTitles sets funcId and the column
        // arrays that initTableLayout and initSearchViews read. The date fields must also be
        // filled before the first query reads startDate and endDate. When not logged in, the
        // initial sendQueryRequest sends nothing.
        setContentView(R.layout.trade_otc_query);

        // 加载表头标题
        loadHeaderTitles();

        // 初始化表格控件
        initTableLayout();

        // 初始化查询界面组件
        initSearchViews();

        // 登录检查：发送查询
        sendQueryRequest(true);
    }

    /**
     * Binds the header and table views, styles the table and installs listeners for refresh,
     * paging and row clicks.
     */
    private void initTableLayout() {
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setOnHeaderButtonClickListener(this);
        header.setup(this, this);
        this.dateLayout = (LinearLayout) findViewById(R.id.historysearch_layout01);
        this.tableLayout = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout_h);
        // 设置表头
        tableLayout.setHeaderColumn(headerTitles);
        // 表格参数配置
        tableLayout.setPullDownLoading(false);
        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(true);
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.list_backgroud_color));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.list_header_text_color));
        tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        tableLayout.setLeftPadding(25);
        tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        // 表格事件
        tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from the first row with the larger first-page size and shows
                // no progress indicator.
                pageSize = 20;
                pageStart = 0;
                sendQueryRequest(false);
            }

            @Override
            public void onLoadMore(int startIndex) {
                // Example with maxIndex -1: the first page (pageStart 0, pageSize 20) returns 20
                // rows, so hasMore is true and onLoadMore(20) asks for rows 20 to 29. Had that
                // reply held fewer than 10 rows, the next call would just end loading.
                if (maxIndex == -1) {
                    if (hasMore) {
                        pageSize = 10;
                        pageStart = startIndex;
                        sendQueryRequest(false);
                    } else {
                        tableLayout.finishLoading();
                    }
                } else {
                    // With a known total, for example maxIndex 45, a start of 40 still loads,
                    // while a start of 45 or more only ends the loading indicator.
                    if (startIndex >= maxIndex) {
                        tableLayout.finishLoading();
                    } else {
                        pageSize = 10;
                        pageStart = startIndex;
                        sendQueryRequest(false);
                    }
                }
            }
        });

        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onRowSelected(TableRow2 tableRow) {

            }

            @Override
            public void onColumnClick(int line) {
            }

            @Override
            public void onRowClick(TableRow2 tableRow, int line) {
                // A row click only records the position and row; showRowDetail decides between a
                // text detail screen and a confirm dialog.
                selectedIndex = line;
                selectedRow = tableRow;
                showRowDetail();
            }
        });
    }

    /**
     * Shows the date-range bar only for funcIds 12708, 12706, 12720 and 12714, filling and wiring
     * its fields; every other id hides it.
     */
    private void initSearchViews() {
        searchLayout = (LinearLayout) findViewById(R.id.historysearch_layout01);
        startDateEdit = (EditText) findViewById(R.id.historysearch_et1);
        endDateEdit = (EditText) findViewById(R.id.historysearch_et2);
        searchButton = (Button) findViewById(R.id.historysearch_button1);

        switch (funcId) {
            case 12708:
            case 12706:
            case 12720:
            case 12714:
                searchLayout.setVisibility(View.VISIBLE);
                // On the first pass the fields get the session's start and current dates. After
                // that, the text already typed or picked is taken as the range.
                if (searchCount == 0) {
                    startDate = TradeSession.getStartDate();
                    endDate = TradeSession.getCurrentDate();
                    startDateEdit.setText(startDate);
                    endDateEdit.setText(endDate);
                } else {
                    startDate = startDateEdit.getText().toString();
                    endDate = endDateEdit.getText().toString();
                }
                startDateEdit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showDialog(0);
                    }

                });

                endDateEdit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showDialog(1);
                    }
                });

                searchButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Checks run in this order: an empty field gives error 0, a length other
                        // than 8 gives error 1, and a start greater than the end gives error 2.
                        // For equal-length yyyyMMdd digit strings, compareTo orders them as dates,
                        // so a string comparison is enough.
                        if (startDateEdit.getText().toString().length() != 0 && endDateEdit.getText().toString().length() != 0) {
                            if (startDateEdit.getText().toString().length() != 8 || endDateEdit.getText().toString().length() != 8) {
                                showDateError(1);
                            } else if (startDateEdit.getText().toString().compareTo(endDateEdit.getText().toString()) > 0) {
                                showDateError(2);
                            } else {
                                resetAndReload();
                                // Counted even when resetAndReload skipped the reload because a
                                // query was still pending.
                                searchCount++;
                            }
                        } else {
                            showDateError(0);
                        }
                    }
                });
                // Reads year, month and day from the start field by position, so the field needs
                // at least eight digits in yyyyMMdd order. The month is lowered by one because the
                // picker counts months from zero.
                startYear = Integer.valueOf(startDateEdit.getText().toString().substring(0, 4));
                startMonth = Integer.valueOf(startDateEdit.getText().toString().substring(4, 6)) - 1;
                startDay = Integer.valueOf(startDateEdit.getText().toString().substring(6, 8));
                // The end picker starts at today's date from the device calendar, not from the
                // text in the end field.
                Calendar calendar = Calendar.getInstance();
                endYear = calendar.get(Calendar.YEAR);
                endMonth = calendar.get(Calendar.MONTH);
                endDay = calendar.get(Calendar.DAY_OF_MONTH);
                break;
            case 12702:
            case 12704:
            case 12718:
            default:
                searchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when pendingReload is set. It clears the table, restarts at row 0 with the dates
     * now in the fields, and sends with a progress indicator, keeping the current pageSize.
     */
    public void resetAndReload() {
        if (pendingReload) {
            pageStart = 0;
            tableLayout.clearData();
            startDate = startDateEdit.getText().toString();
            endDate = endDateEdit.getText().toString();
            sendQueryRequest(true);
            pendingReload = false;
        }
    }

    /**
     * Login guard used only by the 12698 confirm path; the 12714 path calls sendOrderRequest
     * directly.
     */
    private void sendOrderRequestIfLoggedIn() {
        if (TradeSession.isLoggedIn()) {
            sendOrderRequest();
        }
    }

    private void sendOrderRequest() {
        // the OTC order cancel (12698's rows) as FundTableFragment sends it; 12714's cancel is not in the tree
        QueryResult queryResult = TradeSession.createQuery(funcId == 12698 ? "12700" : "");
        {
            // Sends serialNo under key "1800", or an empty string when no row key is stored.
            queryResult.put("1800", serialNo == null ? "" : serialNo);
            queryResult.put("2315", "2");
        }
        Packet[] packets = {new Packet(queryResult.build())};

        // Kept in a field so handleResponse routes the reply to its confirm branch.
        confirmRequest = new TradeRequest(packets);
        registRequestListener(confirmRequest);
        sendRequest(confirmRequest, true);
    }

    /**
     * 请求表格内容
     */
    private void sendQueryRequest(boolean showProgress) {
        // Nothing is sent when not logged in, so no reply and no table update follow.
        if (TradeSession.isLoggedIn()) {
            QueryResult queryResult = null;
            // Each known funcId builds its own parameters. Ids 12714, 12708, 12706 and 12720 also
            // send startDate and endDate under keys "1022" and "1023".
            switch (funcId) {
                case 12692:
                    queryResult = TradeSession.createQuery(String.valueOf(funcId));
                    {
                        queryResult.put("1206", pageStart);
                        queryResult.put("1277", pageSize);
                        queryResult.put("2315", "2");
                    }
                    break;
                // 12996 sends no paging keys, so pageStart and pageSize have no effect on its
                // request.
                case 12996:
                    queryResult = TradeSession.createQuery(String.valueOf(funcId));
                    queryResult.put("", "");
                    break;
                case 12702:
                    queryResult = TradeSession.createQuery(String.valueOf(funcId));
                    {
                        queryResult.put("1206", pageStart);
                        queryResult.put("1277", pageSize);
                        queryResult.put("", "");
                        queryResult.put("", "");

                    }
                    break;
                case 12704:
                    queryResult = TradeSession.createQuery(String.valueOf(funcId));
                    {
                        queryResult.put("1206", pageStart);
                        queryResult.put("1277", pageSize);
                        queryResult.put("", "");
                    }
                    break;
                case 12698:
                    queryResult = TradeSession.createQuery(String.valueOf(funcId));
                    {
                        queryResult.put("1206", pageStart);
                        queryResult.put("1277", pageSize);
                        queryResult.put("", "");
                    }
                    break;
                case 12714:
                    queryResult = TradeSession.createQuery(String.valueOf(funcId));
                    {
                        queryResult.put("1206", pageStart);
                        queryResult.put("1277", pageSize);
                        queryResult.put("1022", startDate);
                        queryResult.put("1023", endDate);
                        queryResult.put("", "");
                    }
                    break;
                case 12708:
                    queryResult = TradeSession.createQuery(String.valueOf(funcId));
                    {
                        queryResult.put("1022", startDate);
                        queryResult.put("1023", endDate);
                        queryResult.put("1206", pageStart);
                        queryResult.put("1277", pageSize);
                        queryResult.put("", "");
                    }
                    break;
                case 12706:
                    queryResult = TradeSession.createQuery(String.valueOf(funcId));
                    {
                        queryResult.put("1022", startDate);
                        queryResult.put("1023", endDate);
                        queryResult.put("1206", pageStart);
                        queryResult.put("1277", pageSize);
                        queryResult.put("", "");

                    }
                    break;
                case 12720:
                    queryResult = TradeSession.createQuery(String.valueOf(funcId));
                    {
                        queryResult.put("1022", startDate);
                        queryResult.put("1023", endDate);
                        queryResult.put("1206", pageStart);
                        queryResult.put("1277", pageSize);
                        queryResult.put("", "");
                    }
                    break;
                case 12718:
                    queryResult = TradeSession.createQuery(String.valueOf(funcId));
                    {
                        queryResult.put("1206", pageStart);
                        queryResult.put("1277", pageSize);
                        queryResult.put("", "");
                    }
                    break;
            }
            // Wraps the built query in one packet. The request is stored in queryRequest before
            // sending so its reply can be recognised later.
            Packet[] packets = {new Packet(queryResult.build())};

            queryRequest = new TradeRequest(packets);
            registRequestListener(queryRequest);
            sendRequest(queryRequest, showProgress);
        }
    }

    /**
     * Reads funcId from the intent extras and, for each known id, loads a title/key pair from
     * QueryCodeBuilder using the code one higher than the id. pair[0] holds the column titles and
     * pair[1] the matching response keys, which handleResponse reads by the same index.
     */
    private void loadHeaderTitles() {
        funcId = getIntent().getExtras().getInt("screenId");
        switch (funcId) {
            case 12692:
                this.title = "";
                String[][] pair = QueryCodeBuilder.loadColumnPair("12693");
                headerTitles = pair[0];
                headerKeys = pair[1];
                break;
            case 12996:
                this.title = "";
                pair = QueryCodeBuilder.loadColumnPair("12997");
                headerTitles = pair[0];
                headerKeys = pair[1];
                break;
            case 12702:
                this.title = "";
                pair = QueryCodeBuilder.loadColumnPair("12703");
                headerTitles = pair[0];
                headerKeys = pair[1];
                break;
            case 12704:
                this.title = "";
                pair = QueryCodeBuilder.loadColumnPair("12705");
                headerTitles = pair[0];
                headerKeys = pair[1];
                break;
            case 12698:
                this.title = "";
                pair = QueryCodeBuilder.loadColumnPair("12699");
                headerTitles = pair[0];
                headerKeys = pair[1];
                break;
            case 12714:
                this.title = "";
                pair = QueryCodeBuilder.loadColumnPair("12715");
                headerTitles = pair[0];
                headerKeys = pair[1];
                break;
            case 12708:
                this.title = "";
                pair = QueryCodeBuilder.loadColumnPair("12709");
                headerTitles = pair[0];
                headerKeys = pair[1];
                break;
            case 12706:
                this.title = "";
                pair = QueryCodeBuilder.loadColumnPair("12707");
                headerTitles = pair[0];
                headerKeys = pair[1];
                break;
            case 12720:
                this.title = "";
                pair = QueryCodeBuilder.loadColumnPair("12721");
                headerTitles = pair[0];
                headerKeys = pair[1];
                break;
            case 12718:
                this.title = "";
                pair = QueryCodeBuilder.loadColumnPair("12719");
                headerTitles = pair[0];
                headerKeys = pair[1];
                break;
        }
    }

    /**
     * Writes the picked start date as yyyyMMdd, adding one to the zero-based month; for example,
     * month index 0 and day 5 become "01" and "05".
     */
    private void updateStartDateText() {
        startDateEdit.setText(new StringBuilder().append(padNumber(startYear)).append(padNumber(startMonth + 1)).append(padNumber(startDay)));
    }

    private void updateEndDateText() {
        endDateEdit.setText(new StringBuilder().append(padNumber(endYear)).append(padNumber(endMonth + 1)).append(padNumber(endDay)));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = new DatePickerDialog(this, 3, startDateListener, startYear, startMonth, startDay);
                dialog.setTitle("");
                break;
            case 1:
                dialog = new DatePickerDialog(this, 3, endDateListener, endYear, endMonth, endDay);
                dialog.setTitle("");
                break;
        }
        return dialog;
    }

    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Stores the picked start values and rewrites the start field. No query is sent until
            // the search button is pressed.
            startYear = year;
            startMonth = monthOfYear;
            startDay = dayOfMonth;
            updateStartDateText();
        }
    };

    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Stores the picked end values and rewrites the end field, in the same way as the
            // start listener.
            endYear = year;
            endMonth = monthOfYear;
            endDay = dayOfMonth;
            updateEndDateText();
        }
    };

    /**
     * Left-pads one-digit numbers with a zero: 7 gives "07" and 12 gives "12". Numbers of two or
     * more digits, such as the year, pass through unchanged.
     */
    private static String padNumber(int number) {
        return number >= 10 ? String.valueOf(number) : "0" + String.valueOf(number);
    }

    /**
     * 弹出对话框显示日期错误
     */
    public void showDateError(int errorType) {
        // Type 0 is for an empty field, 1 for a wrong length and anything else for a start after
        // the end, matching the checks in the search button handler.
        if (errorType == 0) {
            showMessage("");
        } else if (errorType == 1) {
            showMessage("");
        } else {
            showMessage("");
        }
    }

    public void onTabChanged(int tag) {
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // The base class handles the reply first. A null packet is reported by
        // showFailToastIfNull, and processing stops there.
        super.handleResponse(request, response);
        Packet pack = ((TradeResponse) response).getPacket();

        if (!Packet.showFailToastIfNull(pack, this)) {
            return;
        }
        if (request == queryRequest) {
            QueryResult queryResult = QueryResult.parse(pack.getData());
            // Set before the success check, so a failed reply also lets the next search run.
            pendingReload = true;
            if (!queryResult.isSuccess()) {
                showMessage(queryResult.getMessage());
                return;
            } else {
                recordCount = queryResult.getRowCount();
                maxIndex = queryResult.getInt("1289");
                // The no-record background is shown only when this reply has no rows and the table
                // is also empty. An empty later page keeps the rows already shown.
                if (recordCount == 0 && tableLayout.getDataModel().size() <= 0) {
                    tableLayout.setBackgroundResource(R.drawable.norecord);
                } else {
                    tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
                    if (maxIndex == -1) {
                        if (recordCount == pageSize) {

                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                    }
                    // 数据准备
                    List<TableRow2> rowList = new ArrayList<TableRow2>();
                    StringBuilder numberSb = new StringBuilder();
                    if (recordCount > 0) {
                        // Builds one cell per header column from the value under that column's key
                        // in the row, trimmed; any lookup failure gives an empty string. Each cell
                        // is then formatted through TradeSession.formatValue for its key, and all
                        // cells share one text colour.
                        for (int row = 0; row < recordCount; row++) {
                            TableRow2 tableRow = new TableRow2();
                            String[] cellString = new String[headerTitles.length];
                            int[] cellColor = new int[headerTitles.length];
                            for (int col = 0; col < headerTitles.length; col++) {
                                try {
                                    cellString[col] = queryResult.getString(row, headerKeys[col]).trim();
                                } catch (Exception e) {
                                    cellString[col] = "";
                                }
                                cellString[col] = TradeSession.formatValue(headerKeys[col], cellString[col]);
                                cellColor[col] = getResources().getColor(R.color.list_header_text_color);
                            }
                            tableRow.values = cellString;
                            tableRow.colors = cellColor;
                            rowList.add(tableRow);
                        }
                        // 表格填充
                        saveQueryResult(queryResult, pageStart);
                        tableLayout.refreshData(rowList, pageStart);
                    }
                }
            }
        } else if (request == confirmRequest) {
            // Reply to the follow-up request sent from the confirm dialog.
            QueryResult queryResult = QueryResult.parse(pack.getData());
            if (!queryResult.isSuccess()) {
                showMessage(queryResult.getMessage());
                return;
            } else {
                recordCount = queryResult.getRowCount();
                if (recordCount == 0 && tableLayout.getDataModel().size() <= 0) {
                    tableLayout.setBackgroundResource(R.drawable.norecord);
                } else {
                    CommonDialog dialog = new CommonDialog();
                    dialog.setMessage(getString(R.string.warn));
                    // Shows the text under key "1208" in the first row of the reply.
                    dialog.setContentText(queryResult.getString(0, "1208"));
                    dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {

                        @Override
                        public void onListener() {
                            // Confirming or dismissing the result dialog does the same thing: it
                            // clears serialNo and the table, then requeries from row 0 with a
                            // progress indicator.
                            pageStart = 0;
                            tableLayout.clearData();
                            serialNo = null;
                            sendQueryRequest(true);
                        }

                    });
                    dialog.setDismissListener(new CommonDialog.DialogListener() {

                        @Override
                        public void onListener() {
                            pageStart = 0;
                            tableLayout.clearData();
                            serialNo = null;
                            sendQueryRequest(true);
                        }
                    });
                    dialog.showDialog(this);
                }
            }
        }
    }

    @Override
    public void netException(Request2 request, Exception exception) {
        super.netException(request, exception);

        // Only a failed table query stops the loading indicator and reopens the search gate; a
        // failed follow-up request leaves both unchanged.
        if (request == queryRequest) {
            this.tableLayout.finishLoading();
            pendingReload = true;
        }
        // The error prompt appears only while this activity is the top one.
        if (this == ActivityTracker.getInstance().getTopActivity()) {
            promptError(9);
        }
    }

    @Override
    public void handleTimeout(Request2 request) {
        super.handleTimeout(request);

        // Handled the same way as netException, but with a different prompt type.
        if (request == queryRequest) {
            this.tableLayout.finishLoading();
            pendingReload = true;
        }
        if (this == ActivityTracker.getInstance().getTopActivity()) {
            promptError(1);
        }
    }

    public void showRowDetail() {
        // Rows of ids 12698 and 12714 open a confirm dialog that can send a follow-up request.
        // Rows of any other id open a text detail screen.
        if (12698 == funcId || 12714 == funcId) {
            showConfirmDetail();
        } else {
            showTradeTextDetail();
        }
    }

    private void showTradeTextDetail() {
        // Ignores a click whose index is outside the rows now in the table.
        if (selectedIndex < 0 || selectedIndex > tableLayout.getDataModel().size() - 1) {
            return;
        }
        String[] row = selectedRow.values;
        StringBuffer sb = new StringBuffer();
        // Adds one line per column, pairing the header title with the cell value and showing null
        // cells as empty. The text is passed to TradeText under "str".
        for (int i = 0; i < row.length; i++) {
            String value = row[i];
            if (value == null) {
                value = "";
            }
            sb.append("\n").append(headerTitles[i]).append("").append(value);
        }
        Bundle bundle = new Bundle();
        bundle.putString("str", sb.toString());
        startScreen(TradeText.class, bundle);
    }

    private void showConfirmDetail() {
        if (selectedIndex < 0 || selectedIndex > tableLayout.getDataModel().size() - 1) {
            return;
        }
        // The clicked row's fields come from getRowData by position. Of these, only "1800" is
        // kept, as serialNo for the follow-up request.
        Hashtable<String, String> fields = getRowData(selectedIndex);
        StringBuffer message = new StringBuffer();
        String businessName = fields.get("") == null ? "" : fields.get("");
        String stkcode = fields.get("") == null ? "" : fields.get("");
        String stockname = fields.get("") == null ? "" : fields.get("");
        String bussinessType = fields.get("") == null ? "" : fields.get("");
        String escribeNum = fields.get("") == null ? "" : fields.get("");
        String settleDate = fields.get("") == null ? "" : fields.get("");
        String stockNum = fields.get("") == null ? "" : fields.get("");
        serialNo = fields.get("1800");
        String extra = !bussinessType.startsWith("") ? "" + bussinessType : "" + escribeNum;
        message.append("" + settleDate).append("" + businessName).append("" + stkcode)
                .append("" + stockname).append("" + stockNum).append(extra);

        CommonDialog dialog1 = new CommonDialog();
        dialog1.setMessage("");
        dialog1.setContentText(message.toString());
        dialog1.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {

            @Override
            public void onListener() {
                // 12698 sends only when logged in; 12714 sends without that check.
                if (funcId == 12698) {
                    sendOrderRequestIfLoggedIn();
                } else if (funcId == 12714) {
                    sendOrderRequest();
                }

            }
        });
        dialog1.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {

            @Override
            public void onListener() {
                // Cancelling drops the stored row key so a later request does not reuse it.
                serialNo = null;
            }

        });
        dialog1.showDialog(this);
    }

    @Override
    public void setHeader(DzhHeader mHeader) {

    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Tag 0 closes the screen, and every click reports itself handled by returning true.
        switch ((Integer) v.getTag()) {
            case 0:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        // The header is refreshed after the base theme change so it picks up the new theme.
        this.header.refresh();
    }

    @Override
    public void configureHeader(Context anchor, DzhHeader.HeaderConfig config) {
        // Supplies the header style and the title chosen in loadHeaderTitles.
        config.style = 40;
        config.title = title;
    }
}
