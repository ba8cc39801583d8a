package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;

/**
 * 担保品买入/卖出 tab of MarginCommonScreen ("type" 0 buy, 1 sell) and the order page of
 * MarginCommonScreen2: the credit-account order 12134 ("1026" = "0" buy / "1" sell); MarginCommonScreen2's
 * "mode" 0 融资买入 / 1 融券卖出 sends the credit order 12026 ("1026" = "1" / "2"), as StockBottomFastWidget
 * does; its 现金还款 / 现券还券 ("direct") are the credit businesses 5 还款 / 6 还券 of 12026
 * (MarginConstants.tradeTypeNames, MarginAlsoInterest), 卖券还款 / 买券还券 the credit order 12134 with the
 * same "1026" 5 还款 / 6 还券 (a sale that repays, a purchase that returns), naming the contract if one is
 * chosen. A contract chosen in MarginQueryFragment (hk_type 1; 12368 for 还款, 12370 for 还券) is handed
 * over in the static fields.
 */
public class MarginCommonEntrust extends DelegateBaseFragment {
    private EditText codeEdit;
    private EditText priceEdit;
    private EditText countEdit;
    /** what the chosen contract owes (1463), on the repayment pages */
    private TextView needView;
    private TradeRequest submitRequest;
    /** contract number (1911) of a contract chosen in MarginQueryFragment */
    public static String contractNum;
    /** serial number (1221) of that contract */
    public static String serialNum;
    /** amount still owed (1463) on that contract */
    public static String needAmount;
    /** code (1036) of that contract */
    public static String stockCode;
    private int type;
    /** MarginCommonScreen2's mode (0 融资买入, 1 融券卖出, 2 还款, 3 还券); -1 on MarginCommonScreen */
    private int mode;
    /** 现金还款 / 现券还券: no order, the debt is paid with cash or held shares */
    private boolean direct;

    /** The tab is left: the chosen contract is dropped. */
    public void onLeave() {
        contractNum = null;
        serialNum = null;
        needAmount = null;
        stockCode = null;
    }

    /** The header's refresh button: the form is emptied, or refilled with a chosen code. */
    public void refresh() {
        if (this.codeEdit == null) {
            return;
        }
        this.codeEdit.setText(stockCode == null ? "" : stockCode);
        this.priceEdit.setText("");
        this.countEdit.setText("");
    }

