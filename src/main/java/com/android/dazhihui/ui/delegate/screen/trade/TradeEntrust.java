/*
 * Order form for buying (type 0) or selling (type 1) a stock. Typing the code drives it: every
 * edit clears the fetched info, and a six-character code sends 11102. The first row of that answer
 * fills the name, limits, available funds or shares, the market and holder the order needs, and
 * the price when that field is empty. Submitting checks the fields, shows a confirm dialog and
 * sends 11116 with the stored market and holder; the answer's 1208 text or contract number is
 * shown and the form emptied. When the view is created or shown again, an empty form is filled
 * from the hosting TradeCommonStock.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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

/**
 * The buy (argument "type" 0) and sell (1) order form of TradeCommonStock: a six-digit code asks
 * 11102 for the stock's name, price, limits, shareholder account and what can be bought or sold;
 * the order, after a confirm dialog, is sent as 11116 and its contract number shown. The hosting
 * screen's code and price (its extras "scode"/"sprice", or a holding picked for a quick trade) fill the form.
 */
public class TradeEntrust extends DelegateBaseFragment {
    /**
     * 0 for buy, 1 for sell. It is sent as 1026 in both 11102 and 11116 and chooses the labels.
     */
    private int type;
    private EditText codeEdit;
    private TextView nameText;
    private EditText priceEdit;
    private EditText amountEdit;
    private TextView availableText;
    private TextView limitText;
    private Button submitButton;
    /**
     * Market and holder come only from the 11102 answer and are blanked by clearInfo. sendEntrust
     * puts in whatever they hold, which is "" if no answer has arrived for the current code.
     */
    private String market = "";
    private String holder = "";
    /**
     * Both values are kept from the 11102 row; the available label shows the funds when buying and
     * the shares when selling.
     */
    private String availableFunds = "";
    private String availableShares = "";
    private TradeRequest infoRequest;
    private TradeRequest entrustRequest;

    @Override
    public void readArguments() {
        Bundle args = getArguments();
        // Without arguments, or without the key, the form is a buy form.
        type = args == null ? 0 : args.getInt("type", 0);
    }

