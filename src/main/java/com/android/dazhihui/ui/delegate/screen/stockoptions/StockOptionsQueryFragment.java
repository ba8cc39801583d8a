/*
 * Configures a shared trade query list for several option query categories, chosen by the
 * "category" argument. configureQuery sets the list mode and offset range for each category, and
 * buildRequest adds the empty request fields each one needs. For category 12574, selecting a row
 * shows its fields in a confirm dialog. Confirming sends query 12564 with the row's "1800" value,
 * and a successful reply shows its message and reloads the list. filterData can narrow rows to
 * those matching the "filter" argument.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 期权查询
 */
public class StockOptionsQueryFragment extends TradeNormalQueryFragment {

    /**
     * 合同代码
     */
    private String contractCode;
    /**
     * The most recent contract request. handleResponse compares responses with it by identity.
     */
    private TradeRequest detailRequest;

    /**
     * The category defaults to 0 when absent, which matches no case in the switches below. The
     * filter stays null when not supplied.
     */
    @Override
    public void readArguments() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.category = bundle.getInt("category", 0);
            this.filter = bundle.getString("filter");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void restartRequests() {
        super.restartRequests();
    }

    @Override
    public void initViews() {

    }

    /**
     * Categories 12572 and 12576 use mode 2, and 12574 uses mode 3. Categories 12588 and 12590 use
     * mode 1 with an offset range of -6 to 0. Any other category returns the params unchanged.
     */
    @Override
    public TradeNormalQueryFragment.QueryParams configureQuery(TradeNormalQueryFragment.QueryParams bundle) {
        switch (this.category) {
            case 12572:
            case 12576:
                bundle.mode = 2;
                break;
            case 12574:
                bundle.mode = 3;
                break;
            case 12588:
            case 12590:
                bundle.mode = 1;
                bundle.startOffset = -6;
                bundle.endOffset = 0;
                break;
            default:
                break;
        }
        return bundle;
    }

    /**
     * Each listed category requests the same four empty fields, and 12572 also sends "1214" as
     * "0". Other categories get no extra fields.
     */
    @Override
    public QueryResult buildRequest(QueryResult query) {
        switch (this.category) {
            case 12572: {
                query.put("1214", "0").put("2285", "").put("2287", "").put("1026", "").put("1042", "");
                break;
            }
            case 12574: {
                query.put("2285", "").put("2287", "").put("1026", "").put("1042", "");
                break;
            }
            case 12576: {
                query.put("2285", "").put("2287", "").put("1026", "").put("1042", "");
                break;
            }
            default:
                break;
        }
        return query;
    }

    @Override
    public void initFlags() {
        this.optionEnabled = true;
    }

    /**
     * The base handling runs first. Only category 12574 opens the confirm dialog.
     */
    @Override
    public void onRowSelected(TableLayoutGroup.TableRow2 row, int position, String[] header, String[] requestHeader) {
        super.onRowSelected(row, position, header, requestHeader);
        switch (this.category) {
            case 12574:
                this.showSelectedRow(position, header, requestHeader);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleResponse(Request2 r, Response2 response) {
        super.handleResponse(r, response);
        Packet packet = ((TradeResponse) response).getPacket();
        // On success, the message comes from "1208" of the first result row and the list is
        // reloaded to reflect the change. On failure, the server's message is shown instead.
        if (r == this.detailRequest) {
            QueryResult query = QueryResult.parse(packet.getData());
            if (query.isSuccess()) {
                this.showMessage(query.getString(0, "1208"));
                this.refreshData();
            } else {
                this.showMessage(query.getMessage());
            }
        }

    }

    /**
     * Sends nothing until a logged-in session exists and a row with a "1800" column has been
     * selected, because contractCode is set only in showSelectedRow.
     */
    public void requestContractInfo(Hashtable<String, String> data) {
        if (TradeSession.isLoggedIn() && this.contractCode != null) {
            QueryResult query = TradeSession.createQuery("12564");
            query.put("1800", this.contractCode);
            Packet[] requests = new Packet[]{new Packet(query.build())};
            this.detailRequest = new TradeRequest(requests);
            this.registRequestListener(this.detailRequest);
            this.sendRequestWithDialog(this.detailRequest, true);
        }
    }

    /**
     * Builds one "header:value" line per column in requestHeader order. Missing values become
     * empty strings, and present values go through the shared formatter. It also records the row's
     * "1800" value for requestContractInfo.
     */
    private void showSelectedRow(int position, String[] header, String[] requestHeader) {
        Hashtable<String, String> data = this.getRowData(position);
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < requestHeader.length; ++i) {
            if (requestHeader[i].equals("1800")) {
                this.contractCode = data.get("1800");
            }

            String value;
            if (data.get(requestHeader[i]) == null) {
                value = "";
            } else {
                value = TradeSession.formatValue(requestHeader[i], data.get(requestHeader[i]));
            }

            sb.append(header[i]).append(":").append((value == null ? "" : value)).append("\n");
        }

        this.showConfirmDialog(sb.toString(), data);
    }

    private void showConfirmDialog(String rs, final Hashtable<String, String> data) {
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage(this.getString(R.string.ifwantcancel));
        dialog.setContentText(rs);
        dialog.setConfirmButton(this.getString(R.string.confirm), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                StockOptionsQueryFragment.this.requestContractInfo(data);
            }
        });
        dialog.setCancelButton(this.getString(R.string.cancel), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
            }
        });
        dialog.showDialog(this.getActivity());
    }

    /**
     * Applies only to the special broker and category 12692. It keeps list rows whose position
     * matches a query row whose "6013" equals filter, so list and query rows must share the same
     * order. For example, with "6013" values [a, b, a, c] and filter a, indices are [0, 2] and
     * list rows 0 and 2 are kept. When nothing matches, an empty list is returned and the
     * no-record background is shown.
     */
    @Override
    public List<TableLayoutGroup.TableRow2> filterData(List<TableLayoutGroup.TableRow2> list, QueryResult query) {
        if (AppConfig.isSpecialBroker() && this.category == 12692) {
            List<TableLayoutGroup.TableRow2> filtered = new ArrayList<>();
            ArrayList<Integer> indices = new ArrayList<>();

            for(int i = 0; i < query.getRowCount(); ++i) {
                if (this.filter.equals(query.getString(i, "6013"))) {
                    indices.add(i);
                }
            }

            if (indices.isEmpty()) {
                this.tableLayoutGroup.setBackgroundResource(R.drawable.norecord);
                list = filtered;
            } else {
                for(int i = 0; i < list.size(); ++i) {
                    for(int k = 0; k < indices.size(); ++k) {
                        if (indices.get(k).intValue() == i) {
                            filtered.add(list.get(i));
                        }
                    }
                }

                list = filtered;
            }
        }

        return list;
    }

}
