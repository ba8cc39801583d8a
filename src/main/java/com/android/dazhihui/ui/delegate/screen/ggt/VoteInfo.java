/*
 * Shows a paged table of voting-information records for one trade account, fetched from the trade
 * server with optional date-range and five-character code filters, and hands the tapped row back
 * to the caller. init lays out the views, picks controls by market flag and builds the table. On
 * the first pre-draw, the intent extras (code, account type and account code) are read and the
 * first query starts. Each query goes through queryData, which reads the shared paging fields
 * pageOffset and pageSize and the date strings. handleResponse turns the reply into rows,
 * load-more requests move the offset forward, and a row tap ends the screen with a result.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class VoteInfo extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private String accountCode;
    private String accountType;
    private LinearLayout codeInputLay;
    private String code;
    private EditText codeInputText;
    private LinearLayout datePickerLay;
    private Button datePickerQueryButton;

    private LinearLayout endDateLay;
    private TextView endDateTextView;

    private DzhHeader header;
    private String[] headerColumns, columnKeys;
    private Button inputCodeButton;
    /**
     * Set by the first pre-draw callback so initFromIntent and the first query run once, not on
     * every redraw.
     */
    private boolean initialized;
    /**
     * Holds the latest request sent; handleResponse ignores any reply whose request is not this
     * one, so replies to superseded queries are dropped.
     */
    private TradeRequest request;

    /**
     * Used only when the server reports no total (totalRows == -1): true when the last page came
     * back exactly full, so another page may exist.
     */
    private boolean hasMoreData;
    public int[][] colorCache;
    /**
     * pageOffset is the row index the next reply is drawn at, and pageSize is the rows asked for:
     * 20 on a fresh query, 10 on each load-more.
     */
    private int pageIndex, pageSize, pageOffset;
    /**
     * totalRows stays -1 until a reply reports its total; -1 makes onLoadMore fall back to
     * hasMoreData.
     */
    protected int totalCount, totalRows;
    private int selectedRow;
    public String[][] stringCache;

    private TableLayoutGroup tableLayoutGroup;
    private TableLayoutGroup.TableRow2 selectedItem;
    private int endDay,endYear,endMonth;
    private int startDay,startYear,startMonth;

    private final int todayOffset = 0;
    /**
     * Day offsets passed to TradeSession.getDate: the start date defaults to six days before the
     * end date.
     */
    private final int defaultDayOffset = -6;
    private LinearLayout startDateLay;
    private TextView startDateTextView;
    private Button queryButton;
    /**
     * Date filters as eight-digit year-month-day strings; they stay empty unless initDatePickers
     * runs, and empty strings are then sent in the query.
     */
    private String startDateStr = "";
    private String endDateStr = "";

    /**
     * Starts on the first page of 20 rows, with no known total and the first-draw hook still
     * pending.
     */
    public VoteInfo() {
        pageSize = 20;
        pageOffset = 0;
        pageIndex = 0;
        totalCount = 0;
        totalRows = -1;
        stringCache = (String[][]) null;
        colorCache = (int[][]) null;
        initialized = false;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.hgt_voteinfo_layout);
        initViews();
        initListeners();
    }

    /**
     * Builds and sends one page query from the current account, code, dates and paging fields; the
     * reply arrives in handleResponse. Without both account fields it only shows a message.
     */
    private void queryData() {
        if (this.accountType != null && this.accountCode != null) {
            // Plain string comparison orders the dates correctly because both are fixed-width
            // eight-digit strings. The check only runs when the date row is visible.
            if (this.datePickerLay.getVisibility() == View.VISIBLE && this.startDateStr.compareTo(this.endDateStr) > 0) {
                showMessage("　　起始日期不能比结束日期晚。");
                return;
            }
            this.code = this.codeInputText.getText().toString();
            // A code that is not exactly five characters is sent as empty rather than partial.
            if (this.code == null || this.code.length() != 5) {
                this.code = "";
            }
            String queryCode;
            if (AppConfig.getMarketFlag() == 8646) {
                queryCode = "12988";
            } else {
                queryCode = "12814";
            }
            QueryResult query = TradeSession.createQuery(queryCode)
                    .put("1021", this.accountType)
                    .put("1019", this.accountCode)
                    .put("1036", this.code)
                    .put("1206", this.pageOffset)
                    .put("1277", this.pageSize)
                    .put("1022", this.startDateStr)
                    .put("1023", this.endDateStr)
                    .put("2315", "3");
            // Account type "21" selects mode 1 for applyAccountType, and every other type selects
            // mode 0.
            GgtTradeMenu.applyAccountType(this.accountType.equals("21") ? 1 : 0, query);
            this.request = new TradeRequest(new Packet[]{new Packet(query.build())});
            // The listener is registered before sending, so the reply can reach handleResponse.
            registRequestListener(this.request);
            sendRequest(this.request);
            return;
        }
        showMessage("没有股东账号，无法完成搜索。");
    }

    /**
     * Finds the date controls, fills both dates from TradeSession.getDate and wires their taps. It
     * runs only for the two market flags that show the date row.
     */
    private void initDatePickers(){
        startDateLay = (LinearLayout) findViewById(R.id.ll_start_date);
        endDateLay = (LinearLayout) findViewById(R.id.ll_end_date);
        startDateTextView = (TextView) findViewById(R.id.tv_start_date);
        endDateTextView = (TextView) findViewById(R.id.tv_end_date);
        queryButton = (Button) findViewById(R.id.btn_query);

        // The returned string is cut as four year digits, two month digits and two day digits.
        // Integer.parseInt drops leading zeros, so a month of "03" is shown as 3.
        startDateStr = TradeSession.getDate(defaultDayOffset);
        String startYearStr = startDateStr.substring(0,4);
        startYear = Integer.parseInt(startYearStr);
        String startMonthStr = startDateStr.substring(4,6);
        startMonth = Integer.parseInt(startMonthStr);
        String startDayStr = startDateStr.substring(6,8);
        startDay = Integer.parseInt(startDayStr);
        startDateTextView.setText(startYear+"-"+startMonth+"-"+startDay);
        endDateStr = TradeSession.getDate(todayOffset);
        String endYearStr = endDateStr.substring(0,4);
        endYear = Integer.parseInt(endYearStr);
        String endMonthStr = endDateStr.substring(4,6);
        endMonth = Integer.parseInt(endMonthStr);
        String endDayStr = endDateStr.substring(6,8);
        endDay = Integer.parseInt(endDayStr);
        endDateTextView.setText(endYear+"-"+endMonth+"-"+endDay);

        queryButton.setOnClickListener(clickListener);
        startDateLay.setOnClickListener(clickListener);
        endDateLay.setOnClickListener(clickListener);
    }


    /**
     * Shared by the query button and both date rows. The query button clears the table and starts
     * from the first page.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_query) {
                resetTable();
                queryData();

            } else if (id == R.id.ll_start_date) {
                // DatePickerDialog months are zero-based, so the stored one-based month is lowered
                // by one here and raised again in the listeners.
                new DatePickerDialog(VoteInfo.this, AlertDialog.THEME_HOLO_LIGHT,
                        startDateListener, startYear, startMonth - 1, startDay).show();

            } else if (id == R.id.ll_end_date) {
                new DatePickerDialog(VoteInfo.this, AlertDialog.THEME_HOLO_LIGHT,
                        endDateListener, endYear, endMonth - 1, endDay).show();

            }
        }
    };

    /**
     * Sets up the header, the code field, the market-dependent controls and the table, and hooks
     * the paging, row-click, first-draw and text listeners together.
     */
    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.voteinfo_mainmenu_upbar);
        this.header.setup(this, this);
        this.codeInputLay = (LinearLayout) findViewById(R.id.voteInfo_inputCode);
        this.codeInputText = (EditText) findViewById(R.id.voteInfo_inputCodeEdt);

        this.datePickerLay = (LinearLayout) findViewById(R.id.timePickerLayout);
        this.inputCodeButton = (Button) findViewById(R.id.voteInfo_inputCodeBtn);
        // Flag 8661 shows the dates with the query button. Flag 8615 shows the dates with the code
        // button instead, and any other flag runs neither branch.
        int marketFlag = AppConfig.getMarketFlag();
        if(marketFlag == 8661){
            inputCodeButton.setVisibility(View.GONE);
            datePickerLay.setVisibility(View.VISIBLE);
            initDatePickers();
        }else if(marketFlag == 8615){
            inputCodeButton.setVisibility(View.VISIBLE);
            datePickerLay.setVisibility(View.VISIBLE);
            initDatePickers();
            // queryButton is only assigned by initDatePickers, so it must run first in this
            // branch.
            queryButton.setVisibility(View.GONE);
        }

        this.codeInputText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
        this.codeInputText.setHint("");
        this.codeInputText.setHintTextColor(Color.GRAY);
        this.tableLayoutGroup = (TableLayoutGroup) findViewById(R.id.voteInfo_framelayout);
        // headerColumns and columnKeys are parallel arrays: column j is titled headerColumns[j]
        // and filled from field columnKeys[j] of each reply row.
        String[][] queryCodeInfo = QueryCodeBuilder.loadColumnPair("12815");
        this.headerColumns = queryCodeInfo[0];
        this.columnKeys = queryCodeInfo[1];
        this.tableLayoutGroup.setHeaderColumn(this.headerColumns);
        this.tableLayoutGroup.setPullDownLoading(false);
        this.tableLayoutGroup.setColumnClickable(null);
        this.tableLayoutGroup.setContinuousLoading(true);
        this.tableLayoutGroup.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        this.tableLayoutGroup.setDrawHeaderSeparateLine(false);
        this.tableLayoutGroup.setHeaderTextColor(getResources().getColor(R.color.gray));
        this.tableLayoutGroup.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        this.tableLayoutGroup.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        this.tableLayoutGroup.setLeftPadding(25);
        this.tableLayoutGroup.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        this.tableLayoutGroup.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.tableLayoutGroup.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.tableLayoutGroup.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        this.tableLayoutGroup.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at offset 0 with a full page of 20.
                pageSize = 20;
                pageOffset = 0;
                queryData();
            }

            @Override
            public void onLoadMore(int offset) {
                // With no reported total, paging continues only while pages come back full. For
                // example, a first page of 20 rows sets hasMoreData, so a load at offset 20 asks
                // for 10. If only 7 come back, the next load just stops the spinner.
                if (totalRows == -1) {
                    if (hasMoreData) {
                        pageSize = 10;
                        pageOffset = offset;
                        queryData();
                        return;
                    }
                    tableLayoutGroup.finishLoading();
                } else if (offset >= totalRows) {
                    tableLayoutGroup.finishLoading();
                } else {
                    pageSize = 10;
                    pageOffset = offset;
                    queryData();
                }
            }
        });
        this.tableLayoutGroup.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 row, int index) {
                selectedRow = index;
                selectedItem = row;
                // Stores the tapped index and row before returning, since returnSelectedResult
                // reads selectedRow.
                returnSelectedResult();
            }

            @Override
            public void onRowLongClick(TableLayoutGroup.TableRow2 tableRow2) {
            }

            @Override
            public void onColumnClick(int index) {
            }
        });
        // Running initFromIntent here, behind the initialized flag, delays the first query until
        // the first pre-draw; returning true lets drawing go on.
        this.codeInputText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The query is started once the input field has been laid out
                if (!initialized) {
                    codeInputText.getMeasuredHeight();
                    initialized = true;
                    initFromIntent();
                }
                return true;
            }
        });
        this.codeInputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        this.codeInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                int length = text.length();
                // The length filter caps input at five, so this fires when a full code has been
                // typed. It hides the keyboard and restarts the table from the first page.
                if (length == 5) {
                    code = text.toString();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(codeInputText.getWindowToken(), 0);
                    resetTable();
                    queryData();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
        });
    }

    /**
     * Reads the caller's code and account from the intent. If the code has five characters,
     * setText fires the text watcher, which runs the query, so the direct query call below covers
     * only a missing or shorter code.
     */
    private void initFromIntent() {
        Bundle intent = getIntent().getExtras();
        this.code = intent.getString("code");
        this.accountType = intent.getString("AccountType");
        this.accountCode = intent.getString("AccountCode");
        if (this.code != null && this.code.length() == 5) {
            this.codeInputText.setText(this.code);
            this.codeInputText.setSelection(this.codeInputText.getText().length());
        }
        if (this.code == null || this.code.length() < 5) {
            queryData();
        }
    }

    /**
     * Converts the picked zero-based month back to one-based and rebuilds startDateStr as
     * year*10000 + month*100 + day. For example, month index 2 and day 5 give month 3 and a string
     * ending in "0305".
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            startYear = year;
            startMonth = month+1;
            startDay = dayOfMonth;
            startDateTextView.setText(startYear+"-"+startMonth+"-"+startDay);
            startDateStr = ""+ (startYear*10000+startMonth*100+startDay);

        }
    };

    /**
     * Same conversion as the start listener, for the end date.
     */
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            endYear = year;
            endMonth = month+1;
            endDay = dayOfMonth;
            endDateTextView.setText(endYear+"-"+endMonth+"-"+endDay);
            endDateStr = ""+(endYear*10000+endMonth*100+endDay);
        }
    };

    /**
     * Wires the code button, which is visible only for market flag 8615.
     */
    private void initListeners() {
        codeInputText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
        inputCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryByInputCode();
            }
        });
    }

    /**
     * Before querying, account types "17" and "21" also require that the matching GgtTradeMenu row
     * array is non-null and non-empty. Other types skip that check but still need both account
     * fields.
     */
    private void queryByInputCode() {
        if (this.accountType != null && this.accountCode != null) {
            if (this.accountType.equals("17")) {
                if (GgtTradeMenu.type17Rows == null) {
                    showMessage("没有股东账号，无法完成搜索。");
                    return;
                } else if (GgtTradeMenu.type17Rows.length == 0) {
                    showMessage("没有股东账号，无法完成搜索。");
                    return;
                }
            } else if (this.accountType.equals("21")) {
                if (GgtTradeMenu.type21Rows == null) {
                    showMessage("没有股东账号，无法完成搜索。");
                    return;
                } else if (GgtTradeMenu.type21Rows.length == 0) {
                    showMessage("没有股东账号，无法完成搜索。");
                    return;
                }
            }
            // Takes the typed code as it stands; queryData then blanks it unless it has five
            // characters.
            this.code = this.codeInputText.getText().toString();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(this.codeInputText.getWindowToken(), 0);
            resetTable();
            queryData();
            return;
        }
        showMessage("没有股东账号，无法完成搜索。");
    }

    /**
     * Clears the shown rows and puts paging back to the first page of 20 so the next reply is
     * drawn at offset 0.
     */
    private void resetTable() {
        this.tableLayoutGroup.clearData();
        this.pageOffset = 0;
        this.pageSize = 20;
        this.pageIndex = 0;
        this.tableLayoutGroup.postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return true;
    }

    /**
     * Returns the selected row's code, proposal code and announcement code to the caller with
     * result code 100 and closes the screen. Fields missing from the row come through
     * Functions.nonNull.
     */
    public void returnSelectedResult() {
        // The index must lie inside the table's current data model; otherwise the tap does nothing
        // and the screen stays open.
        if (this.selectedRow >= 0 && this.selectedRow <= this.tableLayoutGroup.getDataModel().size() - 1) {
            Hashtable<String, String> stringHashtable = getRowData(this.selectedRow);
            String code = Functions.nonNull(stringHashtable.get("1036"));
            String proposalCode = Functions.nonNull(stringHashtable.get("6020"));
            String announceCode = Functions.nonNull(stringHashtable.get("6021"));
            Intent intent = new Intent();
            intent.putExtra("code", code);
            intent.putExtra("proposalCode", proposalCode);
            intent.putExtra("announceCode", announceCode);
            setResult(100, intent);
            finish();
        }
    }

    /**
     * Turns a reply to the current request into table rows at pageOffset, or shows the server's
     * message on failure.
     */
    @Override
    public void handleResponse(Request2 req, Response2 response) {
        super.handleResponse(req, response);
        Packet packet = ((TradeResponse) response).getPacket();
        // Processing continues only when showFailToastIfNull returns true for the packet.
        if (Packet.showFailToastIfNull(packet, this)) {
            if (req == this.request) {
                QueryResult result = QueryResult.parse(packet.getData());
                if (result.isSuccess()) {
                    this.totalCount = result.getRowCount();
                    // An empty reply while rows are already shown leaves the table as it is; an
                    // empty reply to an empty table shows the no-record background.
                    if (this.totalCount != 0 || this.tableLayoutGroup.getDataModel().size() > 0) {
                        this.tableLayoutGroup.setBackgroundResource(R.drawable.white_shadow_bg);
                        List<TableLayoutGroup.TableRow2> arrayList = new ArrayList<TableLayoutGroup.TableRow2>();
                        new StringBuilder();
                        if (this.totalCount > 0) {
                            // Field "1289" supplies the total row count; -1 keeps the full-page
                            // rule for hasMoreData.
                            this.totalRows = result.getInt("1289");
                            if (this.totalRows == -1) {
                                if (this.totalCount == this.pageSize) {
                                    this.hasMoreData = true;
                                } else {
                                    this.hasMoreData = false;
                                }
                            }
                            for (int i = 0; i < this.totalCount; i++) {
                                TableLayoutGroup.TableRow2 tableRow = new TableLayoutGroup.TableRow2();
                                String[] texts = new String[this.headerColumns.length];
                                int[] colors = new int[this.headerColumns.length];
                                for (int j = 0; j < this.headerColumns.length; j++) {
                                    try {
                                        // Each cell is the trimmed field for that column, and a
                                        // failed lookup shows "-". Every cell gets the same text
                                        // color.
                                        texts[j] = result.getString(i, this.columnKeys[j]).trim();
                                    } catch (Exception e) {
                                        texts[j] = "-";
                                    }
                                    texts[j] = TradeSession.formatValue(this.columnKeys[j], texts[j]);
                                    colors[j] = getResources().getColor(R.color.list_header_text_color);
                                }
                                tableRow.values = texts;
                                tableRow.colors = colors;
                                arrayList.add(tableRow);
                            }
                            // The parsed result is passed to saveQueryResult with the same offset
                            // used for refreshData.
                            saveQueryResult(result, this.pageOffset);
                            this.tableLayoutGroup.refreshData(arrayList, this.pageOffset);
                            return;
                        }
                        return;
                    }
                    this.tableLayoutGroup.setBackgroundResource(R.drawable.norecord);

                } else {
                    showMessage(result.getMessage());
                }
            }
        }
    }

    /**
     * The button tagged 0 closes the screen; the method returns false for every button.
     */
    @Override
    public boolean onHeaderButtonClick(View view) {
        if (((Integer) view.getTag()).intValue() != 0) {
            return false;
        }
        finish();
        return false;
    }

    /**
     * Sets header style 40 and makes this activity the header's listener.
     */
    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        String title;
        int marketFlag = AppConfig.getMarketFlag();
        if (marketFlag == 8615) {
            title = "";
        } else {
            title="";
        }
        headerConfig.style = 40;
        headerConfig.title = title;
        headerConfig.listener = this;
    }

    @Override
    public void setHeader(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    /**
     * The header is refreshed after the base class applies the theme.
     */
    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        this.header.refresh();
    }
}