    public int getType() {
        return type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        int pad = getResources().getDimensionPixelSize(R.dimen.dip10);
        form.setPadding(pad, pad, pad, pad);
        scroll.addView(form);

        codeEdit = field(form, "证券代码", InputType.TYPE_CLASS_NUMBER);
        codeEdit.setId(R.id.et_code);
        nameText = label(form, "证券名称");
        priceEdit = field(form, type == 0 ? "买入价格" : "卖出价格",
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceEdit.setId(R.id.et_price);
        limitText = label(form, "涨停/跌停");
        availableText = label(form, type == 0 ? "可用资金" : "可卖数量");
        amountEdit = field(form, type == 0 ? "买入数量" : "卖出数量", InputType.TYPE_CLASS_NUMBER);
        amountEdit.setId(R.id.et_num);
        submitButton = new Button(getActivity());
        submitButton.setId(R.id.btn_entrust);
        submitButton.setText(type == 0 ? "买入" : "卖出");
        form.addView(submitButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including shortening the code, wipes the fetched info, so an old
                // stock's market and holder are not carried over to a new code.
                clearInfo();
                if (s.length() == 6) {
                    // The price is blanked before the query so handleResponse fills in the new
                    // stock's 1181 price. A price set after the code, as fillFromHost does,
                    // survives because handleResponse only fills an empty price field.
                    priceEdit.setText("");
                    requestInfo(s.toString());
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmEntrust();
            }
        });

        fillFromHost();
        return scroll;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fillFromHost();
        }
    }

    /**
     * An empty form takes the code and price the hosting TradeCommonStock holds: its "scode"/"sprice"
     * extras, or the holding CapitalHoldActivity picked for a quick buy or sell.
     */
    private void fillFromHost() {
        // Only a form hosted by TradeCommonStock whose code is empty gets filled, so what the user
        // typed is kept when the tab is shown again.
        if (!(getActivity() instanceof TradeCommonStock) || codeEdit.length() > 0) {
            return;
        }
        TradeCommonStock host = (TradeCommonStock) getActivity();
        if (!TextUtils.isEmpty(host.stockCode)) {
            // The code goes in first because a six-digit code fires the watcher, which blanks the
            // price; the host price set next is then kept.
            codeEdit.setText(host.stockCode);
        }
        if (!TextUtils.isEmpty(host.price)) {
            priceEdit.setText(host.price);
        }
    }

    private EditText field(LinearLayout form, String hint, int inputType) {
        TextView title = new TextView(getActivity());
        title.setText(hint);
        form.addView(title);
        EditText edit = new EditText(getActivity());
        edit.setHint(hint);
        edit.setSingleLine(true);
        edit.setInputType(inputType);
        form.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return edit;
    }

    private TextView label(LinearLayout form, String title) {
        TextView text = new TextView(getActivity());
        text.setGravity(Gravity.CENTER_VERTICAL);
        // The title is kept in the tag so clearInfo and handleResponse can rebuild the
        // "title：value" text without storing titles anywhere else.
        text.setTag(title);
        text.setText(title + "：--");
        form.addView(text);
        return text;
    }

    private void requestInfo(String code) {
        // 1026 carries the buy or sell type, so the answer matches the order direction.
        QueryResult q = TradeSession.createQuery("11102").put("1003", "0").put("1036", code)
                .put("1026", String.valueOf(type));
        infoRequest = new TradeRequest(new Packet[]{new Packet(q.build())});
        registRequestListener(infoRequest);
        sendRequestWithDialog(infoRequest, false);
    }

    private void clearInfo() {
        nameText.setText(nameText.getTag() + "：--");
        limitText.setText(limitText.getTag() + "：--");
        availableText.setText(availableText.getTag() + "：--");
        market = "";
        holder = "";
        availableFunds = "";
        availableShares = "";
    }

    private void confirmEntrust() {
        String code = codeEdit.getText().toString();
        String price = priceEdit.getText().toString();
        String amount = amountEdit.getText().toString();
        // Only the code length and non-empty price and amount are checked; values such as a zero
        // amount go to the server as typed.
        if (code.length() != 6) {
            showMessage("　　请输入6位证券代码。");
            return;
        }
        if (TextUtils.isEmpty(price) || TextUtils.isEmpty(amount)) {
            showMessage("　　委托价格和数量都必须填写。");
            return;
        }
        // The label's full text, title prefix included, is what the dialog shows.
        String name = nameText.getText().toString();
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage(type == 0 ? "买入确认" : "卖出确认");
        dialog.setContentText("证券代码：" + code + "\n" + name + "\n委托价格：" + price + "\n委托数量：" + amount
                + "\n\n是否确认以上委托？");
        dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                sendEntrust();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showDialog(getActivity());
    }

    /** Sends the order shown in the form (11116). */
    public void sendEntrust() {
        // The fields are read again at send time, together with the market and holder from the
        // last 11102 answer.
        QueryResult q = TradeSession.createQuery("11116").put("1026", String.valueOf(type))
                .put("1021", market).put("1019", holder).put("1036", codeEdit.getText().toString())
                .put("1041", priceEdit.getText().toString()).put("1040", amountEdit.getText().toString());
        entrustRequest = new TradeRequest(new Packet[]{new Packet(q.build())});
        registRequestListener(entrustRequest);
        sendRequestWithDialog(entrustRequest, true);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        Packet packet = ((TradeResponse) response).getPacket();
        if (packet == null) {
            // With no packet, the outcome of an order is unknown, so the user is told to check
            // today's orders; a missing info answer is dropped silently.
            if (request == entrustRequest) {
                showMessage("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
            }
            return;
        }
        QueryResult qr = QueryResult.parse(packet.getData());
        if (!qr.isSuccess()) {
            showMessage(qr.getMessage());
            return;
        }
        if (request == infoRequest) {
            // An answer with no rows leaves the labels at "--".
            if (qr.getRowCount() == 0) {
                return;
            }
            market = qr.getString(0, "1021", "");
            holder = qr.getString(0, "1019", "");
            availableFunds = qr.getString(0, "1078", "");
            availableShares = qr.getString(0, "1060", "");
            nameText.setText(nameText.getTag() + "：" + qr.getString(0, "1037", ""));
            // Shows 1172/1173, with "--" for either one that is absent; for example "11.00/9.00".
            limitText.setText(limitText.getTag() + "：" + qr.getString(0, "1172", "--") + "/" + qr.getString(0, "1173", "--"));
            availableText.setText(availableText.getTag() + "：" + (type == 0 ? availableFunds : availableShares));
            if (TextUtils.isEmpty(priceEdit.getText())) {
                priceEdit.setText(qr.getString(0, "1181", ""));
            }
        } else if (request == entrustRequest) {
            // With no rows both values are empty, so the submitted notice is shown with an empty
            // contract number.
            String no = qr.getRowCount() > 0 ? qr.getString(0, "1042", "") : "";
            String text = qr.getRowCount() > 0 ? qr.getString(0, "1208", "") : "";
            showMessage(TextUtils.isEmpty(text) ? "　　委托已提交，合同号：" + no : text);
            reset();
        }
    }

    /** Empties the form. */
    public void reset() {
        // Before the view exists the fields are null, so nothing is done.
        if (codeEdit == null) {
            return;
        }
        // Emptying the code fires the watcher, which also clears the info; clearInfo then runs
        // once more.
        codeEdit.setText("");
        priceEdit.setText("");
        amountEdit.setText("");
        clearInfo();
    }

    /** Asks 11102 again for the code in the form. */
    public void refresh() {
        // Only a complete six-character code is asked about again.
        if (codeEdit != null && codeEdit.getText().length() == 6) {
            requestInfo(codeEdit.getText().toString());
        }
    }

    /** Back on the order form closes the trade screen. */
    public void handleBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
