/*
 * Form for adding collateral to a financing contract. The contract is picked on another screen,
 * which writes its row into the public static fields; onResume reads them back so the chosen
 * contract shows when the user returns. Submitting checks that a contract, a six-digit code, a
 * quantity and at least one trading account exist, then shows a confirm dialog, picks the account
 * and sends 12748 as a supplemental pledge. The answer's 1208 text or order number is shown and
 * the quantity cleared.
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
 * Supplemental pledge (补充质押, XwrFragmentActivity type 4002): the financing contract is chosen
 * in the contract list (12738 with gotoFlag, whose row XwrQueryFragment.returnToEntrust writes
 * into the statics below), then a security code and quantity are added to its collateral with
 * the pledge order 12748 of XwrEntrustZyrz (1026 "2" supplemental, 1878 contract, 2431 quantity).
 */
public class XwrEntrustBczy extends DelegateBaseFragment implements View.OnClickListener {
    /** Row of the chosen contract, written by XwrQueryFragment: 1771, 1878, 1021, 1800. */
    public static String totalMarketValue;
    /**
     * Static fields outlive this fragment and are shared by every instance, so a contract chosen
     * once stays selected until it is overwritten.
     */
    public static String totalProfit;
    public static String securitiesValue;
    public static String fundBalance;

    /**
     * Shows the chosen contract and is refreshed in onResume.
     */
    private TextView contractView;
    private EditText codeEdit;
    private EditText countEdit;
    private TradeRequest submitRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 12 dp to pixels; at density 2.0 this gives 24 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        Button choose = new Button(getActivity());
        choose.setText("选择融资合约");
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Opens the contract query with gotoFlag set, the mode in which the chosen row is
                // written back into the static fields.
                bundle.putInt("id_Mark", 12738);
                bundle.putInt("mark_type", 1);
                bundle.putBoolean("gotoFlag", true);
                bundle.putString("name_Mark", "融资合约查询");
                startScreen(XwrFragmentActivity.class, bundle);
            }
        });
        root.addView(choose);
        this.contractView = new TextView(getActivity());
        root.addView(this.contractView);
        this.codeEdit = new EditText(getActivity());
        this.codeEdit.setHint("质押证券代码");
        this.codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(this.codeEdit);
        this.countEdit = new EditText(getActivity());
        this.countEdit.setHint("补充质押数量");
        this.countEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(this.countEdit);
        Button submit = new Button(getActivity());
        submit.setText("补充质押");
        submit.setOnClickListener(this);
        root.addView(submit);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.contractView != null) {
            // totalProfit is both what is shown and what is sent as the contract number; while it
            // is empty, the view shows a not-chosen notice.
            this.contractView.setText(TextUtils.isEmpty(totalProfit) ? "未选择合约" : "合约编号：" + totalProfit
                    + "\n总市值：" + nonNull(totalMarketValue) + "\n资金余额：" + nonNull(fundBalance));
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    @Override
    public void onClick(View v) {
        final String code = this.codeEdit.getText().toString();
        final String count = this.countEdit.getText().toString();
        // Accounts must be non-null and non-empty because the send step takes its account from
        // them.
        if (TextUtils.isEmpty(totalProfit) || code.length() != 6 || TextUtils.isEmpty(count)
                || TradeSession.accounts == null || TradeSession.accounts.length == 0) {
            showMessage("请选择合约并输入证券代码和数量。");
            return;
        }
        showDialog("补充质押确认", "合约编号：" + totalProfit + "\n证券代码：" + code + "\n质押数量：" + count, "确定", "取消",
                new CommonDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        // Starts with the first account and takes any account whose first entry
                        // equals securitiesValue. The loop runs to the end, so the last match
                        // wins. For example, with accounts {"1",…} and {"2",…} and securitiesValue
                        // "2", the second is picked; with no match the first is kept.
                        String[] account = TradeSession.accounts[0];
                        for (String[] item : TradeSession.accounts) {
                            if (item[0].equals(securitiesValue)) {
                                account = item;
                            }
                        }
                        // 1026 "2" marks the pledge as supplemental, account[0] and account[1] go
                        // as 1021 and 1019, and 1730 is sent empty.
                        QueryResult request = TradeSession.createQuery("12748").put("1026", "2").put("1021", account[0])
                                .put("1019", account[1]).put("1036", code).put("1878", totalProfit).put("1730", "")
                                .put("2431", count).put("1552", 0).put("2315", "0");
                        submitRequest = new TradeRequest(new Packet[]{new Packet(request.build())});
                        registRequestListener(submitRequest);
                        sendRequestWithDialog(submitRequest, true);
                    }
                }, null, null);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        if (request != this.submitRequest || !(response instanceof TradeResponse)
                || ((TradeResponse) response).getPacket() == null) {
            return;
        }
        QueryResult result = QueryResult.parse(((TradeResponse) response).getPacket().getData());
        if (!result.isSuccess()) {
            showMessage(result.getMessage());
            return;
        }
        // Reads 1208 from row 0 and falls back to the 1042 order number when that text is empty.
        String message = result.getString(0, "1208");
        showMessage(TextUtils.isEmpty(message) ? "委托已提交，委托编号：" + result.getString(0, "1042") : message);
        // Only the quantity is cleared, so the same contract and code can be pledged again.
        this.countEdit.setText("");
    }
}
