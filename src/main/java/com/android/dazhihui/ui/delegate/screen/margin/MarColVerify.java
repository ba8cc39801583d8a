package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 担保品划转 verification (MarginMenuMainFragmentNew, market flag 8660 for 授信变更 "str1738" = "24"):
 * the ordinary account and its trade password are checked once per run (verified), then the
 * screen it guards opens: MarginCreditChangeMain for "24", else MarginColScreen. The function that
 * checks the ordinary account is given nowhere in the tree (VERIFY_FUNCTION stays blank), so the
 * check says the function is not available and verified stays false.
 */
public class MarColVerify extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /** the ordinary account was checked in this run */
    public static boolean verified;
    private static final String VERIFY_FUNCTION = "";
    private String target;
    private DzhHeader header;
    private EditText oldEdit;
    private EditText newEdit;

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        Bundle extras = getIntent().getExtras();
        this.target = extras == null ? null : extras.getString("str1738");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        this.header = new DzhHeader(this);
        root.addView(this.header);
        this.oldEdit = addField(root, "普通资金账号");
        this.newEdit = addField(root, "交易密码");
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

    private EditText addField(LinearLayout root, String label) {
        TextView labelView = new TextView(this);
        labelView.setText(label);
        root.addView(labelView);
        EditText edit = new EditText(this);
        edit.setSingleLine(true);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return edit;
    }

    private void submit() {
        if (TextUtils.isEmpty(this.oldEdit.getText().toString()) || TextUtils.isEmpty(this.newEdit.getText().toString())) {
            showMessage("　　请输入普通资金账号和交易密码。");
            return;
        }
        if (TextUtils.isEmpty(VERIFY_FUNCTION)) {
            TradeSession.showFunctionUnavailable(this);
            return;
        }
        verified = true;
        startScreen("24".equals(this.target) ? MarginCreditChangeMain.class : MarginColScreen.class, getIntent().getExtras());
        finish();
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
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
        this.header = header;
    }
}
