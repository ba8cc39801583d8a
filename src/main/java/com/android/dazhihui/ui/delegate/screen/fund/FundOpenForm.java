/*
 * Builds its page in code: a header, a text naming the fund company, and one button. init reads
 * "cid" and "cname" and builds the views. Each tap sends OPEN_FUNCTION with the company code and
 * name and stores the request. handleResponse matches a reply to that stored request through
 * answerOf and shows either the success text or the failure message.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

/**
 * 基金公司开户 (FundCompanyTable, FundAddInvestmentActivity): shows the fund company ("cname", "cid")
 * whose account is to be opened and asks for confirmation; "str6225" is the appropriateness
 * sign the caller carries. OPEN_FUNCTION opens the account (1115 the company code, 1089 its name); the
 * answer's text is shown, and on success the screen returns RESULT_OK (FundCompanyTable lists again).
 */
public class FundOpenForm extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * The function number sent when the open button is tapped.
     */
    private static final String OPEN_FUNCTION = "11928";
    /**
     * The latest open request; answerOf compares it with each incoming reply, so after repeated
     * taps only the newest reply is handled.
     */
    private TradeRequest request;
    private DzhHeader header;
    private String companyCode;
    private String companyName;

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        // Without extras both company fields stay null; nonNull is applied when they are shown,
        // while the query gets them as they are.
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
        // Padding is in raw pixels, not scaled by screen density.
        info.setPadding(30, 30, 30, 30);
        root.addView(info);
        Button open = new Button(this);
        open.setText("开户");
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QueryResult query = TradeSession.createQuery(OPEN_FUNCTION).put("1115", companyCode).put("1089", companyName);
                // Assigns the field, not a local, so handleResponse can recognise this reply.
                request = sendQuery(query);
            }
        });
        root.addView(open);
        setContentView(root);
        this.header.setup(this, this);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // The superclass sees every reply first; a null from answerOf means the reply is not for
        // this screen's request.
        super.handleResponse(request, response);
        QueryResult result = answerOf(this.request, request, response);
        if (result == null) {
            return;
        }
        if (result.isSuccess()) {
            // The result is set before the message, so RESULT_OK is in place however the screen is
            // closed afterwards.
            setResult(RESULT_OK);
            // On success the text comes from field 1208 of the reply; on failure the reply's
            // message is shown.
            showMessage(result.getString("1208"), true);
        } else {
            showMessage(result.getMessage());
        }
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
        config.title = "基金公司开户";
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        // Replaces the header built in init with the one the header widget supplies.
        this.header = header;
    }
}
