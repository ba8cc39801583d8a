/*
 * Places a subscription or offering-purchase order for a structured fund through three chained
 * trade requests. Typing a six-digit code sends the name query. Its reply fills the name line and,
 * using the account selected at that moment, sends the usable-funds query. The submit button
 * checks the fields, asks for confirmation and then sends the order. The three request fields let
 * handleResponse tell replies apart by identity, and the rengou flag, read once from the
 * arguments, picks the labels and the 1026 values of both the funds query and the order.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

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
 * A page of StructuredFundEntrustTabMain: on-exchange subscription ("tag" "shengou") or
 * offering purchase ("rengou") of a structured fund, as LOFFundEntrust sends them: 11102 for the
 * fund name, 12124 for the usable funds (1026 "74" / "73"), the order 12896 (1026 "2" / "1").
 */
public class StructuredFundShengouOrRengou extends DelegateBaseFragment implements View.OnClickListener {
    /**
     * True only when the "tag" argument equals "rengou"; any other tag, a missing tag or missing
     * arguments all mean subscription.
     */
    private boolean rengou;
    private Spinner accountSpinner;
    private EditText codeEdit;
    private TextView nameView;
    private TextView availableView;
    private EditText amountEdit;
    /**
     * The last request sent of each kind; handleResponse compares the incoming request with these
     * by reference, so a reply to an older request of the same kind that has since been replaced
     * matches no branch.
     */
    private TradeRequest nameRequest;
    private TradeRequest availableRequest;
    private TradeRequest entrustRequest;

    @Override
    public void readArguments() {
        Bundle args = getArguments();
        this.rengou = args != null && "rengou".equals(args.getString("tag"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        this.accountSpinner = new Spinner(getActivity());
        // A null account table gives an empty spinner; each row shows the market name of column 0
        // and the account number of column 1, the same columns later sent as 1021 and 1019.
        String[][] accounts = TradeSession.accounts == null ? new String[0][] : TradeSession.accounts;
        String[] items = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            items[i] = TradeSession.getMarketName(accounts[i][0]) + " " + accounts[i][1];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.accountSpinner.setAdapter(adapter);
        root.addView(this.accountSpinner);
        this.codeEdit = new EditText(getActivity());
        this.codeEdit.setHint("基金代码");
        this.codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(this.codeEdit);
        this.nameView = new TextView(getActivity());
        root.addView(this.nameView);
        this.availableView = new TextView(getActivity());
        root.addView(this.availableView);
        this.amountEdit = new EditText(getActivity());
        this.amountEdit.setHint(this.rengou ? "认购金额" : "申购金额");
        this.amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        root.addView(this.amountEdit);
        Button submit = new Button(getActivity());
        submit.setText(this.rengou ? "认购" : "申购");
        submit.setOnClickListener(this);
        root.addView(submit);
        this.codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a full six-digit code asks for the name; any other length clears the name
                // and funds lines, so deleting one digit of "123456" leaves them blank until a
                // sixth digit is typed again.
                if (s.length() == 6) {
                    send(nameRequest = request(TradeSession.createQuery("11102").put("1003", "0").put("1036", s.toString())));
                } else {
                    nameView.setText("");
                    availableView.setText("");
                }
            }
        });
        return root;
    }

    /**
     * Returns the selected shareholder account as {type, number}; with no accounts it returns two
     * empty strings so the requests can still be built, and an out-of-range spinner position such
     * as -1 falls back to row 0.
     */
    private String[] account() {
        String[][] accounts = TradeSession.accounts;
        if (accounts == null || accounts.length == 0) {
            return new String[]{"", ""};
        }
        int pos = this.accountSpinner.getSelectedItemPosition();
        return accounts[pos < 0 || pos >= accounts.length ? 0 : pos];
    }

    /**
     * Wraps one built query into a single-packet trade request.
     */
    private TradeRequest request(QueryResult query) {
        return new TradeRequest(new Packet[]{new Packet(query.build())});
    }

    /**
     * Registers this fragment before sending so that the reply reaches handleResponse; every
     * request of this page goes through here.
     */
    private void send(TradeRequest request) {
        registRequestListener(request);
        sendRequestWithDialog(request, true);
    }

    @Override
    public void onClick(View v) {
        final String code = this.codeEdit.getText().toString();
        final String amount = this.amountEdit.getText().toString();
        final String[] account = account();
        // The code must be exactly six characters and the amount non-empty; apart from that the
        // amount is sent as typed.
        if (code.length() != 6 || TextUtils.isEmpty(amount)) {
            showMessage("请输入基金代码和金额。");
            return;
        }
        String content = "股东帐号：" + account[1] + "\n基金代码：" + code + "\n" + (this.rengou ? "认购" : "申购") + "金额："
                + amount;
        // The order is built only in the dialog's confirm callback, so cancelling sends nothing;
        // code, amount and account are captured at the click, so the order uses those values.
        showDialog(this.rengou ? "认购确认" : "申购确认", content, "确定", "取消", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                // 1026 is "1" for an offering purchase and "2" for a subscription; 1041 and 2315
                // go out empty.
                send(entrustRequest = request(TradeSession.createQuery("12896").put("1026", rengou ? "1" : "2")
                        .put("1021", account[0]).put("1019", account[1]).put("1036", code).put("1040", amount)
                        .put("1041", "").put("2315", "")));
            }
        }, null, null);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        // Replies without a trade packet are left to the base handler alone, and a failed result
        // shows its message and stops, whichever request it answers.
        if (!(response instanceof TradeResponse) || ((TradeResponse) response).getPacket() == null) {
            return;
        }
        QueryResult result = QueryResult.parse(((TradeResponse) response).getPacket().getData());
        if (!result.isSuccess()) {
            showMessage(result.getMessage());
            return;
        }
        // A name reply sends the funds query with the code field's current text and the account
        // selected now, not when the code was typed; with no rows the name line is blank, but the
        // funds query is still sent.
        if (request == this.nameRequest) {
            this.nameView.setText(result.getRowCount() > 0 ? result.getString(0, "1037") : "");
            String[] account = account();
            send(this.availableRequest = request(TradeSession.createQuery("12124").put("1026", this.rengou ? "73" : "74")
                    .put("1021", account[0]).put("1019", account[1]).put("1036", this.codeEdit.getText().toString())
                    .put("1041", "").put("1221", "").put("1028", "")));
        } else if (request == this.availableRequest) {
            this.availableView.setText(result.getRowCount() > 0 ? "可用资金：" + result.getString(0, "1078") : "");
        } else if (request == this.entrustRequest) {
            // A successful order shows the contract number from 1042 of row 0 and clears only the
            // amount, keeping the code and the account for another order.
            showMessage("委托已提交，合同号：" + result.getString(0, "1042"));
            this.amountEdit.setText("");
        }
    }
}
