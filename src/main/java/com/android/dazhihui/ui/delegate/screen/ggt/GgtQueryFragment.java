/*
 * Runs one trade query screen whose category and market type come from the fragment arguments, and
 * lets the user act on rows of the result. For each category, configureQuery picks the list mode
 * and offsets, and buildRequest fills the request fields. Categories that need a module and
 * account code first call loadMenuDefaults, which stores them in fields. For categories 6 and
 * 12656, selecting a row opens a confirm dialog; confirming sends a follow-up request (12772 or
 * 12652) that reuses those stored codes. handleResponse matches the reply to that request, shows
 * its message and reloads the list.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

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
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.Hashtable;

public class GgtQueryFragment extends TradeNormalQueryFragment {
    /**
     * Holds the last follow-up request so handleResponse can tell its reply apart from the list
     * replies that the base class handles.
     */
    private TradeRequest request;
    /**
     * Set from the "type" argument and 0 when that is absent. Value 1 selects the type21 menu
     * rows, and the value is also sent as field 6738.
     */
    private int queryType;
    /**
     * Both codes are written only by loadMenuDefaults, so they stay null until buildRequest has
     * run for a category that calls it.
     */
    private String moduleCode;
    private String accountCode;
    /**
     * Bundle.getString returns null for a missing key, so readArguments can replace this "" with
     * null when no "title" was passed.
     */
    private String title="";
    /**
     * loadMenuDefaults always resets this to "".
     */
    private String extraParam;

    @Override
    public void readArguments() {
        Bundle args = getArguments();
        // Without arguments, category keeps its inherited value and queryType stays 0.
        if (args != null) {
            this.category = args.getInt("category", 0);
            this.title = args.getString("title");
            this.queryType = args.getInt("type", 0);
        }
    }

    @Override
    public void restartRequests() {
        super.restartRequests();
        // Only the listed categories and 3 to 7 trigger a refresh here; others, such as 12778, get
        // only the base restart.
        if (this.tableLayoutGroup != null && (this.category == 12656 || this.category == 12660 || this.category == 12658 || this.category == 12664 || this.category == 12662 || this.category == 12676 || this.category == 12776 || this.category == 12774 || this.category == 12986 || (this.category >= 3 && this.category <= 7))) {
            refreshData();
        }
    }

    // Takes the first menu row for the current market type, loading the menu if needed.
    private void loadMenuDefaults() {
        String[][] items = getMenuItems(this.queryType);
        if (items == null) {
            // When the rows for the type are null, splitRecordsByType is called once and the
            // lookup is retried.
            GgtTradeMenu.splitRecordsByType();
            items = getMenuItems(this.queryType);
        }
        // Falls back when there are no rows: queryType 0 gives "17" and anything else gives "21".
        // For example, queryType 2 reads type17Rows but, if they are empty, gets module "21".
        if (items == null || items.length <= 0) {
            this.moduleCode = this.queryType == 0 ? "17" : "21";
            this.accountCode = "";
        } else {
            // Column 0 of the first row is taken as the module code and column 1 as the account
            // code.
            this.moduleCode = items[0][0];
            this.accountCode = items[0][1];
        }
        this.extraParam = "";
    }

    private String[][] getMenuItems(int type) {
        if (type == 0) {
            return GgtTradeMenu.type17Rows;
        }
        if (type == 1) {
            return GgtTradeMenu.type21Rows;
        }
        // Any type other than 0 or 1 is treated like type 0.
        return GgtTradeMenu.type17Rows;
    }

    @Override
    public void initViews() {
    }

    @Override
    public TradeNormalQueryFragment.QueryParams configureQuery(TradeNormalQueryFragment.QueryParams params) {
        // Categories 4, 5, 7, 12662, 12664, 12676 and 12774 get mode 1 with offsets -6 and 0, and
        // 6 gets mode 8 with the same offsets. 12656 gets mode 3, 12778 gets mode 6, and
        // everything else, including 12658 and 12660, gets mode 2.
        switch (this.category) {
            case 3:
                params.mode = 2;
                break;
            case 4:
            case 12774:
                params.mode = 1;
                params.startOffset = -6;
                params.endOffset = 0;
                break;
            case 5:
                params.mode = 1;
                params.startOffset = -6;
                params.endOffset = 0;
                break;
            case 6:
                params.mode = 8;
                params.startOffset = -6;
                params.endOffset = 0;
                break;
            case 7:
                params.mode = 1;
                params.startOffset = -6;
                params.endOffset = 0;
                break;
            case 12656:
                params.mode = 3;
                break;
            case 12662:
            case 12664:
            case 12676:
                params.mode = 1;
                params.startOffset = -6;
                params.endOffset = 0;
                break;
            case 12776:
                params.mode = 2;
                break;
            case 12778:
                params.mode = 6;
                break;
            case 12986:
                params.mode = 2;
                break;
            default:
                params.mode = 2;
                break;
        }
        return params;
    }

    @Override
    public QueryResult buildRequest(QueryResult qr) {
        // Branches that call loadMenuDefaults refresh the stored codes before sending 1021 and
        // 1019. Categories 12656 to 12676 skip it and send neither field.
        switch (this.category) {
            case 3:
                loadMenuDefaults();
                // Fields 1022 and 1023 both carry TradeSession.getDate(0), the same value.
                qr.put("1021", this.moduleCode).put("1036", this.extraParam).put("2315", "3").put("1022", TradeSession.getDate(0)).put("1023", TradeSession.getDate(0));
                // When the market flag equals 8659, field 1019 is sent empty instead of the
                // account code. Categories 5 and 12986 do not make this check and always send the
                // code.
                if (AppConfig.getMarketFlag() == 8659) {
                    qr.put("1019", "");
                    break;
                } else {
                    qr.put("1019", this.accountCode);
                    break;
                }
            case 4:
                loadMenuDefaults();
                qr.put("1021", this.moduleCode).put("1036", this.extraParam).put("2315", "3");
                if (AppConfig.getMarketFlag() == 8659) {
                    qr.put("1019", "");
                    break;
                } else {
                    qr.put("1019", this.accountCode);
                    break;
                }
            case 5:
                loadMenuDefaults();
                qr.put("1021", this.moduleCode).put("1019", this.accountCode).put("1036", this.extraParam).put("1022", "").put("1023", "").put("1026", "1").put("2315", "3");
                break;
            case 6:
                loadMenuDefaults();
                qr.put("1021", this.moduleCode).put("1036", this.extraParam).put("2315", "3").put("1214", "1");
                if (AppConfig.getMarketFlag() == 8659) {
                    qr.put("1019", "");
                    break;
                } else {
                    qr.put("1019", this.accountCode);
                    break;
                }
            case 7:
                loadMenuDefaults();
                qr.put("1021", this.moduleCode).put("1036", this.extraParam).put("2315", "3");
                if (AppConfig.getMarketFlag() == 8659) {
                    qr.put("1019", "");
                    break;
                } else {
                    qr.put("1019", this.accountCode);
                    break;
                }
            case 12656:
                qr.put("1026", "").put("2315", "3");
                break;
            case 12658:
                // Field 1214 goes in as the integer 0 here, while category 6 sends the string "1".
                qr.put("1026", "").put("1214", 0).put("2315", "3");
                break;
            case 12660:
                qr.put("1026", "").put("2315", "3");
                break;
            case 12662:
                qr.put("1026", "").put("2315", "3");
                break;
            case 12664:
                qr.put("1026", "").put("2315", "3");
                break;
            case 12676:
                qr.put("2315", "3");
                break;
            case 12774:
                loadMenuDefaults();
                qr.put("1021", this.moduleCode).put("1036", this.extraParam).put("2315", "3").put("1022", "").put("1023", "");
                if (AppConfig.getMarketFlag() == 8659) {
                    qr.put("1019", "");
                    break;
                } else {
                    qr.put("1019", this.accountCode);
                    break;
                }
            case 12776:
                loadMenuDefaults();
                qr.put("1021", this.moduleCode).put("1036", this.extraParam).put("2315", "3").put("1022", TradeSession.getDate(0)).put("1023", TradeSession.getDate(0));
                if (AppConfig.getMarketFlag() == 8659) {
                    qr.put("1019", "");
                    break;
                } else {
                    qr.put("1019", this.accountCode);
                    break;
                }
            case 12778:
                loadMenuDefaults();
                qr.put("1021", this.moduleCode).put("2315", "3");
                break;
            case 12986:
                loadMenuDefaults();
                qr.put("1021", this.moduleCode).put("1019", this.accountCode).put("1036", this.extraParam).put("1022", "").put("1023", "").put("1026", "0").put("2315", "3");
                break;
            default:
                // Unknown categories add nothing here, and fillCommonFields then adds nothing for
                // them either.
                break;
        }
        // Runs after the switch so the shared fields are added on top of the category-specific
        // ones.
        fillCommonFields(qr, this.category);
        return qr;
    }

    private void fillCommonFields(QueryResult qr, int category) {
        switch (category) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 12656:
            case 12658:
            case 12660:
            case 12662:
            case 12664:
            case 12676:
            case 12774:
            case 12776:
            case 12778:
            case 12986:
                // Every category handled in buildRequest also gets queryType as field 6738, put as
                // an int.
                qr.put("6738", this.queryType);
                break;
            default:
                break;
        }
        // Example: category 3 with queryType 1 gets 6738=1 plus 6035=0; with queryType 0 it gets
        // only 6738=0.
        if ((category == 12774 || category == 3 || category == 4) && this.queryType == 1) {
            qr.put("6035", 0);
        }
    }

    @Override
    public void onRowSelected(TableLayoutGroup.TableRow2 row, int index, String[] columnNames, String[] columnWidths) {
        super.onRowSelected(row, index, columnNames, columnWidths);
        // The base handler runs first; only categories 6 and 12656 go on to the confirm dialog.
        switch (this.category) {
            case 6:
            case 12656:
                showResultDialog(index, columnNames, columnWidths);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 row, int index, String[] columnNames, String[] columnWidths) {
        super.onRowClick(row, index, columnNames, columnWidths);
    }

    private void showResultDialog(int index, String[] columnNames, String[] columnWidths) {
        Hashtable<String, String> data = getRowData(index);
        StringBuffer content = new StringBuffer();
        // The entries of columnWidths are used as keys into the row data, and columnNames supplies
        // the labels, so columnNames must be at least as long. Each line reads "label:value", and
        // a missing value prints as an empty string.
        for (int i = 0; i < columnWidths.length; i++) {
            content.append(columnNames[i] + ":" + (data.get(columnWidths[i]) == null ? "" : TradeSession.formatValue(columnWidths[i], data.get(columnWidths[i]))) + "\n");
        }
        showConfirmDialog(content.toString(), data);
    }

    private void showConfirmDialog(String content, final Hashtable<String, String> data) {
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage(getString(R.string.ifwantcancel));
        dialog.setContentText(content);
        // The listener captures this row's data, so confirming acts on the selected row even if
        // the list changes later.
        dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                GgtQueryFragment.this.sendDetailRequest(data);
            }
        });
        dialog.setCancelButton("取消", null);
        dialog.showDialog(getActivity());
    }

    private void sendDetailRequest(Hashtable<String, String> data) {
        QueryResult qr;
        // These are the codes left by the last loadMenuDefaults call, so a category 6 follow-up
        // depends on buildRequest having already run.
        String moduleCode = this.moduleCode;
        String accountCode = this.accountCode;
        String entrustNo = Functions.nonNull(data.get("1800"));
        String entrustAmount = Functions.nonNull(data.get("1036"));
        String entrustBalance = Functions.nonNull(data.get("6034"));
        String feeBalance = Functions.nonNull(data.get("1738"));
        String withdrawnDate = Functions.nonNull(data.get("6036"));
        // When the session is not logged in, confirming does nothing and shows no message.
        if (TradeSession.isLoggedIn()) {
            // Category 6 sends 12772 with the row's amounts and date plus 6035="1". Every other
            // caller, which can only be 12656, sends 12652 with the row's 1800 value alone.
            if (this.category == 6) {
                qr = TradeSession.createQuery("12772");
                qr.put("1021", moduleCode).put("1019", accountCode).put("1036", entrustAmount).put("6034", entrustBalance).put("1738", feeBalance).put("6035", "1").put("6036", withdrawnDate).put("2315", "3").put("1800", entrustNo).put("6738", this.queryType);
            } else {
                qr = TradeSession.createQuery("12652");
                qr.put("1800", entrustNo).put("2315", "3");
            }
            Packet[] pArr = new Packet[]{new Packet(qr.build())};
            // Stored before sending so handleResponse can recognise the reply by identity.
            this.request = new TradeRequest(pArr);
            registRequestListener(this.request);
            sendRequestWithDialog(this.request, true);
        }
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        Packet p = ((TradeResponse) response).getPacket();
        // Replies to any other request are left to super. On success, the 1208 value of row 0 is
        // shown and the list reloads; otherwise the result message is shown.
        if (request == this.request) {
            QueryResult result = QueryResult.parse(p.getData());
            if (result.isSuccess()) {
                showToast(result.getString(0, "1208"));
                refreshData();
                return;
            }
            showToast(result.getMessage());
        }
    }

    // Maps the menu categories to the request code used for the query.
    @Override
    public int mapFunctionId(int position) {
        // Categories 3 and 4 share 12774, 5 uses 12986, and 6 and 7 share 12776, whatever the
        // position. Other categories use the base mapping.
        if (this.category == 3 || this.category == 4) {
            return 12774;
        }
        if (this.category == 5) {
            return 12986;
        }
        if (this.category == 6 || this.category == 7) {
            return 12776;
        }
        return super.mapFunctionId(position);
    }
}
