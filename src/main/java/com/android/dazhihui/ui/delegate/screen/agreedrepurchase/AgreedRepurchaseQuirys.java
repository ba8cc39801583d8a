/*
 * Shows a trade query screen as a paged table, with an optional date range, for the mark id passed
 * in the intent. init reads the extras, builds the table from the column titles and keys tied to
 * that mark id, fills the date fields and then sends the first request. Each request carries the
 * current paging offset and size, and only replies to the most recent request are turned into rows
 * at that offset. Scrolling to the end fetches the next page, and a pull refresh reloads from the
 * start. Tapping a row opens a text screen listing each column title with the row's value.
 */
package com.android.dazhihui.ui.delegate.screen.agreedrepurchase;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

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
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements both header interfaces so the DzhHeader can configure itself from this screen and
 * report button taps back to it.
 */
public class AgreedRepurchaseQuirys extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private Button queryButton;

    /**
     * Date picker state. Months are zero-based, as DatePickerDialog uses them, so the text fields
     * show month + 1.
     */
    private int startYear, startMonth, startDay, endYear, endMonth, endDay;

    /**
     * Set whenever a reply to the current query arrives and cleared by refreshIfPending, so the
     * query button starts at most one reload until the next reply comes back.
     */
    private boolean pendingRefresh;
    private TableLayoutGroup.TableRow2 selectedRow;
    private int selectedIndex;
    /**
     * Latest requests, kept so handleResponse can recognise their replies by identity. Each
     * loadData replaces one of them, so replies to older requests stop matching.
     */
    private TradeRequest dateRangeRequest;
    private TradeRequest defaultRequest;
    protected int markId;
    protected String startDate, endDate;
    protected int tradeType;
    private TableLayoutGroup resultTable;
    private DzhHeader header;
    /**
     * Rows asked for per request: 20 for the first page and on refresh, 10 for each load-more.
     * pageOffset is the row index where the next page starts.
     */
    private int pageSize = 20;
    private int pageOffset = 0;
    /**
     * Read only when the server reports no total (totalRecords == -1). handleResponse sets it when
     * a page came back full.
     */
    private boolean hasMorePages;
    private String title;

    private String[] columnTitles = null;
    private String[] columnKeys = null;
    protected boolean enableLoad = true;
    protected int recordCount = 0;

    protected int pageIndex = 0;

    /**
     * Total taken from the last reply under key "1289". The value -1 counts as unknown and
     * switches paging to the hasMorePages rule.
     */
    protected int totalRecords = -1;

    public String[][] tableData = null;

    public int[][] colorData = null;
    /**
     * Counts accepted query-button presses. While it is zero, initDateViews fills the date fields
     * with defaults instead of reading them.
     */
    private int searchCount = 0;
    protected boolean isHistory = false;

    protected boolean hasBottomBar = false;
    protected boolean dateEditable = false;
    protected boolean showCancel = false;

    private LinearLayout dateLayout;
    private EditText startDateEdit, endDateEdit;

    @Override
    public void init(Bundle savedInstanceState) {
        // The order matters: titles must be read from the intent before the table header is set,
        // and the date fields must be filled before loadData, because history requests read their
        // dates from those fields.
        setContentView(R.layout.trade_tianfufund_query);
        readIntentExtras();
        initTableLayout();
        initDateViews();
        loadData(true);
    }

    private void initTableLayout() {
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        resultTable = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout_h);
        resultTable.setHeaderColumn(columnTitles);
        resultTable.setPullDownLoading(false);
        resultTable.setColumnClickable(null);
        resultTable.setContinuousLoading(true);
        resultTable.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        resultTable.setDrawHeaderSeparateLine(false);
        resultTable.setHeaderTextColor(getResources().getColor(R.color.gray));
        resultTable.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        resultTable.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        resultTable.setLeftPadding(25);
        resultTable.setRowHighLightBackgroudDrawable(getResources().getDrawable(
                R.drawable.highlight_pressed_trade));
        resultTable.setHeaderDivideDrawable(getResources().getDrawable(
                R.drawable.list_trade_division));
        resultTable.setListDivideDrawable(getResources().getDrawable(
                R.drawable.list_trade_division));
        resultTable.setStockNameColor(getResources().getColor(
                R.color.list_header_text_color));
        // Example with an unknown total: the first page asked for 20 and got 20, so hasMorePages
        // is true and scrolling sends offset 20 with size 10. If that page brings 7 rows, the next
        // call just finishes loading. With a known total of 25, loading stops once 25 rows are
        // shown.
        resultTable.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void onLoadMore(int loadedItemNumber) {
                if (totalRecords == -1) {
                    if (hasMorePages) {
                        //还有更多，允许翻页
                        pageSize = 10;
                        pageOffset = loadedItemNumber;
                        loadData(false);
                    } else {
                        //没有更多了 直接通知已加载完
                        resultTable.finishLoading();
                    }
                } else {
                    if (loadedItemNumber >= totalRecords) {
                        //已经达到最大值，通知已加载完
                        resultTable.finishLoading();
                    } else {
                        //没有加载完。可以继续加载
                        pageSize = 10;
                        pageOffset = loadedItemNumber;
                        loadData(false);
                    }
                }
            }

            @Override
            public void onRefresh() {
                // Reloads from the first row with the larger page size, without a progress
                // indicator.
                pageSize = 20;
                pageOffset = 0;
                loadData(false);
            }
        });
        resultTable.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {

            @Override
            public void onRowSelected(TableLayoutGroup.TableRow2 rowVals) {
            }

            @Override
            public void onColumnClick(int index) {
            }

            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 rowVals, int index) {
                // Stores the tapped row and its position first, because showRowDetail reads both
                // fields.
                selectedIndex = index;
                selectedRow = rowVals;
                showRowDetail();
            }
        });
    }

    //初始化请求
    public void loadData(boolean hasProgress) {
        // Picks the request by the history flag from the intent. Both requests use the current
        // pageSize and pageOffset, so callers set those first.
        if (isHistory) {
            sendHistoryRequest(hasProgress);
        } else {
            sendDefaultRequest(hasProgress);
        }
    }

    /**
     * 发送历史查询请求
     */
    private void sendHistoryRequest(boolean hasProgress) {
        // Nothing is sent while TradeSession reports no login, and the table keeps its current
        // content.
        if (TradeSession.isLoggedIn()) {
            // Dates are read from the text fields at send time, so a load-more page uses whatever
            // the fields show now.
            startDate = startDateEdit.getText().toString();
            endDate = endDateEdit.getText().toString();
            // The query is keyed by markId and carries the range under "1022"/"1023" and the
            // paging values under "1206"/"1277". It is sent as a single packet.
            QueryResult result = TradeSession.createQuery(
                    String.valueOf(markId)).put("1022", startDate).put("1023", endDate).put("1206", pageOffset).put("1277", pageSize);
            Packet[] requestPakets = new Packet[]{new Packet(result.build())};
            dateRangeRequest = new TradeRequest(requestPakets);
            registRequestListener(dateRangeRequest);
            sendRequest(dateRangeRequest, hasProgress);
        }

    }

    /**
     * 发送默认查询请求
     */
    private void sendDefaultRequest(boolean hasProgress) {
        if (TradeSession.isLoggedIn()) {
            // Same as the history query but without the date keys.
            QueryResult result = TradeSession.createQuery(
                    String.valueOf(markId)).put("1206", pageOffset).put("1277", pageSize);
            Packet[] requestPakets = new Packet[]{new Packet(result.build())};
            defaultRequest = new TradeRequest(requestPakets);
            registRequestListener(defaultRequest);
            sendRequest(defaultRequest, hasProgress);
        }
    }

    //读取页面跳转传过来的值
    private void readIntentExtras() {
        // Missing extras leave markId at 0 and every flag false. Id 0 has no column mapping, so
        // the table gets the one-column default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            markId = bundle.getInt("mark_id");
            title = bundle.getString("mark_name");

            isHistory = bundle.getBoolean("mark_history", false);
            hasBottomBar = bundle.getBoolean("mark_has_bottom",
                    false);
            dateEditable = bundle.getBoolean("mark_date_edit",
                    false);
            showCancel = bundle.getBoolean("mark_Cancel",
                    false);

            tradeType = bundle.getInt("mark_trade");
        }
        // Titles and keys come from the same mark id, so the two arrays line up index by index,
        // which handleResponse relies on.
        columnTitles = getColumnTitlesOrDefault(markId);
        columnKeys = getColumnKeysOrDefault(markId);

    }

    /**
     * 显示日期选择框的相关事件
     */
    public void initDateViews() {
        dateLayout = (LinearLayout) findViewById(R.id.historysearch_layout01);
        startDateEdit = (EditText) findViewById(R.id.historysearch_et1);
        endDateEdit = (EditText) findViewById(R.id.historysearch_et2);
        queryButton = (Button) findViewById(R.id.historysearch_button1);
        if (isHistory) {
            dateLayout.setVisibility(View.VISIBLE);
            if (searchCount == 0) {
                // For mark id 12390 the default range runs from today to TradeSession.getDate(7).
                // Other ids run from TradeSession.getStartDate() to today.
                if (markId == 12390) {
                    startDate = TradeSession.getCurrentDate();
                    endDate = TradeSession.getDate(7);
                } else {
                    startDate = TradeSession.getStartDate();
                    endDate = TradeSession.getCurrentDate();
                }
                startDateEdit.setText(startDate);
                endDateEdit.setText(endDate);
            } else {
                startDate = startDateEdit.getText().toString();
                endDate = endDateEdit.getText().toString();
            }
            // Ids 0 and 1 select the start and end pickers in onCreateDialog.
            startDateEdit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showDialog(0);
                }
            });
            endDateEdit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showDialog(1);
                }
            });
            queryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Checks run in order: both fields filled, both exactly 8 characters, start
                    // not after end. The last check compares strings, which orders dates correctly
                    // because both are fixed-width yyyyMMdd: "20240105" compares greater than
                    // "20231231" and shows error 2.
                    if (startDateEdit.getText().toString().length() != 0
                            && endDateEdit.getText().toString().length() != 0) {
                        if (startDateEdit.getText().toString().length() == 8 && endDateEdit.getText().toString().length() == 8) {
                            if (startDateEdit.getText().toString().compareTo(endDateEdit.getText().toString()) > 0) {
                                showDateError(2);
                            } else {
                                refreshIfPending();
                                // Counted even when refreshIfPending skipped the reload because no
                                // reply had arrived yet.
                                searchCount++;
                            }
                        } else {
                            showDateError(1);
                        }
                    } else {
                        showDateError(0);
                    }
                }
            });
            //获取初始时间
            startYear = Integer.valueOf(startDateEdit.getText().toString().substring(0, 4));
            startMonth = Integer.valueOf(startDateEdit.getText().toString().substring(4, 6)) - 1;
            startDay = Integer.valueOf(startDateEdit.getText().toString().substring(6, 8));
            // Only mark id 12390 takes the end picker's start from the end field. Other ids open
            // it on today's calendar date.
            if (markId == 12390) {
                endYear = Integer.valueOf(endDateEdit.getText().toString().substring(0, 4));
                endMonth = Integer.valueOf(endDateEdit.getText().toString().substring(4, 6)) - 1;
                endDay = Integer.valueOf(endDateEdit.getText().toString().substring(6, 8));
            } else {
                Calendar c = Calendar.getInstance();
                endYear = c.get(Calendar.YEAR);
                endMonth = c.get(Calendar.MONTH);
                endDay = c.get(Calendar.DAY_OF_MONTH);
            }

        } else {
            dateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Activity keeps managed dialogs per id, so these start values apply only when each picker
        // is first created. Later picks reach the fields through the listeners.
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = new DatePickerDialog(
                        this,
                        DatePickerDialog.THEME_HOLO_LIGHT,
                        startDateListener,
                        startYear, startMonth, startDay);
                ((DatePickerDialog) dialog).setTitle("请选择开始日期");
                break;
            case 1:
                dialog = new DatePickerDialog(
                        this,
                        DatePickerDialog.THEME_HOLO_LIGHT,
                        endDateListener,
                        endYear, endMonth, endDay);
                ((DatePickerDialog) dialog).setTitle("请选择结束日期");
                break;
        }
        return dialog;
    }

    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        // Stores the chosen date and rewrites the start field. No request is sent until the query
        // button is pressed.
        public void onDateSet(DatePicker view, int year, int month, int day) {
            startYear = year;
            startMonth = month;
            startDay = day;
            updateStartDateText();
        }
    };
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            endYear = year;
            endMonth = month;
            endDay = day;
            updateEndDateText();
        }
    };

    /**
     * 更新日期选择控件上显示的日期
     */
    private void updateStartDateText() {
        // Builds yyyyMMdd: year 2024, zero-based month 2 and day 5 give "2024" + "03" + "05" =
        // "20240305".
        startDateEdit.setText(new StringBuilder().append(padTwoDigits(startYear))
                .append(padTwoDigits(startMonth + 1)).append(padTwoDigits(startDay)));
    }

    private void updateEndDateText() {
        endDateEdit.setText(new StringBuilder().append(padTwoDigits(endYear))
                .append(padTwoDigits(endMonth + 1)).append(padTwoDigits(endDay)));
    }

    private static String padTwoDigits(int num) {
        // Values below 10 get one leading zero. Larger values, such as a four-digit year, pass
        // through unchanged.
        return (num >= 10 ? String.valueOf(num) : ("0" + String.valueOf(num)));
    }

    public void refreshIfPending() {
        // Starts a fresh first page only if a reply has come back since the last reload. Resetting
        // the offset and clearing the table makes the new rows start at position 0.
        if (pendingRefresh) {
            pageOffset = 0;
            resultTable.clearData();
            startDate = startDateEdit.getText().toString();
            endDate = endDateEdit.getText().toString();
            loadData(true);
            pendingRefresh = false;
        }
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // Replies are handled here only when showFailToastIfNull returns true for the packet, and
        // only for the two stored requests.
        super.handleResponse(request, response);
        Packet pakcet = ((TradeResponse) response).getPacket();
        if (Packet.showFailToastIfNull(pakcet, this)) {
            if (request == defaultRequest || request == dateRangeRequest) {
                QueryResult result = QueryResult.parse(pakcet.getData());
                // Set before the success check, so a failed query still allows the next
                // query-button reload.
                pendingRefresh = true;
                if (!result.isSuccess()) {
                    showMessage(result.getMessage());
                    return;
                }

                totalRecords = result.getInt("1289");
                recordCount = result.getRowCount();
                // The no-record background appears only when this reply is empty and the table
                // holds nothing from earlier pages. An empty load-more reply keeps the existing
                // rows.
                if (recordCount == 0
                        && resultTable.getDataModel().size() <= 0) {
                    resultTable.setBackgroundResource(R.drawable.norecord);
                } else {
                    resultTable.setBackgroundResource(R.drawable.white_shadow_bg);

                    // * 总纪录
                    if (totalRecords == -1) {
                        // * 总纪录未知
                        if (recordCount == pageSize) {
                            // * 收到的等于我们要的，说明还有更多数据可以请求
                            hasMorePages = true;
                        } else {
                            // * 收数据未满返回，不允许翻页。
                            hasMorePages = false;
                        }
                    }


                    List<TableLayoutGroup.TableRow2> dataSet = new ArrayList<TableLayoutGroup.TableRow2>();
                    if (recordCount > 0) {
                        // Builds one row per returned record with a cell per configured column. A
                        // key the reply lacks yields an empty cell before formatting, and every
                        // cell gets the same text colour.
                        for (int i = 0; i < recordCount; i++) {
                            TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();

                            String[] colVal = new String[columnTitles.length];
                            int[] colColorVal = new int[columnTitles.length];
                            for (int j = 0; j < columnTitles.length; j++) {
                                try {
                                    colVal[j] = result.getString(i, columnKeys[j]).trim();
                                } catch (Exception e) {
                                    colVal[j] = "";
                                }
                                colVal[j] = TradeSession.formatValue(columnKeys[j],
                                        colVal[j]);
                                colColorVal[j] = getResources().getColor(
                                        R.color.list_header_text_color);
                            }
                            row.values = colVal;
                            row.colors = colColorVal;
                            dataSet.add(row);
                        }
                        // Both calls receive the offset the request was sent with, so this page is
                        // tied to its starting row.
                        saveQueryResult(result, pageOffset);
                        resultTable.refreshData(dataSet, pageOffset);
                    }
                }
            }
        }
    }

    //显示选中行的详细信息
    private void showRowDetail() {
        // The index must fall inside the table's current data. Each line of the detail text pairs
        // a column title with the row's value, and a null value shows as empty.
        if (selectedIndex >= 0
                && selectedIndex <= resultTable.getDataModel().size() - 1) {
            String[] itemDatas = selectedRow.values;
            StringBuffer detail = new StringBuffer();
            for (int i = 0; i < itemDatas.length; i++) {
                String value = (itemDatas[i] == null ? "" : itemDatas[i]);
                detail.append("\n").append(columnTitles[i]).append("").append(
                        value);
            }
            // The text is passed to TradeText under the key "str".
            Bundle bundle = new Bundle();
            bundle.putString("str", detail.toString());
            //跳转到指定Activity
            startScreen(TradeText.class, bundle);
        }
    }

    public String[] getColumnTitles(int markId) {
        // Each supported mark id is looked up under the next number as a string, for example 12400
        // → "12401". Element 0 of the loaded pair holds the titles, and getColumnKeys takes
        // element 1. Unknown ids give null.
        switch (markId) {
            case 12400:
                return QueryCodeBuilder.loadColumnPair("12401")[0];
            case 12398:
                return QueryCodeBuilder.loadColumnPair("12399")[0];
            case 12388:
                return QueryCodeBuilder.loadColumnPair("12389")[0];
            case 12396:
                return QueryCodeBuilder.loadColumnPair("12397")[0];
            case 12390:
                return QueryCodeBuilder.loadColumnPair("12391")[0];
            case 12394:
                return QueryCodeBuilder.loadColumnPair("12395")[0];
            default:
                return null;
        }
    }

    public String[] getColumnKeys(int markId) {
        switch (markId) {
            case 12400:
                return QueryCodeBuilder.loadColumnPair("12401")[1];
            case 12398:
                return QueryCodeBuilder.loadColumnPair("12399")[1];
            case 12388:
                return QueryCodeBuilder.loadColumnPair("12389")[1];
            case 12396:
                return QueryCodeBuilder.loadColumnPair("12397")[1];
            case 12390:
                return QueryCodeBuilder.loadColumnPair("12391")[1];
            case 12394:
                return QueryCodeBuilder.loadColumnPair("12395")[1];
            default:
                return null;
        }
    }

    public String[] getColumnTitlesOrDefault(int markId) {
        // Replaces null with a single empty-string column, so the header and row loops always have
        // at least one column.
        String[] titles = getColumnTitles(markId);
        return (titles == null ? new String[]{""} : titles);
    }

    public String[] getColumnKeysOrDefault(int markId) {
        String[] keys = getColumnKeys(markId);
        return (keys == null ? new String[]{""} : keys);
    }

    public void showDateError(int error) {
        // The codes come from the query button: 0 for an empty field, 1 for a field not 8
        // characters long, anything else for a start date after the end date.
        if (error == 0) {
            showMessage("　　起始日期和结束日期都必须填写。");
        } else if (error == 1) {
            showMessage("　　起始日期、结束日期未填写完整。");
        } else {
            showMessage("　　起始日期,不能比结束日期晚。");
        }
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Only tag 0 closes the screen. Every tap is reported as handled.
        switch ((Integer) v.getTag()) {
            case 0:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        // The title is the mark_name extra read in readIntentExtras.
        config.title = title;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState newState) {
        super.applyTheme(newState);
        header.refresh();
    }
}
