/*
 * Shows one offer-repurchase trade query table, with its behaviour chosen by the integer category
 * and the title string nameMark taken from the fragment arguments. configureQuery sets the query
 * mode and offsets, buildRequest adds a date range for one title, and formatFieldValue formats two
 * numeric columns. For categories 12286 and 12406, tapping a row opens a confirm dialog that lists
 * the row's fields. Confirming sends a follow-up request built from that row, and handleResponse
 * shows the server's reply and reloads the table on success. Every override reads category or
 * nameMark, and both are set only in readArguments.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import com.android.dazhihui.util.NumberFormatter;
import android.os.Bundle;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.Hashtable;

/**
 * 报价回购查询Fragment
 *
 */
public class OfferRepurchaseQueryFragment extends TradeNormalQueryFragment{
    /**
     * Menu title passed under "name_Mark". configureQuery and buildRequest compare it with string
     * resources, and it defaults to "" when the arguments lack the key.
     */
    private String nameMark;
    /**
     * Holds the last follow-up request sent from the confirm dialog. handleResponse compares
     * against it by identity to tell that reply apart from the table's own query replies.
     */
    private TradeRequest tradeRequest;

    @Override
    public void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing category reads as 0. That gives mode 2 in configureQuery and the default
            // branch in onRowClick.
            category = bundle.getInt("category", 0);
            nameMark = bundle.getString("name_Mark", "");
        }
    }

    /**
     * Builds one "title:value\n" line per column, reading each value from the row's data under the
     * matching items key and formatting it with TradeSession.formatValue. titles and items are
     * read as parallel arrays of at least items.length entries. For example, titles {"A","B"} with
     * items {"1042","1800"} gives "A:<value of 1042>\nB:<value of 1800>\n".
     */
    private void showConfirmDialog(int position, String[] titles, String[] items) {
        // Declared final because the confirm listener captures it. The same row data is later
        // handed to sendRequest.
        final Hashtable<String, String> hashtable = getRowData(position);
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < items.length; i++) {
            stringBuffer.append(titles[i]).append(":")
                    .append(Functions.nonNull(TradeSession
                            .formatValue(items[i], hashtable.get(items[i]))))
                    .append("\n");
        }
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage(getString(R.string.ifwantcancel));
        dialog.setContentText(stringBuffer.toString());
        // Only the confirm button sends anything, and always with isInquire false. The cancel
        // button has a null listener.
        dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {

            @Override
            public void onListener() {
                sendRequest(hashtable, false);
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showDialog(getActivity());
    }

    /**
     * Does nothing unless logged in. Category 12286 builds query 12288 carrying both row fields
     * 1042 and 1800. Category 12406 builds query 12408 carrying only 1800.
     */
    private void sendRequest(Hashtable<String, String> hashtable,
                             boolean isInquire) {
        String str_1042 = Functions.nonNull(hashtable.get("1042"));
        String str_1800 = Functions.nonNull(hashtable.get("1800"));
        if (TradeSession.isLoggedIn()) {
            QueryResult queryResult = null;
            switch (category) {
                case 12286:
                    queryResult = TradeSession
                            .createQuery(String.valueOf(12288))
                            .put("1042", str_1042).put("1800", str_1800);
                    break;
                case 12406:
                    queryResult = TradeSession.createQuery(String.valueOf(12408)).put(
                            "1800", str_1800);
                    break;
                default:
                    break;
            }
            Packet[] packets = new Packet[1];
            packets[0] = new Packet(queryResult.build());
            // The new request replaces the field before sending, so handleResponse only matches
            // the newest follow-up.
            tradeRequest = new TradeRequest(packets);
            tradeRequest.setUserData(isInquire);
            // Registering before sending routes the reply into handleResponse below.
            registRequestListener(tradeRequest);
            sendRequestWithDialog(tradeRequest, true);
        }
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // The base class runs first so it still handles the table's own query replies.
        super.handleResponse(request, response);
        Packet packet = ((TradeResponse) response).getPacket();
        // Processing continues only when this check returns true.
        if (Packet.showFailToastIfNull(packet, getActivity())) {
            QueryResult queryResult = QueryResult.parse(packet.getData());
            // Only the reply to the dialog's follow-up request is handled here.
            if (request == tradeRequest) {
                if (!queryResult.isSuccess()) {
                    showMessage(queryResult.getMessage());
                } else {
                    // On success the text shown is field 1208 of the first row, or "" if absent.
                    // The table is then reloaded.
                    String content = queryResult.getString(0, "1208", "");
                    showMessage(content);
                    refreshData();
                }
            }
        }
    }

    /**
     * The base row handling runs first. Categories 12286 and 12406 then ask for confirmation, and
     * every other category is passed to the base onRowSelected.
     */
    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 row, int position,
                  String[] titles, String[] items) {
        super.onRowClick(row, position, titles, items);
        int menuId = category;
        switch (menuId) {
            // 撤单类查询先弹出确认对话框
            case 12286:
            case 12406:
                showConfirmDialog(position, titles, items);
                break;
            default:
                super.onRowSelected(row, position, titles, items);
                break;
        }

    }

    /**
     * After the base restart, the table is reloaded only for the eight categories listed, and only
     * once the table view exists.
     */
    @Override
    public void restartRequests() {
        super.restartRequests();
        if (tableLayoutGroup != null) {
            if ((category == 12284)
                    || (category == 12340)
                    || (category == 12290)
                    || (category == 12194)
                    || (category == 12418)
                    || (category == 12210)
                    || (category == 12406)
                    || (category == 12286)) {
                refreshData();
            }
        }
    }

    /**
     * Worked cases: 12284, 12286 and 12406 get mode 3. 12340 gets mode 1 with offsets -6..0, and
     * 12418 gets mode 1 with 0..6. For 12290 the title decides: DRCJ gives mode 3, LSCJ or CJCX
     * gives mode 1 with -6..0, and any other title leaves queryParams as passed in. All remaining
     * categories get mode 2.
     */
    @Override
    public TradeNormalQueryFragment.QueryParams configureQuery(TradeNormalQueryFragment.QueryParams queryParams) {
        if (category == 12284) {
            queryParams.mode = 3;
        } else if (category == 12406 || category == 12286) {
            queryParams.mode = 3;
        } else if (category == 12340) {
            queryParams.mode = 1;
            queryParams.startOffset = -6;
            queryParams.endOffset = 0;
        } else if (category == 12418) {
            queryParams.mode = 1;
            queryParams.startOffset = 0;
            queryParams.endOffset = 6;
        } else if (category == 12290) {
            if (nameMark.equals(getResources().getString(R.string.OfferRepurchaseMenu_DRCJ))) {
                queryParams.mode = 3;
            } else if (nameMark.equals(getResources().getString(R.string.OfferRepurchaseMenu_LSCJ))
                    || nameMark.equals(getResources().getString(R.string.OfferRepurchaseMenu_CJCX))) {
                queryParams.mode = 1;
                queryParams.startOffset = -6;
                queryParams.endOffset = 0;
            }
        } else {
            queryParams.mode = 2;
        }

        return queryParams;
    }

    /**
     * Only the DRCJ title is changed. Keys 1022 and 1023 both get TradeSession.getDate(0), so both
     * ends of the range hold the same value. Any other title returns the query unchanged.
     */
    @Override
    public QueryResult buildRequest(QueryResult queryResult) {
        if (nameMark.equals(getResources().getString(R.string.OfferRepurchaseMenu_DRCJ))) {
            queryResult.put("1022", TradeSession.getDate(0)).
                    put("1023", TradeSession.getDate(0));
        }
        return queryResult;
    }

    /**
     * For category 12418 only, columns 1683 and 1684 are parsed with CommonUtils.parseDoubleOrZero
     * and shown with two decimals. Every other column goes to the base formatter.
     */
    @Override
    public String formatFieldValue(String columnIndex, String value) {
        if (category == 12418) {
            if (columnIndex.equals("1683") || columnIndex.equals("1684")) {
                return NumberFormatter.formatDecimal(CommonUtils.parseDoubleOrZero(value), 2);
            }
        }
        return super.formatFieldValue(columnIndex, value);
    }

}
