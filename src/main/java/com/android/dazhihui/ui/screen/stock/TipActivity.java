/*
 * Shows a notice and one confirm button, both chosen by the "type" extra: 300 means the risk
 * questionnaire, and any other value the fund account notice. Confirm runs next, which starts the
 * follow-up screen with a fresh bundle and finishes this activity. The header button tagged 0 only
 * finishes it. configureHeader picks the title from type, so init sets type before header.setup
 * calls back.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundCompanyTable;
import com.android.dazhihui.ui.delegate.screen.fund.FundOpenForm;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

/**
 * Notice shown before a trade step the account still lacks (FundMenu, FundAddInvestmentActivity,
 * FundTransferOld, CashBaoMenu, CashBaoHandler). "type" 6: a fund-company account is needed; the
 * confirm button opens the account form of the given company ("directopen" with
 * "fundcompanycode"/"fundcompanyname") or the company list (FundCompanyTable, which gets "str6225"
 * and the cash-management flag "xjb"). "type" 300 ("fundrisktest"): the risk questionnaire is
 * needed; confirm opens RiskEvaluationNew.
 */
public class TipActivity extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private DzhHeader header;
    private int type;
    private Bundle extras;

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        // Missing extras become an empty bundle, so every later read falls back to its default.
        this.extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        // A missing "type" reads as 0, which takes the fund account path.
        this.type = this.extras.getInt("type", 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        this.header = new DzhHeader(this);
        root.addView(this.header);
        TextView text = new TextView(this);
        text.setPadding(30, 30, 30, 30);
        text.setText(message());
        root.addView(text);
        Button confirm = new Button(this);
        confirm.setText(this.type == 300 ? "去测评" : "去开户");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        root.addView(confirm);
        setContentView(root);
        this.header.setup(this, this);
    }

    private String message() {
        if (this.type == 300) {
            return "　　您尚未进行风险承受能力测评或测评已过期，请先完成风险测评。";
        }
        // With no company name the message falls back to 基金公司.
        String company = Functions.nonNull(this.extras.getString("fundcompanyname"));
        return "　　您尚未开通" + (TextUtils.isEmpty(company) ? "基金公司" : company) + "的基金账户，请先开户。";
    }

    private void next() {
        Bundle bundle = new Bundle();
        if (this.type == 300) {
            startScreen(RiskEvaluationNew.class, bundle);
        } else if (this.extras.getBoolean("directopen", false)) {
            bundle.putString("cid", Functions.nonNull(this.extras.getString("fundcompanycode")));
            bundle.putString("cname", Functions.nonNull(this.extras.getString("fundcompanyname")));
            startScreen(FundOpenForm.class, bundle);
        } else {
            // "str6225" is passed on only when present, while "xjb" is always passed, false by
            // default.
            if (this.extras.getString("str6225") != null) {
                bundle.putString("str6225", this.extras.getString("str6225"));
            }
            bundle.putBoolean("xjb", this.extras.getBoolean("xjb", false));
            startScreen(FundCompanyTable.class, bundle);
        }
        // Finishing here means Back from the next screen skips this notice.
        finish();
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Expects an Integer tag on the header button; tag 0 closes the notice, and any other tag
        // returns false.
        if ((Integer) v.getTag() == 0) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        // The title follows the same type split as the message and the button text.
        config.title = this.type == 300 ? "风险测评" : "基金开户";
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }
}
