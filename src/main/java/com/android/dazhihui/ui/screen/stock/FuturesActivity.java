/*
 * Shows a sortable, paged table of quotes for one futures market taken from the launching intent,
 * or for the first child of a menu market. The first call builds the header and table, resolves
 * the market, resets the table and sends the first request. Each later request comes from a table
 * scroll, the refresh button, a header popup choice or a sort click. Every request is a type 2938
 * packet built from the shared fields marketId, sortOrder, sortType and pageSize, and carries its
 * start row as user data. handleResponse decodes the reply into rows at that start and stops the
 * header's refresh indicator.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.adapter.PopupListAdpater;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FuturesActivity extends BaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * One flag per header column, so only column 2 can be clicked for sorting. Its length matches
     * the 13-entry default header, and initViews swaps in a 15-entry copy for the two extra
     * columns.
     */
    boolean[] columnClickable = {false, false, true, false, false, false, false, false, false, false, false, false, false};
    /**
     * Loaded from resources; resetTable overwrites index 0 with the current market name before
     * handing the array back to the table.
     */
    String[] headers;
    private String[] columnNames = null;
    /**
     * Sent as single bytes in every request; resetTable restores 0 and 1, and onSortColumnClick
     * changes them.
     */
    private int sortType = 0;
    private int sortOrder = 1;
    private int pageSize = AppConfig.getInstance().getPageSize();
    private TableLayoutGroup tableLayoutGroup;
    private int marketId;
    /**
     * Sent by requestData as the first row to fetch. The initializer, resetTable and
     * onSortColumnClick each set it to 0, so requestData always asks for the top of the list.
     */
    private int startPosition = 0;
    private int endPosition = 0;
    private String marketName = null;
    private String menuName = null;
    /**
     * Parallel to childIds. Both are filled from the menu's child list and are null when the
     * market has no submenu; configureHeader also nulls childNames when the submenu is trivial.
     */
    private String[] childNames = null;
    private int[] childIds = null;
    private boolean isFutures = true;
    private DzhHeader header = null;
    private AppConfig appConfig = AppConfig.getInstance();
    /**
     * When set, each request ends with an extra byte of 1, and each reply row carries a list of
     * pairs that fills two extra columns.
     */
    private boolean isBohai = false;

    @Override
    public void init(Bundle savedInstanceState) {
        // initViews must run before header.setup, because configureHeader reads menuName and
        // childNames, which initMarket sets. requestData comes last so the first request uses the
        // resolved marketId; without a market it goes out with id 0.
        setContentView(R.layout.market_tablelayout_activity);
        this.header = (DzhHeader) findViewById(R.id.tablelayout_title);
        this.header.setOnHeaderButtonClickListener(this);
        initViews();
        this.header.setup(this, this);
        requestData(true);
    }

    private void initViews() {
        // The intent must carry extras, since they are read here without a check.
        Bundle extras = getIntent().getExtras();
        this.headers = getResources().getStringArray(R.array.future_table_header);
        this.tableLayoutGroup = (TableLayoutGroup) findViewById(R.id.table_tableLayout);
        MarketVo market = (MarketVo) extras.getParcelable("market_vo");
        if (market != null && "渤海商品".equals(market.getName())) {
            // this market carries two extra columns
            this.headers = getResources().getStringArray(R.array.future_table_header_bohai);
            // Fifteen flags, matching the 15 cells handleResponse builds for each row of this
            // market.
            this.columnClickable = new boolean[]{false, false, true, false, false, false, false, false, false, false, false, false, false, false, false};
            this.isBohai = true;
        }
        // The table is first set up with the resource header. resetTable then replaces column 0
        // with the market name, but only when a market was passed.
        initTable();
        if (market != null) {
            initMarket();
            resetTable();
        }
    }

    private void initTable() {
        this.tableLayoutGroup.setHeaderColumn(this.headers);
        this.tableLayoutGroup.setColumnClickable(this.columnClickable);
        this.tableLayoutGroup.setContinuousLoading(true);
        // Marks column 0 as the sort column at start, with the direction taken from the initial
        // sortOrder of 1.
        this.tableLayoutGroup.setSortColumn(0, this.sortOrder != 0);
        this.tableLayoutGroup.setOnContentScrollChangeListener(new TableLayoutGroup.ContentScrollListener() {
            @Override
            public void onScrollChanged(int newCurrentBeginPosition, int oldCurrentBeginPosition) {
                // Each new first-visible row asks for one page starting there. The reply reads
                // that start back from the request's user data, so rows land where they were
                // requested.
                FuturesActivity.this.requestPage(newCurrentBeginPosition, FuturesActivity.this.pageSize, true);
            }
        });
        this.tableLayoutGroup.setColumnClickable(this.columnClickable);
        this.tableLayoutGroup.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onColumnClick(int id) {
                FuturesActivity.this.onSortColumnClick(id);
            }

            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 rowData, int index) {
                // Copies every loaded row into a StockVo list, so the stock screen can page
                // through the whole table. The clicked row is found by identity. For rows [A, B,
                // C] and a click on B, id ends as 1; a row not in the model leaves id at 0. Values
                // 1 to 3 are price, change rate and change in both layouts, because the
                // extra-column shift only moves cells 4 and up.
                List<TableLayoutGroup.TableRow2> list = FuturesActivity.this.tableLayoutGroup.getDataModel();
                int id = 0;
                Vector<StockVo> data = new Vector<>();
                for (int i = 0; i < list.size(); i++) {
                    TableLayoutGroup.TableRow2 row = list.get(i);
                    id = row == rowData ? i : id;
                    data.add(new StockVo(row.values[0], row.code, row.stockType, row.trendFlag, row.values[1], row.values[2], row.values[3]));
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("stock_vo", data.get(id));
                StockNavigator.openStock(FuturesActivity.this, data, id, bundle);
            }

            @Override
            public void onRowSelected(TableLayoutGroup.TableRow2 rowData) {
            }
        });
    }

    private void initMarket() {
        MarketVo market = (MarketVo) getIntent().getExtras().getParcelable("market_vo");
        if (market != null) {
            ArrayList<MarketVo> list = null;
            this.menuName = null;
            this.childNames = null;
            this.childIds = null;
            this.marketId = 0;
            // A menu market is replaced by its children from MarketManager. A non-menu market, or
            // a menu with no children, is shown directly.
            if (market.isMenu()) {
                list = MarketManager.get().getChildList(market.getName());
            }
            if (list == null || list.size() == 0) {
                this.menuName = market.getName();
                this.marketId = market.getId();
                this.marketName = this.menuName;
                if (market.getType() == 7 || market.getType() == 8) {
                    this.isFutures = true;
                } else {
                    this.isFutures = false;
                }
            } else {
                // With children, the first child becomes the current market and header title, and
                // all names and ids feed the header popup.
                this.childNames = new String[list.size()];
                this.childIds = new int[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    this.childNames[i] = list.get(i).getName();
                    this.childIds[i] = list.get(i).getId();
                }
                this.menuName = market.getName();
                this.marketName = this.childNames[0];
                this.marketId = this.childIds[0];
                if (list.get(0).getType() == 7 || list.get(0).getType() == 8) {
                    this.isFutures = true;
                } else {
                    this.isFutures = false;
                }
            }
        }
    }

    private void resetTable() {
        // Restores the default sort and paging and empties the table. Callers run this before
        // requestData so the next request starts from row 0 with the default order.
        this.sortType = 0;
        this.sortOrder = 1;
        this.startPosition = 0;
        this.endPosition = 0;
        this.pageSize = AppConfig.getInstance().getPageSize();
        this.tableLayoutGroup.clearData();
        this.headers[0] = this.marketName;
        this.tableLayoutGroup.setHeaderColumn(this.headers);
    }

    private void requestData(boolean isRefresh) {
        // The packet layout is: market id (short), sort order (byte), sort type (byte), start row
        // (short), row count (short), then, for this market only, one extra byte of 1. Example:
        // marketId -2 is written as -2 & 65535 = 65534.
        PacketWriter packet = new PacketWriter(2938);
        // negative market ids are sent as unsigned 16-bit values
        packet.writeShort(this.marketId < 0 ? this.marketId & 65535 : this.marketId);
        packet.writeByte(this.sortOrder);
        packet.writeByte(this.sortType);
        packet.writeShort(this.startPosition);
        packet.writeShort(this.pageSize);
        if (this.isBohai) {
            packet.writeByte(1);
        }
        PacketRequest request = new PacketRequest(packet);
        registRequestListener(request);
        // handleResponse casts this back to an Integer to place the returned rows.
        request.setUserData(Integer.valueOf(this.startPosition));
        sendRequest(request);
        // The indicator started here is stopped in handleResponse's finally block, netException or
        // handleTimeout.
        if (isRefresh && this.header != null) {
            this.header.setMoreRefresh(true);
            this.header.startRefreshing();
        }
    }

    /**
     * Same packet as requestData, but with an explicit start and count. Scrolling and the refresh
     * button use this so the visible window is reloaded instead of the top of the list.
     */
    private void requestPage(int newPosition, int count, boolean isRefresh) {
        PacketWriter packet = new PacketWriter(2938);
        packet.writeShort(this.marketId < 0 ? this.marketId & 65535 : this.marketId);
        packet.writeByte(this.sortOrder);
        packet.writeByte(this.sortType);
        packet.writeShort(newPosition);
        packet.writeShort(count);
        if (this.isBohai) {
            packet.writeByte(1);
        }
        PacketRequest request = new PacketRequest(packet);
        registRequestListener(request);
        request.setUserData(Integer.valueOf(newPosition));
        sendRequest(request);
        if (isRefresh && this.header != null) {
            this.header.setMoreRefresh(true);
            this.header.startRefreshing();
        }
    }

    @Override
    public boolean onHeaderButtonClick(View btn) {
        // The button tag must be an Integer. Tag 0 closes the screen, 2 reloads the visible page
        // and 3 opens stock search. Any other tag does nothing, but the click is still reported as
        // handled.
        switch (((Integer) btn.getTag()).intValue()) {
            case 0:
                finish();
                break;
            case 2:
                refreshCurrentPage();
                break;
            case 3:
                startActivity(new Intent(this, SearchStockScreen.class));
                break;
        }
        return true;
    }

    private void refreshCurrentPage() {
        // Reloads from the first visible row, so a refresh keeps the user's scroll position.
        int pos = this.tableLayoutGroup.getContentVisibleBeginPosition();
        requestPage(pos, this.pageSize, true);
    }

    @Override
    public void configureHeader(Context mContext, DzhHeader.HeaderConfig config) {
        // A single child with the menu's own name, or an empty child list, counts as no submenu,
        // so the header shows a plain title without the popup.
        if (this.childNames != null && this.childNames.length == 1 && this.childNames[0].equals(this.menuName)) {
            this.childNames = null;
        }
        if (this.childNames != null && this.childNames.length == 0) {
            this.childNames = null;
        }
        if (this.childNames == null) {
            config.style = 8744;
            config.title = this.menuName;
            config.showIndicator = false;
            return;
        }
        // This style is the only branch that gets a popup adapter and click listener, built from
        // the parallel id and name arrays.
        config.style = 8776;
        config.title = this.menuName;
        config.showIndicator = false;
        config.popupAdapter = new PopupListAdpater(mContext, this.childIds, this.childNames);
        config.popupItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup position indexes childIds directly; marketId is assigned before the
                // name bounds check. A valid choice then renames, resets and reloads the table.
                FuturesActivity.this.marketId = FuturesActivity.this.childIds[position];
                if (FuturesActivity.this.childNames != null && FuturesActivity.this.childNames.length > position) {
                    FuturesActivity.this.marketName = FuturesActivity.this.childNames[position];
                    FuturesActivity.this.resetTable();
                    FuturesActivity.this.requestData(true);
                }
            }
        };
    }

    @Override
    public void setHeader(DzhHeader header) {
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        try {
            PacketResponse resp = (PacketResponse) response;
            if (resp != null) {
                PacketResponse.Packet packet = resp.getPacket();
                if (packet != null) {
                    // Only replies of type 2938 are decoded; any other packet leaves the table
                    // unchanged, but the finally block still stops the refresh indicator.
                    if (packet.type == 2938) {
                        byte[] data = packet.data;
                        if (data != null) {
                            PacketReader reader = new PacketReader(data);
                            reader.readShort();
                            // The count is stored minus one, and the loop walks down to 0. A count
                            // of 3 gives i = 2, 1, 0, which is three rows kept in read order. A
                            // count of 0 gives -1, so no loop runs and an empty list is sent to
                            // the table.
                            int size = reader.readShort() - 1;
                            int start = ((Integer) request.getUserData()).intValue();
                            ArrayList<TableLayoutGroup.TableRow2> datas = new ArrayList<>();
                            for (int i = size; i >= 0; i--) {
                                TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                                // extra values of the Bohai rows; a row without them shows zero
                                int firstBuyVol = 0;
                                int lastBuyVol = 0;
                                String[] cells;
                                int[] cellColors;
                                if (this.isBohai) {
                                    // Thirteen cells normally, fifteen when the two extra columns
                                    // are present.
                                    cells = new String[15];
                                    cellColors = new int[15];
                                } else {
                                    cells = new String[13];
                                    cellColors = new int[13];
                                }
                                // Code and name are read outside the inner try. A failure here
                                // reaches the outer catch, and the whole page is dropped before
                                // refreshData.
                                String code = reader.readString();
                                String name = reader.readString();
                                cells[0] = name;
                                cellColors[0] = -25600;
                                int wPriceDig;
                                int nPrice;
                                int nPriceEx;
                                int nVol;
                                int nOpen;
                                int nHigh;
                                int nLow;
                                int nSettle;
                                int nPreSettle;
                                int nOpenInterest;
                                int nPreOpenInterest;
                                try {
                                    // Fields are read in wire order: price digits byte, a skipped
                                    // short, then eleven ints, one of which (after nLow) is
                                    // skipped.
                                    wPriceDig = reader.readByte();
                                    reader.readShort();
                                    nPrice = reader.readInt();
                                    nPriceEx = reader.readInt();
                                    nVol = reader.readInt();
                                    nOpen = reader.readInt();
                                    nHigh = reader.readInt();
                                    nLow = reader.readInt();
                                    reader.readInt();
                                    nSettle = reader.readInt();
                                    nPreSettle = reader.readInt();
                                    nOpenInterest = reader.readInt();
                                    nPreOpenInterest = reader.readInt();
                                    if (this.isBohai) {
                                        // A row with zero entries leaves both values at zero.
                                        // A row with one entry sets both to the same value.
                                        int size2 = reader.readShort();
                                        // Each entry is an int pair whose first value is kept.
                                        // Example: three entries with first values 10, 20, 30 give
                                        // firstBuyVol 10 and lastBuyVol 30.
                                        for (int j = 0; j < size2; j++) {
                                            int buyVol = reader.readInt();
                                            reader.readInt();
                                            if (j == 0) {
                                                firstBuyVol = buyVol;
                                            }
                                            if (j + 1 == size2) {
                                                lastBuyVol = buyVol;
                                            }
                                        }
                                    }
                                } catch (Exception e2) {
                                    // a broken row is shown with empty values
                                    wPriceDig = 2;
                                    nPrice = 0;
                                    nPriceEx = 0;
                                    nVol = 0;
                                    nOpen = 0;
                                    nHigh = 0;
                                    nLow = 0;
                                    nSettle = 0;
                                    nPreSettle = 0;
                                    nOpenInterest = 0;
                                    nPreOpenInterest = 0;
                                }
                                // reference price for colours and changes
                                int nHc = nPreSettle;
                                // Falls back to nPriceEx when the previous settlement is 0.
                                // Example: nPreSettle 0 and nPriceEx 3500 give a reference of 3500
                                // for colours and changes.
                                if (nHc == 0) {
                                    nHc = nPriceEx;
                                }
                                // Price, change rate and change share one colour, chosen by
                                // comparing the price with the reference.
                                cells[1] = NumberFormatter.formatPrice(nPrice, wPriceDig);
                                cellColors[1] = NumberFormatter.getPriceColor(nPrice, nHc);
                                cells[2] = NumberFormatter.formatChangeRate(nPrice, nHc);
                                cellColors[2] = cellColors[1];
                                cells[3] = NumberFormatter.formatChange(nPrice, nHc, wPriceDig);
                                cellColors[3] = cellColors[1];
                                // Open-interest change, shown with no decimals: 1200 now against
                                // 1000 before gives 200.
                                cells[4] = NumberFormatter.formatNumber(nOpenInterest - nPreOpenInterest, 0);
                                cellColors[4] = -1;
                                // Volume is first passed through decodeAmount, while open interest
                                // in the next cell is formatted from its raw value.
                                cells[5] = Functions.formatVolume(NumberFormatter.decodeAmount(nVol));
                                cellColors[5] = -16711681;
                                cells[6] = Functions.formatVolume(String.valueOf(nOpenInterest));
                                cellColors[6] = -256;
                                // Settlement, previous settlement, open and high are coloured
                                // against the same reference; low and nPriceEx use a fixed colour.
                                cells[7] = NumberFormatter.formatPrice(nSettle, wPriceDig);
                                cellColors[7] = NumberFormatter.getPriceColor(nSettle, nHc);
                                cells[8] = NumberFormatter.formatPrice(nPreSettle, wPriceDig);
                                cellColors[8] = NumberFormatter.getPriceColor(nPreSettle, nHc);
                                cells[9] = NumberFormatter.formatPrice(nLow, wPriceDig);
                                cellColors[9] = -1;
                                cells[10] = NumberFormatter.formatPrice(nOpen, wPriceDig);
                                cellColors[10] = NumberFormatter.getPriceColor(nOpen, nHc);
                                cells[11] = NumberFormatter.formatPrice(nHigh, wPriceDig);
                                cellColors[11] = NumberFormatter.getPriceColor(nHigh, nHc);
                                cells[12] = NumberFormatter.formatPrice(nPriceEx, wPriceDig);
                                cellColors[12] = -1;
                                if (this.isBohai) {
                                    // shift columns 4..12 right to make room for the two extra columns
                                    int j = 12;
                                    // The copy runs from 12 down to 4 so that no cell is
                                    // overwritten before it is moved. Going upward, cell 4 would
                                    // land on 6 before 6 reached 8. Cell 12 ends at 14, and cells
                                    // 4 and 5 are then free for the new values.
                                    while (j > 3) {
                                        cells[j + 2] = cells[j];
                                        cellColors[j + 2] = cellColors[j];
                                        j--;
                                    }
                                    // Both extra values are formatted with the row's price digits,
                                    // last entry first.
                                    cells[4] = NumberFormatter.formatPrice(lastBuyVol, wPriceDig);
                                    cellColors[4] = -1;
                                    cells[5] = NumberFormatter.formatPrice(firstBuyVol, wPriceDig);
                                    cellColors[5] = -1;
                                }
                                row.values = cells;
                                row.colors = cellColors;
                                row.code = code;
                                // Every row is tagged with stock type 7, which onRowClick passes
                                // on to the stock screen.
                                row.stockType = 7;
                                datas.add(row);
                            }
                            // The rows are placed from the start row that the request recorded, so
                            // scrolled pages fill their own slots.
                            this.tableLayoutGroup.refreshData(datas, start);
                            reader.close();
                        }
                    }
                }
            }
        } catch (Exception e3) {
            Functions.logException(e3);
        } finally {
            if (this.header != null) {
                this.header.stopRefreshing();
            }
        }
    }

    public void onSortColumnClick(int id) {
        Functions.log("seqtable id = " + id);
        int sortType = 0;
        // Column 1 maps to sort type 4 and column 2 to 1; every other id, listed or not, leaves 0.
        switch (id) {
            case 1:
                sortType = 4;
                break;
            case 2:
                sortType = 1;
                break;
            case 3:
                sortType = 0;
                break;
            case 4:
                sortType = 0;
                break;
            case 5:
                sortType = 0;
                break;
            case 6:
                sortType = 0;
                break;
            case 7:
                sortType = 0;
                break;
            case 8:
                sortType = 0;
                break;
            case 9:
                sortType = 0;
                break;
            case 10:
                sortType = 0;
                break;
        }
        // a new column starts descending, the same column toggles the order
        if (sortType != this.sortType) {
            // Example: current type 0, a click on column 2 gives type 1, which differs, so the
            // order becomes 0. A second click on column 2 keeps type 1 and flips the order to 1.
            this.sortOrder = 0;
        } else if (this.sortOrder == 0) {
            this.sortOrder = 1;
        } else {
            this.sortOrder = 0;
        }
        this.sortType = sortType;
        // Paging is reset and the table cleared so the re-sorted list is fetched from row 0
        // without mixing old rows in.
        this.startPosition = 0;
        this.endPosition = 0;
        this.pageSize = AppConfig.getInstance().getPageSize();
        this.tableLayoutGroup.clearData();
        // The indicator is always put on column 2, whatever id was clicked.
        this.tableLayoutGroup.setSortColumn(2, this.sortOrder != 0);
        requestData(true);
    }

    @Override
    public void netException(Request2 request, Exception e2) {
        // No reply follows a failed request, so the refresh indicator is stopped here instead of
        // in handleResponse.
        super.netException(request, e2);
        if (this.header != null) {
            this.header.stopRefreshing();
        }
    }

    @Override
    public void handleTimeout(Request2 request) {
        // As with network errors, a timed-out request never reaches handleResponse, so the
        // indicator is stopped here.
        super.handleTimeout(request);
        if (this.header != null) {
            this.header.stopRefreshing();
        }
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        // Only the white and black states restyle the table background and header; a null state or
        // any other value changes nothing beyond the base theme.
        if (screenState != null) {
            switch (screenState) {
                case WHITE:
                    if (this.tableLayoutGroup != null) {
                        this.tableLayoutGroup.setBackgroundColor(getResources().getColor(R.color.theme_white_market_list_bg));
                        this.tableLayoutGroup.changeTheme(screenState);
                    }
                    if (this.header != null) {
                        this.header.refresh();
                        return;
                    }
                    return;
                case BLACK:
                    if (this.tableLayoutGroup != null) {
                        this.tableLayoutGroup.setBackgroundColor(getResources().getColor(R.color.theme_black_market_list_bg));
                        this.tableLayoutGroup.changeTheme(screenState);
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
