package com.android.dazhihui.ui.delegate.screen.fund;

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
 * 基金认购/申购 (FundMenu): "screenId" 0 认购, 1 申购. The fund order 12694 on the fund channel
 * ("2315" = "2", as OtcEntrustGuoSheng sends it) with "1026" = "0" 认购 / "1" 申购 (FundAtone sends "2"
 * 赎回). returnFlag is set by the risk questionnaires when they close; resultState is set after an
 * accepted order so that a fund-conversion host below closes (FundFragmentActivity, flag 8647).
 */
public class FundEntrust extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private EditText codeEdit;
    private EditText amountEdit;
    private TradeRequest submitRequest;
    private DzhHeader header;
    /** set to 1 by RiskEvaluation/RiskEvaluationNew when the questionnaire is left */
    public static int returnFlag;
    /** 1 after an accepted order: the fund-conversion host below closes on resume */
    public static int resultState;
    /** set to 1 when the commitment-letter list (FundsCommitmentDetail) is left by back: tab 1 is shown again */
    public static int selectedTab;
    /** set to 1 when a single commitment letter (FundsSingleCommitmentDetail) is left by back, unsigned */
    public static int backFlag;
    private int screenId;

    private View buildForm() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        this.codeEdit = addField(root, "基金代码", false);
        this.amountEdit = addField(root, "金额", true);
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
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        if (TextUtils.isEmpty(this.codeEdit.getText().toString().trim())) {
            showMessage("　　请输入基金代码。");
            return;
        }
        if (TextUtils.isEmpty(this.amountEdit.getText().toString().trim())) {
            showMessage("　　请输入金额。");
            return;
        }
        QueryResult query = TradeSession.createQuery("12694");
        query.put("6002", this.codeEdit.getText().toString().trim());
        query.put("1040", this.amountEdit.getText().toString().trim());
        query.put("1026", this.screenId == 0 ? "0" : "1").put("2315", "2");
        this.submitRequest = sendQuery(query);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        QueryResult result = answerOf(this.submitRequest, request, response);
        if (result == null) {
            return;
        }
        if (!result.isSuccess()) {
            showMessage(result.getMessage());
            return;
        }
        resultState = 1;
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
            readExtras(extras);
        }
        page.addView(buildForm());
        setContentView(page);
        this.header.setup(this, this);

    }

    private void readExtras(Bundle extras) {
        this.screenId = extras.getInt("screenId", 0);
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
        config.title = this.screenId == 0 ? "基金认购" : "基金申购";
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }
}
