/*
 * Changes one of the account's passwords. init reads the password kind from the extras, then
 * either hands off to the authentication-password screen or builds a three-field form. submit
 * checks the input and sends the change, keeping the request so handleResponse can pick out its
 * own answer and show it. The same kind also picks the header title.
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

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.AuthenticationPass;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 修改密码 (trade, margin and option menus, TradeLoginInfoScreen): "type" 0 交易密码, 1 资金密码,
 * 2 认证密码, 3 通讯密码. The authentication password has its own screen (AuthenticationPass, 13070),
 * which type 2 opens. The other three are changed by PASSWORD_FUNCTION (1026 the type, 1324 the old
 * password, 1208 the new one, as 13070 takes them); the answer's text is shown.
 */
public class AccountPass extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private static final String[] TITLES = {"修改交易密码", "修改资金密码", "修改认证密码", "修改通讯密码"};
    private static final String PASSWORD_FUNCTION = "12016";
    private int type;
    private DzhHeader header;
    private EditText oldEdit;
    private EditText newEdit;
    private EditText confirmEdit;
    private TradeRequest request;

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        Bundle extras = getIntent().getExtras();
        // Missing extras or a missing "type" both give 0, the trade password.
        this.type = extras == null ? 0 : extras.getInt("type", 0);
        // Type 2 passes on the same extras and closes this screen; the return keeps init from
        // building a form that would never be shown.
        if (this.type == 2) {
            startScreen(AuthenticationPass.class, extras);
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        this.header = new DzhHeader(this);
        root.addView(this.header);
        this.oldEdit = addField(root, "原密码");
        this.newEdit = addField(root, "新密码");
        this.confirmEdit = addField(root, "确认新密码");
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

    /**
     * Wraps the base class's three-argument addField and turns each field into a masked,
     * digits-only password entry.
     */
    private EditText addField(LinearLayout root, String label) {
        EditText edit = addField(root, label, false);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        return edit;
    }

    private void submit() {
        String oldPass = this.oldEdit.getText().toString();
        String newPass = this.newEdit.getText().toString();
        // The checks run in order: old and new must both be filled before the confirmation is
        // compared, so an empty confirmation with a filled new password gets the mismatch message.
        if (TextUtils.isEmpty(oldPass) || TextUtils.isEmpty(newPass)) {
            showMessage("　　请输入原密码和新密码。");
            return;
        }
        // For example, new "123456" with confirmation "12345" stops here and nothing is sent.
        if (!newPass.equals(this.confirmEdit.getText().toString())) {
            showMessage("　　两次输入的新密码不一致。");
            return;
        }
        // The type goes in as the int read in init, so a 资金密码 change sends 1.
        QueryResult query = TradeSession.createQuery(PASSWORD_FUNCTION).put("1026", this.type).put("1324", oldPass)
                .put("1208", newPass);
        // Kept so handleResponse can tell this request's answer from other answers reaching the
        // activity.
        this.request = sendQuery(query);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        // A null result ends handling; otherwise a success shows the answer's 1208 text and a
        // failure shows its message.
        QueryResult result = answerOf(this.request, request, response);
        if (result == null) {
            return;
        }
        if (result.isSuccess()) {
            showMessage(result.getString("1208"), true);
        } else {
            showMessage(result.getMessage());
        }
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Tag 0 closes the screen and reports the click as handled; any other tag is left to the
        // caller.
        if ((Integer) v.getTag() == 0) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        // A type outside 0..3 falls back to the first title, so type 7 reads 修改交易密码.
        config.title = this.type >= 0 && this.type < TITLES.length ? TITLES[this.type] : TITLES[0];
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }
}
