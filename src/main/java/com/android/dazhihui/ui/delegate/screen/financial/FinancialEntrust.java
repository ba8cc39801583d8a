/*
 * Builds a form in code with a product-code field, an amount field and a submit button. submit
 * checks the login and that both fields are non-blank, then sends one request and keeps it in
 * submitRequest. handleResponse acts only on the answer to that request and shows either the error
 * text or the order number. The type sent with the order comes from the "type" argument that
 * readArguments stores.
 */
package com.android.dazhihui.ui.delegate.screen.financial;

import android.os.Bundle;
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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.util.Functions;

/**
 * 理财认购/申购 (FinancialMenu, page kind 2 of FinancialFragmentActivity): the product code and
 * amount are sent as 12604 with "1026" = the "type" argument (2 认购, 1 申购).
 */
public class FinancialEntrust extends DelegateBaseFragment {
    private EditText codeEdit;
    private EditText amountEdit;
    private TradeRequest submitRequest;
    private int type;

    private View buildForm() {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // The padding is 12 dp converted to pixels and truncated to an int. For example, density
        // 1.5 gives 18 px and density 2.0 gives 24 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        this.codeEdit = DelegateBaseActivity.addField(root, "产品代码", false);
        this.amountEdit = DelegateBaseActivity.addField(root, "认购/申购金额", true);
        Button submit = new Button(getActivity());
        submit.setText("确定");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(submit);
        return root;
    }

    private void submit() {
        // Without a trade login the tap does nothing and shows no message.
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        // Each value is trimmed for the blank check and again when it is put into the query, so
        // surrounding spaces never reach the request.
        if (TextUtils.isEmpty(this.codeEdit.getText().toString().trim())) {
            showMessage("　　请输入产品代码。");
            return;
        }
        if (TextUtils.isEmpty(this.amountEdit.getText().toString().trim())) {
            showMessage("　　请输入认购/申购金额。");
            return;
        }
        QueryResult query = TradeSession.createQuery("12604");
        query.put("6002", this.codeEdit.getText().toString().trim());
        query.put("1040", this.amountEdit.getText().toString().trim());
        // type is whatever readArguments stored: the "type" argument, or 1 when that argument is
        // missing.
        query.put("1026", String.valueOf(this.type));
        this.submitRequest = new TradeRequest(new Packet[]{new Packet(query.build())});
        registRequestListener(this.submitRequest);
        sendRequestWithDialog(this.submitRequest, true);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        // Answers to any other request, or responses that are not TradeResponse, are ignored here.
        if (request != this.submitRequest || !(response instanceof TradeResponse)) {
            return;
        }
        Packet packet = ((TradeResponse) response).getPacket();
        if (!Packet.showFailToastIfNull(packet, getActivity())) {
            return;
        }
        QueryResult result = QueryResult.parse(packet.getData());
        if (!result.isSuccess()) {
            showMessage(result.getMessage());
            return;
        }
        // The order number is field 1042 of the first row of the answer.
        showMessage("委托成功，委托编号：" + Functions.nonNull(result.getString(0, "1042")));
    }

    @Override
    public void readArguments() {
        Bundle args = getArguments();
        // Missing arguments are replaced by an empty Bundle, so the default type 1 applies.
        if (args == null) {
            args = new Bundle();
        }
        this.type = args.getInt("type", 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The form is built again on each call, which also replaces the codeEdit and amountEdit
        // references that submit reads.
        View view = buildForm();

        return view;
    }
}
