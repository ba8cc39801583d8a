/*
 * Runs financial-product queries selected by category, a value inherited from
 * TradeNormalQueryFragment, and adds order cancellation for category 12616. configureQuery and
 * buildRequest set the mode, date offsets and extra request fields per category. For 12616,
 * tapping a row shows a confirmation dialog built from that row, and confirming sends a 12608
 * request. queryRequest keeps that request so handleResponse can recognise its reply, report the
 * result and reload the table.
 */
package com.android.dazhihui.ui.delegate.screen.financial;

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
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.Hashtable;

public class FinancialQueryFragment extends TradeNormalQueryFragment {

    private TradeRequest queryRequest;

    @Override
    public TradeNormalQueryFragment.QueryParams configureQuery(TradeNormalQueryFragment.QueryParams params) {
        // Categories not listed pass params on unchanged; only 12618, 12620 and 12626 set a range,
        // from startOffset -30 to endOffset 0, for the base class to apply.
        switch (category) {
            case 12610:
            case 12614:
            case 12624:{
                params.mode=2;
                break;
            }
            case 12616:{
                params.mode=3;
                break;
            }
            case 12618:
            case 12620:
            case 12626:{
                params.mode=1;
                params.startOffset=-30;
                params.endOffset=0;
                break;
            }
        }
        return super.configureQuery(params);
    }

    @Override
    public QueryResult buildRequest(QueryResult querys) {
        // Every category sends 2315 = 2; 12616 adds 1214 = 0 and 1026 = 2, the five other listed
        // categories add only 1026 = 2, and 12610 gets nothing more.
        querys.put("2315", "2");
        switch (category) {
            case 12616:{
                querys.put("1214","0").put("1026", "2");
                break;
            }
            case 12614:
            case 12618:
            case 12620:
            case 12624:
            case 12626:{
                querys.put("1026", "2");
                break;
            }
        }
        return querys;
    }

    @Override
    public void onRowSelected(TableLayoutGroup.TableRow2 row, int i, String[] titles, String[] values) {
        super.onRowSelected(row, i, titles, values);
        // Base handling runs first; only category 12616 turns a row tap into a cancel prompt.
        switch (category) {
            case 12616:{
                buildConfirmMessage(i, titles, values);
                break;
            }
        }
    }

    private void buildConfirmMessage(int index, String[] titles, String[] values) {
        // Dialog fields come from the row's stored data keyed by field code, not from the titles
        // and values arrays.
        final Hashtable<String, String> data = getRowData(index);
        StringBuffer message = new StringBuffer();
        String time = Functions.nonNull(data.get("1039"));//委托时间
        String gpdm = Functions.nonNull(data.get("6002"));//证券代码
        String gpmc = Functions.nonNull(data.get("2363"));//证券名称
        String wtsl = Functions.nonNull(data.get("1040"));//委托数量
        String wtjg = Functions.nonNull(data.get("1041"));//委托价格
        String wth = Functions.nonNull(data.get("1042"));//合同号
        String mmsm = Functions.nonNull(data.get("1027"));//买卖说明
        message.append("合同号："+wth).append("\n委托时间："+time).append("\n证券代码："+gpdm)
                .append("\n证券名称："+gpmc).append("\n买卖说明："+mmsm)
                .append("\n委托价格："+wtjg).append("\n委托数量："+wtsl);
        showConfirmDialog(message.toString(), data);
    }

    private void showConfirmDialog(String msg, final Hashtable<String, String> data) {
        CommonDialog d = new CommonDialog();
        d.setMessage(getString(R.string.ifwantcancel));
        d.setContentText(msg);
        d.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                sendCancelRequest(data);
            }
        });
        // The cancel button has a null listener, so only the confirm button sends a request.
        d.setCancelButton(getString(R.string.cancel), null);
        d.showDialog(getActivity());
    }

    private void sendCancelRequest(Hashtable<String, String> data) {
        QueryResult request = TradeSession.createQuery("12608");
        // The selected row's 1800 value identifies the order to cancel.
        request.put("1800", Functions.nonNull(data.get("1800"))).put("2315","2");
        Packet[] requests = { new Packet(request.build())};
        // Each cancel replaces queryRequest, so handleResponse only reacts to the reply for the
        // most recent one.
        queryRequest=new TradeRequest(requests);
        registRequestListener(queryRequest);
        sendRequestWithDialog(queryRequest,true);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        // Every response is cast to TradeResponse before the identity check, including replies the
        // base class handles.
        Packet data =((TradeResponse)response).getPacket();
        if (request == queryRequest) {
            QueryResult result= QueryResult.parse(data.getData());
            if(result.isSuccess()){
                // On success the shown text is field 1208 of the first result row, and refreshData
                // queries the list again.
                showMessage(result.getString(0, "1208"));
                refreshData();
            }else {
                showMessage(result.getMessage());
            }
        }
    }
}
