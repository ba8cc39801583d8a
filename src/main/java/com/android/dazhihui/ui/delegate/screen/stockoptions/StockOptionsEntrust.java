/*
 * Drives an option order-entry screen: each request is built with TradeSession.createQuery,
 * wrapped in a Packet and a TradeRequest, registered and sent, and handleResponse routes each
 * reply by comparing it to the stored request objects. A quote reply fills five bid and five ask
 * levels and, the first time only, a default price, which in turn sends the max-volume query. An
 * order reply always clears the form, and after success may reset paging and reload the order list
 * from the first page. Paging state, entrustModeIndex and the once-only price flags are shared
 * between these steps.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.graphics.Color;
import android.view.Gravity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class StockOptionsEntrust extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * Static, so it is shared by every instance; onResume copies it into the code field only when
     * it is exactly 8 characters, and onDestroy resets it to null.
     */
    public static String presetCode = null;
    private TextView buyVolume1;
    private TextView buyVolume2;
    private TextView buyVolume3;
    private TextView buyVolume4;
    private TextView buyVolume5;
    private TextView sellVolume1;
    private TextView sellVolume2;
    private TextView sellVolume3;
    private TextView sellVolume4;
    private TextView sellVolume5;
    private TableLayoutGroup table;
    private String selectedEntrustNo;
    private DzhHeader header;
    private String marketType;
    private String entrustType;
    /**
     * handleResponse matches replies by identity against these five fields, so each must hold the
     * request most recently sent; a reply to a request that has since been replaced matches none
     * and is dropped.
     */
    private TradeRequest listRequest;
    private TradeRequest quoteRequest;
    private TradeRequest maxVolumeRequest;
    private TradeRequest entrustRequest;
    private TradeRequest entrustRequestAlt;
    private boolean hasMore;
    private EditText codeEdit;
    private EditText priceEdit;
    private EditText nameEdit;
    private EditText volumeEdit;
    private TextView maxVolumeText;
    private TextView buyPrice1;
    private TextView sellPrice1;
    private TextView buyPrice2;
    private TextView sellPrice2;
    private TextView buyPrice3;
    private TextView sellPrice3;
    private TextView buyPrice4;
    private TextView sellPrice4;
    private TextView buyPrice5;
    private TextView sellPrice5;
    /**
     * startIndex and pageSize are sent as "1206" and "1277" in the list query; totalCount comes
     * from "1289" in each reply and -1 means unknown.
     */
    private int pageSize = 20;
    private int startIndex = 0;
    private int currentPage = 0;
    private int selectedPosition = 0;
    private int totalCount = -1;
    private String[][] rowData = (String[][]) null;
    private int[][] rowColors = (int[][]) null;
    /**
     * Index into the three parallel mode arrays below, so it must stay in 0..4; clearInputs puts
     * it back to 0.
     */
    private int entrustModeIndex = 0;
    private String contractCode = "";
    private int priceColor = -1;
    private String latestPrice = "";
    private boolean priceEdited = false;
    private boolean isSubmitting = false;
    private double priceValue = 0.0;
    private int requestType = -1;
    /**
     * Set from the number of decimal places in the raw latest price of each successful quote.
     */
    private int decimalDigits = 2;
    private String stockCode = "";
    private String stockName = "";
    private String[] headers = null;
    private String[] fields = null;
    /**
     * The name, code and value arrays are indexed together by entrustModeIndex; only
     * entrustModeValues is sent in this class, as "1213" in the max-volume query.
     */
    private String[] entrustModeNames = {"",
            "\u9650\u4ef7\u5373\u65f6\u5168\u90e8\u6210\u4ea4\u5426\u5219\u64a4\u5355",
            "",
            "\u5e02\u4ef7\u5373\u65f6\u6210\u4ea4\u5269\u4f59\u64a4\u5355",
            "\u5e02\u4ef7\u5373\u65f6\u5168\u90e8\u6210\u4ea4\u5426\u5219\u64a4\u5355"};
    /**
     * The code "1" appears at both index 1 and index 3, so this array alone cannot tell those two
     * modes apart.
     */
    private String[] entrustModeCodes = {"0", "1", "3", "1", "2"};
    private String[] entrustModeValues = {"4", "5", "3", "1", "2"};
    /**
     * quoteLoaded goes false on a failed quote reply; quoteCount is only incremented after a
     * default price is filled, and the fill runs only while it is 0, so it happens at most once.
     */
    private boolean quoteLoaded = false;
    private int quoteCount = 0;
    private boolean refreshPending = false;

    /**
     * Either returns early without sending or sends one page of the order list that starts at
     * startIndex.
     */
    private void requestEntrustList() {
        String category = "";
        if (marketType.equals("")) {
            category = "";
        } else if (marketType.equals("")) {
            category = "";
        } else if (marketType.equals("")) {
            category = "";
        } else if (!marketType.equals("")) {
            return;
        }
        // The "12586" query sends the first account pair from TradeSession.accounts, so at least
        // one account row must exist; the "12580" query sends the chosen category as "2286"
        // instead.
        QueryResult query = marketType.equals("")
                ? TradeSession.createQuery("12586").put("1021", TradeSession.accounts[0][0]).put("1019", TradeSession.accounts[0][1]).put("2287", "").put("1026", "2").put("1206", startIndex)
                .put("1277", pageSize) : TradeSession.createQuery("12580").put("2285", "").put("2286", category).put("1206", startIndex).put("1277", pageSize);
        Packet[] packets = {new Packet(query.build())};
        // The new request replaces listRequest before it is sent, so only its reply fills the
        // table.
        listRequest = new TradeRequest(packets);
        registRequestListener(listRequest);
        sendRequest(listRequest, true);
    }

    // Modes other than the first two are sent without a price.
    private boolean isMarketOrder() {
        // For example, index 3 gives true, so requestMaxVolume sends an empty price and the quote
        // handler does not fill a default price.
        return entrustModeIndex != 0 && 1 != entrustModeIndex;
    }

    /**
     * Empties the code, name, price, volume and max-volume fields and all ten depth price and
     * volume views, and resets the selected order and mode; text colours set by the quote handler
     * are left as they are.
     */
    private void clearInputs() {
        codeEdit.setText("");
        nameEdit.setText("");
        priceEdit.setText("");
        volumeEdit.setText("");
        maxVolumeText.setText("");
        buyPrice1.setText("");
        sellPrice1.setText("");
        buyPrice2.setText("");
        sellPrice2.setText("");
        buyPrice3.setText("");
        sellPrice3.setText("");
        buyPrice4.setText("");
        sellPrice4.setText("");
        buyPrice5.setText("");
        sellPrice5.setText("");
        buyVolume1.setText("");
        buyVolume2.setText("");
        buyVolume3.setText("");
        buyVolume4.setText("");
        buyVolume5.setText("");
        sellVolume1.setText("");
        sellVolume2.setText("");
        sellVolume3.setText("");
        sellVolume4.setText("");
        sellVolume5.setText("");
        selectedEntrustNo = null;
        entrustModeIndex = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presetCode != null && presetCode.length() == 8) {
            codeEdit.setText(presetCode);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the static value keeps a later instance from reusing a code meant for this
        // one.
        presetCode = null;
    }

    public void onPageSelected(int pageIndex) {
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // The tag must be an Integer, or the cast throws; tag 0 closes the screen, and false is
        // returned in every case.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        // The title is taken from marketType when the header is configured, and the listener makes
        // header clicks reach onHeaderButtonClick.
        config.title = marketType;
        config.listener = this;
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // The base class handles the response first; the branches below only add screen-specific
        // handling.
        super.handleResponse(request, response);
        Packet packet = ((TradeResponse) response).getPacket();
        if (packet == null) {
            // A missing packet is reported only for order submissions, because their outcome is
            // then unknown; list, quote and max-volume replies without a packet are ignored.
            if (request == entrustRequestAlt || request == entrustRequest) {
                showMessage("  \u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u67e5\u8be2\u4eca\u65e5\u59d4\u6258\uff0c\u68c0\u67e5\u672c\u6b21\u59d4\u6258\u662f\u5426\u6210\u529f\u63d0\u4ea4\u3002");
            }
        } else if (request == listRequest) {
            QueryResult qResult = QueryResult.parse(packet.getData());
            if (!qResult.isSuccess()) {
                Toast toast = Toast.makeText(this, qResult.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                int count = qResult.getRowCount();
                totalCount = qResult.getInt("1289");
                // The no-record background is shown only when both this page and the whole table
                // are empty, so an empty later page keeps the rows already loaded.
                if (qResult.getRowCount() == 0 && table.getDataModel().size() == 0) {
                    table.setBackgroundResource(R.drawable.norecord);
                } else {
                    table.setBackgroundColor(getResources().getColor(R.color.white));
                    // With no total from the server, hasMore is inferred from page fullness: with
                    // pageSize 20, a 20-row page gives true and a 7-row page gives false.
                    if (totalCount == -1) {
                        if (count == pageSize) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                    }
                    List<TableLayoutGroup.TableRow2> rows = new ArrayList<>();
                    new StringBuilder();
                    if (count > 0) {
                        for (int row = 0; row < count; row++) {
                            TableLayoutGroup.TableRow2 tRow = new TableLayoutGroup.TableRow2();
                            String[] values = new String[headers.length];
                            int[] colors = new int[headers.length];
                            for (int col = 0; col < headers.length; col++) {
                                // A failed lookup for a column stores "-", which is then passed
                                // through TradeSession.formatValue like any other value.
                                try {
                                    values[col] = qResult.getString(row, fields[col]).trim();
                                } catch (Exception e) {
                                    values[col] = "-";
                                }
                                values[col] = TradeSession.formatValue(fields[col], values[col]);
                                colors[col] = getResources().getColor(R.color.list_header_text_color);
                            }
                            tRow.values = values;
                            tRow.colors = colors;
                            rows.add(tRow);
                        }
                        // Rows are placed at startIndex, so a later page adds to the table at its
                        // offset instead of replacing the first page.
                        saveQueryResult(qResult, startIndex);
                        table.refreshData(rows, startIndex);
                    }
                }
            }
        } else if (request == quoteRequest) {
            QueryResult qResult = QueryResult.parse(packet.getData());
            if (!qResult.isSuccess()) {
                // On failure the depth views keep whatever the previous quote put there.
                quoteLoaded = false;
            } else if (qResult.getRowCount() != 0) {
                quoteLoaded = true;
                String latest = qResult.getString(0, "1181");
                String preClose = qResult.getString(0, "1178");
                // The decimal count is taken from the raw latest price before
                // TradeSession.formatPrice reformats it.
                decimalDigits = StockOptionsState.countDecimalPlaces(latest);
                String formattedLatest = TradeSession.formatPrice(latest);
                String formattedPreClose = TradeSession.formatPrice(preClose);
                // Each depth price is coloured against the previous close with the same
                // Functions.getPriceColor call; the volumes below are always white.
                priceColor = Functions.getPriceColor(formattedLatest, formattedPreClose);
                latestPrice = formattedLatest;
                nameEdit.setText(qResult.getString(0, "1037"));
                String buyText1 = qResult.getString(0, "1156");
                buyPrice1.setText(buyText1);
                buyPrice1.setTextColor(Functions.getPriceColor(buyText1, formattedPreClose));
                String sellText1 = qResult.getString(0, "1167");
                sellPrice1.setText(sellText1);
                sellPrice1.setTextColor(Functions.getPriceColor(sellText1, formattedPreClose));
                String buyText2 = qResult.getString(0, "1157");
                buyPrice2.setText(buyText2);
                buyPrice2.setTextColor(Functions.getPriceColor(buyText2, formattedPreClose));
                String sellText2 = qResult.getString(0, "1168");
                sellPrice2.setText(sellText2);
                sellPrice2.setTextColor(Functions.getPriceColor(sellText2, formattedPreClose));
                String buyText3 = qResult.getString(0, "1158");
                buyPrice3.setText(buyText3);
                buyPrice3.setTextColor(Functions.getPriceColor(buyText3, formattedPreClose));
                String sellText3 = qResult.getString(0, "1169");
                sellPrice3.setText(sellText3);
                sellPrice3.setTextColor(Functions.getPriceColor(sellText3, formattedPreClose));
                String buyText4 = qResult.getString(0, "1160");
                buyPrice4.setText(buyText4);
                buyPrice4.setTextColor(Functions.getPriceColor(buyText4, formattedPreClose));
                String sellText4 = qResult.getString(0, "1170");
                sellPrice4.setText(sellText4);
                sellPrice4.setTextColor(Functions.getPriceColor(sellText4, formattedPreClose));
                String buyText5 = qResult.getString(0, "1161");
                buyPrice5.setText(buyText5);
                buyPrice5.setTextColor(Functions.getPriceColor(buyText5, formattedPreClose));
                String sellText5 = qResult.getString(0, "1171");
                sellPrice5.setText(sellText5);
                sellPrice5.setTextColor(Functions.getPriceColor(sellText5, formattedPreClose));
                buyVolume1.setText(qResult.getString(0, "1151"));
                buyVolume2.setText(qResult.getString(0, "1152"));
                buyVolume3.setText(qResult.getString(0, "1153"));
                buyVolume4.setText(qResult.getString(0, "1154"));
                buyVolume5.setText(qResult.getString(0, "1155"));
                sellVolume1.setText(qResult.getString(0, "1162"));
                sellVolume2.setText(qResult.getString(0, "1163"));
                sellVolume3.setText(qResult.getString(0, "1164"));
                sellVolume4.setText(qResult.getString(0, "1165"));
                sellVolume5.setText(qResult.getString(0, "1166"));
                buyVolume1.setTextColor(Color.WHITE);
                buyVolume2.setTextColor(Color.WHITE);
                buyVolume3.setTextColor(Color.WHITE);
                buyVolume4.setTextColor(Color.WHITE);
                buyVolume5.setTextColor(Color.WHITE);
                sellVolume1.setTextColor(Color.WHITE);
                sellVolume2.setTextColor(Color.WHITE);
                sellVolume3.setTextColor(Color.WHITE);
                sellVolume4.setTextColor(Color.WHITE);
                sellVolume5.setTextColor(Color.WHITE);
                // Fill in a default price once, falling back to the latest and then the previous close.
                if (!priceEdited && !isMarketOrder() && quoteCount == 0) {
                    // Trace: if the chosen level price is "0", the latest price "1.234" is used if
                    // non-zero, then the previous close, and finally "0.00".
                    String defaultPrice = "0.00";
                    String firstBuyPrice = qResult.getString(0, "1156");
                    String firstSellPrice = qResult.getString(0, "1167");
                    // The marketType tests choose between the first ask value ("1167") and the
                    // first bid value ("1156"); when the outer test passes but the inner one
                    // fails, "0.00" stays and the fallback below replaces it.
                    if (!marketType.equals("") && !marketType.equals("")
                            && !marketType.equals("")) {
                        if (marketType.equals("") || marketType.equals("")
                                || marketType.equals("")) {
                            defaultPrice = firstSellPrice;
                        }
                    } else {
                        defaultPrice = firstBuyPrice;
                    }
                    if (defaultPrice == null || defaultPrice.equals("") || Double.parseDouble(defaultPrice) == 0.0) {
                        if (formattedLatest != null && !formattedLatest.equals("") && Double.parseDouble(formattedLatest) != 0.0) {
                            defaultPrice = formattedLatest;
                        } else if (formattedPreClose != null && !formattedPreClose.equals("") && Double.parseDouble(formattedPreClose) != 0.0) {
                            defaultPrice = formattedPreClose;
                        } else {
                            defaultPrice = "0.00";
                        }
                    }
                    // The price is put in the field before requestMaxVolume runs, because that
                    // query reads its price from priceEdit.
                    priceEdit.setText(defaultPrice);
                    requestMaxVolume();
                    quoteCount++;
                }
            }
        } else if (request == maxVolumeRequest) {
            QueryResult qResult = QueryResult.parse(packet.getData());
            if (qResult.isSuccess()) {
                // A successful reply with no rows shows "0"; a failed reply leaves the previous
                // value in place.
                if (qResult.getRowCount() == 0) {
                    maxVolumeText.setText("0");
                } else {
                    maxVolumeText.setText(qResult.getString(0, "1462"));
                }
            }
        } else if (request == entrustRequest || request == entrustRequestAlt) {
            QueryResult qResult = QueryResult.parse(packet.getData());
            // The form is cleared before the result is checked, so a rejected order also loses its
            // inputs.
            clearInputs();
            if (qResult.isSuccess()) {
                showMessage("  \u59d4\u6258\u8bf7\u6c42\u63d0\u4ea4\u6210\u529f\uff0c\u59d4\u6258\u53f7\u4e3a\uff1a"
                        + qResult.getString(0, "1042"));
                if (marketType.equals("") || marketType.equals("")
                        || marketType.equals("") || marketType.equals("")) {
                    // After a successful order, paging and the table are reset and the first page
                    // is requested again, so the new order appears in a fresh list.
                    startIndex = 0;
                    table.clearData();
                    table.resetScroll();
                    table.postInvalidate();
                    requestEntrustList();
                }
            } else {
                showMessage(qResult.getMessage());
            }
        }
    }

    public void requestMaxVolume() {
        // Nothing is sent unless the code is exactly 8 characters and entrustType is set;
        // maxVolumeText then keeps its last value.
        if (codeEdit.getText().toString().length() == 8 && entrustType != null) {
            requestType = 11110;
            // The price goes as "1041" only for the two priced modes, and the mode value from
            // entrustModeValues goes as "1213".
            QueryResult query = TradeSession.createQuery("12570").put("1026", entrustType).put("1021", TradeSession.accounts[0][0]).put("1019", TradeSession.accounts[0][1]).put("2285", contractCode)
                    .put("1041", isMarketOrder() ? "" : priceEdit.getText().toString()).put("1213", entrustModeValues[entrustModeIndex]).put("2287", "");
            Packet[] packets = {new Packet(query.build())};
            maxVolumeRequest = new TradeRequest(packets);
            registRequestListener(maxVolumeRequest);
            sendRequest(maxVolumeRequest, false);
        }
    }

    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        // header is set only in setHeader, so that callback must have run before a theme is
        // applied.
        header.refresh();
    }
}
