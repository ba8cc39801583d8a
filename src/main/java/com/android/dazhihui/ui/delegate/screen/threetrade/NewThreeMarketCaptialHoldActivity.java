/*
 * Shows capital summaries in a three-page flipper above a table of holdings, and offers buy, sell
 * and quote actions on a tapped holding. Loading is a chain: init, refreshHoldings and onResume
 * send the capital query. When firstQuery is true, the capital response sends the holdings query,
 * so holdings always follow capital. handleResponse tells the two replies apart by comparing the
 * request object with capitalRequest and holdRequest. The transfer button sets pendingRefresh so
 * that returning to this screen reruns the whole chain, while the header refresh button reruns it
 * at once.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import com.android.dazhihui.R;

import android.graphics.Color;
import android.view.Gravity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.DelegateInfo;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.flip.CircleFlowIndicator;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Activity that is also its own header listener and header callback, so header setup and header
 * button clicks both route back here.
 */
public class NewThreeMarketCaptialHoldActivity extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * Field initializers run before this body, so these assignments repeat the same defaults. The
     * comparator is built here because it reads sortColumnIndex from this instance.
     */
    public NewThreeMarketCaptialHoldActivity() {
        this.firstQuery = true;
        this.pendingRefresh = false;
        this.holdRequest = null;
        this.valueColumnComparator = new Comparator<TableLayoutGroup.TableRow2>() {
            @Override
            public int compare(TableLayoutGroup.TableRow2 first, TableLayoutGroup.TableRow2 second) {
                return compareRows(first, second);
            }

            public int compareRows(TableLayoutGroup.TableRow2 first, TableLayoutGroup.TableRow2 second) {
                // A row with no data array is ordered before the other row; the second check
                // mirrors this for the other argument.
                if (first.data == null || first.data.length < NewThreeMarketCaptialHoldActivity.this.sortColumnIndex) {
                    return -1;
                }
                if (second.data == null || second.data.length < NewThreeMarketCaptialHoldActivity.this.sortColumnIndex) {
                    return 1;
                }
                // The arguments are swapped to give descending order: for values 5 and 12,
                // compare(12, 5) is positive, so the row holding 12 goes first.
                return Double.compare(Functions.toNumber(second.data[NewThreeMarketCaptialHoldActivity.this.sortColumnIndex]), Functions.toNumber(first.data[NewThreeMarketCaptialHoldActivity.this.sortColumnIndex]));
            }
        };
    }

    /**
     * Kept so handleResponse can match the capital reply by identity.
     */
    private TradeRequest capitalRequest;
    private DzhHeader header;
    private ImageView flagImage;
    private TextView flagText;
    private CircleFlowIndicator flowIndicator;
    private ViewFlow viewFlow;
    /**
     * Row count of the last successful capital response.
     */
    private int recordCount;
    /**
     * This and the next two are filled from capital rows whose field 1028 is "0", "1" or "2". They
     * stay null until a successful response with rows arrives, and CapitalAdapter shows "--" while
     * they are null.
     */
    private DelegateInfo chinaCapital;
    private DelegateInfo usCapital;
    private DelegateInfo hkCapital;

    /**
     * Parallel to headerCodes: headerColumns[i] is the header text for the response field keyed by
     * headerCodes[i]. Both arrays keep equal length.
     */
    private String[] headerColumns;
    private String[] headerCodes;
    /**
     * Orders string arrays by element 1 parsed as a double, largest first. An array that is null
     * or has fewer than two elements is placed before the other one. A non-numeric element 1 makes
     * Double.valueOf throw NumberFormatException.
     */
    public static final Comparator<String[]> amountDescComparator = new Comparator<String[]>() {
        @Override
        public int compare(String[] obj1, String[] obj2) {
            return compareAmount(obj1, obj2);
        }

        public int compareAmount(String[] first, String[] second) {
            if (first == null || first.length < 2) {
                return -1;
            }
            if (second == null || second.length < 2) {
                return 1;
            }
            return Double.compare(Double.valueOf(second[1]).doubleValue(), Double.valueOf(first[1]).doubleValue());
        }
    };
    private TableLayoutGroup tableLayout;
    /**
     * Row count of the last holdings response that reported success.
     */
    private int holdCount;
    /**
     * Integer read from field 1289 of the last successful holdings response.
     */
    private int field1289;
    /**
     * Column index whose code is 1065, or -1 if no such column exists. It is set during each
     * holdings response and read by valueColumnComparator.
     */
    private int sortColumnIndex;
    /**
     * Created on the first row tap and reused afterwards.
     */
    private PopupWindow popupWindow;
    /**
     * Negative scroll applied to fit the popup under the last row. The dismiss listener scrolls
     * back by this amount and then resets it to 0.
     */
    public int scrollOffset;

    /**
     * Only a capital response that arrives while this is true sends the holdings query. It is set
     * back to false after that response.
     */
    private boolean firstQuery = true;
    /**
     * Set by the transfer button so that onResume reruns the query chain.
     */
    private boolean pendingRefresh = false;
    /**
     * Kept so handleResponse can match the holdings reply by identity.
     */
    private TradeRequest holdRequest = null;

    public Comparator<TableLayoutGroup.TableRow2> valueColumnComparator;

    private CapitalAdapter capitalAdapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.three_market_chicang);

        this.header = (DzhHeader) findViewById(R.id.addTitle);
        this.header.setup(this, this);

        this.viewFlow = (ViewFlow) findViewById(R.id.xc_viewpage);
        this.flowIndicator = (CircleFlowIndicator) findViewById(R.id.xc_indic_viewpage);
        this.flagImage = (ImageView) findViewById(R.id.moneyPicture);
        this.flagText = (TextView) findViewById(R.id.moneyText);
        this.flagImage.setBackgroundResource(R.drawable.c_china);
        this.flagText.setText("");

        tableLayout = (TableLayoutGroup) findViewById(R.id.ll_old_table);

        // Row 0 of the result holds header labels and row 1 holds the matching field codes.
        String[][] columns = QueryCodeBuilder.loadColumnPair("22033");
        this.headerColumns = columns[0];
        this.headerCodes = columns[1];
        // If either array is missing, a single empty column keeps both arrays non-null and of
        // equal length, which the row-building loop in handleResponse needs.
        if (this.headerColumns != null && this.headerCodes != null) {
            sortHeaderColumns();
        } else {
            this.headerColumns = new String[1];
            this.headerColumns[0] = "";
            this.headerCodes = new String[1];
            this.headerCodes[0] = "";
        }

        tableLayout.setHeaderColumn(this.headerColumns);

        tableLayout.setPullDownLoading(false);
        tableLayout.setLoadingDown(false);
        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(true);

        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        tableLayout.setLeftPadding(25);

        tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        tableLayout.setFirstColumnColorDifferent(true);

        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            public void onLoadMore(int start) {
            }

            @Override
            public void onRowSelected(TableLayoutGroup.TableRow2 row) {
            }

            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 row, int clickedIndex) {
                // Guards against a click index outside the table's current data model.
                if (clickedIndex >= 0 && clickedIndex < tableLayout.getDataModel().size()) {
                    String[] values = row.data;
                    String code = row.code;
                    String holderCode = row.holderCode;
                    String stockName = row.name;
                    String market = row.market;
                    showQuickTradePopup(code, stockName, holderCode, clickedIndex, market);
                }
            }
        });

        // The adapter always reports three pages, one per DelegateInfo.
        this.capitalAdapter = new CapitalAdapter(this);
        this.viewFlow.setAdapter(this.capitalAdapter);
        this.viewFlow.setFlowIndicator(this.flowIndicator);
        this.viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
            @Override
            public void onSwitched(View view, int position) {
                // Pages 0, 1 and 2 switch the flag image. Any other position leaves the flag
                // unchanged.
                if (position == 0) {
                    flagImage.setBackgroundResource(R.drawable.c_china);
                    flagText.setText("");
                } else if (position == 1) {
                    flagImage.setBackgroundResource(R.drawable.us);
                    flagText.setText("");
                } else if (position == 2) {
                    flagImage.setBackgroundResource(R.drawable.c_hk);
                    flagText.setText("");
                }
            }
        });

        // Starts the chain; the holdings query is sent from handleResponse because firstQuery is
        // still true.
        requestCapitalInfo(true);
    }

    // Drops the code (1036) and name (1037) columns and puts a single name column first.
    private void sortHeaderColumns() {
        // Example: codes ["1036","1037","1065"] with labels ["A","B","C"] become codes
        // ["1037","1065"] with labels ["","C"].
        if (this.headerColumns == null || this.headerCodes == null) {
            return;
        }
        int codeIndex = -1;
        int nameIndex = -1;
        // If a code appears more than once, its last index wins.
        for (int i = 0; i < this.headerCodes.length; i++) {
            if (this.headerCodes[i].equals("1036")) {
                codeIndex = i;
            }
            if (this.headerCodes[i].equals("1037")) {
                nameIndex = i;
            }
        }
        // If either column is absent, both arrays are left as loaded.
        if (nameIndex == -1 || codeIndex == -1) {
            return;
        }
        List<String> columnsList = new ArrayList<>();
        for (String col : this.headerColumns) {
            columnsList.add(col);
        }
        List<String> codesList = new ArrayList<>();
        for (String code : this.headerCodes) {
            codesList.add(code);
        }
        // The larger index is removed first so the smaller index still points at the right
        // element.
        if (nameIndex > codeIndex) {
            columnsList.remove(nameIndex);
            codesList.remove(nameIndex);
            columnsList.remove(codeIndex);
            codesList.remove(codeIndex);
        } else {
            columnsList.remove(codeIndex);
            codesList.remove(codeIndex);
            columnsList.remove(nameIndex);
            codesList.remove(nameIndex);
        }
        columnsList.add(0, "");
        codesList.add(0, "1037");
        this.headerColumns = (String[]) columnsList.toArray(new String[columnsList.size()]);
        this.headerCodes = (String[]) codesList.toArray(new String[codesList.size()]);
    }

    /**
     * Shows the buy, sell and quote popup just below the tapped row. If that row sits too near the
     * table bottom, it scrolls the table first.
     */
    public void showQuickTradePopup(String code, String stockName, String holderCode, int rowIndex, String market) {
        LinearLayout popupView;
        LinearLayout buyItem;
        LinearLayout sellItem;
        LinearLayout quoteItem;
        // The popup's width and height are taken from the table once, at first creation, and are
        // not updated on later taps.
        if (this.popupWindow == null) {
            this.popupWindow = new PopupWindow(this);
            popupView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.trade_quick_entrust_layout, (ViewGroup) null);
            this.popupWindow.setContentView(popupView);
            this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
            this.popupWindow.setWidth(this.tableLayout.getWidth());
            this.popupWindow.setHeight(this.tableLayout.getContentHeight() + 30);
            this.popupWindow.setOutsideTouchable(true);
            this.popupWindow.setFocusable(true);
            this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes only the scroll recorded for the last row, then redraws the table.
                    if (NewThreeMarketCaptialHoldActivity.this.scrollOffset != 0) {
                        tableLayout.scrollContent(0, -scrollOffset);
                        scrollOffset = 0;
                    }
                    tableLayout.invalidate();
                }
            });

        } else {
            popupView = (LinearLayout) this.popupWindow.getContentView();
        }
        buyItem = (LinearLayout) popupView.findViewById(R.id.tv_festbuy);
        sellItem = (LinearLayout) popupView.findViewById(R.id.tv_festsell);
        quoteItem = (LinearLayout) popupView.findViewById(R.id.tv_hq);

        // A new listener is attached on every show, so the reused popup always acts on the row
        // tapped most recently.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (NewThreeMarketCaptialHoldActivity.this.popupWindow != null) {
                    NewThreeMarketCaptialHoldActivity.this.popupWindow.dismiss();
                }
                Bundle bundle = new Bundle();
                Resources resources = NewThreeMarketCaptialHoldActivity.this.getResources();
                // Buy and sell open the trade screen. Quote opens the stock view through the full
                // code built from code and market, then finishes this activity.
                if (id == R.id.tv_festbuy) {
                    openBuyScreen(bundle, resources, market, code, holderCode);
                } else if (id == R.id.tv_festsell) {
                    openSellScreen(bundle, resources, market, code, holderCode);
                } else if (id == R.id.tv_hq) {
                    Bundle bundle2 = new Bundle();
                    String fullCode = Functions.getFullCode(code, market);
                    StockVo vo = new StockVo(stockName, fullCode, 1, false);
                    bundle2.putParcelable("stock_vo", vo);
                    StockNavigator.openStock(NewThreeMarketCaptialHoldActivity.this, vo, bundle2);
                    NewThreeMarketCaptialHoldActivity.this.finish();
                }

            }
        };
        buyItem.setOnClickListener(listener);
        sellItem.setOnClickListener(listener);
        quoteItem.setOnClickListener(listener);

        // Space left below the tapped row: table height minus header height minus the row's bottom
        // edge. getContentHeight() is used as one row's height, and getScrllY() is added to the
        // row offset. Example: height 600, header 60, row height 60, rowIndex 7, scroll 0 gives
        // 600-60-480 = 60.
        int anchorY = this.tableLayout.getHeight() - this.tableLayout.getHeaderHeight() - (this.tableLayout.getContentHeight() * (rowIndex + 1) + this.tableLayout.getScrllY());

        // Scroll the table up when the row is too close to the bottom for the popup to fit
        if (anchorY < this.tableLayout.getContentHeight()) {
            // Only the last row records its scroll for undoing on dismiss. For other rows, the
            // scroll stays after the popup closes.
            if (rowIndex == this.tableLayout.getDataModel().size() - 1) {
                this.scrollOffset = anchorY - this.tableLayout.getContentHeight();
            }
            // Example: rowIndex 8 with the numbers above gives anchorY 0, so the table scrolls by
            // -60 and anchorY becomes 60.
            this.tableLayout.scrollContent(0, anchorY - this.tableLayout.getContentHeight());
            this.tableLayout.invalidate();
            anchorY = this.tableLayout.getContentHeight();
        }

        int y = -anchorY;

        // The negative y offset lifts the drop-down back above the table bottom so it lines up
        // under the row. The extra 30 matches the 30 added to the popup height.
        this.popupWindow.showAsDropDown(this.tableLayout, 0, y - 30);
    }

    /**
     * Buy and sell share ThreeTradeFragmentActivity with id_Mark 22032 and mark_type 9; screenId 0
     * here and 1 in openSellScreen picks the side.
     */
    private void openBuyScreen(Bundle bundle, Resources resources, String market, String code, String holderCode) {
        bundle.putInt("screenId", 0);
        bundle.putInt("id_Mark", 22032);
        bundle.putInt("mark_type", 9);
        bundle.putString("name_Mark", resources.getString(R.string.ThreeTradeMenu_XJMR));
        bundle.putString("scode", code);
        bundle.putString("saccount", holderCode);
        startScreen(ThreeTradeFragmentActivity.class, bundle);
    }

    private void openSellScreen(Bundle bundle, Resources resources, String market, String code, String holderCode) {
        bundle.putInt("screenId", 1);
        bundle.putInt("id_Mark", 22032);
        bundle.putInt("mark_type", 9);
        bundle.putString("name_Mark", resources.getString(R.string.ThreeTradeMenu_XJMC));
        bundle.putString("scode", code);
        bundle.putString("saccount", holderCode);
        startScreen(ThreeTradeFragmentActivity.class, bundle);
    }

    /**
     * Does nothing when no trade session is logged in, so neither query is sent. The request is
     * registered before sending so that its response reaches handleResponse.
     */
    public void requestCapitalInfo(boolean showLoading) {
        if (TradeSession.isLoggedIn()) {
            QueryResult queryBuilder = TradeSession.createQuery("11104").put("1028", "");
            queryBuilder.put("1234", "1");
            Packet[] packets = {new Packet(queryBuilder.build())};
            this.capitalRequest = new TradeRequest(packets);
            registRequestListener(this.capitalRequest);
            sendRequest(this.capitalRequest, true);
        }
    }

    /**
     * Sends a query on "22032" with 1026 set to "1" and empty values for the other listed fields.
     * Like the capital query, it is skipped when not logged in.
     */
    public void requestHoldings(boolean showLoading) {
        if (TradeSession.isLoggedIn()) {
            QueryResult queryBuilder = TradeSession.createQuery("22032").put("1026", "1");
            queryBuilder.put("1019", "");
            queryBuilder.put("1036", "");
            queryBuilder.put("1972", "");
            queryBuilder.put("1206", "");
            queryBuilder.put("1277", "");
            Packet[] packets = {new Packet(queryBuilder.build())};
            this.holdRequest = new TradeRequest(packets);
            registRequestListener(this.holdRequest);
            sendRequest(this.holdRequest, showLoading);
        }
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // Tag 0 closes the screen and tag 3 reruns the query chain. Other tags do nothing, and the
        // click is always reported as handled.
        switch ((Integer) view.getTag()) {
            case 0:
                finish();
                break;
            case 3:
                refreshHoldings(true);
                break;
        }
        return true;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        String title = getResources().getString(R.string.ThreeTradeMenu_CCCX);
        headerConfig.style = 8232;
        headerConfig.rightIcon = getResources().getDrawable(R.drawable.icon_refresh);
        headerConfig.title = title;
        headerConfig.listener = this;
    }

    @Override
    public void setHeader(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    @Override
    public void handleResponse(Request2 baseRequest, Response2 baseResponse) {
        super.handleResponse(baseRequest, baseResponse);
        if (baseRequest == this.capitalRequest) {
            Packet packet = ((TradeResponse) baseResponse).getPacket();
            if (Packet.showFailToastIfNull(packet, this)) {
                // The holdings query is sent before this reply is parsed, so it goes out even if
                // the capital result reports failure.
                if (this.firstQuery) {
                    requestHoldings(true);
                }
                this.firstQuery = false;
                QueryResult qr = QueryResult.parse(packet.getData());

                if (qr.isSuccess()) {
                    this.recordCount = qr.getRowCount();
                    if (this.recordCount > 0) {
                            this.chinaCapital = new DelegateInfo();
                            this.usCapital = new DelegateInfo();
                            this.hkCapital = new DelegateInfo();

                            // Rows are read backwards; per currency, rows stop being taken once one has 1415 = "1"
                            boolean isEnd1 = false;
                            boolean isEnd2 = false;
                            boolean isEnd3 = false;
                            for (int i = this.recordCount - 1; i >= 0; i--) {
                                String currency = qr.getString(i, "1028");
                                String label = qr.getString(i, "1087");
                                String value = qr.getString(i, "1065");
                                String key = qr.getString(i, "1064");
                                String extra = qr.getString(i, "1078");
                                String message = qr.getString(i, "1079");
                                // Each setter overwrites the previous one, so the values kept come
                                // from the last row taken. Example: rows 0 to 2 all have "0" and
                                // row 1 has 1415 = "1". Rows 2 and then 1 are taken, row 0 is
                                // skipped, and row 1's values stay. Rows with any other 1028 value
                                // are ignored.
                                if (currency.equals("0") && !isEnd1) {
                                    String endFlag = qr.getString(i, "1415");
                                    this.chinaCapital.setLabel(label);
                                    this.chinaCapital.setValue(value);
                                    this.chinaCapital.setKey(key);
                                    this.chinaCapital.setExtra(extra);
                                    this.chinaCapital.setMessage(message);
                                    if (endFlag != null && endFlag.equals("1")) {
                                        isEnd1 = true;
                                    }
                                } else if (currency.equals("1") && !isEnd2) {
                                    String endFlag = qr.getString(i, "1415");
                                    this.usCapital.setLabel(label);
                                    this.usCapital.setValue(value);
                                    this.usCapital.setKey(key);
                                    this.usCapital.setExtra(extra);
                                    this.usCapital.setMessage(message);
                                    if (endFlag != null && endFlag.equals("1")) {
                                        isEnd2 = true;
                                    }
                                } else if (currency.equals("2") && !isEnd3) {
                                    String endFlag = qr.getString(i, "1415");
                                    this.hkCapital.setLabel(label);
                                    this.hkCapital.setValue(value);
                                    this.hkCapital.setKey(key);
                                    this.hkCapital.setExtra(extra);
                                    this.hkCapital.setMessage(message);
                                    if (endFlag != null && endFlag.equals("1")) {
                                        isEnd3 = true;
                                    }
                                }
                        }
                    }
                    // Runs even when there are no rows, in which case the three objects keep their
                    // earlier contents, or stay null.
                    this.capitalAdapter.notifyDataSetChanged();
                } else {
                    // On failure the server message is shown centered and the method returns, so
                    // the holdings branch is not reached for this reply.
                    String flagValue = qr.getMessage();
                    Toast toast = Toast.makeText(this, flagValue, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

            }
        }
        if (baseRequest == this.holdRequest) {
            Packet packet2 = ((TradeResponse) baseResponse).getPacket();
            if (Packet.showFailToastIfNull(packet2, this)) {
                QueryResult queryResult = QueryResult.parse(packet2.getData());
                if (!queryResult.isSuccess()) {
                    Toast toast = Toast.makeText(this, queryResult.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                this.holdCount = queryResult.getRowCount();

                this.field1289 = queryResult.getInt("1289");
                int recordCount2 = queryResult.getRowCount();
                // An empty result on an empty table shows the no-record background. If the table
                // already has rows, they are kept unchanged.
                if (recordCount2 == 0 && this.tableLayout.getDataModel().size() == 0) {
                    this.tableLayout.setBackgroundResource(R.drawable.norecord);
                    return;
                }
                this.tableLayout.setBackgroundColor(Color.WHITE);
                if (recordCount2 > 0) {
                    // Reset for each response, so a header set without code 1065 leaves the rows
                    // unsorted.
                    this.sortColumnIndex = -1;
                    List<TableLayoutGroup.TableRow2> dataList = new ArrayList<>();
                    for (int rowIndex = 0; rowIndex < recordCount2; rowIndex++) {
                        TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                        String[] cellValues = new String[this.headerColumns.length];
                        int[] colors = new int[this.headerColumns.length];
                        for (int j = 0; j < this.headerColumns.length; j++) {
                            try {
                                // A null from getString makes trim throw, so that case also ends
                                // in the catch branch and yields "--".
                                cellValues[j] = queryResult.getString(rowIndex, this.headerCodes[j]).trim();
                                if (cellValues[j] == null) {
                                    cellValues[j] = "--";
                                }
                            } catch (Exception e) {
                                cellValues[j] = "--";
                            }
                            if (this.headerCodes[j].equals("1065")) {
                                this.sortColumnIndex = j;
                            }
                            // The whole row gets one color from field 1064: red when above 0,
                            // bule_color when below 0, and black when the value is zero or null.
                            String changeValue = queryResult.getString(rowIndex, "1064");
                            int textColor = Color.BLACK;
                            if (changeValue != null && Functions.toNumber(changeValue) > 0.0d) {
                                textColor = Color.RED;
                            } else if (changeValue != null && Functions.toNumber(changeValue) < 0.0d) {
                                textColor = getResources().getColor(R.color.bule_color);
                            }
                            // Formatting runs after the null fallback, so formatValue always
                            // receives a non-null string.
                            cellValues[j] = TradeSession.formatValue(this.headerCodes[j], cellValues[j]);
                            colors[j] = textColor;
                        }
                        String stockCode = queryResult.getString(rowIndex, "1036");
                        String market = queryResult.getString(rowIndex, "1021");
                        String stockName = queryResult.getString(rowIndex, "1037");
                        String holderCode = queryResult.getString(rowIndex, "1019");
                        row.data = cellValues;
                        row.colors = colors;
                        // Empty strings replace nulls so that the popup and the trade bundles
                        // never receive a null code, name, market or holder code.
                        if (stockCode == null) {
                            stockCode = "";
                        }
                        row.code = stockCode;
                        row.name = stockName != null ? stockName : "";
                        row.market = market != null ? market : "";
                        row.holderCode = holderCode != null ? holderCode : "";
                        dataList.add(row);
                    }
                    // Rows are sorted by the 1065 column, largest first, before the table is
                    // refreshed.
                    if (this.sortColumnIndex != -1) {
                        Collections.sort(dataList, this.valueColumnComparator);
                    }
                    this.tableLayout.refreshData(dataList, 0);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.pendingRefresh) {
            refreshHoldings(true);
            this.pendingRefresh = false;
        }
    }

    /**
     * Resetting firstQuery makes the next capital reply send the holdings query. Clearing the
     * table lets an empty holdings result show the no-record background.
     */
    public void refreshHoldings(boolean showLoading) {
        this.firstQuery = true;
        this.tableLayout.clearData();
        requestCapitalInfo(showLoading);
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        this.header.refresh();
    }


    /**
     * Supplies the three flipper pages; positions 0, 1 and 2 read chinaCapital, usCapital and
     * hkCapital.
     */
    class CapitalAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CapitalAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The layout is inflated only when no recycled view is passed in. The holder stored in
            // the tag avoids repeated view lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = this.inflater.inflate(R.layout.xc_layout_capital, (ViewGroup) null);
                holder.capitalText = (TextView) convertView.findViewById(R.id.capital_text);
                holder.transferButton = (Button) convertView.findViewById(R.id.transfer_button);
                holder.valueText = (TextView) convertView.findViewById(R.id.value_text);
                holder.profitText = (TextView) convertView.findViewById(R.id.profit_text);
                holder.availableText = (TextView) convertView.findViewById(R.id.avaliable_text);
                holder.takeText = (TextView) convertView.findViewById(R.id.take_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DelegateInfo capitalInfo = null;
            if (position == 0) {
                capitalInfo = NewThreeMarketCaptialHoldActivity.this.chinaCapital;
            } else if (position == 1) {
                capitalInfo = NewThreeMarketCaptialHoldActivity.this.usCapital;
            } else if (position == 2) {
                capitalInfo = NewThreeMarketCaptialHoldActivity.this.hkCapital;
            }
            holder.transferButton.setText("");

            // Before the first successful capital reply with rows, the DelegateInfo is null and
            // every text shows "--".
            if (capitalInfo != null) {
                holder.capitalText.setText(Functions.nonNull(capitalInfo.getLabel()));
                holder.valueText.setText(Functions.nonNull(capitalInfo.getValue()));
                holder.profitText.setText(Functions.nonNull(capitalInfo.getKey()));
                holder.availableText.setText(Functions.nonNull(capitalInfo.getExtra()));
                holder.takeText.setText(Functions.nonNull(capitalInfo.getMessage()));
            } else {
                holder.capitalText.setText("--");
                holder.valueText.setText("--");
                holder.profitText.setText("--");
                holder.availableText.setText("--");
                holder.takeText.setText("--");
            }
            // Setting pendingRefresh before starting the transfer screen makes onResume reload
            // capital and holdings on return, then a user action is recorded.
            holder.transferButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewThreeMarketCaptialHoldActivity.this.pendingRefresh = true;
                    NewThreeMarketCaptialHoldActivity.this.startScreen(TransferMenuNew.class);
                    Functions.statisticsUserAction("", 1353);
                }
            });

            return convertView;
        }

        /**
         * Caches the views of one inflated page layout.
         */
        class ViewHolder {
            TextView capitalText;
            Button transferButton;
            TextView valueText;
            TextView profitText;
            TextView availableText;
            TextView takeText;

            ViewHolder() {
            }
        }
    }
}
