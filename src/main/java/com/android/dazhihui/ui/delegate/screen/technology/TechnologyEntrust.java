/*
 * Builds a buy or sell order form whose requests chain together. A complete six-digit code stores
 * stockCode and asks for the name. The name reply records the market (1021) and either fills an
 * empty price from 1181, which fires the price watcher, or asks for the largest quantity directly.
 * Every price change asks for the largest quantity again, and the order is sent from the
 * confirmation dialog. The market from the name reply takes precedence over the spinner when the
 * account is chosen, and the three request fields let handleResponse match replies by identity.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.CommonDialog;

/**
 * Buy ("type" 0) or sell ("type" 1) order of an exchange-listed security (the STAR-board
 * pages of TechnologyCommonStock and ChuangPanhouCommonStock): a six-digit code asks its name
 * and account type (11102), a price asks the largest quantity (11110), and the confirmed order is
 * sent as 11116. "scode" / "saccount" / "sprice" preset the fields.
 */
public class TechnologyEntrust extends DelegateBaseFragment implements View.OnClickListener {
    /**
     * Order side, 0 buy and 1 sell, sent as 1026 in both the quantity query and the order; it
     * stays 0 when no arguments are given.
     */
    private int type;
    private Spinner accountSpinner;
    private EditText codeEdit;
    private TextView nameView;
    private EditText priceEdit;
    private EditText countEdit;
    private TextView maxView;
    private Button submitButton;
    /**
     * Set only by a six-digit code and emptied by any other length or by reset; the queries and
     * the order read this rather than the edit text.
     */
    private String stockCode = "";
    /**
     * Account type from the last successful name reply, preferred over the spinner by
     * currentAccount; reset clears it, while typing another code leaves it until the next name
     * reply overwrites it.
     */
    private String market;
    private TradeRequest nameRequest;
    private TradeRequest maxRequest;
    private TradeRequest entrustRequest;

