/*
 * Asks for a password before it opens the EarmarkedEitor screen. The typed text is checked on the
 * device against TradeConfig.password, and no request is sent. A match opens the editor with
 * request code 1. When that editor comes back with a result other than cancelled, this screen
 * closes too. A tap on the eye image switches the password between shown and masked, and header
 * button 0 closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.ui.delegate.helper.TradeConfig;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class AccountVerify extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private TextView tv_account;
    private EditText et_pwd;
    private ImageView img_pwd;
    private Button btn_ok;
    private DzhHeader mHeader;
    /**
     * True while the password is masked. Each tap on img_pwd flips it and sets the matching
     * transformation method, so the flag and the field's look stay in step.
     */
    private boolean bView = true;
    @Override
    protected void init(Bundle savedInstanceState) {
        // Order matters: setContentView must come first so the lookups find views, and initData
        // writes into tv_account, so it runs after findViewById.
        super.init(savedInstanceState);
        setContentView(R.layout.account_verify);
        findViewById();
        setOnListener();
        initData();
    }
    private void findViewById() {
        tv_account = (TextView) findViewById(R.id.tv_account);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        img_pwd = (ImageView) findViewById(R.id.img_pwd);
        btn_ok = (Button) findViewById(R.id.btn_ok);
	    mHeader = (DzhHeader) findViewById(R.id.header);
	    // This activity acts as both the header callback and the listener, so configureHeader and
	    // onHeaderButtonClick below are called for this header.
	    mHeader.setup(this, this);
    }
    private void setOnListener() {
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClick();
            }
        });

        // 切换密码明文/密文显示
        img_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bView) {
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    bView = false;
                }else{
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    bView = true;
                }
            }
        });
    }
    private void initData() {
        // Shows the third field of the first stored account, so AppSettings.tradeAccounts must hold at
        // least one row.
        String s = TradeSession.formatAccount(AppSettings.tradeAccounts[0][2]);
        tv_account.setText(s);
    }
    private void onOkClick(){
        // The check is an exact, case-sensitive string match done only on the device; a wrong
        // entry just shows a message and keeps the typed text.
        if (et_pwd.getText().toString().equals(TradeConfig.password)) {
            openEarmarkedEditor();
        }else{
            showMessage("密码错误！");
        }
    }
    private void openEarmarkedEditor(){
        Intent intent = new Intent(this,EarmarkedEitor.class);
        // Request code 1 is the only case onActivityResult acts on.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is Activity.RESULT_CANCELED, so backing out of the editor leaves this screen open to
        // try again; any other result for request 1 closes it.
        if (resultCode == 0) return;
        switch (requestCode) {
            case 1:
                finish();
                break;
        }
    }

	@Override
	public void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
		config.title = "账号密码验证";
		config.style = 40;
		config.listener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {

	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		// The tag is cast to Integer, so every header button must carry an Integer tag; only 0
		// (back) does anything.
		int p = (Integer) v.getTag();
		switch (p) {
		case 0:
			finish();
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	protected void applyTheme(ScreenState state) {
		super.applyTheme(state);
		// The header is redrawn after the base theme change so it picks up the new theme.
		mHeader.refresh();
	}
}
