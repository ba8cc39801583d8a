/*
 * Builds a three-field order form in code and sends it as a single 12650 request. init reads the
 * extras, builds the header and form, then prefills code and price, so the fields exist before
 * they are filled. submit checks login, then the three fields in order, stopping at the first
 * empty one with its own prompt. It maps "type" and "sh_sz_type" onto 1026 and 1021. The reply is
 * matched to submitRequest and its order number (1042) shown.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

/**
 * 港股通买入/卖出 (GgtTradeMenu, CapitalHoldActivity): "type" 0 buy / 1 sell, "sh_sz_type" 0 沪港通 /
 * 1 深港通, "codes", "sprice" and "saccount" prefill the code, the price and the shareholder account. The
 * order is sent as 12650 ("2315" = "3", the HK-connect channel of the 126xx queries).
 */
public class GgtEntrust extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private EditText codeEdit;
    private EditText priceEdit;
    private EditText countEdit;
    private TradeRequest submitRequest;
    private DzhHeader header;
    /**
     * 0 means buy; any other value sends 1026 "1" and titles the screen 卖出.
     */
    private int type;
    /**
     * 0 selects market "17"; any other value selects "21".
     */
    private int shSzType;
    /**
     * Code, account and price come from the extras and stay null when absent.
     */
    private String code;
    private String account;
    private String price;

    private View buildForm() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 12 dp converted to pixels, e.g. density 2.0 gives 24 px on each side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        this.codeEdit = addField(root, "证券代码", false);
        this.priceEdit = addField(root, "委托价格", true);
        this.countEdit = addField(root, "委托数量", true);
        Button submit = new Button(this);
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
        // Without a logged-in trade session nothing is sent and no prompt is shown.
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        if (TextUtils.isEmpty(this.codeEdit.getText().toString().trim())) {
            showMessage("　　请输入证券代码。");
            return;
        }
        if (TextUtils.isEmpty(this.priceEdit.getText().toString().trim())) {
            showMessage("　　请输入委托价格。");
            return;
        }
        if (TextUtils.isEmpty(this.countEdit.getText().toString().trim())) {
            showMessage("　　请输入委托数量。");
            return;
        }
        QueryResult query = TradeSession.createQuery("12650");
        // 1036 carries the code, 1041 the price and 1040 the quantity, each as trimmed text.
        query.put("1036", this.codeEdit.getText().toString().trim());
        query.put("1041", this.priceEdit.getText().toString().trim());
        query.put("1040", this.countEdit.getText().toString().trim());
        // The market is chosen once and used both for 1021 and for the account lookup, so the two
        // always agree.
        String market = this.shSzType == 0 ? "17" : "21";
        query.put("1026", this.type == 0 ? "0" : "1").put("1021", market).put("2315", "3");
        // A passed "saccount" wins; when it is null or empty, the session's account for that
        // market is used, passed through nonNull.
        query.put("1019", TextUtils.isEmpty(this.account) ? Functions.nonNull(TradeSession.getAccount(market)) : this.account);
        // Replacing submitRequest means only the reply to the newest order is handled.
        this.submitRequest = sendQuery(query);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        // A null result means the reply belongs to another request, and handling ends.
        QueryResult result = answerOf(this.submitRequest, request, response);
        if (result == null) {
            return;
        }
        if (!result.isSuccess()) {
            showMessage(result.getMessage());
            return;
        }
        // On success the fields keep what was entered.
        showMessage("委托成功，委托编号：" + Functions.nonNull(result.getString(0, "1042")));
    }

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        this.header = new DzhHeader(this);
        page.addView(this.header);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Extras are read before header.setup, so type is already set if the header asks
            // configureHeader for its title.
            readExtras(extras);
        }
        page.addView(buildForm());
        setContentView(page);
        this.header.setup(this, this);
        // The code is filled only when one was passed; the price is set even when null, which
        // leaves the field empty.
        if (this.code != null) {
            this.codeEdit.setText(this.code);
        }
        this.priceEdit.setText(this.price);
    }

    private void readExtras(Bundle extras) {
        this.type = extras.getInt("type", 0);
        this.shSzType = extras.getInt("sh_sz_type", 0);
        this.code = extras.getString("codes");
        this.account = extras.getString("saccount");
        this.price = extras.getString("sprice");
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Tag 0 closes the screen and reports the click as handled.
        if ((Integer) v.getTag() == 0) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        // The title follows type: 0 gives 买入, any other value 卖出.
        config.title = this.type == 0 ? "港股通买入" : "港股通卖出";
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }
}
