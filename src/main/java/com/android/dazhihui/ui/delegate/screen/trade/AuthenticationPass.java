/*
 * Lets the logged-in trade account change its authentication password. A button click checks the
 * three password fields in a fixed order and shows a centred toast for the first check that fails.
 * Only when all checks pass does it send query 13070, carrying the old and new passwords, as a
 * TradeRequest. Replies, timeouts and network errors come back to this activity because it is the
 * request's listener. The static currentState is shared by every instance. In forced mode (intent
 * extra UPDATE_FORCE) it decides whether leaving logs the user out of trading.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.TradeAccountManager;
import com.android.dazhihui.ui.delegate.helper.TradeConfig;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

/**
 * 修改认证密码
 */
public class AuthenticationPass extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

    private EditText et_account, et_old_authentication, et_new_authentication, et_confirm;
    private DzhHeader mHeader;

    /**
     * These static fields are shared by all instances in the process. Only a successful reply sets
     * currentState back to STATE_IDLE.
     */
    public static int STATE_IDLE = 0, STATE_PENDING = 1, STATE_FAILED = 2;
    public static int currentState = STATE_IDLE;

    // 强制更改密码
    private boolean forceUpdate = false;

    /**
     * Holds the last request sent; each submit replaces it.
     */
    private TradeRequest re = null;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_authenticationpass);
        // If the screen was started without extras, forceUpdate stays false and leaving never logs
        // out.
        if (this.getIntent().getExtras() != null) {
            forceUpdate = this.getIntent().getExtras().getBoolean("UPDATE_FORCE", false);
        }
        initViews();
    }

    private void initViews() {
        et_account = (EditText) findViewById(R.id.et_account);
        et_old_authentication = (EditText) findViewById(R.id.et_old_authentication);
        // The password variation masks the typed text in this field and the two below.
        et_old_authentication.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        et_new_authentication = (EditText) findViewById(R.id.et_new_authentication);
        et_new_authentication.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        et_confirm = (EditText) findViewById(R.id.et_confirm);
        et_confirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // 显示登录账号
        et_account.setText(TradeSession.formatAccount(TradeConfig.accountNumber));
        // The account is shown but cannot be edited; only the passwords are sent.
        et_account.setFocusable(false);
        Button btn = (Button) findViewById(R.id.btn);

        mHeader = (DzhHeader) findViewById(R.id.header);
        mHeader.setup(this, this);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order and stop at the first failure. For example, new
                // "abc" with confirm "abd" gives the mismatch message and sends nothing. An old
                // password equal to the new one is rejected last.
                if (et_old_authentication.getText().toString().length() == 0) {
                    showToast("  没有填写“旧的密码”！");
                } else if (et_new_authentication.getText().toString().length() == 0) {
                    showToast("  没有填写“新的密码”！");
                } else if (et_confirm.getText().toString().length() == 0) {
                    showToast("  没有填写“确认密码”！");
                } else if (!et_new_authentication.getText().toString().equals(et_confirm.getText().toString())) {
                    showToast("  “确认密码”与“新的密码”填写不一致！");
                } else if (et_new_authentication.getText().toString().equals(et_old_authentication.getText().toString())) {
                    showToast("  “旧的密码”与“新的密码”一致！");
                } else {// 修改认证密码
                    // The "please wait" toast shows before the request is sent.
                    showToast("　　委托请求提交中，请稍候……");
                    submitPasswordChange();
                }
            }
        });
    }

    public void showToast(String content) {
        Toast toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 提交修改认证密码请求
     */
    public void submitPasswordChange() {
        String pswNew = et_new_authentication.getText().toString();
        String pswOld = et_old_authentication.getText().toString();
        // Field 1324 carries the old password and 1208 the new one.
        QueryResult reqResult = TradeSession.createQuery("13070").put("1324", pswOld).put("1208", pswNew);
        Packet[] pks = new Packet[]{new Packet(reqResult.build())};
        re = new TradeRequest(pks);
        // Routes the reply, timeout and network error to this activity's handleResponse,
        // handleTimeout and netException.
        re.setListener(this);
        sendRequest(re, true);
    }

    /**
     * 处理请求返回
     */
    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        TradeResponse r = (TradeResponse) response;

        // A null packet means no usable reply arrived, so only the retry toast is shown and the
        // inputs keep their text.
        Packet pk = r.getPacket();
        if (pk == null) {
            showToast("　　连接失败，请重试!");
        } else if (Packet.showFailToastIfNull(pk, ActivityTracker.getInstance().getCurrentActivity())) {
            QueryResult reqResult = QueryResult.parse(pk.getData());

            // The fields are cleared on both success and failure, so the user must type everything
            // again after any reply.
            clearInputs();
            // 认证码修改成功
            if (reqResult.isSuccess()) {
                // On success the message shown is the 1208 field of the reply, and the shared
                // state goes back to idle.
                showMessage(reqResult.getString("1208"));
                currentState = STATE_IDLE;

            } else {
                showMessage(reqResult.getMessage());
            }

        }

    }

    /**
     * 清空输入框
     */
    private void clearInputs() {
        et_old_authentication.setText("");
        et_new_authentication.setText("");
        et_confirm.setText("");
    }

    /**
     * 处理请求超时
     */
    @Override
    public void handleTimeout(Request2 request) {
        super.handleTimeout(request);
        promptError(1);
    }

    @Override
    public void netException(Request2 request, Exception e) {
        super.netException(request, e);
        promptError(9);

    }

    @Override
    public void onBackPressed() {
        // In forced mode, leaving while the shared state is not idle logs out, clears the stored
        // accounts and exits trading. In every other case the screen just closes.
        if (forceUpdate && currentState != STATE_IDLE) {

            TradeSession.logout();
            TradeAccountManager.getInstance().clear();
            TradeSession.exitTrade(this);
        }
        finish();
    }

    @Override
    public void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
        config.title = getString(R.string.TradeAuthenticationPass);
        config.style = 40;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {

    }

    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        mHeader.refresh();
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        int p = (Integer) v.getTag();
        switch (p) {
            case 0:
                // The header back button goes through onBackPressed, so it follows the same
                // forced-logout rule as the system back key.
                onBackPressed();
                break;
        }
        return false;
    }
}
