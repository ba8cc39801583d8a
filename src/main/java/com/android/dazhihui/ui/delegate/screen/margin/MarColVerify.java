/*
 * Checks the ordinary fund account and its trade password before a collateral transfer. submit
 * sends both values, and handleResponse matches the answer to the kept request. On success it sets
 * the static verified flag and, once the dialog is confirmed, opens the screen named by the
 * "str1738" extra, passing on the same extras.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 担保品划转 verification (MarginMenuMainFragmentNew, market flag 8660 for 授信变更 "str1738" = "24"):
 * the ordinary account and its trade password are checked once per run (verified), then the
 * screen it guards opens: MarginCreditChangeMain for "24", else MarginColScreen. VERIFY_FUNCTION
 * checks the account (1016) and password (1030); its answer is shown, and its confirm opens that screen.
 */
public class MarColVerify extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /** the ordinary account was checked in this run */
    public static boolean verified;
    private static final String VERIFY_FUNCTION = "12018";
    private TradeRequest request;
    private String target;
    private DzhHeader header;
    private EditText oldEdit;
    private EditText newEdit;

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        Bundle extras = getIntent().getExtras();
        // Without extras the target stays null, which later leads to MarginColScreen.
        this.target = extras == null ? null : extras.getString("str1738");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        this.header = new DzhHeader(this);
        root.addView(this.header);
        this.oldEdit = addField(root, "普通资金账号", true);
        this.newEdit = addField(root, "交易密码", true);
        // Replaces whatever input type addField set, so the password is masked and digits only.
        this.newEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        Button submit = new Button(this);
        submit.setText("确定");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(submit);
        setContentView(root);
        this.header.setup(this, this);
    }

    private void submit() {
        // The text is not trimmed here, so a field holding only spaces passes this check and is
        // sent as it is.
        if (TextUtils.isEmpty(this.oldEdit.getText().toString()) || TextUtils.isEmpty(this.newEdit.getText().toString())) {
            showMessage("　　请输入普通资金账号和交易密码。");
            return;
        }
        QueryResult query = TradeSession.createQuery(VERIFY_FUNCTION).put("1016", this.oldEdit.getText().toString())
                .put("1030", this.newEdit.getText().toString());
        // Kept so handleResponse acts only on this request's answer.
        this.request = sendQuery(query);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        QueryResult result = answerOf(this.request, request, response);
        if (result == null) {
            return;
        }
        // A failed check shows the server message and leaves verified unchanged.
        if (!result.isSuccess()) {
            showMessage(result.getMessage());
            return;
        }
        // Set before the dialog is shown, so the flag holds even if the dialog is never confirmed.
        verified = true;
        showDialog(getString(R.string.warn), result.getString("1208"), getString(R.string.confirm), null, new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                // "24" opens MarginCreditChangeMain; any other value, null included, opens
                // MarginColScreen, which reads "direction" from these same extras. finish()
                // removes this form, so going back skips it.
                startScreen("24".equals(target) ? MarginCreditChangeMain.class : MarginColScreen.class, getIntent().getExtras());
                finish();
            }
        }, null, null);
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Tag 0 closes the screen; other tags return false as not handled.
        if ((Integer) v.getTag() == 0) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = "担保品划转";
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        // Replaces the stored header reference with the one given.
        this.header = header;
    }
}
