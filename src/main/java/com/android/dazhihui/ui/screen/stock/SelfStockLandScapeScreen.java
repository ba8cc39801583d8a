/*
 * Shows the user's self-selected stocks as a landscape quote table, with three column sets picked
 * from a popup on the first header cell. setupColumns uses currentType to choose the headers, the
 * clickable columns, the default sort and the field code in requestFlags. requestQuotes then sends
 * the stock codes in packets of up to 50 under that field code. handleResponse parses each
 * returned record into a row that is found or created by stock code, places it by the current
 * sort, and pushes the shared rows list to the table. Clicking another header sorts all rows in
 * place, clicking a row opens that stock with the whole list, and portrait orientation calls
 * finish.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.adapter.PopupListAdpater;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class SelfStockLandScapeScreen extends BaseActivity implements AdapterView.OnItemClickListener {
    private AppConfig config = AppConfig.getInstance();
    /**
     * Selected column set: setupColumns handles 101, 106 and 107, and onItemClick changes it from
     * the popup.
     */
    private int currentType = 101;
    /**
     * Per-column flags passed to the table; sortRows and insertRowSorted only sort on a column
     * whose flag is true.
     */
    private boolean[] columnClickable;
    /**
     * Header texts for the current column set; their count also sizes each new row's values and
     * colors arrays in findOrCreateRow.
     */
    private String[] headers = null;
    private PopupWindow popupWindow;
    private PacketRequest quoteRequest;
    /**
     * Field code written into every request packet; handleResponse drops any response whose field
     * code differs, so a switch of column set ignores replies still in flight for the old set.
     */
    private int requestFlags = 536904185;
    /**
     * Row model shared by findOrCreateRow, insertRowSorted, sortRows and handleResponse; the same
     * list object is handed to the table on each refresh.
     */
    private List<TableLayoutGroup.TableRow2> rows = new LinkedList<>();
    private SelfSelectedStockManager stockManager = SelfSelectedStockManager.getInstance();
    /**
     * 0 ranks larger values first; any other value ranks smaller values first.
     */
    private byte sortOrder;
    /**
     * Index of the sort column, or -1 for no sorting.
     */
    private int sortColumn = -1;
    private TableLayoutGroup tableLayout;
    /**
     * Popup labels; index 0 to 2 also replace the first header in setupColumns, so this array must
     * hold at least three entries.
     */
    private String[] titles;
    /**
     * Types offered in the popup; the last entry never becomes currentType because choosing it
     * opens the edit screen instead.
     */
    private int[] popupTypes;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.selfstock_landscape_screen);
        // Orientation value 1 is Configuration.ORIENTATION_PORTRAIT; this screen only serves
        // landscape.
        if (getResources().getConfiguration().orientation == 1)
            finish();
        this.tableLayout = ((TableLayoutGroup) findViewById(R.id.tableLayout));
        // Loading and refresh events from the table are routed to the listener below.
        this.tableLayout.setContinuousLoading(true);
        this.tableLayout.setColumnAlign(Paint.Align.CENTER);
        this.tableLayout.setFirstColumnHeadAlign(Paint.Align.CENTER);
        this.tableLayout.setFirstHeaderWidth(
                (int) getResources().getDimension(R.dimen.dip86));
        this.tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void onLoadMore(int countPerLoading) {
                // No paging: all self-selected stocks are requested at once, so a load-more ends
                // at once.
                SelfStockLandScapeScreen.this.tableLayout.finishLoading();
            }

            @Override
            public void onRefresh() {
                // With no self-selected stocks there is nothing to request, and the spinner is
                // stopped right away.
                if (SelfStockLandScapeScreen.this.stockManager.getSelfStockVectorSize() > 0) {
                    SelfStockLandScapeScreen.this.requestQuotes();
                } else {
                    SelfStockLandScapeScreen.this.tableLayout.finishLoading();
                }
            }
        });
        this.tableLayout.setOnContentScrollChangeListener(new TableLayoutGroup.ContentScrollListener() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY) {
            }
        });
        this.tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onColumnClick(int col) {
                // Column 0 holds the stock names; its header opens the column-set popup instead of
                // sorting.
                if (col == 0) {
                    LinearLayout popLayout = (LinearLayout) LayoutInflater.from(
                            SelfStockLandScapeScreen.this).inflate(
                            R.layout.ui_popup_list, null);
                    ListView lv = (ListView) popLayout.findViewById(
                            R.id.lv_popup);
                    // 17 is Gravity.CENTER.
                    popLayout.setGravity(17);

                    // Reloaded when absent or not four long, because the popup adapter pairs each
                    // title with one of the four popup types.
                    if ((SelfStockLandScapeScreen.this.titles == null) || (SelfStockLandScapeScreen.this.titles.length != 4)) {
                        SelfStockLandScapeScreen.this.titles = SelfStockLandScapeScreen.this.getResources().getStringArray(
                                R.array.mine_stock_title_array);
                    }
                    if ((SelfStockLandScapeScreen.this.popupTypes == null) || (SelfStockLandScapeScreen.this.popupTypes.length != 4)) {
                        SelfStockLandScapeScreen.this.popupTypes = new int[]{101, 106, 107, 109};
                    }
                    PopupListAdpater adapter = new PopupListAdpater(SelfStockLandScapeScreen.this,
                            SelfStockLandScapeScreen.this.popupTypes, SelfStockLandScapeScreen.this.titles);
                    lv.setAdapter(adapter);
                    // Popup item clicks go to this activity's onItemClick, which dismisses the
                    // popup.
                    lv.setOnItemClickListener(SelfStockLandScapeScreen.this);
                    popupWindow.setContentView(popLayout);
                    int[] location = new int[2];
                    SelfStockLandScapeScreen.this.tableLayout.getLocationOnScreen(location);
                    // Gravity 0 places the popup at absolute screen coordinates: left edge, just
                    // below the table header, found from the table's screen top plus header
                    // height.
                    popupWindow.showAtLocation(SelfStockLandScapeScreen.this.tableLayout, 0,
                            0, location[1] + SelfStockLandScapeScreen.this.tableLayout.getHeaderHeight());
                } else {
                    // Clicking the current sort column flips the order; clicking a new column
                    // starts at order 0, larger values first.
                    if (SelfStockLandScapeScreen.this.sortColumn == col) {
                        SelfStockLandScapeScreen.this.sortOrder = ((byte) (SelfStockLandScapeScreen.this.sortOrder == 0 ? 1 : 0));
                    } else {
                        SelfStockLandScapeScreen.this.sortColumn = col;
                        SelfStockLandScapeScreen.this.sortOrder = ((byte) 0);
                    }
                    SelfStockLandScapeScreen.this.tableLayout.setSortColumn(col, SelfStockLandScapeScreen.this.sortOrder != 0);
                    // Re-sorts the rows already held, without a new request.
                    SelfStockLandScapeScreen.this.sortRows();
                }
            }

            @Override
            public void onRowLongClick(TableLayoutGroup.TableRow2 row) {
            }

            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 row, int col) {
                // Stays 0 if the clicked row is not found in the model, so the first stock opens.
                int pos = 0;
                List<TableLayoutGroup.TableRow2> rows = SelfStockLandScapeScreen.this.tableLayout.getDataModel();
                Vector<StockVo> stockList = new Vector<>();
                // Builds a StockVo for every visible row in table order so the opened stock screen
                // can page through the whole list, with pos marking the clicked one.
                for (int i = 0; i < rows.size(); i++) {
                    TableLayoutGroup.TableRow2 mout = rows.get(i);
                    if (mout == row) {
                        pos = i;
                    }
                    // The stock code is taken from extras[0], where findOrCreateRow stores it, and
                    // the name from values[0].
                    stockList.add(new StockVo(mout.values[0], (String) mout.extras[0], mout.stockType, mout.trendFlag));
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("stock_vo", stockList.get(pos));
                StockNavigator.openStock(SelfStockLandScapeScreen.this, stockList, pos, bundle);
            }
        });
        // Loaded here before onResume calls setupColumns, which reads titles[0] to titles[2].
        this.titles = getResources().getStringArray(R.array.mine_stock_title_array);
        this.popupWindow = new PopupWindow(this);
        // -2 is WRAP_CONTENT for both size calls.
        this.popupWindow.setWidth(-2);
        this.popupWindow.setHeight(-2);
        // Not focusable but outside-touchable with a background set, so a touch outside the popup
        // closes it.
        this.popupWindow.setFocusable(false);
        this.popupWindow.setOutsideTouchable(true);
        // Colour 0 gives a fully transparent background.
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        int requestPeriod = AppConfig.getInstance().getRefreshInterval();
        // A refresh interval of 0 falls back to 5 seconds; the value is then turned into
        // milliseconds for the auto request.
        if (requestPeriod == 0) {
            requestPeriod = 5;
        }
        setAutoRequestPeriod(requestPeriod * 1000);
    }

    /**
     * Rebuilds the columns and clears the rows on every resume, so data is always fetched fresh
     * after returning, for example from the edit screen.
     */
    public void onResume() {
        super.onResume();
        setupColumns();
        if (this.stockManager.getSelfStockVectorSize() > 0) {
            requestQuotes();
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Applies currentType: header resource, clickable columns, default sort column and field code,
     * then clears all rows in the model and the table so no row keeps cells from the previous
     * column set.
     */
    private void setupColumns() {
        if (this.currentType == 101) {
            Functions.statisticsUserAction("", 1001);
            this.requestFlags = 536904185;
            // For the default set, sorting stays off if it was off; otherwise it resets to column
            // 1.
            if (this.sortColumn != -1) {
                this.sortColumn = 1;
            }
            // Sixteen flags, matching the sixteen cells filled in the matching branch of
            // handleResponse.
            this.columnClickable = new boolean[]{true, true, true, false, false, true, true, false, false, true, true, true, true, true, true, true};
            this.headers = getResources().getStringArray(R.array.cash_table_header);

            // The first header cell shows the current popup title, which also marks it as the
            // popup trigger.
            this.headers[0] = this.titles[0];
        } else if (this.currentType == 106) {
            Functions.statisticsUserAction("", 1126);
            // Column 8 holds the last price in this set, per handleResponse.
            this.requestFlags = 34944;
            this.sortColumn = 8;
            this.headers = getResources().getStringArray(R.array.level2_table_header);
            // Ten flags for the ten cells filled in this set's response branch.
            this.columnClickable = new boolean[]{true, true, true, true, true, true, true, true, true, true};
            this.headers[0] = this.titles[1];
        } else if (this.currentType == 107) {
            Functions.statisticsUserAction("", 1125);
            this.requestFlags = 38032;
            this.sortColumn = -1;
            this.headers = getResources().getStringArray(R.array.sv_table_header);
            // Eight flags for the eight cells filled in this set's response branch.
            this.columnClickable = new boolean[]{true, true, true, true, true, true, true, true};
            this.headers[0] = this.titles[2];
        }
        this.rows.clear();
        this.tableLayout.clearData();
        this.tableLayout.setHeaderColumn(this.headers);
        this.tableLayout.setColumnClickable(this.columnClickable);
        // Every column-set switch restarts with order 0, larger values first.
        this.sortOrder = 0;
        this.tableLayout.setSortColumn(this.sortColumn, this.sortOrder != 0);
    }

    /**
     * Splits the self-selected codes into packets of 50 and sends them all as one request, which
     * is also registered as the auto request so it repeats on the period set in init.
     */
    public void requestQuotes() {
        int i = 0;
        int maxSize = 50;
        int selfStockSize = this.stockManager.getSelfStockVectorSize();
        if (selfStockSize > 0) {
            List<PacketWriter> requestList = new ArrayList<>();
            // Example with 120 stocks: packets cover indices 0–49, 50–99 and 100–149, so three
            // packets; the do-while still runs once for a single stock.
            do {
                PacketWriter request = new PacketWriter(2990);
                // The value 107 is the market word, which handleResponse checks before it reads
                // any record.
                request.writeShort(107);
                request.writeInt(this.requestFlags);
                request.writeStringVector(this.stockManager.getSelfStockCodeVector(i, (i + maxSize) - 1));
                requestList.add(request);
                i += maxSize;
            } while (i < selfStockSize);
            // The request object is created and registered once, then reused, so later calls only
            // swap its packet list.
            if (this.quoteRequest == null) {
                this.quoteRequest = new PacketRequest();
                this.quoteRequest.setMode(PacketRequest.RequestMode.BEFRORE_LOGIN);
                registRequestListener(this.quoteRequest);
                setAutoRequest(this.quoteRequest);
            }
            this.quoteRequest.setPacketList(requestList);
            sendRequest(this.quoteRequest);
        }
    }

    /**
     * Moves one updated row forward to its sorted place: it scans the rows ahead of it and moves
     * the row to the first position whose value ranks below its own. With order 0 and values [5,
     * 3] plus a new row 4 at the end, the row goes to index 1, giving [5, 4, 3]. Rows only move
     * toward the front here; they never move back.
     */
    private void insertRowSorted(TableLayoutGroup.TableRow2 row) {
        // Skipped when there is no sort column or the column is not clickable, so rows stay in
        // arrival order.
        if ((this.sortColumn >= 0) && (this.sortColumn < this.columnClickable.length) && this.columnClickable[this.sortColumn]) {
            int rowIndex = this.rows.indexOf(row);
            for (int i = 0; i < rowIndex; i++) {
                double value1 = 0.0D;
                double value2 = 0.0D;
                String strValue1 = (this.rows.get(i)).values[this.sortColumn];
                String strValue2 = row.values[this.sortColumn];
                try {
                    if (strValue1.endsWith("万")) {
                        value1 = Double.parseDouble(strValue1.substring(0, strValue1.length() - 1)) * 10000.0D;
                    } else if (strValue1.endsWith("亿")) {
                        // Suffix forms scale the number: "1.5万" gives 15,000 and "2亿" gives
                        // 200,000,000; a "%" suffix is just removed.
                        value1 = Double.parseDouble(strValue1.substring(0, strValue1.length() - 1)) * 100000000.0D;
                    } else if (strValue1.endsWith("%")) {
                        value1 = Double.parseDouble(strValue1.substring(0, strValue1.length() - 1));
                    } else {
                        value1 = Double.parseDouble(strValue1);
                    }
                } catch (NumberFormatException e) {

                }
                try {
                    if (strValue2.endsWith("万")) {
                        value2 = Double.parseDouble(strValue2.substring(0, strValue2.length() - 1)) * 10000.0D;
                    } else if (strValue2.endsWith("亿")) {
                        value2 = Double.parseDouble(strValue2.substring(0, strValue2.length() - 1)) * 100000000.0D;
                    } else if (strValue2.endsWith("%")) {
                        value2 = Double.parseDouble(strValue2.substring(0, strValue2.length() - 1));
                    } else {
                        value2 = Double.parseDouble(strValue2);
                    }
                } catch (NumberFormatException e2) {

                }
                // Order 0 puts larger values first, so the row jumps ahead of the first smaller
                // value; the other order does the reverse.
                if (this.sortOrder == 0) {
                    if (value1 < value2) {
                        // The row is removed by identity first so it is not held twice, then
                        // reinserted at index i.
                        this.rows.remove(row);
                        this.rows.add(i, row);
                        return;
                    }
                } else if (value1 > value2) {
                    this.rows.remove(row);
                    this.rows.add(i, row);
                    return;
                }
            }
        }
    }

    /**
     * Sorts the whole model in place by the current column and order, then refreshes the table
     * from the top.
     */
    private void sortRows() {
        if ((this.sortColumn < 0) || (this.sortColumn >= this.columnClickable.length) || !this.columnClickable[this.sortColumn]) {
            return;
        }
        // For each slot i, every later row that outranks it is swapped in, so slot i ends with the
        // top value of the rest; this costs O(n²) comparisons, and each get on the LinkedList
        // walks the list.
        for (int i = 0; i < this.rows.size() - 1; i++) {
            for (int j = i + 1; j < this.rows.size(); j++) {
                double value1 = 0.0D;
                double value2 = 0.0D;
                String strValue1 = (this.rows.get(i)).values[this.sortColumn];
                String strValue2 = (this.rows.get(j)).values[this.sortColumn];
                try {
                    if (strValue1.endsWith("万")) {
                        value1 = Double.parseDouble(strValue1.substring(0, strValue1.length() - 1)) * 10000.0D;
                    } else if (strValue1.endsWith("亿")) {
                        value1 = Double.parseDouble(strValue1.substring(0, strValue1.length() - 1)) * 100000000.0D;
                    } else if (strValue1.endsWith("%")) {
                        value1 = Double.parseDouble(strValue1.substring(0, strValue1.length() - 1));
                    } else {
                        value1 = Double.parseDouble(strValue1);
                    }
                } catch (NumberFormatException e) {

                }
                try {
                    if (strValue2.endsWith("万")) {
                        value2 = Double.parseDouble(strValue2.substring(0, strValue2.length() - 1)) * 10000.0D;
                    } else if (strValue2.endsWith("亿")) {
                        value2 = Double.parseDouble(strValue2.substring(0, strValue2.length() - 1)) * 100000000.0D;
                    } else if (strValue2.endsWith("%")) {
                        value2 = Double.parseDouble(strValue2.substring(0, strValue2.length() - 1));
                    } else {
                        value2 = Double.parseDouble(strValue2);
                    }
                } catch (NumberFormatException e2) {

                }
                if (this.sortOrder == 0) {
                    if (value1 < value2) {
                        TableLayoutGroup.TableRow2 temp = this.rows.get(i);
                        this.rows.set(i, this.rows.get(j));
                        this.rows.set(j, temp);
                    }
                } else if (value1 > value2) {
                    TableLayoutGroup.TableRow2 temp = this.rows.get(i);
                    this.rows.set(i, this.rows.get(j));
                    this.rows.set(j, temp);
                }
            }
        }
        // Offset 0 shows the sorted list from its first row.
        this.tableLayout.refreshData(this.rows, 0);
    }

    /**
     * Finds the row whose extras[0] equals the code, or appends a new one sized to the current
     * headers. In both cases it resets every cell to "--" and every colour to -1. Later readers
     * can then rely on no null value, and any cell a response branch leaves unset shows "--".
     */
    private TableLayoutGroup.TableRow2 findOrCreateRow(String code) {
        TableLayoutGroup.TableRow2 row = null;
        for (TableLayoutGroup.TableRow2 rm : this.rows) {
            // Code is compared with equals, so a null code from the reader would throw here.
            if (code.equals(rm.extras[0])) {
                row = rm;
                break;
            }
        }
        if (row == null) {
            row = new TableLayoutGroup.TableRow2();
            row.extras = new Object[]{code};
            String[] values = new String[this.headers.length];
            int[] colors = new int[this.headers.length];
            row.values = values;
            row.colors = colors;
            this.rows.add(row);
        }
        Arrays.fill(row.values, "--");
        Arrays.fill(row.colors, -1);
        return row;
    }

    /**
     * Parses one response packet into rows. Each record is read field by field in a fixed order
     * that must match the server's layout for the field code, so values that are not shown are
     * still read to keep the reader aligned.
     */
    public void handleResponse(Request2 request, Response2 response) {
        PacketResponse tradeResp = (PacketResponse) response;
        if (tradeResp != null) {
            PacketResponse.Packet resp = tradeResp.getPacket();
            if (resp != null) {
                // Only packet type 2990, the type requestQuotes writes, is parsed; other packets
                // skip straight to the refresh below.
                if (resp.type == 2990) {
                    PacketReader reader = new PacketReader(resp.data);
                    int market = reader.readShort();
                    int fieldCode = reader.readInt();
                    // Only responses for market 107 and the current field code fill this table,
                    // the values written in requestQuotes.
                    if (market != 107 || fieldCode != this.requestFlags) {
                        return;
                    }
                    int dataCount = 0;
                    // The sort type is read only to advance past it; dataCount gives the number of
                    // records that follow.
                    int sortType = reader.readShort();
                    dataCount = reader.readShort();
                    int i;
                    // Default set: sixteen cells per record.
                    if (fieldCode == 536904185) {
                        for (i = 0; i < dataCount; i++) {
                            String STKCode = reader.readString();
                            TableLayoutGroup.TableRow2 row = findOrCreateRow(STKCode);
                            String[] cells = row.values;
                            int[] colors = row.colors;
                            cells[0] = reader.readString();
                            colors[0] = -25600;
                            int digit = reader.readByte();
                            int status = reader.readByte();
                            int preClose = reader.readInt();
                            // Field read and not used, to keep the reader aligned.
                            reader.readInt();
                            int lastPrice = reader.readInt();
                            int open = reader.readInt();
                            int high = reader.readInt();
                            int mWTBid = reader.readInt();
                            reader.readShort();
                            int amount = reader.readInt();
                            int volume = reader.readShort();
                            int rate = reader.readShort();
                            int PE = reader.readSignedShort();
                            int PB = reader.readSignedShort();
                            int zdFlag = reader.readByte();
                            int nowIn = reader.readSignedInt();
                            int nowOut = reader.readSignedInt();
                            boolean trendStatus = false;
                            // Bit 15 of the field code decides whether a trend byte follows; its
                            // lowest bit sets the row's trend flag.
                            int isTen = fieldCode >>> 15 & 0x1;
                            if (isTen != 0) {
                                trendStatus = (reader.readByte() & 0x1) == 1;
                            }
                            boolean isUSLevel2 = false;
                            boolean isFSLevel2 = false;
                            boolean isGDLevel2 = false;
                            boolean isHKLevel2 = false;
                            // Bit 29 of the field code decides whether an 8-byte level flag field
                            // follows.
                            if ((fieldCode >>> 29 & 0x1) != 0) {
                                long levels = reader.readLong();
                                isUSLevel2 = Functions.isUsLevel2(levels);
                                isFSLevel2 = Functions.isFsLevel2(levels);
                                isGDLevel2 = Functions.isGdLevel2(levels);
                                Functions.isExtraLevel2(levels);
                                isHKLevel2 = Functions.isHkLevel2(levels);
                            }
                            // Price-based cells use the record's digit count for formatting and
                            // are coloured by comparing against the previous close.
                            cells[1] = NumberFormatter.formatDecimal(lastPrice, digit);
                            colors[1] = NumberFormatter.getPriceColor(lastPrice, preClose);
                            cells[2] = NumberFormatter.formatChangeRate(lastPrice, preClose);
                            colors[2] = colors[1];
                            cells[3] = NumberFormatter.formatChange(lastPrice, preClose, digit);
                            colors[3] = colors[1];
                            cells[4] = NumberFormatter.formatDecimal(preClose, digit);
                            colors[4] = -1;
                            cells[5] = Functions.formatVolume(NumberFormatter.decodeAmount(amount));
                            if (isUSLevel2) {
                                // For US level-2 rows the amount is formatted with the US helper
                                // instead.
                                cells[5] = Functions.formatUsAmount(NumberFormatter.decodeAmount(amount));
                            }
                            colors[5] = -256;
                            // The decoded value is multiplied by 10,000 before it is formatted.
                            cells[6] = Functions.formatVolume(NumberFormatter.decodeAmount(mWTBid) * 10000L);
                            colors[6] = -16711681;
                            cells[7] = NumberFormatter.formatDecimal(open, digit);
                            colors[7] = NumberFormatter.getPriceColor(open, preClose);
                            cells[8] = NumberFormatter.formatDecimal(high, digit);
                            colors[8] = NumberFormatter.getPriceColor(high, preClose);
                            cells[9] = NumberFormatter.formatAmplitude(open - high, preClose);
                            colors[9] = -1;
                            cells[10] = NumberFormatter.formatPe(PE, cells[1]);
                            // Adding 10000 to both sides compares PE against zero through the
                            // price-colour helper.
                            colors[10] = NumberFormatter.getPriceColor(PE + 10000, 10000);
                            cells[11] = Functions.formatVolume(rate);
                            colors[11] = -256;
                            cells[12] = NumberFormatter.formatDecimal(volume, 2);
                            colors[12] = -1;
                            // PB arrives scaled by 100; 250 shows as 2.50.
                            cells[13] = NumberFormatter.formatDecimal(PB / 100.0F, 2);
                            colors[13] = NumberFormatter.getSignColor(PB);
                            cells[14] = Functions.formatVolume(nowIn);
                            colors[14] = -256;
                            cells[15] = Functions.formatVolume(nowOut);
                            colors[15] = -1;
                            // A flag of 1 overrides the name colour set above.
                            if (zdFlag == 1) {
                                colors[0] = -1;
                            }
                            row.gdLevel2 = isGDLevel2;
                            row.usLevel2 = isUSLevel2;
                            row.hkLevel2 = isHKLevel2;
                            row.fsLevel2 = isFSLevel2;
                            row.stockFlag = Functions.getStockFlag(STKCode);
                            row.stockType = status;
                            row.trendFlag = trendStatus;
                            if (zdFlag > 0) {
                                row.hasZdFlag = true;
                            } else {
                                row.hasZdFlag = false;
                            }
                            // Runs after every cell is set, because it reads the sort column's
                            // text to place the row.
                            insertRowSorted(row);
                        }
                    } else if (fieldCode == 34944) {
                        for (i = 0; i < dataCount; i++) {
                            String STKCode = reader.readString();
                            TableLayoutGroup.TableRow2 row = findOrCreateRow(STKCode);
                            String[] cells = row.values;
                            int[] colors = row.colors;
                            cells[0] = reader.readString();
                            colors[0] = -25600;
                            int digit = reader.readByte();
                            int status = reader.readByte();
                            int preClose = reader.readInt();
                            reader.readInt();
                            int lastPrice = reader.readInt();
                            // Three fields skipped to keep the reader aligned.
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            int zdFlag = reader.readByte();

                            // These values arrive scaled and are shown with three decimals; the
                            // last two are whole numbers.
                            cells[1] = NumberFormatter.formatDecimal(reader.readSignedShort(), 3);
                            cells[2] = NumberFormatter.formatDecimal(reader.readSignedShort(), 3);
                            cells[3] = NumberFormatter.formatDecimal(reader.readSignedInt(), 3);
                            cells[4] = NumberFormatter.formatDecimal(reader.readSignedInt(), 3);
                            cells[5] = NumberFormatter.formatDecimal(reader.readSignedInt(), 3);
                            cells[6] = NumberFormatter.formatDecimal(reader.readByte(), 0);
                            cells[7] = NumberFormatter.formatDecimal(reader.readByte(), 0);
                            for (int k = 1; k < 8; k++) {
                                colors[k] = -4144960;
                            }
                            cells[8] = NumberFormatter.formatDecimal(lastPrice, digit);
                            colors[8] = NumberFormatter.getPriceColor(lastPrice, preClose);
                            cells[9] = NumberFormatter.formatChangeRate(lastPrice, preClose);
                            colors[9] = colors[8];
                            if (zdFlag == 1) {
                                colors[0] = -1;
                            }
                            // Here the optional trend byte comes after the value fields, unlike
                            // the default set, where it comes before the level flags.
                            boolean trendStatus = false;
                            int isTen = fieldCode >>> 15 & 0x1;
                            if (isTen != 0) {
                                trendStatus = (reader.readByte() & 0x1) == 1;
                            }
                            row.stockFlag = Functions.getStockFlag(STKCode);
                            row.stockType = status;
                            row.trendFlag = trendStatus;
                            if (zdFlag > 0) {
                                row.hasZdFlag = true;
                            } else {
                                row.hasZdFlag = false;
                            }
                            insertRowSorted(row);
                        }
                    } else if (fieldCode == 38032) {
                        for (i = 0; i < dataCount; i++) {
                            String STKCode = reader.readString();
                            TableLayoutGroup.TableRow2 row = findOrCreateRow(STKCode);
                            String[] cells = row.values;
                            int[] colors = row.colors;
                            cells[0] = reader.readString();
                            colors[0] = -25600;
                            int digit = reader.readByte();
                            int status = reader.readByte();
                            int preClose = reader.readInt();
                            reader.readInt();
                            int lastPrice = reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            long amount = NumberFormatter.decodeAmount(reader.readInt());
                            int release = 0;
                            // Bit 4 of the field code decides whether the release short is
                            // present; otherwise it stays 0.
                            if ((fieldCode >>> 4 & 0x1) != 0) {
                                release = reader.readShort();
                            }
                            int zdFlag = reader.readByte();
                            long resistPrice = 0L;
                            long supportPrice = 0L;
                            // Bit 10 adds four ints that are read and not used.
                            if ((fieldCode >>> 10 & 0x1) != 0) {
                                reader.readInt();
                                reader.readInt();
                                reader.readInt();
                                reader.readInt();
                            }
                            // Bit 12 adds eight packed values; only the first two feed cells 3 and
                            // 4, and the rest are read to keep alignment.
                            if ((fieldCode >>> 12 & 0x1) != 0) {
                                long oddBear = NumberFormatter.unpackSignedLong(reader.readInt());
                                long modifiedBear = NumberFormatter.unpackSignedLong(reader.readInt());
                                long oddBull = NumberFormatter.unpackSignedLong(reader.readInt());
                                long modifiedBull = NumberFormatter.unpackSignedLong(reader.readInt());
                                long oddPut = NumberFormatter.unpackSignedLong(reader.readInt());
                                long modifiedPut = NumberFormatter.unpackSignedLong(reader.readInt());
                                long oddCall = NumberFormatter.unpackSignedLong(reader.readInt());
                                long modifiedCall = NumberFormatter.unpackSignedLong(reader.readInt());
                                resistPrice = oddBear;
                                supportPrice = modifiedBear;
                            }
                            // Difference of the two values; when bit 12 is clear both stay 0 and
                            // the difference is 0.
                            long StartPrice = resistPrice - supportPrice;
                            // The absolute difference is set against the amount to give cell 2,
                            // which takes cell 1's colour.
                            String sAmount = NumberFormatter.formatRatio(Math.abs(StartPrice), amount);
                            if (zdFlag == 1) {
                                colors[0] = -1;
                            }
                            cells[1] = Functions.formatSignedAmount(StartPrice);
                            colors[1] = NumberFormatter.getSignColor(StartPrice);
                            cells[3] = Functions.formatSignedAmount(resistPrice);
                            colors[3] = -65536;
                            cells[4] = Functions.formatSignedAmount(supportPrice);
                            colors[4] = -16711936;
                            cells[2] = sAmount;
                            colors[2] = colors[1];
                            // The amount is scaled by 10,000 before volume formatting.
                            cells[5] = Functions.formatVolume(10000L * amount);
                            colors[5] = -16711681;
                            // When the last price itself formats as "--", the release column also
                            // shows "--".
                            if (NumberFormatter.formatDecimal(lastPrice, digit).equals("--")) {
                                cells[7] = "--";
                            } else {
                                // Offset by 10000 and compared against 10000; a release of 250
                                // becomes formatChangeRatio(10250, 10000).
                                release += 10000;
                                cells[7] = NumberFormatter.formatChangeRatio(release, 10000);
                            }
                            // The percent sign is added only to a real number, never to the "--"
                            // placeholder.
                            if (!"--".equals(cells[7])) {
                                cells[7] = cells[7] + "%";
                            }
                            colors[7] = -16711681;
                            cells[6] = NumberFormatter.formatChangeRatio(lastPrice, preClose);
                            if (!"--".equals(cells[6])) {
                                cells[6] = cells[6] + "%";
                            }
                            colors[6] = NumberFormatter.getPriceColor(lastPrice, preClose);
                            boolean trendStatus = false;
                            int isTen = fieldCode >>> 15 & 0x1;
                            if (isTen != 0) {
                                trendStatus = (reader.readByte() & 0x1) == 1;
                            }
                            row.stockFlag = Functions.getStockFlag(STKCode);
                            row.stockType = status;
                            row.trendFlag = trendStatus;
                            if (zdFlag > 0) {
                                row.hasZdFlag = true;
                            } else {
                                row.hasZdFlag = false;
                            }
                            insertRowSorted(row);
                        }
                    }
                    // Closed after all records of every branch; a field code matching no branch
                    // reads no records.
                    reader.close();
                }
                // The whole model is pushed to the table after each type-2990 packet, including
                // records whose order insertRowSorted left unchanged.
                if (this.stockManager.getSelfStockVectorSize() > 0) {
                    this.tableLayout.refreshData(this.rows, 0);
                }
            }
        }
    }

    /**
     * Errors from other requests are ignored; only the quote request shows a toast.
     */
    public void netException(Request2 request, Exception e) {
        if (request == this.quoteRequest) {
            showToast(R.string.request_data_exception);
        }
    }

    public void handleTimeout(Request2 request) {
        if (request == this.quoteRequest) {
        }
    }

    /**
     * Turning the device to portrait (value 1) closes the screen.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == 1)
            finish();
    }

    /**
     * Body is empty and does not call super, so no superclass back handling runs.
     */
    public void onBackPressed() {
    }

    /**
     * Popup choice: the last entry opens the self-stock edit screen; any other entry switches the
     * column set and requests it again if it differs from the current one.
     */
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        this.popupWindow.dismiss();
        if (pos == this.popupTypes.length - 1) {
            Intent intent = new Intent();
            intent.setClass(this, SelfStockEditScreen.class);
            startActivity(intent);
        } else if (this.currentType != this.popupTypes[pos]) {
            this.currentType = this.popupTypes[pos];
            setupColumns();
            // Called after setupColumns so the packets carry the new field code and responses for
            // the old set are dropped.
            requestQuotes();
        }
    }

    @Override
    protected void applyTheme(ScreenState stat) {
        super.applyTheme(stat);
        if (stat != null)
            switch (stat) {
                case WHITE:
                    if (this.tableLayout != null) {
                        this.tableLayout.setBackgroundColor(getResources().getColor(
                                R.color.theme_white_market_list_bg));

                        this.tableLayout.changeTheme(stat);
                    }
                    break;
                case BLACK:
                    if (this.tableLayout != null) {
                        this.tableLayout.setBackgroundColor(getResources().getColor(
                                R.color.theme_black_market_list_bg));

                        this.tableLayout.changeTheme(stat);
                    }
                    break;
                default:
                    break;
            }
    }
}
