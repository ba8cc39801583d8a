/*
 * Shows a summary for a chosen currency as a label/value grid, above a paged list table. init
 * builds the views and the grid from the "11105" column pair, then sends summary query 11104 with
 * the currency code. The first successful summary reply triggers a single list request through
 * loadListAfterAuto. Later pages come from the table's load-more and refresh callbacks, which set
 * startPos and pageSize before calling requestListData. handleResponse tells replies apart by
 * comparing the request object with autoRequest or listRequest. Tapping a row opens TradeText with
 * the row's header/value lines.
 */
package com.android.dazhihui.ui.delegate.screen.setplan;

import android.graphics.Color;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.util.AppConfig;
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
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class SetPlanCaptialShare extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * Set by a row click and read by showRowDetail; it stays null until a row is clicked.
     */
    private TableLayoutGroup.TableRow2 selectedRow;
    private int selectedIndex;
    /**
     * Counts list loads started by loadListAfterAuto; once it is nonzero, later summary replies no
     * longer start a list load.
     */
    private int listRequestCount = 0;
    /**
     * Number of rows in the latest successful list reply; it is compared with pageSize to decide
     * hasMore.
     */
    private int recordCount = 0;
    /**
     * Used only while totalCount is -1: true when the last page came back full, so another page
     * may exist.
     */
    private boolean hasMore = false;
    /**
     * Set after a successful summary reply and cleared when loadListAfterAuto acts on it.
     */
    private boolean autoLoaded = false;
    private boolean hasColorValue = false;
    private String fieldValue;
    /**
     * Currency code 0, 1 or 2, set by the three buttons and sent as field 1028 of the summary
     * query.
     */
    private int currencyType;
    protected boolean active = true;
    /**
     * Row count of the last successful summary reply; showRowDetail does nothing while it is 0.
     */
    protected int autoCount = 0;
    protected int pageIndex = 0;
    /**
     * Total row count read from field 1289 of list replies; -1 means no total, and paging then
     * relies on hasMore.
     */
    protected int totalCount = -1;
    /**
     * Replaced on every send, so only the reply to the latest request of each kind matches in
     * handleResponse.
     */
    private TradeRequest autoRequest = null;
    private TradeRequest listRequest = null;
    private DzhHeader header;
    private ImageView rmbIndicator;
    private ImageView dollarIndicator;
    private ImageView hkIndicator;
    private Button rmbButton;
    private Button dollarButton;
    private Button hkButton;
    private LinearLayout leftTitle;
    private TableLayoutGroup tableGroup;
    private TableLayout autoTable;
    private String title;
    private String[] headers;
    private String[] headerKeys;
    private String[] autoLabels;
    private String[] autoKeys;
    /**
     * Starts from the configured page size, is set to 10 for load-more and 20 for refresh, and is
     * sent as field 1277.
     */
    private int pageSize = AppConfig.getInstance().getPageSize();
    /**
     * Row offset sent as field 1206; refreshed rows are also placed at this position in the table.
     */
    private int startPos = 0;
    private int selectedColor;
    private int normalColor;
    /**
     * labelViews and valueViews run parallel to autoKeys, one pair per summary key.
     */
    TextView[] labelViews;
    TextView[] valueViews;
    int colorValue;

    class RmbClickListener implements View.OnClickListener {
        RmbClickListener() {
        }

        @Override
        public void onClick(View v) {
            SetPlanCaptialShare.this.currencyType = 0;
            // Re-sends only the summary; listRequestCount is already nonzero, so the list is not
            // reloaded on a currency switch.
            SetPlanCaptialShare.this.requestAutoData();
            SetPlanCaptialShare.this.rmbButton.setTextColor(SetPlanCaptialShare.this.selectedColor);
            SetPlanCaptialShare.this.rmbIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
            SetPlanCaptialShare.this.dollarButton.setTextColor(SetPlanCaptialShare.this.normalColor);
            SetPlanCaptialShare.this.dollarIndicator.setBackgroundColor(Color.WHITE);
            SetPlanCaptialShare.this.hkButton.setTextColor(SetPlanCaptialShare.this.normalColor);
            SetPlanCaptialShare.this.hkIndicator.setBackgroundColor(Color.WHITE);
        }
    }

    class DollarClickListener implements View.OnClickListener {
        DollarClickListener() {
        }

        @Override
        public void onClick(View v) {
            SetPlanCaptialShare.this.currencyType = 1;
            SetPlanCaptialShare.this.requestAutoData();
            SetPlanCaptialShare.this.rmbButton.setTextColor(SetPlanCaptialShare.this.normalColor);
            SetPlanCaptialShare.this.rmbIndicator.setBackgroundColor(Color.WHITE);
            SetPlanCaptialShare.this.dollarButton.setTextColor(SetPlanCaptialShare.this.selectedColor);
            SetPlanCaptialShare.this.dollarIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
            SetPlanCaptialShare.this.hkButton.setTextColor(SetPlanCaptialShare.this.normalColor);
            SetPlanCaptialShare.this.hkIndicator.setBackgroundColor(Color.WHITE);
        }
    }

    class HkClickListener implements View.OnClickListener {
        HkClickListener() {
        }

        @Override
        public void onClick(View v) {
            SetPlanCaptialShare.this.currencyType = 2;
            SetPlanCaptialShare.this.requestAutoData();
            SetPlanCaptialShare.this.rmbButton.setTextColor(SetPlanCaptialShare.this.normalColor);
            SetPlanCaptialShare.this.rmbIndicator.setBackgroundColor(Color.WHITE);
            SetPlanCaptialShare.this.dollarButton.setTextColor(SetPlanCaptialShare.this.normalColor);
            SetPlanCaptialShare.this.dollarIndicator.setBackgroundColor(Color.WHITE);
            SetPlanCaptialShare.this.hkButton.setTextColor(SetPlanCaptialShare.this.selectedColor);
            SetPlanCaptialShare.this.hkIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
        }
    }

    class TableLoadingListener implements TableLayoutGroup.LoadingListener {
        TableLoadingListener() {
        }

        @Override
        public void onLoadMore(int startPos) {
            // With a known total, loading stops once startPos reaches it: for total 35, startPos
            // 40 finishes loading, while startPos 20 asks for 10 rows from offset 20.
            if (SetPlanCaptialShare.this.totalCount == -1) {
                if (SetPlanCaptialShare.this.hasMore) {
                    SetPlanCaptialShare.this.pageSize = 10;
                    SetPlanCaptialShare.this.startPos = startPos;
                    SetPlanCaptialShare.this.requestListData(false);
                    return;
                }
                // An unknown total and a short last page mean no rows remain, so the table's
                // loading state is ended.
                SetPlanCaptialShare.this.tableGroup.finishLoading();
            } else if (startPos >= SetPlanCaptialShare.this.totalCount) {
                SetPlanCaptialShare.this.tableGroup.finishLoading();
            } else {
                SetPlanCaptialShare.this.pageSize = 10;
                SetPlanCaptialShare.this.startPos = startPos;
                SetPlanCaptialShare.this.requestListData(false);
            }
        }

        @Override
        public void onRefresh() {
            // Refresh reloads from the first row with a larger page of 20.
            SetPlanCaptialShare.this.pageSize = 20;
            SetPlanCaptialShare.this.startPos = 0;
            SetPlanCaptialShare.this.requestListData(false);
        }
    }

    class TableRowClickListener implements TableLayoutGroup.TableClickListener {
        TableRowClickListener() {
        }

        @Override
        public void onColumnClick(int col) {
        }

        @Override
        public void onRowSelected(TableLayoutGroup.TableRow2 row) {
        }

        @Override
        public void onRowClick(TableLayoutGroup.TableRow2 row, int carriedId) {
            // Stores the clicked row before onRowSelected, because showRowDetail reads
            // selectedRow.
            SetPlanCaptialShare.this.selectedRow = row;
            SetPlanCaptialShare.this.selectedIndex = carriedId;
            SetPlanCaptialShare.this.onRowSelected();
        }
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_otcstock);
        // The launching intent must carry extras, or getExtras() returns null and this call
        // throws; the title is later copied into the header config.
        this.title = getIntent().getExtras().getString("name_Mark");
        this.header = (DzhHeader) findViewById(R.id.addTitle);
        this.header.setOnHeaderButtonClickListener(this);
        this.header.setup(this, this);
        this.rmbButton = (Button) findViewById(R.id.funkstock_rmb_button);
        this.rmbIndicator = (ImageView) findViewById(R.id.funkstock_rmb_indicator);
        this.dollarButton = (Button) findViewById(R.id.funkstock_doller_button);
        this.dollarIndicator = (ImageView) findViewById(R.id.funkstock_doller_indicator);
        this.hkButton = (Button) findViewById(R.id.funkstock_hk_button);
        this.hkIndicator = (ImageView) findViewById(R.id.funkstock_hk_indicator);
        this.leftTitle = (LinearLayout) findViewById(R.id.funkstock_left_title);
        this.leftTitle.setVisibility(View.GONE);
        Resources res = getResources();
        this.selectedColor = res.getColor(R.color.sub_title_text_selected_color);
        this.normalColor = res.getColor(R.color.sub_title_text_color);
        this.rmbButton.setOnClickListener(new RmbClickListener());
        this.dollarButton.setOnClickListener(new DollarClickListener());
        this.hkButton.setOnClickListener(new HkClickListener());
        // loadColumnPair returns labels in [0] and field keys in [1]; headers and headerKeys stay
        // parallel and are indexed together per column.
        String[][] column = QueryCodeBuilder.loadColumnPair("");
        this.headers = column[0];
        this.headerKeys = column[1];
        // This pair defines the summary grid: the labels to show and the keys to read from summary
        // replies.
        String[][] row = QueryCodeBuilder.loadColumnPair("11105");
        this.autoLabels = row[0];
        this.autoKeys = row[1];
        this.tableGroup = (TableLayoutGroup) findViewById(R.id.funkstock_tableLayout);
        this.tableGroup.setHeaderColumn(this.headers);
        this.tableGroup.setPullDownLoading(false);
        this.tableGroup.setColumnClickable(null);
        this.tableGroup.setContinuousLoading(true);
        this.tableGroup.setHeaderBackgroundColor(getResources().getColor(R.color.list_backgroud_color));
        this.tableGroup.setDrawHeaderSeparateLine(false);
        this.tableGroup.setHeaderTextColor(getResources().getColor(R.color.list_header_text_color));
        this.tableGroup.setHeaderHeight(56);
        this.tableGroup.setContentRowHeight(96);
        this.tableGroup.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        this.tableGroup.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.tableGroup.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        this.tableGroup.setOnLoadingListener(new TableLoadingListener());
        this.tableGroup.setOnTableLayoutClickListener(new TableRowClickListener());
        // The starting highlight matches the default currencyType of 0, the same state
        // RmbClickListener sets.
        this.rmbButton.setTextColor(this.selectedColor);
        this.dollarButton.setTextColor(this.normalColor);
        this.hkButton.setTextColor(this.normalColor);
        this.rmbIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
        this.dollarIndicator.setBackgroundColor(Color.WHITE);
        this.hkIndicator.setBackgroundColor(Color.WHITE);
        this.autoTable = (TableLayout) findViewById(R.id.auto_table);
        // The grid must exist before the first request, because the summary reply writes into
        // valueViews.
        initAutoTable();
        requestAutoData();
    }

    private void initAutoTable() {
        // One label view and one value view are created per summary key, with the same settings.
        int length = this.autoKeys.length;
        this.labelViews = new TextView[length];
        this.valueViews = new TextView[length];
        for (int i = 0; i < length; i++) {
            TextView tv = new TextView(this);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(14.0f);
            tv.setGravity(3);
            tv.setPadding(10, 5, 10, 5);
            this.labelViews[i] = tv;
            tv = new TextView(this);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(14.0f);
            tv.setGravity(3);
            tv.setPadding(10, 5, 10, 5);
            this.valueViews[i] = tv;
        }
        // two label/value pairs per row
        int count = length % 2 == 0 ? length / 2 : (length / 2) + 1;
        TableRow[] tr = new TableRow[count];
        for (int j = 0; j < count; j++) {
            tr[j] = new TableRow(this);
            int i = 0;
            // Adds at most two label/value pairs per row and stops at the last key.
            while (i < 2 && (j * 2) + i < length) {
                if ((j * 2) + i < length) {
                    TextView autoTextValue = this.labelViews[(j * 2) + i];
                    TextView autoTextTitle = this.valueViews[(j * 2) + i];
                    if (autoTextValue != null) {
                        tr[j].addView(autoTextValue);
                        // The view named autoTextValue comes from labelViews and gets the label
                        // text; the one from valueViews starts empty.
                        autoTextValue.setText(this.autoLabels[(j * 2) + i]);
                    }
                    if (autoTextTitle != null) {
                        tr[j].addView(autoTextTitle);
                        autoTextTitle.setText("");
                    }
                }
                i++;
            }
        }
        // Rows are added in key order, so the grid reads left to right, then top to bottom.
        for (TableRow addView : tr) {
            this.autoTable.addView(addView);
        }
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        this.header.release();
    }

    public void requestAutoData() {
        // Does nothing when no trade session is logged in, so no reply and no list load follow.
        if (TradeSession.isLoggedIn()) {
            // The currency code is sent as a decimal string in field 1028, with field 1234 left
            // empty.
            QueryResult result = TradeSession.createQuery("11104").put("1028", "" + this.currencyType).put("1234", "");
            this.autoRequest = new TradeRequest(new Packet[]{new Packet(result.build())});
            // Stored and registered before sending so handleResponse can recognise the reply by
            // identity.
            registRequestListener(this.autoRequest);
            sendRequest(this.autoRequest, true);
        }
    }

    public void requestListData(boolean clear) {
        if (TradeSession.isLoggedIn()) {
            // Paging goes in fields 1206 (offset) and 1277 (count); after onLoadMore(20) these are
            // 20 and 10.
            QueryResult result = TradeSession.createQuery("").put("", "").put("", "").put("", "").put("1206", this.startPos).put("1277", this.pageSize).put("", "");
            this.listRequest = new TradeRequest(new Packet[]{new Packet(result.build())});
            registRequestListener(this.listRequest);
            sendRequest(this.listRequest, clear);
        }
    }

    /**
     * Shows a modal warning with the message and a confirm button that has no listener.
     */
    public void showError(String msg) {
        CommonDialog commonDialog = new CommonDialog();
        commonDialog.setMessage(getString(R.string.warn));
        commonDialog.setContentText(msg);
        commonDialog.setConfirmButton(getString(R.string.confirm), null);
        commonDialog.showDialog(this);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        int j;
        super.handleResponse(request, response);
        Packet packet = ((TradeResponse) response).getPacket();
        // Replies are processed only when this check returns true.
        if (Packet.showFailToastIfNull(packet, this)) {
            if (request == this.autoRequest) {
                QueryResult result = QueryResult.parse(packet.getData());
                if (result.isSuccess()) {
                    this.autoCount = result.getRowCount();
                    if (this.autoCount > 0) {
                        String str;
                        int recordIndex = 0;
                        // Stops at the first row whose field under that key reads as an empty
                        // string; null or non-empty values keep the scan going.
                        while (recordIndex < this.autoCount && ((str = result.getString(recordIndex, "")) == null || !str.equals(""))) {
                            recordIndex++;
                        }
                        // no matching record: show the first one
                        if (recordIndex >= this.autoCount) {
                            recordIndex = 0;
                        }
                        int length = this.autoKeys.length;
                        // Each key's raw value is formatted by formatValue and written into the
                        // value view at the same index.
                        for (j = 0; j < length; j++) {
                            str = result.getString(recordIndex, this.autoKeys[j]);
                            String nTemp = TradeSession.formatValue(this.autoKeys[j], str);
                            this.valueViews[j].setTextColor(Color.BLACK);
                            this.valueViews[j].setText(nTemp);
                            if (this.autoKeys[j].equals("")) {
                                this.fieldValue = nTemp;
                            }
                        }
                    } else {
                        // A successful reply with no rows clears every value cell.
                        for (TextView textView : this.valueViews) {
                            textView.setText("");
                        }
                    }
                    // Only a successful summary reply starts the first list load; after a failure
                    // the list is never requested this way.
                    this.autoLoaded = true;
                    loadListAfterAuto();
                } else {
                    showError(result.getMessage());
                    // After the error dialog the stale values are cleared so they are not shown
                    // for the new request.
                    for (TextView textView2 : this.valueViews) {
                        textView2.setText("");
                    }
                }
            }
            if (request == this.listRequest) {
                QueryResult result = QueryResult.parse(packet.getData());
                if (result.isSuccess()) {
                    this.recordCount = result.getRowCount();
                    // Shows the empty-record background and returns only when this reply has no
                    // rows and the table holds none yet.
                    if (this.recordCount == 0 && this.tableGroup.getDataModel().size() <= 0) {
                        this.tableGroup.setBackgroundResource(R.drawable.norecord);
                        return;
                    } else {
                        this.tableGroup.setBackgroundColor(17170443);
                    }
                    if (this.recordCount > 0) {
                        int i;
                        // The total is re-read on every page, so a later reply can change how
                        // onLoadMore pages.
                        this.totalCount = result.getInt("1289");
                        if (this.totalCount == -1) {
                            // With pageSize 10, a reply of 10 rows sets hasMore to true and a
                            // reply of 7 sets it to false.
                            if (this.recordCount == this.pageSize) {
                                this.hasMore = true;
                            } else {
                                this.hasMore = false;
                            }
                        }
                        List<TableLayoutGroup.TableRow2> rowList = new ArrayList<>();
                        for (int i2 = 0; i2 < this.recordCount; i2++) {
                            TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                            String[] data = new String[this.headers.length];
                            int[] color = new int[this.headers.length];
                            i = 0;
                            while (true) {
                                if (i >= this.headers.length) {
                                    break;
                                }
                                try {
                                    // Any exception while reading or trimming, including a missing
                                    // value that trim cannot handle, leaves the cell empty.
                                    data[i] = result.getString(i2, this.headerKeys[i]).trim();
                                    if (data[i] == null) {
                                        data[i] = "";
                                    }
                                } catch (Exception e) {
                                    data[i] = "";
                                }
                                if (this.headerKeys[i].equals("") && !data[i].equals("")) {
                                    try {
                                        // The colour is computed from the raw trimmed text before
                                        // formatting; text that is not a number is only logged.
                                        this.colorValue = getValueColor(Double.parseDouble(data[i]));
                                        this.hasColorValue = true;
                                    } catch (NumberFormatException ex) {
                                        Functions.logException(ex);
                                    }
                                }
                                // Formatting runs last, so the stored cell holds the display form
                                // of the value.
                                data[i] = TradeSession.formatValue(this.headerKeys[i], data[i]);
                                i++;
                            }
                            // Every cell in the row gets the same header text colour.
                            for (j = 0; j < this.headers.length; j++) {
                                color[j] = getResources().getColor(R.color.list_header_text_color);
                            }
                            row.data = data;
                            row.colors = color;
                            rowList.add(row);
                        }
                        // The result is saved and the rows are placed at the same startPos, so
                        // paged data lines up with its offset.
                        saveQueryResult(result, this.startPos);
                        this.tableGroup.refreshData(rowList, this.startPos);
                    }
                } else {
                    showError(result.getMessage());
                    return;
                }
            }
            return;
        }
    }

    @Override
    public void netException(Request2 request, Exception ex) {
        super.netException(request, ex);
        // Only list requests stop the table's loading state; summary failures just fall through to
        // the prompt.
        if (request == this.listRequest) {
            this.tableGroup.finishLoading();
        }
        // The error prompt is shown only while this screen is the tracked current activity, so a
        // screen in the background stays silent.
        if (this == ActivityTracker.getInstance().getCurrentActivity()) {
            promptError(9);
        }
    }

    @Override
    public void handleTimeout(Request2 request) {
        super.handleTimeout(request);
        if (request == this.listRequest) {
            this.tableGroup.finishLoading();
        }
        if (this == ActivityTracker.getInstance().getCurrentActivity()) {
            promptError(1);
        }
    }

    /**
     * Picks one of three fixed colours by sign: 1.5 gives the first, -0.2 the second, and 0, -0.0
     * or NaN the third, since both comparisons fail.
     */
    private int getValueColor(double dTemp) {
        if (dTemp > 0.0d) {
            return -56541;
        }
        if (dTemp < 0.0d) {
            return -12934322;
        }
        return -8553091;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 84 opens SearchStockScreen, and the event is still passed on to the superclass.
        if (keyCode == 84) {
            startScreen(SearchStockScreen.class);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadListAfterAuto() {
        // The first list load happens at most once per screen instance; later summary replies only
        // cause a redraw.
        if (this.listRequestCount == 0 && this.autoLoaded) {
            requestListData(false);
            this.autoLoaded = false;
            this.listRequestCount++;
        }
        this.tableGroup.postInvalidate();
    }

    public void showRowDetail() {
        // Checks the summary row count, not the list, so no detail opens while the last summary
        // had zero rows.
        if (this.autoCount != 0) {
            String[] data = this.selectedRow.data;
            StringBuffer sb = new StringBuffer();
            int i = 0;
            while (i < data.length) {
                String temp = data[i];
                if (temp == null) {
                    temp = "";
                }
                // Each line is a newline, then the header and its value back to back, with null
                // shown as empty: headers [A,B] and data [1,null] give "\nA1\nB".
                sb.append("\n").append(this.headers[i]).append("").append(temp);
                i++;
            }
            Bundle bundle = new Bundle();
            bundle.putString("str", sb.toString());
            startScreen(TradeText.class, bundle);
        }
    }

    public void onRowSelected() {
        showRowDetail();
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // The clicked view's tag must be an Integer; tag 0 closes the screen, and every click is
        // reported as handled.
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        // Uses the name_Mark title read in init.
        config.title = this.title;
    }

    @Override
    public void setHeader(DzhHeader header) {
        // Replaces the header found in init with the one the header widget passes back.
        this.header = header;
    }
}
