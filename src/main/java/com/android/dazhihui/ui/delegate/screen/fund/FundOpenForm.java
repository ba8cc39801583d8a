package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

/**
 * 基金公司开户 (FundCompanyTable, FundAddInvestmentActivity): shows the fund company ("cname", "cid")
 * whose account is to be opened and asks for confirmation; "str6225" is the appropriateness
 * sign the caller carries. The function that opens the account is given nowhere in the tree
 * (OPEN_FUNCTION stays blank), so the confirmation says the function is not available.
 */
public class FundOpenForm extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private static final String OPEN_FUNCTION = "";
    private DzhHeader header;
    private String companyCode;
    private String companyName;

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.companyCode = Functions.nonNull(extras.getString("cid"));
            this.companyName = Functions.nonNull(extras.getString("cname"));
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        this.header = new DzhHeader(this);
        root.addView(this.header);
        TextView info = new TextView(this);
        info.setText("基金公司：" + Functions.nonNull(this.companyName) + "\n公司代码：" + Functions.nonNull(this.companyCode));
        info.setPadding(30, 30, 30, 30);
        root.addView(info);
        Button open = new Button(this);
        open.setText("开户");
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(OPEN_FUNCTION)) {
                    TradeSession.showFunctionUnavailable(FundOpenForm.this);
                }
            }
        });
        root.addView(open);
        setContentView(root);
        this.header.setup(this, this);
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
        config.title = "基金公司开户";
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }
}
