/*
 * Form that sends a repayment application for a financing contract. The request code comes from
 * the "category" argument, 12742 by default. The user types the contract number and amount, and
 * after a confirm dialog they go out as 1878 and 1730. The answer's 1208 text, or a fixed notice,
 * is shown and the amount field emptied.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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
 * Repayment application (购回申请, XwrFragmentActivity type 4003, "category" 12742 from
 * XwrTradeMenu): a financing contract number (1878) and the amount to repay (1730) are sent as
 * the category's request.
 */
public class XwrEntrustGhsq extends DelegateBaseFragment implements View.OnClickListener {
    /**
     * Request code; it is also the fallback when the argument lacks the key.
     */
    private int category = 12742;
    private EditText contractEdit;
    private EditText amountEdit;
    private TradeRequest submitRequest;

    @Override
    public void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // With no arguments at all, the default is kept as well.
            this.category = args.getInt("category", 12742);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        // The contract field sets no input type, so letters can be typed.
        this.contractEdit = new EditText(getActivity());
        this.contractEdit.setHint("融资合约编号");
        root.addView(this.contractEdit);
        this.amountEdit = new EditText(getActivity());
        this.amountEdit.setHint("购回金额");
        // Accepts digits with a decimal point, for example "1500.50".
        this.amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        root.addView(this.amountEdit);
        Button submit = new Button(getActivity());
        submit.setText("购回申请");
        submit.setOnClickListener(this);
        root.addView(submit);
        return root;
    }

    @Override
    public void onClick(View v) {
        final String contract = this.contractEdit.getText().toString();
        final String amount = this.amountEdit.getText().toString();
        // Checks only that both fields are non-empty; the amount is sent as the typed text.
        if (TextUtils.isEmpty(contract) || TextUtils.isEmpty(amount)) {
            showMessage("请输入合约编号和购回金额。");
            return;
        }
        showDialog("购回申请确认", "合约编号：" + contract + "\n购回金额：" + amount, "确定", "取消",
                new CommonDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        // contract and amount are final copies of the checked values, so edits
                        // made while the dialog is open are not sent.
                        QueryResult request = TradeSession.createQuery(String.valueOf(category)).put("1878", contract)
                                .put("1730", amount).put("1552", 0).put("2315", "0");
                        submitRequest = new TradeRequest(new Packet[]{new Packet(request.build())});
                        registRequestListener(submitRequest);
                        sendRequestWithDialog(submitRequest, true);
                    }
                }, null, null);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        // Responses to other requests, and responses without a packet, are dropped silently.
        if (request != this.submitRequest || !(response instanceof TradeResponse)
                || ((TradeResponse) response).getPacket() == null) {
            return;
        }
        QueryResult result = QueryResult.parse(((TradeResponse) response).getPacket().getData());
        if (!result.isSuccess()) {
            showMessage(result.getMessage());
            return;
        }
        String message = result.getString(0, "1208");
        // Uses 1208 from row 0 when it is non-empty, otherwise the fixed notice; the contract
        // number stays for further applications.
        showMessage(TextUtils.isEmpty(message) ? "购回申请已提交。" : message);
        this.amountEdit.setText("");
    }
}
