/*
 * Builds a list screen in code and loads it with one query when it starts. The query sends the
 * right code from the "type" extra and the session's account types and numbers, each as a
 * comma-joined list. Each answer row is kept in accounts as four fields (1019, 1021, 1043, 1863)
 * in the same order as the adapter's labels, so a tapped position maps straight to its row. A
 * confirmed tap sends a change request, and after a successful answer the list is queried again.
 */
package com.android.dazhihui.ui.delegate.screen.cdr;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;

/**
 * A trade right by its "type" (4099 Shanghai-London connect from the CDR menu, 4098 from the
 * margin menu), titled "name_Mark": each shareholder account with its market and state (12476
 * for right "type", the login's account types in 1021 and numbers in 1019); a tapped account is
 * opened or, when open, cancelled with 12478, as on ProtocolDetailScreen.
 */
public class CDRFragmentActivity extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private DzhHeader header;
    private String title = "";
    private String right = "";
    private ArrayAdapter<String> adapter;
    /**
     * These rows run parallel to the adapter entries: index i is the row shown at list position i.
     * handleResponse clears and refills both together.
     */
    private final ArrayList<String[]> accounts = new ArrayList<String[]>();
    private TradeRequest listRequest;
    private TradeRequest changeRequest;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("name_Mark", "");
            // A missing "type" reads as 0, so right becomes "0". The title stays empty when
            // name_Mark is absent.
            right = String.valueOf(extras.getInt("type"));
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        header = new DzhHeader(this);
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        header.setup(this, this);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                confirmChange(accounts.get(position));
            }
        });
        requestAccounts();
    }

    private void requestAccounts() {
        StringBuilder types = new StringBuilder();
        StringBuilder numbers = new StringBuilder();
        // The null check in the loop condition means a missing account table sends both lists
        // empty. Example: accounts {{"T1","N1"},{"T2","N2"}} give 1021 "T1,T2" and 1019 "N1,N2".
        for (int i = 0; TradeSession.accounts != null && i < TradeSession.accounts.length; i++) {
            types.append(i == 0 ? "" : ",").append(TradeSession.accounts[i][0]);
            numbers.append(i == 0 ? "" : ",").append(TradeSession.accounts[i][1]);
        }
        QueryResult query = TradeSession.createQuery("12476").put("1925", right).put("1021", types.toString())
                .put("1019", numbers.toString());
        listRequest = new TradeRequest(new Packet[]{new Packet(query.build())});
        registRequestListener(listRequest);
        sendRequest(listRequest, true);
    }

    private void confirmChange(final String[] account) {
        // A state of "1" counts as already open, so the action offered is cancel. Any other value,
        // including empty, offers open.
        final boolean open = !"1".equals(account[3]);
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage(title);
        dialog.setContentText((open ? "开通" : "取消") + title + "：" + account[0]);
        dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                // 1026 carries "0" to open and "1" to cancel. The account number and type come
                // from the stored row, and right comes from the screen's "type" extra.
                QueryResult query = TradeSession.createQuery("12478").put("1925", right).put("1019", account[0])
                        .put("1021", account[1]).put("1026", open ? "0" : "1");
                changeRequest = new TradeRequest(new Packet[]{new Packet(query.build())});
                registRequestListener(changeRequest);
                sendRequest(changeRequest, true);
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showDialog(this);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        Packet packet = ((TradeResponse) response).getPacket();
        if (!Packet.showFailToastIfNull(packet, this)) {
            return;
        }
        QueryResult result = QueryResult.parse(packet.getData());
        if (!result.isSuccess()) {
            showMessage(result.getMessage());
            return;
        }
        // Both requests pass the same failure checks above; which request this is decides the
        // branch that runs.
        if (request == listRequest) {
            accounts.clear();
            adapter.clear();
            for (int i = 0; i < result.getRowCount(); i++) {
                String[] row = {result.getString(i, "1019", ""), result.getString(i, "1021", ""),
                        result.getString(i, "1043", ""), result.getString(i, "1863", "")};
                accounts.add(row);
                // Each label is the market name of the row's type, then the number, then field
                // 1043, for example "<market> N1  <1043>".
                adapter.add(TradeSession.getMarketName(row[1]) + " " + row[0] + "  " + row[2]);
            }
            adapter.notifyDataSetChanged();
        } else if (request == changeRequest) {
            // After a change, the server's 1208 message is shown and the list is queried again, so
            // the tapped account shows its new state.
            showMessage(result.getString(0, "1208", ""));
            requestAccounts();
        }
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = title;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer && (Integer) tag == 0) {
            finish();
            return true;
        }
        return false;
    }
}
