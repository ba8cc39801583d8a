/*
 * Shows the user's watchlist as a sortable quote table in one of three column layouts (modes 101,
 * 106 and 107) and keeps it filled from the server. Pull-to-refresh, the refresh buttons, onResume
 * and mode switches all lead to requestSelfStockData, which sends the watchlist codes in batches
 * of 50 under the current field set code. handleResponse reads each returned record into a row
 * found or created by stock code, formats its cells, moves it into place under the active sort and
 * pushes the row list to the table. The rows list, the sort column and order, and the header
 * titles and clickable flags set by initTableByMode are shared by parsing, sorting and the table,
 * so initTableByMode must run before any response is parsed.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.db.DatabaseManager;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class SelfSelectedStockScreen extends BaseActivity implements View.OnClickListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * Config singleton; holds the SHOW_MINE_STOCK_POP flag that init reads and may set.
     */
    private AppConfig userConfig;
    /**
     * Selects the layout: 101, 106 or 107 picks headers, clickable columns and fieldSetCode in
     * initTableByMode. init replaces it with the intent's "mode" extra, which defaults to 101, so
     * 107 survives only when there is no intent.
     */
    private int mode = 107;
    private SelfSelectedStockManager selfStockManager;
    /**
     * Written into every request packet and required to match the value echoed in a response; its
     * bits also tell handleResponse which optional blocks each record carries.
     */
    private int fieldSetCode = 33273;
    private DzhHeader header;
    /**
     * Titles for the current mode; their count sets the length of each new row's values and colors
     * arrays.
     */
    private String[] headerTitles = null;
    /**
     * One flag per column saying whether sorting by it is allowed; sortColumn -1 means no sort,
     * and both sort methods do nothing unless the column is in range and clickable.
     */
    private boolean[] columnClickable;
    private int sortColumn = -1;
    /**
     * 0 puts larger values first, any other value puts smaller values first; the table is told
     * ascending exactly when this is non-zero.
     */
    private byte sortOrder;
    private String searchKeyword = "";
    private TableLayoutGroup tableLayout;
    /**
     * Row model shared with the table; rows are matched by the stock code kept in extras[0],
     * reused across responses and reordered in place by the sort methods.
     */
    private List<TableLayoutGroup.TableRow2> rows = new LinkedList();
    private View headMenuLeft;
    private View headMenuRight;
    private View headMenuMore;
    private View modeStockView;
    private View modeDdeView;
    private View modeZjlView;
    /**
     * Built on the first request and reused, so handleResponse, netException and handleTimeout can
     * recognise their own request by identity.
     */
    private PacketRequest selfStockRequest;

    /**
     * Takes the config and watchlist singletons once per screen instance; the null assignments are
     * overwritten right away.
     */
    public SelfSelectedStockScreen() {
        this.userConfig = null;
        this.selfStockManager = null;
        this.userConfig = AppConfig.getInstance();
        this.selfStockManager = SelfSelectedStockManager.getInstance();
    }

    /**
     * Wires the header, head menu buttons, mode tabs and table listeners, updates the
     * SHOW_MINE_STOCK_POP flag, then reads the mode from the intent and builds the matching empty
     * table; data is requested later, from onResume.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.self_stock_activity);
        this.headMenuLeft = findViewById(R.id.head_menu_left);
        this.headMenuLeft.setOnClickListener(this);
        this.headMenuRight = findViewById(R.id.head_menu_right);
        this.headMenuRight.setOnClickListener(this);
        this.headMenuMore = findViewById(R.id.head_menu_more);
        this.headMenuMore.setOnClickListener(this);

        modeStockView = findViewById(R.id.mode_stock);
        modeStockView.setOnClickListener(this);
        modeDdeView = findViewById(R.id.mode_dde);
        modeDdeView.setOnClickListener(this);
        modeZjlView = findViewById(R.id.mode_zjl);
        modeZjlView.setOnClickListener(this);

        this.header = (DzhHeader) findViewById(R.id.tablelayout_title);
        this.header.setOnHeaderButtonClickListener(this);
        this.header.setup(this, this);
        this.tableLayout = (TableLayoutGroup) findViewById(R.id.table_tableLayout);
        this.tableLayout.setContinuousLoading(true);
        // Load-more ends at once because the whole watchlist arrives through one batched request.
        this.tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void onLoadMore(int position) {
                SelfSelectedStockScreen.this.tableLayout.finishLoading();
            }

            @Override
            public void onRefresh() {
                // A refresh sends a request only when the watchlist has codes; otherwise it just
                // ends the loading state so the indicator does not stay on.
                if (SelfSelectedStockScreen.this.selfStockManager.getSelfStockVectorSize() > 0) {
                    SelfSelectedStockScreen.this.header.startRefreshing();
                    SelfSelectedStockScreen.this.requestSelfStockData();
                    return;
                }
                SelfSelectedStockScreen.this.tableLayout.finishLoading();
            }
        });
        this.tableLayout.setOnContentScrollChangeListener(new TableLayoutGroup.ContentScrollListener() {
            @Override
            public void onScrollChanged(int newScroll, int maxScroll) {
            }
        });
        this.tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onColumnClick(int column) {
                // Clicking the current sort column flips sortOrder between 0 and 1; clicking
                // another column selects it with order 0. Example: clicking column 2 twice gives
                // order 0, then 1.
                byte order;
                boolean ascending = true;
                if (SelfSelectedStockScreen.this.sortColumn == column) {
                    SelfSelectedStockScreen selfSelectedStockScreen = SelfSelectedStockScreen.this;
                    if (SelfSelectedStockScreen.this.sortOrder == (byte) 0) {
                        order = (byte) 1;
                    } else {
                        order = (byte) 0;
                    }
                    selfSelectedStockScreen.sortOrder = order;
                } else {
                    SelfSelectedStockScreen.this.sortColumn = column;
                    SelfSelectedStockScreen.this.sortOrder = (byte) 0;
                }
                TableLayoutGroup tableLayoutGroup = SelfSelectedStockScreen.this.tableLayout;
                if (SelfSelectedStockScreen.this.sortOrder == (byte) 0) {
                    ascending = false;
                }
                // The table is only told the column and direction; the rows themselves are
                // reordered by sortRows.
                tableLayoutGroup.setSortColumn(column, ascending);
                SelfSelectedStockScreen.this.sortRows();
            }

            @Override
            public void onRowLongClick(TableLayoutGroup.TableRow2 row) {
            }

            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 row, int position) {
                // Rebuilds a StockVo for every row in table order so the stock screen can page
                // through the whole watchlist; selectedIndex stays 0 if the clicked row is not
                // found in the model.
                List<TableLayoutGroup.TableRow2> dataModel = SelfSelectedStockScreen.this.tableLayout.getDataModel();
                Vector<StockVo> stocks = new Vector<>();
                int selectedIndex = 0;
                for (int index = 0; index < dataModel.size(); index++) {
                    TableLayoutGroup.TableRow2 item = dataModel.get(index);
                    selectedIndex = item == row ? index : selectedIndex;
                    // values[0] is the name cell and extras[0] the code stored by findOrCreateRow.
                    stocks.add(new StockVo(item.values[0], (String) item.extras[0], item.dataFlag, item.isA50));
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("stock_vo", stocks.get(selectedIndex));
                StockNavigator.openStock(SelfSelectedStockScreen.this, stocks, selectedIndex, bundle);
            }
        });
        // The flag is loaded from the database only while the config copy is 0; if it is still 0
        // after that, it is set to 1 and written back under the same key, so later calls that read
        // the stored 1 skip this branch.
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        if (this.userConfig.getShowMineStockPop() == 0) {
            this.userConfig.setShowMineStockPop(databaseManager.getInt("SHOW_MINE_STOCK_POP"));
        }
        if (this.userConfig.getShowMineStockPop() == 0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                }
            }, 100);
            this.userConfig.setShowMineStockPop(1);
            databaseManager.putInt("SHOW_MINE_STOCK_POP", this.userConfig.getShowMineStockPop());
        }
        // The handle is closed only after both the read and the possible write.
        databaseManager.close();
        Intent intent = getIntent();
        if (intent != null) {
            this.mode = intent.getIntExtra("mode", 101);
        }
        // Tab selection and table layout are both derived from mode, so they are set together here
        // and in switchMode.
        updateModeButtons();
        initTableByMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows of stocks taken off the watchlist meanwhile (on a stock's screen) are dropped.
        Iterator<TableLayoutGroup.TableRow2> it = this.rows.iterator();
        while (it.hasNext()) {
            if (!this.selfStockManager.isSelfStock((String) it.next().extras[0])) {
                it.remove();
            }
        }
        // The pruned rows are pushed at once so removed stocks vanish before fresh data arrives; a
        // request follows only while the watchlist is non-empty.
        this.tableLayout.refreshData(this.rows, 0);
        if (this.selfStockManager.getSelfStockVectorSize() > 0) {
            this.header.startRefreshing();
            requestSelfStockData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resets the table for the current mode: picks field set, titles and clickable flags, logs a
     * per-mode user action code, clears both the row list and the table data, and resets the sort
     * to none with order 0. A mode other than 101, 106 or 107 keeps the previous field set, titles
     * and flags.
     */
    private void initTableByMode() {
        boolean ascending = false;
        if (mode == 101) {
            Functions.statisticsUserAction("", 1001);
            this.fieldSetCode = 33273;
            this.sortColumn = -1;
            // Must have one entry per header title so sort checks and row arrays line up by column
            // index.
            this.columnClickable = new boolean[]{false, true, true, false, false, true, true, false, false, true, true, true, true, true, true, true};
            this.headerTitles = getResources().getStringArray(R.array.cash_table_header);
        } else if (mode == 106) {
            Functions.statisticsUserAction("", 1126);
            this.fieldSetCode = 34944;
            this.sortColumn = -1;
            this.headerTitles = getResources().getStringArray(R.array.level2_table_header);
            this.columnClickable = new boolean[]{false, true, true, true, true, true, true, true, true, true};
        } else if (mode == 107) {
            Functions.statisticsUserAction("", 1125);
            this.fieldSetCode = 38032;
            this.sortColumn = -1;
            this.headerTitles = getResources().getStringArray(R.array.sv_table_header);
            this.columnClickable = new boolean[]{false, true, true, true, true, true, true, true};
        }
        // Clearing matters because findOrCreateRow reuses rows whose arrays are sized for the
        // column count of the mode they were made in.
        this.rows.clear();
        this.tableLayout.clearData();
        this.tableLayout.setHeaderColumn(this.headerTitles);
        this.tableLayout.setColumnClickable(this.columnClickable);

        // sortOrder was just set to 0, so ascending stays false and the table gets column -1 with
        // descending.
        this.sortOrder = (byte) 0;
        TableLayoutGroup tableLayoutGroup = this.tableLayout;
        int column = this.sortColumn;
        if (this.sortOrder != (byte) 0) {
            ascending = true;
        }
        tableLayoutGroup.setSortColumn(column, ascending);
    }

    /**
     * Builds one packet per slice of up to 50 codes and sends them all in a single request; an
     * empty watchlist sends nothing. Example: 120 codes give slices starting at 0, 50 and 100,
     * asked for as index ranges 0-49, 50-99 and 100-149. Each packet starts with 107 and the
     * current fieldSetCode, which handleResponse checks on the way back.
     */
    public void requestSelfStockData() {
        int size = this.selfStockManager.getSelfStockVectorSize();
        if (size > 0) {
            // One packet per batch of up to 50 stock codes
            List<PacketWriter> packetList = new ArrayList();
            int index = 0;
            do {
                PacketWriter writer = new PacketWriter(2955);
                writer.writeShort(107);
                writer.writeShort(this.fieldSetCode);
                writer.writeStringVector(this.selfStockManager.getSelfStockCodeVector(index, (index + 50) - 1));
                packetList.add(writer);
                index += 50;
            } while (index < size);
            // Built and registered once; later calls only swap its packet list, so responses keep
            // matching selfStockRequest by identity.
            if (this.selfStockRequest == null) {
                this.selfStockRequest = new PacketRequest();
                this.selfStockRequest.setMode(PacketRequest.RequestMode.BEFRORE_LOGIN);
                registRequestListener(this.selfStockRequest);
                setAutoRequest(this.selfStockRequest);
            }
            this.selfStockRequest.setPacketList(packetList);
            sendRequest(this.selfStockRequest);
        }
    }

    /**
     * Searches rows linearly by the code in extras[0]; a miss appends a new row sized to
     * headerTitles. Either way every cell is reset to "--" with color -1, so any column a layout
     * does not write shows "--" rather than text from an earlier response.
     */
    private TableLayoutGroup.TableRow2 findOrCreateRow(String stockCode) {
        TableLayoutGroup.TableRow2 row2;
        Iterator<TableLayoutGroup.TableRow2> it = this.rows.iterator();
        TableLayoutGroup.TableRow2 row3 = null;
        while (it.hasNext()) {
            row2 = it.next();
            if (stockCode.equals(row2.extras[0])) {
                row3 = row2;
                break;
            }
        }
        row2 = row3;
        if (row2 == null) {
            row2 = new TableLayoutGroup.TableRow2();
            row2.extras = new Object[]{stockCode};
            String[] titles = new String[this.headerTitles.length];
            int[] colors = new int[this.headerTitles.length];
            row2.values = titles;
            row2.colors = colors;
            this.rows.add(row2);
        }
        Arrays.fill(row2.values, "--");
        Arrays.fill(row2.colors, -1);
        return row2;
    }

    /**
     * Stops the refresh indicator for its own request before parsing, so it ends even when the
     * packet is missing or rejected. Each record is read strictly in wire order; one missed or
     * extra read shifts every later field, which is why reads whose values go unused are still
     * made.
     */
    @Override
    public void handleResponse(Request2 request, Response2 response) {
        PacketResponse packetResponse = (PacketResponse) response;
        if (packetResponse != null) {
            if (request == this.selfStockRequest) {
                this.header.stopRefreshing();
            }
            PacketResponse.Packet pack = packetResponse.getPacket();
            if (pack == null) {
                return;
            }
            if (pack.type == 2955) {
                PacketReader reader = new PacketReader(pack.data);
                int MarketType = reader.readShort();
                int FieldSetCode = reader.readShort();
                // Only responses echoing 107 and the current field set are parsed.
                if (MarketType != 107 || FieldSetCode != this.fieldSetCode) {
                    return;
                }
                // The short after the field set is skipped; count then gives the number of records
                // that follow.
                reader.readShort();
                int count = reader.readShort();
                int i;
                // 33273 is 32768 + 505, so bit 15 is set and each record here ends with the flag
                // byte read below.
                if (FieldSetCode == 33273) {
                    for (i = 0; i < count; i++) {
                        String szLabel = reader.readString();
                        TableLayoutGroup.TableRow2 row = findOrCreateRow(szLabel);
                        String[] text = row.values;
                        int[] textColor = row.colors;
                        text[0] = reader.readString();
                        textColor[0] = -25600;
                        // WDBS is passed to every price formatter in this record, so all its price
                        // cells share it.
                        int WDBS = reader.readByte();
                        int nDataFlag = reader.readByte();
                        int ZSTP = reader.readInt();
                        reader.readInt();
                        int ZXJP = reader.readInt();
                        int ZGP = reader.readInt();
                        int ZDP = reader.readInt();
                        int ZCJS = reader.readInt();
                        reader.readShort();
                        int SBBS = reader.readInt();
                        int ZF = reader.readShort();
                        int LIANGB = reader.readShort();
                        int Zhangfu = reader.readShort();
                        int Zhangsu = reader.readShort();
                        int vDBBZ = reader.readByte();
                        int ZBS = reader.readInt();
                        int ZBC = reader.readInt();
                        // Bit 15 of the field set marks a trailing flag byte
                        boolean isA50 = false;
                        if (((FieldSetCode >>> 15) & 1) != 0) {
                            isA50 = (reader.readByte() & 1) == 1;
                        }
                        text[1] = NumberFormatter.formatDecimal(ZXJP, WDBS);
                        // Change rate and change reuse the latest price's color, so the three
                        // cells always agree.
                        textColor[1] = NumberFormatter.getPriceColor(ZXJP, ZSTP);
                        text[2] = NumberFormatter.formatChangeRate(ZXJP, ZSTP);
                        textColor[2] = textColor[1];
                        text[3] = NumberFormatter.formatChange(ZXJP, ZSTP, WDBS);
                        textColor[3] = textColor[1];
                        text[4] = NumberFormatter.formatDecimal(ZSTP, WDBS);
                        textColor[4] = -1;
                        // ZCJS is multiplied by 10000 after decoding; SBBS is formatted as
                        // decoded.
                        text[5] = Functions.formatVolume(NumberFormatter.decodeAmount(SBBS));
                        textColor[5] = -256;
                        text[6] = Functions.formatVolume(NumberFormatter.decodeAmount(ZCJS) * 10000L);
                        textColor[6] = -16711681;
                        text[7] = NumberFormatter.formatDecimal(ZGP, WDBS);
                        textColor[7] = NumberFormatter.getPriceColor(ZGP, ZSTP);
                        text[8] = NumberFormatter.formatDecimal(ZDP, WDBS);
                        textColor[8] = NumberFormatter.getPriceColor(ZDP, ZSTP);
                        // Amplitude uses high minus low against ZSTP, the same base used for the
                        // price colors.
                        text[9] = NumberFormatter.formatAmplitude(ZGP - ZDP, ZSTP);
                        textColor[9] = -1;
                        text[10] = NumberFormatter.formatRate(Zhangfu, text[1]);
                        // Adding 10000 turns the sign test into a price comparison: Zhangfu -150
                        // gives 9850 against 10000 and is colored like a price below its base.
                        textColor[10] = NumberFormatter.getPriceColor(Zhangfu + 10000, 10000);
                        text[11] = NumberFormatter.formatNumber(LIANGB);
                        textColor[11] = -256;
                        text[12] = NumberFormatter.formatDecimal(ZF, 2);
                        textColor[12] = -1;
                        // Zhangsu is in hundredths: 235 is shown as 2.35.
                        text[13] = NumberFormatter.formatDecimal(((float) Zhangsu) / 100.0f, 2);
                        textColor[13] = NumberFormatter.getSignColor(Zhangsu);
                        text[14] = NumberFormatter.formatNumber(ZBS);
                        textColor[14] = -256;
                        text[15] = NumberFormatter.formatNumber(ZBC);
                        textColor[15] = -1;
                        // A vDBBZ of 1 overrides the name color set above, and any positive value
                        // also marks the row special.
                        if (vDBBZ == 1) {
                            textColor[0] = -1;
                        }
                        row.stockType = Functions.getStockType(szLabel);
                        row.dataFlag = nDataFlag;
                        row.isA50 = isA50;
                        if (vDBBZ > 0) {
                            row.isSpecial = true;
                        } else {
                            row.isSpecial = false;
                        }
                        // Moves the refreshed row into place under the active sort; with no sort
                        // it keeps its list position.
                        insertSorted(row);
                    }
                } else if (FieldSetCode == 34944) {
                    for (i = 0; i < count; i++) {
                        String szLabel = reader.readString();
                        TableLayoutGroup.TableRow2 row = findOrCreateRow(szLabel);
                        String[] text = row.values;
                        int[] textColor = row.colors;
                        text[0] = reader.readString();
                        textColor[0] = -25600;
                        int WDBS = reader.readByte();
                        int nDataFlag = reader.readByte();
                        int ZSTP = reader.readInt();
                        reader.readInt();
                        int ZXJP = reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        int vDBBZ = reader.readByte();
                        // Columns 1 to 7 are read straight from the wire in order: two shorts,
                        // three ints and two bytes, all given one shared color.
                        text[1] = NumberFormatter.formatDecimal(reader.readShort(), 3);
                        text[2] = NumberFormatter.formatDecimal(reader.readShort(), 3);
                        text[3] = NumberFormatter.formatDecimal(reader.readInt(), 3);
                        text[4] = NumberFormatter.formatDecimal(reader.readInt(), 3);
                        text[5] = NumberFormatter.formatDecimal(reader.readInt(), 3);
                        text[6] = NumberFormatter.formatDecimal(reader.readByte(), 0);
                        text[7] = NumberFormatter.formatDecimal(reader.readByte(), 0);
                        for (int j = 1; j < 8; j++) {
                            textColor[j] = -4144960;
                        }
                        // In this layout the latest price and its change rate fill the last two
                        // columns.
                        text[8] = NumberFormatter.formatDecimal(ZXJP, WDBS);
                        textColor[8] = NumberFormatter.getPriceColor(ZXJP, ZSTP);
                        text[9] = NumberFormatter.formatChangeRate(ZXJP, ZSTP);
                        textColor[9] = textColor[8];
                        if (vDBBZ == 1) {
                            textColor[0] = -1;
                        }
                        boolean Is_A50 = false;
                        if (((FieldSetCode >>> 15) & 1) != 0) {
                            Is_A50 = (reader.readByte() & 1) == 1;
                        }
                        row.stockType = Functions.getStockType(szLabel);
                        row.dataFlag = nDataFlag;
                        row.isA50 = Is_A50;
                        if (vDBBZ > 0) {
                            row.isSpecial = true;
                        } else {
                            row.isSpecial = false;
                        }
                        insertSorted(row);
                    }
                } else if (FieldSetCode == 38032) {
                    for (i = 0; i < count; i++) {
                        String szLabel = reader.readString();
                        TableLayoutGroup.TableRow2 row = findOrCreateRow(szLabel);
                        String[] text = row.values;
                        int[] textColor = row.colors;
                        text[0] = reader.readString();
                        textColor[0] = -25600;
                        int WDBS = reader.readByte();
                        int nDataFlag = reader.readByte();
                        int ZSTP = reader.readInt();
                        reader.readInt();
                        int ZXJP = reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        long ZCJL = NumberFormatter.decodeAmount(reader.readInt());
                        long noTradeCount = 0;
                        long tradeCount = 0;
                        int increase = 0;
                        // Optional blocks are present only when their bit is set in the field set
                        if (((FieldSetCode >>> 4) & 1) != 0) {
                            increase = reader.readShort();
                        }
                        int vDBBZ = reader.readByte();
                        if (((FieldSetCode >>> 10) & 1) != 0) {
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                        }
                        // Only the first two of these eight values feed the table; the other six
                        // are still read to keep the reader aligned, and their decoded results are
                        // dropped.
                        if (((FieldSetCode >>> 12) & 1) != 0) {
                            int tradeAmount = reader.readInt();
                            int noTradeAmount = reader.readInt();
                            int bigSellTradeCount = reader.readInt();
                            int bigSellNoTradeCount = reader.readInt();
                            int dealCount = reader.readInt();
                            int receiveCount = reader.readInt();
                            int toTrade = reader.readInt();
                            int total = reader.readInt();
                            tradeCount = NumberFormatter.decodeAmount(tradeAmount);
                            noTradeCount = NumberFormatter.decodeAmount(noTradeAmount);
                            NumberFormatter.decodeAmount(bigSellTradeCount);
                            NumberFormatter.decodeAmount(bigSellNoTradeCount);
                            NumberFormatter.decodeAmount(dealCount);
                            NumberFormatter.decodeAmount(receiveCount);
                            NumberFormatter.decodeAmount(toTrade);
                            NumberFormatter.decodeAmount(total);
                        }
                        // Without bit 12 both counts stay 0 and so does the difference. Example:
                        // trade 5000 and no-trade 3000 give 2000; column 1 shows 2000 with its
                        // sign color and column 2 shows abs(2000) as a ratio of ZCJL.
                        long IPankouCha = tradeCount - noTradeCount;
                        String chaStr = NumberFormatter.formatRatio(Math.abs(IPankouCha), ZCJL);
                        if (vDBBZ == 1) {
                            textColor[0] = -1;
                        }
                        text[1] = Functions.formatVolume(IPankouCha);
                        textColor[1] = NumberFormatter.getSignColor(IPankouCha);
                        text[3] = Functions.formatVolume(tradeCount);
                        textColor[3] = -65536;
                        text[4] = Functions.formatVolume(noTradeCount);
                        textColor[4] = -11753174;
                        text[2] = chaStr;
                        textColor[2] = textColor[1];
                        // Volume is multiplied by 10000 before formatting, as in the 33273 layout.
                        text[5] = Functions.formatVolume(10000L * ZCJL);
                        textColor[5] = -16711681;
                        // Column 7 is "--" whenever the latest price formats as "--"; otherwise
                        // increase gets the same 10000 offset as Zhangfu above, so 120 becomes
                        // 10120 against 10000, and "%" is appended to any value but "--".
                        String zf = NumberFormatter.formatDecimal(ZXJP, WDBS);
                        if (zf.equals("--")) {
                            text[7] = "--";
                        } else {
                            text[7] = NumberFormatter.formatChangeRatio(increase + 10000, 10000);
                        }
                        if (!"--".equals(text[7])) {
                            text[7] = text[7] + "%";
                        }
                        textColor[7] = -16711681;
                        // Column 6 compares the latest price with ZSTP, gets "%" unless it is
                        // "--", and is colored like the price.
                        text[6] = NumberFormatter.formatChangeRatio(ZXJP, ZSTP);
                        if (!"--".equals(text[6])) {
                            text[6] = text[6] + "%";
                        }
                        textColor[6] = NumberFormatter.getPriceColor(ZXJP, ZSTP);
                        boolean isA50 = false;
                        if (((FieldSetCode >>> 15) & 1) != 0) {
                            isA50 = (reader.readByte() & 1) == 1;
                        }
                        row.stockType = Functions.getStockType(szLabel);
                        row.dataFlag = nDataFlag;
                        row.isA50 = isA50;
                        if (vDBBZ > 0) {
                            row.isSpecial = true;
                        } else {
                            row.isSpecial = false;
                        }
                        insertSorted(row);
                    }
                }
                reader.close();
            }
            // The whole row list goes to the table once per response rather than once per record.
            if (this.selfStockManager.getSelfStockVectorSize() > 0) {
                this.tableLayout.refreshData(this.rows, 0);
            }
        }
    }

    /**
     * Only failures of its own request stop the indicator and show a toast.
     */
    @Override
    public void netException(Request2 request, Exception exception) {
        if (request == this.selfStockRequest) {
            this.header.stopRefreshing();
            showToast(R.string.request_data_exception);
        }
    }

    /**
     * A timeout of its own request only stops the indicator, with no message.
     */
    @Override
    public void handleTimeout(Request2 request) {
        if (request == this.selfStockRequest) {
            this.header.stopRefreshing();
        }
    }

    /**
     * Moves one updated row earlier in rows to keep the active sort. It compares the row with each
     * row before its current index and moves it in front of the first one it should precede: with
     * order 0 the first smaller value, otherwise the first larger one. Equal values never move it,
     * and nothing happens without a valid clickable sort column.
     */
    private void insertSorted(TableLayoutGroup.TableRow2 row) {
        if (this.sortColumn >= 0 && this.sortColumn < this.columnClickable.length && this.columnClickable[this.sortColumn]) {
            int idx = this.rows.indexOf(row);
            int i = 0;
            while (i < idx) {
                String strValue1 = this.rows.get(i).values[this.sortColumn];
                String strValue2 = row.values[this.sortColumn];
                double value1 = 0.0d;
                try {
                    // Cell text becomes a number by its suffix: "万" multiplies by 10000, "亿" by
                    // 100000000 and "%" is just stripped, so "1.5万" becomes 15000 and "2.3%"
                    // becomes 2.3.
                    if (strValue1.endsWith("万")) {
                        value1 = Double.parseDouble(strValue1.substring(0, strValue1.length() - 1)) * 10000.0d;
                    } else if (strValue1.endsWith("亿")) {
                        value1 = Double.parseDouble(strValue1.substring(0, strValue1.length() - 1)) * 1E08;
                    } else if (strValue1.endsWith("%")) {
                        value1 = Double.parseDouble(strValue1.substring(0, strValue1.length() - 1));
                    } else {
                        value1 = Double.parseDouble(strValue1);
                    }
                } catch (NumberFormatException e) {
                    // non-numeric text is compared as 0
                }
                double value2 = 0.0d;
                try {
                    if (strValue2.endsWith("万")) {
                        value2 = Double.parseDouble(strValue2.substring(0, strValue2.length() - 1)) * 10000.0d;
                    } else if (strValue2.endsWith("亿")) {
                        value2 = Double.parseDouble(strValue2.substring(0, strValue2.length() - 1)) * 1E08;
                    } else if (strValue2.endsWith("%")) {
                        value2 = Double.parseDouble(strValue2.substring(0, strValue2.length() - 1));
                    } else {
                        value2 = Double.parseDouble(strValue2);
                    }
                } catch (NumberFormatException e2) {
                    // non-numeric text is compared as 0
                }
                // Order 0 puts the row ahead of the first smaller value, so larger values come
                // first; any other order does the reverse.
                if (this.sortOrder != (byte) 0) {
                    if (value1 > value2) {
                        this.rows.remove(row);
                        this.rows.add(i, row);
                        return;
                    }
                } else if (value1 < value2) {
                    this.rows.remove(row);
                    this.rows.add(i, row);
                    return;
                }
                i++;
            }
        }
    }

    /**
     * Sorts the whole list in place after a header click: each position i is compared with every
     * later j, and the pair is swapped when out of order, using the same suffix parsing as
     * insertSorted; then the table is refreshed. rows is a LinkedList, so each get and set walks
     * the list on top of the n squared comparisons. When the column is not valid and clickable,
     * nothing happens, not even a refresh.
     */
    private void sortRows() {
        if (this.sortColumn >= 0 && this.sortColumn < this.columnClickable.length && this.columnClickable[this.sortColumn]) {
            for (int i = 0; i < this.rows.size() - 1; i++) {
                for (int j = i + 1; j < this.rows.size(); j++) {
                    TableLayoutGroup.TableRow2 temp;
                    String strValue1 = this.rows.get(i).values[this.sortColumn];
                    String strValue2 = this.rows.get(j).values[this.sortColumn];
                    double value1 = 0.0d;
                    try {
                        if (strValue1.endsWith("万")) {
                            value1 = Double.parseDouble(strValue1.substring(0, strValue1.length() - 1)) * 10000.0d;
                        } else if (strValue1.endsWith("亿")) {
                            value1 = Double.parseDouble(strValue1.substring(0, strValue1.length() - 1)) * 1E08;
                        } else if (strValue1.endsWith("%")) {
                            value1 = Double.parseDouble(strValue1.substring(0, strValue1.length() - 1));
                        } else {
                            value1 = Double.parseDouble(strValue1);
                        }
                    } catch (NumberFormatException e) {
                        // non-numeric text is compared as 0
                    }
                    double value2 = 0.0d;
                    try {
                        if (strValue2.endsWith("万")) {
                            value2 = Double.parseDouble(strValue2.substring(0, strValue2.length() - 1)) * 10000.0d;
                        } else if (strValue2.endsWith("亿")) {
                            value2 = Double.parseDouble(strValue2.substring(0, strValue2.length() - 1)) * 1E08;
                        } else if (strValue2.endsWith("%")) {
                            value2 = Double.parseDouble(strValue2.substring(0, strValue2.length() - 1));
                        } else {
                            value2 = Double.parseDouble(strValue2);
                        }
                    } catch (NumberFormatException e2) {
                        // non-numeric text is compared as 0
                    }
                    // Order 0 swaps when the earlier value is smaller, giving larger values first:
                    // 3, 7, 5 becomes 7, 3, 5 after i = 0 and 7, 5, 3 after i = 1.
                    if (this.sortOrder != (byte) 0) {
                        if (value1 > value2) {
                            temp = this.rows.get(i);
                            this.rows.set(i, this.rows.get(j));
                            this.rows.set(j, temp);
                        }
                    } else if (value1 < value2) {
                        temp = this.rows.get(i);
                        this.rows.set(i, this.rows.get(j));
                        this.rows.set(j, temp);
                    }
                }
            }
            this.tableLayout.refreshData(this.rows, 0);
        }
    }

    /**
     * Replaces the header reference found in init with the one passed in; later refresh calls use
     * whichever was set last.
     */
    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.style = 8232;
        headerConfig.title = context.getResources().getString(R.string.home_group_self_stock);
    }

    /**
     * Tag 0 closes the screen, 2 forces a refresh, 3 opens stock search and other tags do nothing;
     * the click is always reported as handled. Each tag must be an Integer or the cast throws.
     */
    @Override
    public boolean onHeaderButtonClick(View view) {
        switch (((Integer) view.getTag()).intValue()) {
            case 0:
                finish();
                break;
            case 2:
                this.header.setMoreRefresh(true);
                this.header.startRefreshing();
                requestSelfStockData();
                break;
            case 3:
                startActivity(new Intent(this, SearchStockScreen.class));
                break;
        }
        return true;
    }

    /**
     * The head menu buttons repeat the header's close, search and refresh actions, and the three
     * tabs switch mode.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.head_menu_left) {
            finish();
        } else if (id == R.id.head_menu_right) {
            Intent intent = new Intent(this, SearchStockScreen.class);
            startActivity(intent);
        } else if (id == R.id.head_menu_more) {
            this.header.setMoreRefresh(true);
            this.header.startRefreshing();
            requestSelfStockData();
        } else if (id == R.id.mode_stock) {
            switchMode(101);
        } else if (id == R.id.mode_dde) {
            switchMode(106);
        } else if (id == R.id.mode_zjl) {
            switchMode(107);
        }
    }

    /**
     * Rebuilds the table for the new mode and requests fresh data; the rows were cleared, so the
     * table stays empty until the response arrives, and for good if the watchlist is empty.
     */
    private void switchMode(int newMode) {
        this.mode = newMode;
        updateModeButtons();
        initTableByMode();
        requestSelfStockData();
    }

    /**
     * Exactly one tab is selected for 101, 106 or 107; any other mode leaves the tabs as they
     * were, and nothing happens until init has found all three views.
     */
    private void updateModeButtons() {
        if (modeStockView != null && modeDdeView != null && modeZjlView != null) {
            switch (mode) {
                case 101:
                    modeStockView.setSelected(true);
                    modeDdeView.setSelected(false);
                    modeZjlView.setSelected(false);
                    break;
                case 106:
                    modeStockView.setSelected(false);
                    modeDdeView.setSelected(true);
                    modeZjlView.setSelected(false);
                    break;
                case 107:
                    modeStockView.setSelected(false);
                    modeDdeView.setSelected(false);
                    modeZjlView.setSelected(true);
                    break;
            }
        }
    }

    /**
     * Only BLACK and WHITE change the table background and theme and refresh the header, each step
     * skipped while its view is unset; other states and null get only the base class handling.
     */
    @Override
    public void applyTheme(ScreenState state) {
        super.applyTheme(state);
        if (state != null) {
            switch (state) {
                case BLACK:
                    if (this.tableLayout != null) {
                        this.tableLayout.setBackgroundColor(getResources().getColor(R.color.theme_black_market_list_bg));
                        this.tableLayout.changeTheme(state);
                    }
                    if (this.header != null) {
                        this.header.refresh();
                        return;
                    }
                    return;
                case WHITE:
                    if (this.tableLayout != null) {
                        this.tableLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_market_list_bg));
                        this.tableLayout.changeTheme(state);
                    }
                    if (this.header != null) {
                        this.header.refresh();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