    private View buildForm() {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        boolean cash = this.direct && this.mode == 2;
        this.codeEdit = addField(root, "证券代码", false, !cash);
        this.priceEdit = addField(root, cash ? "还款金额" : "委托价格", true, !this.direct || cash);
        this.countEdit = addField(root, this.direct ? "还券数量" : "委托数量", true, !cash);
        if (this.mode >= 2) {
            this.needView = new TextView(getActivity());
            root.addView(this.needView);
            Button choose = new Button(getActivity());
            choose.setText("选择合约");
            choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id_Mark", mode == 2 ? 12368 : 12370);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", "选择合约");
                    bundle.putInt("hk_type", 1);
                    bundle.putBoolean("special_flag", getArguments() != null && getArguments().getBoolean("special_flag"));
                    startScreen(MarginQueryActivity.class, bundle);
                }
            });
            root.addView(choose);
        }
        Button submit = new Button(getActivity());
        submit.setText("确定");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(submit);
        // the form scrolls where it is taller than the page under the header and tabs
        ScrollView page = new ScrollView(getActivity());
        page.addView(root);
        return page;
    }

    private EditText addField(LinearLayout root, String label, boolean numeric, boolean shown) {
        TextView labelView = new TextView(getActivity());
        labelView.setText(label);
        root.addView(labelView);
        EditText edit = new EditText(getActivity());
        labelView.setVisibility(shown ? View.VISIBLE : View.GONE);
        edit.setVisibility(shown ? View.VISIBLE : View.GONE);
        edit.setSingleLine(true);
        edit.setHint(label);
        if (numeric) {
            edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        root.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return edit;
    }

    private void submit() {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        if (this.codeEdit.getVisibility() == View.VISIBLE && TextUtils.isEmpty(this.codeEdit.getText().toString().trim())) {
            showMessage("　　请输入证券代码。");
            return;
        }
        if (this.priceEdit.getVisibility() == View.VISIBLE && TextUtils.isEmpty(this.priceEdit.getText().toString().trim())) {
            showMessage(this.codeEdit.getVisibility() == View.VISIBLE ? "　　请输入委托价格。" : "　　请输入还款金额。");
            return;
        }
        if (this.countEdit.getVisibility() == View.VISIBLE && TextUtils.isEmpty(this.countEdit.getText().toString().trim())) {
            showMessage(this.direct ? "　　请输入还券数量。" : "　　请输入委托数量。");
            return;
        }
        boolean credit = this.mode == 0 || this.mode == 1 || this.direct;
        QueryResult query = TradeSession.createQuery(credit ? "12026" : "12134");
        query.put("1036", this.codeEdit.getText().toString().trim());
        query.put("1041", this.priceEdit.getText().toString().trim());
        query.put("1040", this.countEdit.getText().toString().trim());
        String code = this.codeEdit.getText().toString().trim();
        String market = code.startsWith("6") || code.startsWith("5") || code.startsWith("9") ? "3" : "2";
        if (TradeSession.getAccount(market) == null && TradeSession.getAccount("1" + market) != null) {
            market = "1" + market;
        }
        query.put("1021", market).put("1019", Functions.nonNull(TradeSession.getAccount(market)));
        query.put("1026", this.mode >= 2 ? String.valueOf(this.mode + 3) : credit ? String.valueOf(this.mode + 1) : this.type == 0 ? "0" : "1").put("1029", "1");
        if (!TextUtils.isEmpty(contractNum)) {
            query.put("1911", contractNum).put("1221", Functions.nonNull(serialNum));
        }
        if (getArguments() != null && getArguments().getBoolean("special_flag")) {
            // 专项融资融券 (MarginSpecialMenu): as its contract and position queries (MarginQueryFragment)
            query.put("6207", "2");
        }
        this.submitRequest = new TradeRequest(new Packet[]{new Packet(query.build())});
        registRequestListener(this.submitRequest);
        sendRequestWithDialog(this.submitRequest, true);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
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
        // the chosen contract's 应还总额 less what 现金还款 / 现券还券 just repaid (cleared once nothing is left, and
        // after an order, which repays only once dealt)
        if (this.needView != null && !TextUtils.isEmpty(needAmount)) {
            EditText repaid = this.mode == 2 ? this.priceEdit : this.countEdit;
            BigDecimal left = this.direct ? new BigDecimal(needAmount).subtract(new BigDecimal(repaid.getText().toString().trim())) : BigDecimal.ZERO;
            needAmount = left.signum() > 0 ? left.toPlainString() : null;
            showNeedAmount();
        }
        // 现金还款 / 现券还券: the answer's own text tells what was taken
        showMessage((this.direct ? Functions.nonNull(result.getString(0, "1208")) : "委托成功") + "，委托编号：" + Functions.nonNull(result.getString(0, "1042")));
    }

    @Override
    public void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        this.type = args.getInt("type", 0);
        this.mode = args.getInt("mode", -1);
        this.direct = args.getBoolean("direct", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // back from the contract list: its code goes into the form
        if (this.codeEdit != null && !TextUtils.isEmpty(stockCode)) {
            this.codeEdit.setText(stockCode);
        }
        showNeedAmount();
    }

    private void showNeedAmount() {
        if (this.needView != null) {
            this.needView.setText(TextUtils.isEmpty(needAmount) ? "" : "应还总额：" + needAmount);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = buildForm();
        refresh();
        return view;
    }
}