    @Override
    public void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            this.type = args.getInt("type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        this.accountSpinner = new Spinner(getActivity());
        String[][] accounts = TradeSession.accounts == null ? new String[0][] : TradeSession.accounts;
        String[] items = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            items[i] = TradeSession.getMarketName(accounts[i][0]) + " " + accounts[i][1];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.accountSpinner.setAdapter(adapter);
        root.addView(this.accountSpinner);
        this.codeEdit = addEdit(root, "证券代码", InputType.TYPE_CLASS_NUMBER);
        this.nameView = new TextView(getActivity());
        root.addView(this.nameView);
        this.priceEdit = addEdit(root, this.type == 0 ? "买入价格" : "卖出价格",
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        this.maxView = new TextView(getActivity());
        root.addView(this.maxView);
        this.countEdit = addEdit(root, this.type == 0 ? "买入数量" : "卖出数量", InputType.TYPE_CLASS_NUMBER);
        this.submitButton = new Button(getActivity());
        this.submitButton.setText(this.type == 0 ? "买入" : "卖出");
        this.submitButton.setOnClickListener(this);
        root.addView(this.submitButton);
        this.codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any length other than six clears stockCode and the name and largest-quantity
                // lines.
                if (s.length() == 6) {
                    stockCode = s.toString();
                    requestName();
                } else {
                    stockCode = "";
                    nameView.setText("");
                    maxView.setText("");
                }
            }
        });
        this.priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit of the price, including text set by code, asks for the largest
                // quantity; requestMax returns quietly until there is an account, a code and a
                // price.
                requestMax();
            }
        });
        // Presets are applied after the watchers are attached, so "scode" triggers the name query
        // and "sprice" the quantity query; with both set, the price is already filled when the
        // name reply arrives, so 1181 is ignored and the quantity is asked again.
        Bundle args = getArguments();
        if (args != null) {
            String code = args.getString("scode");
            if (!TextUtils.isEmpty(code)) {
                this.codeEdit.setText(code);
            }
            String price = args.getString("sprice");
            if (!TextUtils.isEmpty(price)) {
                this.priceEdit.setText(price);
            }
        }
        return root;
    }

    private EditText addEdit(LinearLayout root, String hint, int inputType) {
        EditText edit = new EditText(getActivity());
        edit.setHint(hint);
        edit.setInputType(inputType);
        root.addView(edit);
        return edit;
    }

    /**
     * Picks the account whose type in column 0 equals market; with no match or no market yet it
     * uses the spinner row, with row 0 for an out-of-range position, and it returns null when
     * there are no accounts. For example, market "2" with rows {"3", …} and {"2", …} returns the
     * second row whatever the spinner shows.
     */
    private String[] currentAccount() {
        String[][] accounts = TradeSession.accounts;
        if (accounts == null || accounts.length == 0) {
            return null;
        }
        if (this.market != null) {
            for (String[] account : accounts) {
                if (this.market.equals(account[0])) {
                    return account;
                }
            }
        }
        int pos = this.accountSpinner.getSelectedItemPosition();
        return accounts[pos < 0 || pos >= accounts.length ? 0 : pos];
    }

    private void requestName() {
        QueryResult query = TradeSession.createQuery("11102").put("1003", "0").put("1036", this.stockCode);
        this.nameRequest = new TradeRequest(new Packet[]{new Packet(query.build())});
        registRequestListener(this.nameRequest);
        sendRequestWithDialog(this.nameRequest, true);
    }

    private void requestMax() {
        String[] account = currentAccount();
        String price = this.priceEdit.getText().toString();
        if (account == null || TextUtils.isEmpty(this.stockCode) || TextUtils.isEmpty(price)) {
            return;
        }
        // Sends the side, the account, the code and the price as 1041; the reply's 1462 of row 0
        // is shown as the quantity.
        QueryResult query = TradeSession.createQuery("11110").put("1026", String.valueOf(this.type))
                .put("1021", account[0]).put("1019", account[1]).put("1003", "0")
                .put("1036", this.stockCode).put("1041", price);
        this.maxRequest = new TradeRequest(new Packet[]{new Packet(query.build())});
        registRequestListener(this.maxRequest);
        sendRequestWithDialog(this.maxRequest, false);
    }

    @Override
    public void onClick(View v) {
        final String[] account = currentAccount();
        final String price = this.priceEdit.getText().toString();
        final String count = this.countEdit.getText().toString();
        // A missing account, an empty stockCode (the code is not six digits), an empty price or an
        // empty count stops here with a message before any dialog.
        if (account == null || TextUtils.isEmpty(this.stockCode) || TextUtils.isEmpty(price) || TextUtils.isEmpty(count)) {
            showMessage("请输入完整的委托信息。");
            return;
        }
        String content = "证券代码：" + this.stockCode + "\n证券名称：" + this.nameView.getText() + "\n委托价格：" + price
                + "\n委托数量：" + count + "\n\n是否" + (this.type == 0 ? "买入" : "卖出") + "？";
        // The order is sent only from the confirm callback, using the values captured at the
        // click; 1040 carries the count and 1029 is "1".
        showDialog(this.type == 0 ? "买入确认" : "卖出确认", content, "确定", "取消", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                QueryResult query = TradeSession.createQuery("11116").put("1026", String.valueOf(type))
                        .put("1021", account[0]).put("1019", account[1]).put("1003", "0")
                        .put("1036", stockCode).put("1041", price).put("1040", count).put("1029", "1");
                entrustRequest = new TradeRequest(new Packet[]{new Packet(query.build())});
                registRequestListener(entrustRequest);
                sendRequestWithDialog(entrustRequest, true);
            }
        }, null, null);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        if (!(response instanceof TradeResponse) || ((TradeResponse) response).getPacket() == null) {
            return;
        }
        QueryResult result = QueryResult.parse(((TradeResponse) response).getPacket().getData());
        // A failed name reply or one with no rows shows the message and leaves the name and market
        // unchanged.
        if (request == this.nameRequest) {
            if (!result.isSuccess() || result.getRowCount() == 0) {
                showMessage(result.getMessage());
                return;
            }
            this.nameView.setText(result.getString(0, "1037"));
            this.market = result.getString(0, "1021");
            String price = result.getString(0, "1181");
            // Filling an empty price fires the price watcher, which asks for the quantity, so the
            // else branch asks only when no price was filled here.
            if (TextUtils.isEmpty(this.priceEdit.getText()) && !TextUtils.isEmpty(price)) {
                this.priceEdit.setText(TradeSession.formatPrice(price));
            } else {
                requestMax();
            }
        } else if (request == this.maxRequest) {
            // Failed or empty quantity replies are ignored and leave the previous figure on
            // screen.
            if (result.isSuccess() && result.getRowCount() > 0) {
                this.maxView.setText((this.type == 0 ? "可买" : "可卖") + "：" + result.getString(0, "1462"));
            }
        } else if (request == this.entrustRequest) {
            // A failed order shows its message; a successful one shows the contract number from
            // 1042 and empties the form through reset.
            if (!result.isSuccess()) {
                showMessage(result.getMessage());
                return;
            }
            showMessage("委托已提交，合同号：" + result.getString(0, "1042"));
            reset();
        }
    }

    /** Empties the order fields. */
    public void reset() {
        // Clearing market lets the next order's account come from a new name reply or the spinner;
        // the null check on codeEdit lets reset run before the view exists.
        this.stockCode = "";
        this.market = null;
        if (this.codeEdit != null) {
            this.codeEdit.setText("");
            this.priceEdit.setText("");
            this.countEdit.setText("");
            this.nameView.setText("");
            this.maxView.setText("");
        }
    }

    /** Asks the name and the largest quantity again. */
    public void refresh() {
        // With a stored code this asks for the name again, and its reply asks for the largest
        // quantity again; without a code it does nothing.
        if (!TextUtils.isEmpty(this.stockCode)) {
            requestName();
        }
    }

    /** Back on this page closes the hosting screen. */
    public void handleBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
