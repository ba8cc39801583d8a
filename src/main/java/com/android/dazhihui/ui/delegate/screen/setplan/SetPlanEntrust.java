/*
 * Builds a form in code under a header: a product code, the product name filled in from the
 * server, and an amount or share count. Typing a six-character code sends the 12848 lookup; the
 * submit button shows a confirmation dialog and, once confirmed, sends the 12850 order. Both
 * answers return through handleResponse, which tells them apart by comparing the request with the
 * two stored request fields, so only the latest lookup and the latest order are acted on.
 */
package com.android.dazhihui.ui.delegate.screen.setplan;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * Order of a plan product from SetPlanMenu: "screenId" 20481 offering purchase (认购), 20482
 * purchase (申购), 20483 redemption (赎回). Like the OTC order it mirrors (OtcEntrustGuoSheng:
 * 12692 product / 12694 order), the product code (6002) is looked up in the product
 * information query 12848 (6003 name) and the order is sent as 12850 with 1026 "1"/"2"/"3" and
 * the amount or share count as 1040.
 */
public class SetPlanEntrust extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener,
        DzhHeader.HeaderCallback, View.OnClickListener {
    private DzhHeader header;
    private int screenId;
    private String title;
    private EditText codeEdit;
    private TextView nameView;
    private EditText amountEdit;
    /**
     * The most recent lookup. Each new six-character code replaces it, so answers to earlier
     * lookups no longer match.
     */
    private TradeRequest productRequest;
    private TradeRequest entrustRequest;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras, or without "screenId", the page acts as 认购 (20481).
        this.screenId = extras == null ? 20481 : extras.getInt("screenId", 20481);
        this.title = extras == null ? null : extras.getString("name_Mark");
        if (this.title == null) {
            // A "name_Mark" extra wins. Otherwise 20483 is 赎回, 20482 is 申购, and any other id,
            // unknown ones included, is 认购.
            this.title = this.screenId == 20483 ? "赎回" : this.screenId == 20482 ? "申购" : "认购";
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        this.header = new DzhHeader(this);
        root.addView(this.header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        // Twelve density-independent pixels in screen pixels, for example 24 at density 2.0.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        form.setPadding(pad, pad, pad, pad);
        this.codeEdit = new EditText(this);
        this.codeEdit.setHint("产品代码");
        this.codeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        form.addView(this.codeEdit);
        this.nameView = new TextView(this);
        form.addView(this.nameView);
        this.amountEdit = new EditText(this);
        // Only redemption asks for shares; the other kinds ask for a money amount.
        this.amountEdit.setHint(this.screenId == 20483 ? "赎回份额" : "委托金额");
        this.amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        form.addView(this.amountEdit);
        Button submit = new Button(this);
        submit.setText(this.title);
        submit.setOnClickListener(this);
        form.addView(submit);
        root.addView(form);
        setContentView(root);
        this.header.setup(this, this);
        this.codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The shown name belongs to the previous code, so it is cleared on every edit
                // before any new lookup.
                nameView.setText("");
                // Exactly six characters trigger a lookup; shorter or longer codes leave the name
                // blank.
                if (s.length() == 6) {
                    QueryResult query = TradeSession.createQuery("12848").put("1206", 0).put("1277", 1)
                            .put("6002", s.toString()).put("2315", "2");
                    productRequest = new TradeRequest(new Packet[]{new Packet(query.build())});
                    registRequestListener(productRequest);
                    sendRequest(productRequest, true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Read now and captured as final, so the order uses the values shown in the dialog even if
        // the fields change while it is open.
        final String code = this.codeEdit.getText().toString();
        final String amount = this.amountEdit.getText().toString();
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(amount)) {
            showMessage("请输入产品代码和" + (this.screenId == 20483 ? "份额。" : "金额。"));
            return;
        }
        // The name comes from the lookup and is empty if no lookup has answered yet; the dialog
        // opens anyway.
        String content = "产品代码：" + code + "\n产品名称：" + this.nameView.getText() + "\n"
                + (this.screenId == 20483 ? "赎回份额：" : "委托金额：") + amount;
        showDialog(this.title + "确认", content, "确定", "取消", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                // Same mapping as the title: 20483 gives "3", 20482 gives "2", and anything else
                // gives "1".
                String type = screenId == 20483 ? "3" : screenId == 20482 ? "2" : "1";
                QueryResult query = TradeSession.createQuery("12850").put("6002", code).put("1040", amount)
                        .put("1026", type).put("2315", "2");
                entrustRequest = new TradeRequest(new Packet[]{new Packet(query.build())});
                registRequestListener(entrustRequest);
                sendRequest(entrustRequest, true);
            }
        }, null, null);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        // Non-trade answers, and those that Packet.showFailToastIfNull rejects, stop here before
        // parsing.
        if (!(response instanceof TradeResponse) || !Packet.showFailToastIfNull(((TradeResponse) response).getPacket(), this)) {
            return;
        }
        QueryResult result = QueryResult.parse(((TradeResponse) response).getPacket().getData());
        // A failed answer to either request only shows the server's message; the name and the
        // amount stay as they were.
        if (!result.isSuccess()) {
            showMessage(result.getMessage());
            return;
        }
        if (request == this.productRequest) {
            // An answer with no rows leaves the name blank.
            this.nameView.setText(result.getRowCount() > 0 ? result.getString(0, "6003") : "");
        } else if (request == this.entrustRequest) {
            String message = result.getString(0, "1208");
            // The server's 1208 text is preferred; when it is empty, the confirmation shows the
            // 1042 number instead.
            showMessage(TextUtils.isEmpty(message) ? "委托已提交，合同号：" + result.getString(0, "1042") : message);
            // Only the amount is cleared, which keeps the code and name ready for another order of
            // the same product.
            this.amountEdit.setText("");
        }
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = this.title;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        Object tag = v.getTag();
        // The header button tagged 0 closes the form; other buttons are left unhandled.
        if (tag instanceof Integer && (Integer) tag == 0) {
            finish();
            return true;
        }
        return false;
    }
}
