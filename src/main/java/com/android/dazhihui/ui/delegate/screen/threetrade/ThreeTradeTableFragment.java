/*
 * Adapts a shared table query screen to several numeric categories held in the category field.
 * mapFunctionId, configureQuery and buildRequest each switch on that field to pick the function id
 * sent, the query mode and offsets, and extra request fields. Several of those fields come from
 * one account row that is cached after its first lookup. Row selection either defers to the base
 * click handling or, for category 12600, lists the row's values in a confirm dialog whose confirm
 * button sends a 12602 request. handleResponse shows the outcome and reloads the table on success,
 * with queryRequest linking that send to its reply.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.text.TextUtils;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfo;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.R;

import java.util.Hashtable;

public class ThreeTradeTableFragment  extends TradeNormalQueryFragment {
    /**
     * Compares the field this.category, not the parameter. The parameter only reaches super for
     * other ids.
     */
    @Override
    public int mapFunctionId(int functionId) {
        // Example: with category 22097, mapFunctionId(12345) returns 22096; with category 12600
        // the given id goes to super unchanged.
        if (this.category == 22079) {
            return 22078;
        } else if(this.category == 22097) {
            return 22096;
        }
        return super.mapFunctionId(functionId);
    }

    @Override
    public QueryParams configureQuery(QueryParams params) {
        // Categories not listed keep whatever mode and offsets the params already carry.
        switch (category) {
            case 12600:
                params.mode = 3;
                break;
            case 22094:
                // loginAccount must be non-null here; "1" selects mode 5 and any other value mode
                // 1, in step with buildRequest, which adds 1028 only when it is not "1".
                if (TradeLoginInfo.loginAccount.equals("1")) {
                    params.mode = 5;
                } else {
                    params.mode = 1;
                }
                // The offsets -6 and 0 go with either mode, and the mode-1 categories below use
                // the same pair.
                params.startOffset = -6;
                params.endOffset = 0;
                break;
            case 22079:
            case 22097:
            case 22090:
            case 22092:
                params.mode = 1;
                params.startOffset = -6;
                params.endOffset = 0;
                break;
            case 12622:
            case 12598:
                params.mode = 2;
                break;
            case 22084:
            case 22086:
            case 22096:
                params.mode = 2;
                break;
            case 22078:
                params.mode = 2;
                break;
            case 22026:
                params.mode = 4;
                break;
            default:
                break;

        }
        return params;
    }

    @Override
    public QueryResult buildRequest(QueryResult result) {
        switch (category) {
            case 22079:
            case 22084:
            case 22086:
                // The row is looked up once per fragment instance. Later changes to
                // TradeSession.accounts are not picked up.
                if (cachedRow == null) {
                    cachedRow = findRow("9");
                }
                // Index 1 of the cached row fills 1019; when no account row has "9" in element 0,
                // findRow's fallback makes this an empty string.
                result.put("1021", "9").put("1019", cachedRow[1]);
                break;
            case 22078:
                if (cachedRow == null) {
                    cachedRow = findRow("9");
                }
                // Same fields as the case above, plus 1022 and 1023, which both get the same
                // TradeSession.getDate(0) value.
                result.put("1021", "9").put("1019", cachedRow[1])
                        .put("1022", TradeSession.getDate(0))
                        .put("1023", TradeSession.getDate(0));
                break;
            case 22094:
                if (!TradeLoginInfo.loginAccount.equals("1")) {
                    result.put("1028", "9");
                }
                break;
            case 22096:
                // Category 22096 sends only the two equal date values, without the 1021 and 1019
                // pair.
                result.put("1022", TradeSession.getDate(0))
                        .put("1023", TradeSession.getDate(0));
                break;

        }
        return result;
    }

    /**
     * 查询类别为"9"的表格行, 默认null
     */
    private String[] cachedRow;

    private String[] findRow(String cxlb) {
        String[] r = null;
        // A null accounts list or an empty cxlb skips the search and falls through to the fallback
        // row.
        if (TradeSession.accounts != null
                && !TextUtils.isEmpty(cxlb)) {
            for (String[] row : TradeSession.accounts) {
                // The first row whose element 0 equals cxlb wins; later duplicates are ignored.
                if (cxlb.equals(row[0])) {
                    r = row;
                    break;
                }
            }
        }

        // prevents exceptions
        if (r == null) {
            // Three empty strings, so callers can read index 1 without a null check.
            r = new String[3];
            for (int i = 0; i < r.length; i++) {
                r[i] = "";
            }
        }
        return r;
    }

    @Override
    public void onRowSelected(TableLayoutGroup.TableRow2 row, int rowIndex, String[] data, String[] fields) {
        // The base handler always runs first; the switch then adds behaviour for some categories,
        // and other categories get nothing more.
        super.onRowSelected(row, rowIndex, data, fields);
        switch (category) {
            case 22079:
            case 22096:
            case 22097:
                super.onRowClick(row, rowIndex, data, fields);
                break;
            case 12600:
                showDetails(rowIndex, data, fields);
                break;
        }
    }

    private TradeRequest queryRequest;

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        TradeResponse r = (TradeResponse) response;
        Packet packet = r.getPacket();
        // Only the reply to the request sent by queryByCode is handled here; other replies are
        // left to super.
        if (request == queryRequest) {
            QueryResult queryResult = QueryResult.parse(packet.getData());
            if (queryResult.isSuccess()) {
                //成功
                showMessage(queryResult.getString(0, "1208"));
                refreshData();
            } else {
                //失败
                showMessage(queryResult.getMessage());
            }
        }

    }

    public void queryByCode(Hashtable<String, String> params) {
        if (TradeSession.isLoggedIn()) {
            // A missing 1800 entry is sent as an empty string rather than left out.
            String text = params.get("1800") == null ? "" : params.get("1800");
            QueryResult r = TradeSession.createQuery("12602").put("1800", text);
            Packet[] packets = { new Packet(r.build()) };
            // Stored so handleResponse can match the reply by reference; a newer call replaces it.
            queryRequest = new TradeRequest(packets);
            registRequestListener(queryRequest);
            sendRequestWithDialog(queryRequest, true);
        }

    }

    private void showDetails(int rowIndex, String[] data, String[] fields) {
        // Values come from getRowData by field name, while data supplies the label at each
        // position, so data must be at least as long as fields.
        Hashtable<String, String> items = getRowData(rowIndex);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            // Fields missing from the row print as empty, giving lines such as "label:".
            String v = items.get(fields[i]) == null ? "" : items.get(fields[i]);
            sb.append(data[i] + ":" + v + "\n");
        }
        // The whole row Hashtable is passed on, so queryByCode can read its 1800 entry.
        showConfirm(sb.toString(), items);
    }

    /**
     * 显示二次确认框
     *
     * @param message
     */
    private void showConfirm(String message, final Hashtable<String, String> params) {
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage(getString(R.string.ifwantcancel));
        dialog.setContentText(message);
        // Confirming sends the 12602 request with this row's values.
        dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
               queryByCode(params);
            }
        });
        // The cancel listener has an empty body, so cancelling sends nothing.
        dialog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {

            }
        });
        dialog.showDialog(getActivity());
    }

}
