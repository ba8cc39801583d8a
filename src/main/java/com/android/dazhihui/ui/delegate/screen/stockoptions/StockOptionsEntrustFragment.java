/*
 * Builds a form in code: contract code, its name, price, the largest quantity, and the order
 * quantity. The requests chain: an eight-digit code sends the name query, the name's answer sends
 * the largest-quantity query, and every price edit sends that query again. The confirmed order
 * goes out on its own. All three answers return through handleResponse, which matches each against
 * its stored request field. Every request uses the first entry of TradeSession.accounts, so
 * nothing is sent while that array is null or empty.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * Order page of StockOptionsPosActivity's first three tabs: "postype" 0 opens and 1 closes a
 * position, "type" 0 buy, 1 sell, 2 covered. An eight-digit contract code (2285) asks the
 * contract's name (12566, as StockOptionsWarrantNew), a price asks the largest quantity (12570,
 * as StockOptionsEntrust), and the confirmed order is sent as 12560 (the order of the options
 * series 12560-12570, next to the exercise order 12562) with 1026 the order kind: 1 buy-open,
 * 2 sell-open, 3 buy-close, 4 sell-close, 5 covered-open, 6 covered-close.
 */
public class StockOptionsEntrustFragment extends DelegateBaseFragment implements View.OnClickListener {
    /**
     * Stays 0 when no arguments are given, meaning open and buy.
     */
    private int postype;
    private int type;
    private EditText codeEdit;
    private TextView nameView;
    private EditText priceEdit;
    private TextView maxView;
    private EditText countEdit;
    private TradeRequest nameRequest;
    private TradeRequest maxRequest;
    private TradeRequest entrustRequest;

    @Override
    public void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            this.postype = args.getInt("postype", 0);
            this.type = args.getInt("type", 0);
        }
    }

    /**
     * Turns position and direction into the 1026 value. The quantity query and the order share it,
     * so both ask about the same kind of order.
     */
    private String entrustKind() {
        if (this.type == 2) {
            // Covered orders skip the buy/sell arithmetic: 5 for open, 6 for close.
            return this.postype == 0 ? "5" : "6";
        }
        // For type 0 or 1, open gives 1 or 2 and close gives 3 or 4; for example, postype 1 with
        // type 1 is 3 + 1 = "4", sell-close.
        return String.valueOf((this.postype == 0 ? 1 : 3) + this.type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        this.codeEdit = new EditText(getActivity());
        this.codeEdit.setHint("合约代码");
        this.codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(this.codeEdit);
        this.nameView = new TextView(getActivity());
        root.addView(this.nameView);
        this.priceEdit = new EditText(getActivity());
        this.priceEdit.setHint("委托价格");
        this.priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        root.addView(this.priceEdit);
        this.maxView = new TextView(getActivity());
        root.addView(this.maxView);
        this.countEdit = new EditText(getActivity());
        this.countEdit.setHint("委托数量（张）");
        this.countEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(this.countEdit);
        Button submit = new Button(getActivity());
        submit.setText("下单");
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
                nameView.setText("");
                maxView.setText("");
                // Clearing first drops the previous contract's name and quantity; only a full
                // eight-digit code starts new queries.
                if (s.length() == 8) {
                    refresh();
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
                // Runs on every price change, even to an empty price, which is then sent as an
                // empty 1041; requestMax itself skips when the code is incomplete.
                requestMax();
            }
        });
        return root;
    }

    /**
     * Every request reads TradeSession.accounts[0], so each send is guarded by this check.
     */
    private boolean hasAccount() {
        return TradeSession.accounts != null && TradeSession.accounts.length > 0;
    }

    /**
     * Registering before sending lets the fragment route the answer back to handleResponse.
     */
    private void send(TradeRequest request) {
        registRequestListener(request);
        sendRequestWithDialog(request, true);
    }

    /** Asks the contract's name and the largest quantity again. */
    public void refresh() {
        // Null-checked because refresh is public and may be called before onCreateView has built
        // the field.
        String code = this.codeEdit == null ? "" : this.codeEdit.getText().toString();
        if (code.length() != 8 || !hasAccount()) {
            return;
        }
        QueryResult query = TradeSession.createQuery("12566").put("2285", code).put("1021", TradeSession.accounts[0][0]);
        // Storing the request replaces any earlier one, so only the latest name answer is matched.
        send(this.nameRequest = new TradeRequest(new Packet[]{new Packet(query.build())}));
    }

    private void requestMax() {
        String code = this.codeEdit.getText().toString();
        if (code.length() != 8 || !hasAccount()) {
            return;
        }
        // Uses the same order kind as the order itself; 1213 and 2287 are sent empty.
        QueryResult query = TradeSession.createQuery("12570").put("1026", entrustKind())
                .put("1021", TradeSession.accounts[0][0]).put("1019", TradeSession.accounts[0][1])
                .put("2285", code).put("1041", this.priceEdit.getText().toString()).put("1213", "").put("2287", "");
        send(this.maxRequest = new TradeRequest(new Packet[]{new Packet(query.build())}));
    }

    @Override
    public void onClick(View v) {
        final String code = this.codeEdit.getText().toString();
        final String price = this.priceEdit.getText().toString();
        final String count = this.countEdit.getText().toString();
        // The order built in the dialog reads accounts[0], so the click is refused without an
        // account.
        if (code.length() != 8 || TextUtils.isEmpty(price) || TextUtils.isEmpty(count) || !hasAccount()) {
            showMessage("请输入合约代码、价格和数量。");
            return;
        }
        String content = "合约代码：" + code + "\n合约名称：" + this.nameView.getText() + "\n委托价格：" + price
                + "\n委托数量：" + count;
        showDialog("委托确认", content, "确定", "取消", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                // Built from the values captured at click time, with the quantity sent as 1040 and
                // the price as 1041.
                QueryResult query = TradeSession.createQuery("12560").put("1026", entrustKind())
                        .put("1021", TradeSession.accounts[0][0]).put("1019", TradeSession.accounts[0][1])
                        .put("2285", code).put("1041", price).put("1040", count);
                send(entrustRequest = new TradeRequest(new Packet[]{new Packet(query.build())}));
            }
        }, null, null);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        // An answer without a packet is dropped silently, with no toast.
        if (!(response instanceof TradeResponse) || ((TradeResponse) response).getPacket() == null) {
            return;
        }
        QueryResult result = QueryResult.parse(((TradeResponse) response).getPacket().getData());
        // A failed answer to any of the three requests only shows the server's message.
        if (!result.isSuccess()) {
            showMessage(result.getMessage());
            return;
        }
        if (request == this.nameRequest) {
            this.nameView.setText(result.getRowCount() > 0 ? result.getString(0, "1037") : "");
            // The largest quantity depends on the contract, so it is asked for only once the name
            // has come back.
            requestMax();
        } else if (request == this.maxRequest) {
            // An answer with no rows shows 0 as the largest quantity.
            this.maxView.setText("最大可委托：" + (result.getRowCount() > 0 ? result.getString(0, "1462") : "0"));
        } else if (request == this.entrustRequest) {
            showMessage("委托请求提交成功，委托号为：" + result.getString(0, "1042"));
            // Only the quantity is cleared; the code and price stay for a repeat order.
            this.countEdit.setText("");
        }
    }
}
