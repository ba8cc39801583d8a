/*
 * Lists the orders that can still be cancelled and cancels the one the user taps. Creating the
 * view sends 11132, and its answer rebuilds two parallel lists: the raw rows in orders and their
 * one-line texts in the adapter, so a tapped position indexes both. Confirming the dialog sends
 * 11114 with the tapped row's contract, code, market and holder fields. Both requests come back
 * through handleResponse, which tells them apart by identity against the two request fields. A
 * successful cancel answer triggers a new list query.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.CommonDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The cancel tab in list mode (TradeCommonStock and its siblings when the list-show mode is not
 * the table): the orders that can still be cancelled (11132), one line each; a tapped order is
 * cancelled with 11114 after a confirm dialog, then the list is asked again.
 */
public class TradeCancel extends DelegateBaseFragment {
    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Rows of the last 11132 answer, in list order; index i is the row shown at adapter position
     * i, and the click handler relies on that.
     */
    private final List<Hashtable<String, String>> orders = new ArrayList<Hashtable<String, String>>();
    /**
     * The latest list query. handleResponse compares the answered request with this field and with
     * cancelRequest, so an answer to an earlier, replaced request matches neither branch.
     */
    private TradeRequest listRequest;
    private TradeRequest cancelRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the adapter, whose entries are added in the same loop as
                // orders, so the two stay aligned.
                confirmCancel(orders.get(position));
            }
        });
        // The first query goes out as soon as the view exists; later ones come from a finished
        // cancel or from an outside call to refresh.
        refresh();
        return listView;
    }

    /** Asks 11132 for the orders that can be cancelled. */
    public void refresh() {
        QueryResult q = TradeSession.createQuery("11132").put("1206", "0").put("1277", "");
        listRequest = new TradeRequest(new Packet[]{new Packet(q.build())});
        registRequestListener(listRequest);
        sendRequestWithDialog(listRequest, true);
    }

    private void confirmCancel(final Hashtable<String, String> order) {
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage("撤单确认");
        dialog.setContentText("证券：" + value(order, "1037") + "(" + value(order, "1036") + ")\n"
                + TradeSession.formatDirection(value(order, "1026")) + " " + value(order, "1040") + " 股，价格 "
                + value(order, "1041") + "\n合同号：" + value(order, "1042") + "\n\n是否撤销该委托？");
        dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                // The four fields are copied from the tapped row, and value() sends any missing
                // one as an empty string.
                QueryResult q = TradeSession.createQuery("11114").put("1042", value(order, "1042"))
                        .put("1036", value(order, "1036")).put("1021", value(order, "1021"))
                        .put("1019", value(order, "1019"));
                cancelRequest = new TradeRequest(new Packet[]{new Packet(q.build())});
                registRequestListener(cancelRequest);
                sendRequestWithDialog(cancelRequest, true);
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showDialog(getActivity());
    }

    /**
     * Null-safe row lookup: a key absent from the row gives "" instead of null, so the built
     * strings never contain "null".
     */
    private static String value(Hashtable<String, String> row, String key) {
        String v = row.get(key);
        return v == null ? "" : v;
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        Packet packet = ((TradeResponse) response).getPacket();
        if (packet == null) {
            return;
        }
        QueryResult qr = QueryResult.parse(packet.getData());
        if (!qr.isSuccess()) {
            showMessage(qr.getMessage());
            return;
        }
        if (request == listRequest) {
            orders.clear();
            adapter.clear();
            for (int i = 0; i < qr.getRowCount(); i++) {
                Hashtable<String, String> row = qr.getRows()[i];
                orders.add(row);
                adapter.add(value(row, "1037") + " " + value(row, "1036") + "  "
                        + TradeSession.formatDirection(value(row, "1026")) + " " + value(row, "1040") + "@"
                        + value(row, "1041") + "  " + value(row, "1043"));
            }
            adapter.notifyDataSetChanged();
            if (orders.isEmpty()) {
                showToast("没有可撤销的委托");
            }
        } else if (request == cancelRequest) {
            // Shows the server's 1208 text from the first row when present, otherwise a fixed
            // submitted notice, then asks for the list again so the cancelled order drops out.
            showMessage(qr.getRowCount() > 0 ? qr.getString(0, "1208", "撤单请求已提交") : "撤单请求已提交");
            refresh();
        }
    }
}
