/*
 * Queries a paged table for a six-character code entered by the user, shows the rows in a
 * TableLayoutGroup, and offers to open OrderConfirmEntrust for a tapped row. init starts a
 * RefreshThread and wires up the table, the loading listener and the query button. sendQuery
 * builds a request from the current pageOffset, requestCount and inputCode, and handleResponse
 * turns the reply into rows placed at that same offset. The background thread posts checkRefresh
 * to the UI thread every 500 ms. checkRefresh reports a pending network error and, once the tick
 * count has reached 24, clears the table and reloads from offset 0. Fields such as pageOffset,
 * requestCount, totalCount and hasMore carry the paging state between the listener, sendQuery and
 * handleResponse.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class ThreeMarketTableNew extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    public TableLayoutGroup table;
    private String[] headers;
    private String[] fields;
    /**
     * Consulted only while totalCount is -1. It is true when the last page came back full, which
     * lets onLoadMore ask for another page.
     */
    private boolean hasMore;
    private DzhHeader header;
    private LinearLayout inputLayout;
    private EditText codeEdit;
    private Button queryButton;
    private RefreshThread refreshThread;
    private int selectedIndex;
    private TableLayoutGroup.TableRow2 selectedRow;
    /**
     * Rows asked for per request: 20 at the start and on refresh, and 10 for each load-more.
     * handleResponse compares the returned row count with it to set hasMore.
     */
    private int requestCount = 20;
    /**
     * Start row of the next request, and the position at which handleResponse saves and draws the
     * reply. It is reset to 0 for every new code and every automatic reload.
     */
    public int pageOffset = 0;
    public int globalOffset = 0;
    private byte mode = 1;
    protected boolean firstLoad = true;
    protected int rowCount = 0;
    protected int pageIndex = 0;
    /**
     * Total row count read from field "1289" of the last successful reply. While it is -1, the
     * starting value, onLoadMore relies on hasMore instead of a total.
     */
    protected int totalCount = -1;
    public String[][] tableData = null;
    public int[][] tableColors = null;
    private String type = "";
    private String stockCode = "";
    private String title = null;
    private String inputCode = "";
    /**
     * Set in onDestroy. The RefreshThread loop checks it before each pass and ends once it is
     * true.
     */
    private boolean destroyed = false;
    /**
     * The latest query sent. handleResponse ignores replies to any other request.
     */
    private TradeRequest queryRequest = null;
    /**
     * Set by netException when a query was in flight. checkRefresh shows promptError(1) once on
     * the UI thread and then clears it.
     */
    private boolean pendingRetry = false;
    /**
     * True from sendQuery until handleResponse reaches its end or netException fires.
     */
    private boolean requesting = false;

    // Polls every 500 ms; after 24 ticks a refresh of the query is due
    class RefreshThread extends Thread {
        public int loopCount = 0;
        /**
         * Guards start() in init so each RefreshThread instance is started at most once.
         */
        public boolean started = false;
        public boolean paused = false;
        public int ticks = 0;
        public boolean needRefresh = false;

        RefreshThread() {
        }

        @Override
        public void run() {
            // ticks is reset only by checkRefresh and the query button. needRefresh turns true at
            // exactly 24 ticks, about 12 s after the last reset, and stays true until checkRefresh
            // consumes it.
            while (!ThreeMarketTableNew.this.destroyed) {
                if (this.ticks == 24) {
                    this.needRefresh = true;
                }
                // checkRefresh touches the table and may send a request, so it is posted to the UI
                // thread. It is posted on every pass, not only when needRefresh is set.
                ThreeMarketTableNew.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ThreeMarketTableNew.this.checkRefresh();
                    }
                });
                // An interrupt is only logged and the loop goes on, so the thread stops only
                // through destroyed.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Functions.log("ThreeMarketTableNew", e.toString());
                }
                this.loopCount++;
                this.ticks++;
            }
        }
    }

    @Override
    public void init(Bundle bundle) {
        // init creates a new RefreshThread each time, so started is false here and the thread
        // starts at once.
        this.refreshThread = new RefreshThread();
        if (!this.refreshThread.started) {
            this.refreshThread.started = true;
            this.refreshThread.start();
        }
        // Missing extras or keys leave type and stockCode as "" after the checks below. title can
        // stay null, and it is used as the header title in configureHeader.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.type = extras.getString("type");
            this.stockCode = extras.getString("scode");
            this.title = extras.getString("name");
        }
        if (this.type == null) {
            this.type = "";
        }
        if (this.stockCode == null) {
            this.stockCode = "";
        }
        setContentView(R.layout.three_market_table_new);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        this.table = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout);
        // Headers and result field keys come from the same pair for "12519", so headers[k] and
        // fields[k] describe the same column. handleResponse and onRowSelected index both arrays
        // together.
        String[][] loadColumnPair = QueryCodeBuilder.loadColumnPair("12519");
        this.headers = loadColumnPair[0];
        this.fields = loadColumnPair[1];
        this.table.setHeaderColumn(this.headers);
        this.table.setPullDownLoading(false);
        this.table.setColumnClickable(null);
        this.table.setContinuousLoading(true);
        this.table.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        this.table.setDrawHeaderSeparateLine(false);
        this.table.setHeaderTextColor(getResources().getColor(R.color.gray));
        this.table.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        this.table.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        this.table.setLeftPadding(25);
        this.table.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.table.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.table.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        this.table.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void onLoadMore(int i) {
                if (ThreeMarketTableNew.this.totalCount == -1) {
                    if (ThreeMarketTableNew.this.hasMore) {
                        ThreeMarketTableNew.this.requestCount = 10;
                        ThreeMarketTableNew.this.pageOffset = i;
                        ThreeMarketTableNew.this.sendQuery(false);
                        return;
                    }
                    ThreeMarketTableNew.this.table.finishLoading();
                } else if (i >= ThreeMarketTableNew.this.totalCount) {
                    ThreeMarketTableNew.this.table.finishLoading();
                } else {
                    ThreeMarketTableNew.this.requestCount = 10;
                    ThreeMarketTableNew.this.pageOffset = i;
                    ThreeMarketTableNew.this.sendQuery(false);
                }
            }

            @Override
            public void onRefresh() {
                ThreeMarketTableNew.this.requestCount = 20;
                ThreeMarketTableNew.this.pageOffset = 0;
                ThreeMarketTableNew.this.sendQuery(false);
            }
        });
        this.table.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onColumnClick(int i) {
            }

            @Override
            public void onRowLongClick(TableLayoutGroup.TableRow2 tableRow2) {
            }

            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 tableRow2, int i) {
                ThreeMarketTableNew.this.selectedIndex = i;
                ThreeMarketTableNew.this.selectedRow = tableRow2;
                ThreeMarketTableNew.this.onRowSelected();
            }
        });
        this.inputLayout = (LinearLayout) findViewById(R.id.InputCode);
        this.codeEdit = (EditText) findViewById(R.id.InputCodeEdt);
        this.queryButton = (Button) findViewById(R.id.InputCodeBtn);
        this.queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code must be exactly 6 characters long; otherwise a message is shown and no
                // query is sent. A valid code resets paging, clears and rewinds the table, and
                // sets ticks back to 0 before querying with a progress indicator.
                ThreeMarketTableNew.this.inputCode = ThreeMarketTableNew.this.codeEdit.getText().toString();
                if (ThreeMarketTableNew.this.inputCode.length() != 6) {
                    ThreeMarketTableNew.this.showMessage("股票代码必须为6位");
                    return;
                }
                ThreeMarketTableNew.this.pageOffset = 0;
                ThreeMarketTableNew.this.globalOffset = 0;
                ThreeMarketTableNew.this.table.clearData();
                ThreeMarketTableNew.this.table.resetScroll();
                ThreeMarketTableNew.this.table.postInvalidate();
                ThreeMarketTableNew.this.refreshThread.ticks = 0;
                ThreeMarketTableNew.this.sendQuery(true);
                ((InputMethodManager) ThreeMarketTableNew.this.getSystemService("input_method")).hideSoftInputFromWindow(ThreeMarketTableNew.this.codeEdit.getWindowToken(), 0);
            }
        });
    }

    /**
     * Does nothing while inputCode is null or empty. Otherwise it builds request "12518", with
     * "1206" set to pageOffset, "1277" to requestCount and "1036" to the code. The request is kept
     * in queryRequest so its reply can be recognised, and requesting is set to true.
     */
    public void sendQuery(boolean showProgress) {
        if (this.inputCode != null && !this.inputCode.equals("")) {
            QueryResult query = TradeSession.createQuery("12518").put("1206", this.pageOffset).put("1277", this.requestCount).put("1036", this.inputCode);
            Packet[] packetArr = new Packet[]{new Packet(query.build())};
            this.queryRequest = new TradeRequest(packetArr);
            registRequestListener(this.queryRequest);
            sendRequest(this.queryRequest, showProgress);
            this.requesting = true;
        }
    }

    @Override
    public void handleResponse(Request2 request2, Response2 response2) {
        super.handleResponse(request2, response2);
        super.handleResponse(request2, response2);
        Packet packet = ((TradeResponse) response2).getPacket();
        // Only a non-null packet that answers the current queryRequest is parsed. A failed result
        // shows the server message and returns before requesting is cleared.
        if (Packet.showFailToastIfNull(packet, this) && request2 == this.queryRequest) {
            QueryResult result = QueryResult.parse(packet.getData());
            if (!result.isSuccess()) {
                showMessage(result.getMessage());
                return;
            }
            this.totalCount = result.getInt("1289");
            this.rowCount = result.getRowCount();
            // The norecord background appears only when the reply has no rows and the table is
            // still empty. An empty later page leaves the rows already shown.
            if (this.rowCount == 0 && this.table.getDataModel().size() <= 0) {
                this.table.setBackgroundResource(R.drawable.norecord);
                return;
            }
            this.table.setBackgroundResource(R.drawable.white_shadow_bg);
            // With no total, a full page means more may follow. For example, asking for 10 and
            // getting 10 sets hasMore, while getting 7 clears it.
            if (this.totalCount == -1) {
                if (this.rowCount == this.requestCount) {
                    this.hasMore = true;
                } else {
                    this.hasMore = false;
                }
            }
            List<TableLayoutGroup.TableRow2> rows = new ArrayList<>();
            new StringBuilder();
            if (this.rowCount > 0) {
                for (int i = 0; i < this.rowCount; i++) {
                    TableLayoutGroup.TableRow2 tableRow2 = new TableLayoutGroup.TableRow2();
                    String[] strArr = new String[this.headers.length];
                    int[] iArr = new int[this.headers.length];
                    for (int column = 0; column < this.headers.length; column++) {
                        // A failed read gives "-" so that one bad column does not drop the row.
                        // formatValue is still applied to that placeholder.
                        try {
                            strArr[column] = result.getString(i, this.fields[column]).trim();
                        } catch (Exception e) {
                            strArr[column] = "-";
                        }
                        strArr[column] = TradeSession.formatValue(this.fields[column], strArr[column]);
                        iArr[column] = getResources().getColor(R.color.list_header_text_color);
                    }
                    tableRow2.values = strArr;
                    tableRow2.colors = iArr;
                    rows.add(tableRow2);
                }
                // The raw result is saved under pageOffset before the table is refreshed at the
                // same offset.
                saveQueryResult(result, this.pageOffset);
                this.table.refreshData(rows, this.pageOffset);
            }
        }
        // Reached for every reply that passes the checks above, and also for replies to other
        // requests.
        this.requesting = false;
    }

    /**
     * Reads market, code, amount and price from the stored row data, then picks the screenId to
     * pass to OrderConfirmEntrust from the market. Nothing happens for an empty market or an index
     * outside the table's data. Otherwise a dialog lists each header with the row's displayed
     * value, and confirming it opens OrderConfirmEntrust with the code, amount, price and
     * screenId.
     */
    public void onRowSelected() {
        int i = 0;
        Hashtable<String, String> rowData = getRowData(this.selectedIndex);
        String market = Functions.nonNull(rowData.get("1026"));
        final String code = Functions.nonNull(rowData.get("1036"));
        final String amount = Functions.nonNull(rowData.get("1347"));
        final String price = Functions.nonNull(rowData.get("1041"));
        // Market "81", "83", "85", "87" or "89" gives 5, and "82" through "90" in even steps gives
        // 4. Any other value keeps 0; for example "85" gives 5, "88" gives 4 and "80" gives 0.
        int screenId = (market.equals("81") || market.equals("83") || market.equals("85") || market.equals("87") || market.equals("89")) ? 5 : 0;
        if (market.equals("82") || market.equals("84") || market.equals("86") || market.equals("88") || market.equals("90")) {
            screenId = 4;
        }
        if (!(market.equals("") || this.selectedIndex < 0 || this.selectedIndex > this.table.getDataModel().size() - 1)) {
            String[] values = this.selectedRow.values;
            if (values != null) {
                StringBuilder stringBuilder = new StringBuilder();
                HashMap<String, String> map = new HashMap<>();
                int length = this.fields.length;
                while (i < length) {
                    String label = this.headers[i];
                    String value = values[i];
                    stringBuilder.append(label).append(":\t").append(value).append("\n");
                    map.put(this.fields[i], value);
                    i++;
                }
                // Copied into a final local so that the anonymous dialog listener can capture it.
                final int targetScreenId = screenId;
                showDialog(getString(R.string.ThreeTradeMenu_DJSBHQ) + "", stringBuilder.toString(), "", "", new CommonDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        Bundle bundle = new Bundle();
                        bundle.putString("scode", code);
                        bundle.putString("snum", amount);
                        bundle.putString("sPrice", price);
                        bundle.putInt("screenId", targetScreenId);
                        ThreeMarketTableNew.this.startScreen(OrderConfirmEntrust.class, bundle);
                    }
                }, null, null);
            }
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key code 84 opens SearchStockScreen, and the event is still passed on to the base class.
        if (i == 84) {
            startScreen(SearchStockScreen.class);
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        return super.onKeyUp(i, keyEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Runs on the UI thread every 500 ms. A pending network failure is reported once. An automatic
     * reload happens only when needRefresh is set and the code has six characters. It clears the
     * table, queries from offset 0 with the current requestCount and a progress indicator, and
     * then resets ticks and needRefresh.
     */
    public void checkRefresh() {
        if (this.pendingRetry) {
            promptError(1);
            this.pendingRetry = false;
        }
        if (this.table != null) {
            this.table.postInvalidate();
        }
        if (this.refreshThread != null && this.refreshThread.needRefresh && this.inputCode.length() == 6) {
            this.pageOffset = 0;
            this.globalOffset = 0;
            this.table.clearData();
            this.table.resetScroll();
            this.table.postInvalidate();
            sendQuery(true);
            this.refreshThread.ticks = 0;
            this.refreshThread.needRefresh = false;
        }
    }

    @Override
    public void onDestroy() {
        // Setting destroyed lets the thread's loop end after its current sleep. Nulling
        // refreshThread makes any checkRefresh still queued skip the reload branch.
        super.onDestroy();
        this.destroyed = true;
        this.refreshThread = null;
    }

    @Override
    public void netException(Request2 request2, Exception exception) {
        super.netException(request2, exception);
        if (this.requesting) {
            this.pendingRetry = true;
            this.requesting = false;
        }
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        // title comes from the "name" extra and may be null.
        String headerTitle = this.title;
        headerConfig.style = 40;
        headerConfig.title = headerTitle;
        headerConfig.listener = this;
    }

    @Override
    public void setHeader(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        this.header.refresh();
    }
}
