/*
 * Lists accounts and whether one trade right is opened for each, and lets the user open or cancel
 * it per account. init reads four strings from an intent string array, then requestAccountList
 * sends request 12476; the reply rows fill accountRows, six columns each, which the inner
 * ProtocolAdapter renders. Each row's button opens a dialog whose confirm sends request 12478
 * built from that row, and the reply is shown as a message. handleResponse tells the two replies
 * apart by comparing the request with queryRequest and signRequest.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

import java.lang.reflect.Array;

public class ProtocolDetailScreen extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * One row per reply record: column 0 is field 1019, 1 is 1021, 2 is 1043, 3 is 1208 (dialog
     * text), 4 is 1863 ("1" means opened) and 5 is 1925; null until a non-empty query reply
     * arrives.
     */
    String[][] accountRows;
    /**
     * Comma-separated account filter; when null or empty every account passes.
     */
    String accountList;
    String queryType;
    private DzhHeader header;
    ListView listView;
    private TradeRequest queryRequest;
    private TradeRequest signRequest;
    private String titleText;
    String tradeCode;
    String title;

    public void init(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        // The array is read under a key equal to the TradeRightSet string resource and needs at
        // least four entries: query type, trade code, title and account filter.
        String[] params = bundle.getStringArray(getString(R.string.TradeRightSet));
        this.queryType = params[0];
        this.tradeCode = params[1];
        this.title = params[2];
        this.accountList = params[3];
        setContentView(R.layout.protocol_detail_screen);
        this.titleText = getString(R.string.TradeRightSet);
        this.header = (DzhHeader) findViewById(R.id.customHeader);
        this.header.setup(this, this);
        this.listView = (ListView) findViewById(R.id.listview_func);
        requestAccountList();
    }

    public void requestAccountList() {
        int i;
        String accounts = "";
        String accountNames = "";
        QueryResult qr = TradeSession.createQuery("12476");
        // Only query type "1" builds account lists; any other type sends 1021 and 1019 as empty
        // strings.
        if (this.queryType.equals("1")) {
            for (i = 0; i < TradeSession.accounts.length; i++) {
                if (isAccountAllowed(TradeSession.accounts[i][0])) {
                    // Column 0 of each allowed session account goes into the 1021 list and column
                    // 1 into the 1019 list; with allowed rows {A,a} and {B,b} this builds "A,B,"
                    // and "a,b,", and the trim below leaves "A,B" and "a,b".
                    accounts = new StringBuilder(String.valueOf(accounts)).append(TradeSession.accounts[i][0]).toString();
                    accountNames = new StringBuilder(String.valueOf(accountNames)).append(TradeSession.accounts[i][1]).toString();
                    accounts = new StringBuilder(String.valueOf(accounts)).append(",").toString();
                    accountNames = new StringBuilder(String.valueOf(accountNames)).append(",").toString();
                }
            }
            String commonAccount = accounts;
            String commonAccountName = accountNames;
            if (commonAccount.endsWith(",")) {
                commonAccount = commonAccount.substring(0, commonAccount.length() - 1);
            }
            if (commonAccountName.endsWith(",")) {
                commonAccountName = commonAccountName.substring(0, commonAccountName.length() - 1);
            }
            accounts = commonAccount;
            accountNames = commonAccountName;
        }
        qr.put("1925", this.tradeCode).put("1021", accounts).put("1019", accountNames);
        this.queryRequest = new TradeRequest(new Packet[]{new Packet(qr.build())});
        registRequestListener(this.queryRequest);
        sendRequest(this.queryRequest, true);
    }

    public void requestSign(String[] params) {
        QueryResult qr = TradeSession.createQuery("12478");
        // params is one accountRows row: column 5 goes to 1925, 1 to 1021, 0 to 1019, and 1026 is
        // "1" for an already opened row and "0" otherwise.
        qr.put("1925", params[5]).put("1021", params[1]).put("1019", params[0]).put("1026", params[4].equals("1") ? "1" : "0");
        this.signRequest = new TradeRequest(new Packet[]{new Packet(qr.build())});
        registRequestListener(this.signRequest);
        sendRequest(this.signRequest, true);
    }

    public void setupList() {
        this.listView.setAdapter(new ProtocolAdapter());
        this.listView.setDividerHeight(0);
    }

    private boolean isAccountAllowed(String account) {
        // Matching is exact against each comma-split entry, so with "A,B" the account "B" passes
        // but " B" or "b" does not.
        if (this.accountList == null || this.accountList.length() == 0) {
            return true;
        }
        for (String equals : this.accountList.split(",")) {
            if (equals.equals(account)) {
                return true;
            }
        }
        return false;
    }

    public void handleResponse(Request2 request, Response2 response2) {
        super.handleResponse(request, response2);
        Packet packet = ((TradeResponse) response2).getPacket();
        // A reply with no packet is ignored.
        if (packet != null) {
            int rowCount;
            QueryResult qr = QueryResult.parse(packet.getData());
            if (request == this.queryRequest) {
                if (!qr.isSuccess()) {
                    showMessage(qr.getMessage(), true);
                    return;
                }
                rowCount = qr.getRowCount();
                // With zero rows the adapter is never set, so accountRows stays null and the list
                // stays empty.
                if (rowCount == 0) {
                    showMessage("无相关可用权限", true);
                    return;
                }
                // Creates a rectangular String[rowCount][6].
                this.accountRows = (String[][]) Array.newInstance(String.class, new int[]{rowCount, 6});
                for (int i = 0; i < rowCount; i++) {
                    this.accountRows[i][0] = qr.getString(i, "1019");
                    this.accountRows[i][1] = qr.getString(i, "1021");
                    this.accountRows[i][2] = qr.getString(i, "1043");
                    this.accountRows[i][3] = qr.getString(i, "1208");
                    this.accountRows[i][4] = qr.getString(i, "1863");
                    this.accountRows[i][5] = qr.getString(i, "1925");
                }
                setupList();
            } else if (request != this.signRequest) {
            } else {
                if (qr.isSuccess()) {
                    // On success the first record's field 1208 is shown as the message.
                    showMessage(qr.getString(0, "1208"), true);
                } else {
                    showMessage(qr.getMessage(), true);
                }
            }
        }
    }

    public boolean onHeaderButtonClick(View v) {
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                finish();
                break;
        }
        return false;
    }

    public void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = this.titleText;
        config.listener = this;
    }

    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        this.header.refresh();
    }

    public class ProtocolAdapter extends BaseAdapter {
        public int getCount() {
            // Safe to read here because setupList is called only after accountRows is filled.
            return ProtocolDetailScreen.this.accountRows.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the view's tag instead of looking up
            // views again.
            if (convertView == null) {
                convertView = LayoutInflater.from(ProtocolDetailScreen.this).inflate(R.layout.protocol_detail_item_layout, null);
                holder = new ViewHolder();
                holder.accountName = (TextView) convertView.findViewById(R.id.account_name);
                holder.accountCode = (TextView) convertView.findViewById(R.id.account_code);
                holder.state = (TextView) convertView.findViewById(R.id.state);
                holder.signButton = (Button) convertView.findViewById(R.id.sign_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // For query type "1" the name column shows the market name for column 1; otherwise it
            // shows the fixed label 资金账号; the code column always shows column 0.
            if (ProtocolDetailScreen.this.queryType.equals("1")) {
                holder.accountName.setText(TradeSession.getMarketName(ProtocolDetailScreen.this.accountRows[position][1]));
                holder.accountCode.setText(ProtocolDetailScreen.this.accountRows[position][0]);
            } else {
                holder.accountName.setText("资金账号");
                holder.accountCode.setText(ProtocolDetailScreen.this.accountRows[position][0]);
            }
            // A row whose column 4 is "1" shows gray 已开通 with button 注销; any other value, null
            // excepted, shows tomato 未开通 with button 开通.
            if (ProtocolDetailScreen.this.accountRows[position][4].equals("1")) {
                holder.state.setTextColor(ProtocolDetailScreen.this.getResources().getColor(R.color.gray));
                holder.state.setText("已开通");
                holder.signButton.setText("注销");
            } else {
                holder.state.setTextColor(ProtocolDetailScreen.this.getResources().getColor(R.color.tomato));
                holder.state.setText("未开通");
                holder.signButton.setText("开通");
            }
            // The listener is set again on every bind so it captures the current position rather
            // than that of the row the view first showed.
            holder.signButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CommonDialog dlg = new CommonDialog();
                    // The dialog title is the screen's title followed by 提示内容, the body is column
                    // 3, and the confirm label mirrors the opened state.
                    dlg.setMessage(new StringBuilder(String.valueOf(ProtocolDetailScreen.this.title)).append("提示内容").toString());
                    dlg.setContentText(ProtocolDetailScreen.this.accountRows[position][3]);
                    dlg.setConfirmButton(ProtocolDetailScreen.this.accountRows[position][4].equals("1") ? "注销" : "签署", new CommonDialog.DialogListener() {
                        public void onListener() {
                            ProtocolDetailScreen.this.requestSign(ProtocolDetailScreen.this.accountRows[position]);
                        }
                    });
                    dlg.setCancelButton(ProtocolDetailScreen.this.getString(R.string.cancel), new CommonDialog.DialogListener() {
                        // The cancel listener takes no action.
                        public void onListener() {
                        }
                    });
                    dlg.showDialog(ProtocolDetailScreen.this);
                }
            });
            return convertView;
        }

        /**
         * Caches the four child views of one row layout.
         */
        private class ViewHolder {
            TextView accountCode;
            TextView accountName;
            TextView state;
            Button signButton;

            private ViewHolder() {
            }
        }
    }
}
