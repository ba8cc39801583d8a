/*
 * Shows a paged table of query results for one of several trade function ids, and handles the
 * reply to a submit request. sendQueryRequest builds a query for the current functionId with
 * position and pageSize and keeps the request, so handleResponse can tell query replies from
 * submit replies by reference. Query replies fill the table through TradeSession.formatValue and
 * saveQueryResult. A successful submit reply opens a dialog, and both its confirm and its cancel
 * reset paging and query again. Two date pickers, created by onCreateDialog for ids 0 and 1, write
 * the chosen start and end dates back into fields and edit texts.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.view.Gravity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class StockOptionsQuiry extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    public static final String[] currencyNames = {"人民币", "美元", "港币"};
    private String title;
    private DzhHeader header;
    private TableLayoutGroup table;
    /**
     * headers and fieldKeys are indexed together: column j shows the value read under
     * fieldKeys[j], so fieldKeys needs at least as many entries as headers.
     */
    private String[] headers = null, fieldKeys = null;
    /**
     * Changed only when the reply's 1289 value is -1. It becomes true when the reply held exactly
     * pageSize rows, for example 20 rows with a pageSize of 20.
     */
    private boolean isFullPage = false;
    private int pageSize = 20;
    /**
     * Row offset sent with every query and passed to saveQueryResult and refreshData; set back to
     * 0 before the re-query that follows a submit.
     */
    private int position = 0;
    private int pageIndex = 0;
    private byte flag = (byte) 1;
    private String pendingTip;
    protected boolean enabled = true;
    protected int selectedTab = 0;
    protected int selectedSubTab = 0;
    /**
     * Refilled from every successful query reply under key 1289; -1 is the only value that lets
     * isFullPage be recalculated.
     */
    protected int recordIndex = -1;
    public String[][] rowData = null;
    public int[][] rowColors = null;
    private int functionId;
    /**
     * Compared by reference in handleResponse. A newer query replaces it, so a late reply to an
     * older query matches neither branch there.
     */
    private TradeRequest queryRequest;
    private TradeRequest submitRequest;
    private EditText startDateEdit;
    private int startYear;
    private int startMonth;
    private int startDay;
    private EditText endDateEdit;
    private int endYear;
    private int endMonth;
    private int endDay;
    private String stockCode;
    private int sortOrder = 0;
    private int marketType = 1;
    private String contractName;
    private String contractCode;
    /**
     * DatePicker gives a zero-based month and it is stored that way; updateStartDateText adds 1
     * when formatting.
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            StockOptionsQuiry.this.startYear = year;
            StockOptionsQuiry.this.startMonth = monthOfYear;
            StockOptionsQuiry.this.startDay = dayOfMonth;
            StockOptionsQuiry.this.updateStartDateText();
        }
    };
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            StockOptionsQuiry.this.endYear = year;
            StockOptionsQuiry.this.endMonth = monthOfYear;
            StockOptionsQuiry.this.endDay = dayOfMonth;
            StockOptionsQuiry.this.updateEndDateText();
        }
    };

    /**
     * Ids without a case return before anything is built, so nothing is sent and queryRequest
     * keeps its previous value. Every case sends the same position and pageSize pair. 12568 also
     * sends stockCode, empty when null, and marketType; 12588 and 12590 share one case that sends
     * contractCode and contractName.
     */
    private void sendQueryRequest() {
        QueryResult query = null;
        switch (this.functionId) {
            case 12568:
                query = TradeSession.createQuery(String.valueOf(this.functionId));
                query.put("2285", "").put("2287", this.stockCode == null ? "" : this.stockCode).put("2288", this.marketType).put("1206", this.position).put("1277", this.pageSize);
                break;
            case 12572:
                query = TradeSession.createQuery(String.valueOf(this.functionId));
                query.put("1214", "0").put("2285", "").put("2287", "").put("1026", "").put("1042", "").put("1206", this.position).put("1277", this.pageSize);
                break;
            case 12574:
                query = TradeSession.createQuery(String.valueOf(this.functionId));
                query.put("2285", "").put("2287", "").put("1026", "").put("1042", "").put("1206", this.position).put("1277", this.pageSize);
                break;
            case 12576:
                query = TradeSession.createQuery(String.valueOf(this.functionId));
                query.put("2285", "").put("2287", "").put("1026", "").put("1042", "").put("1206", this.position).put("1277", this.pageSize);
                break;
            case 12588:
            case 12590:
                query = TradeSession.createQuery(String.valueOf(this.functionId));
                query.put("1022", this.contractCode).put("1023", this.contractName).put("1206", this.position).put("1277", this.pageSize);
                break;
            default:
                return;
        }
        Packet packet = new Packet(query.build());
        // queryRequest is assigned before sending so that handleResponse can match the reply
        // against it.
        this.queryRequest = new TradeRequest(new Packet[]{packet});
        registRequestListener(this.queryRequest);
        sendRequest(this.queryRequest, true);
    }

    /**
     * Left-pads values below 10 with one zero: 7 gives "07", 12 gives "12", and a four-digit year
     * passes through unchanged.
     */
    private static String twoDigits(int paramInt) {
        if (paramInt >= 10) {
            return String.valueOf(paramInt);
        }
        return "0" + String.valueOf(paramInt);
    }

    private void updateStartDateText() {
        // Builds a year-month-day string with no separators. The zero-based month gets 1 added, so
        // month index 0 with day 5 ends the text with "0105".
        this.startDateEdit.setText(new StringBuilder().append(twoDigits(this.startYear)).append(twoDigits(this.startMonth + 1)).append(twoDigits(this.startDay)));
    }

    private void updateEndDateText() {
        this.endDateEdit.setText(new StringBuilder().append(twoDigits(this.endYear)).append(twoDigits(this.endMonth + 1)).append(twoDigits(this.endDay)));
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        // Id 0 opens the start-date picker and id 1 the end-date picker, each preset to the fields
        // its listener will overwrite; any other id returns null.
        switch (id) {
            case 0:
                DatePickerDialog startPicker = new DatePickerDialog(this, 3, this.startDateListener, this.startYear, this.startMonth, this.startDay);
                startPicker.setTitle("请选择开始日期");
                return startPicker;
            case 1:
                DatePickerDialog endPicker = new DatePickerDialog(this, 3, this.endDateListener, this.endYear, this.endMonth, this.endDay);
                endPicker.setTitle("请选择结束日期");
                return endPicker;
            default:
                return null;
        }
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        Packet packet = ((TradeResponse) response).getPacket();
        // A null packet produces a message only for submitRequest.
        if (packet == null) {
            if (request == this.submitRequest) {
                showMessage("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
            }
        } else if (request == this.queryRequest) {
            QueryResult result = QueryResult.parse(packet.getData());
            if (result.isSuccess()) {
                int i;
                int size = result.getRowCount();
                this.recordIndex = result.getInt("1289");
                // The no-record background appears only when the reply is empty and the table
                // holds nothing from earlier pages; an empty reply after earlier pages keeps the
                // existing rows and refreshes nothing.
                if (result.getRowCount() == 0 && this.table.getDataModel().size() == 0) {
                    this.table.setBackgroundResource(R.drawable.norecord);
                } else {
                    this.table.setBackgroundColor(getResources().getColor(R.color.white));
                    // Any recordIndex other than -1 leaves isFullPage as it was.
                    if (this.recordIndex == -1) {
                        if (size == this.pageSize) {
                            this.isFullPage = true;
                        } else {
                            this.isFullPage = false;
                        }
                    }
                    List<TableLayoutGroup.TableRow2> rows = new ArrayList<>();
                    StringBuilder sb = new StringBuilder();
                    if (size > 0) {
                        i = 0;
                        while (i < size) {
                            TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                            String[] data = new String[this.headers.length];
                            int[] cols = new int[this.headers.length];
                            for (int j = 0; j < this.headers.length; j++) {
                                try {
                                    // A cell that cannot be read or trimmed becomes "-" and still
                                    // goes through formatValue, so every column gets text.
                                    data[j] = result.getString(i, this.fieldKeys[j]).trim();
                                } catch (Exception e) {
                                    data[j] = "-";
                                }
                                data[j] = TradeSession.formatValue(this.fieldKeys[j], data[j]);
                                cols[j] = getResources().getColor(R.color.list_header_text_color);
                            }
                            row.data = data;
                            row.colors = cols;
                            rows.add(row);
                            i++;
                        }
                        // The same position serves as the save key and as the table's refresh
                        // offset, so both refer to one page of rows.
                        int page = this.position;
                        saveQueryResult(result, this.position);
                        this.table.refreshData(rows, page);
                    }
                }
            } else {
                Toast toast = Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else if (request == this.submitRequest) {
            QueryResult result = QueryResult.parse(packet.getData());
            if (result.isSuccess()) {
                CommonDialog dialog = new CommonDialog();
                // The dialog body is the text under key 1208 in the first row.
                dialog.setContentText(result.getString(0, "1208"));
                dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        // Confirm and cancel reset paging in the same way. position must be 0
                        // before sendQueryRequest, which reads it while building the query, so the
                        // re-query starts from the first row into a cleared table.
                        StockOptionsQuiry.this.table.clearData();
                        StockOptionsQuiry.this.position = 0;
                        StockOptionsQuiry.this.pageIndex = 0;
                        StockOptionsQuiry.this.table.resetScroll();
                        StockOptionsQuiry.this.table.postInvalidate();
                        sendQueryRequest();
                        StockOptionsQuiry.this.pendingTip = null;
                    }
                });
                dialog.onCancel(new DialogInterface() {
                    @Override
                    public void cancel() {
                        StockOptionsQuiry.this.table.clearData();
                        StockOptionsQuiry.this.position = 0;
                        StockOptionsQuiry.this.pageIndex = 0;
                        StockOptionsQuiry.this.table.resetScroll();
                        StockOptionsQuiry.this.table.postInvalidate();
                        StockOptionsQuiry.this.sendQueryRequest();
                        StockOptionsQuiry.this.pendingTip = null;
                    }

                    @Override
                    public void dismiss() {
                    }
                });
                dialog.showDialog(this);
            } else {
                showMessage(result.getMessage());
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false reports every touch event as unhandled by this activity.
        return false;
    }

    @Override
    public boolean onHeaderButtonClick(View item) {
        // Header items must carry an Integer tag. Only tag 0 closes the screen, and false is
        // returned in every case.
        int id = ((Integer) item.getTag()).intValue();
        if (id == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig hc) {
        hc.style = 40;
        hc.title = this.title;
        hc.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState flag) {
        super.applyTheme(flag);
        // Depends on setHeader having stored the header before any theme change.
        this.header.refresh();
    }
}
