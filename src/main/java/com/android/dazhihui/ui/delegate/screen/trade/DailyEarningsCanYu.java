package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * The daily-earnings ("余额增值") page for an account that does not take part yet (12298 answered
 * 1011 = "0"; MyDailyEarning is the page of one that does). It tells what the service is; the
 * sign-up itself is done at the broker, the tree naming no function for it. Extra "fromGP": opened
 * from the normal-account trade menu.
 */
public class DailyEarningsCanYu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private DzhHeader header;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        header = new DzhHeader(this);
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(this);
        int pad = getResources().getDimensionPixelSize(R.dimen.dip10);
        text.setPadding(pad, pad, pad, pad);
        text.setText("您尚未参与余额增值。\n\n参与后，资金账户中的闲置余额每日自动转入货币类产品获取收益，"
                + "买入证券时自动取回，不影响交易。\n\n请联系您的营业部办理参与。");
        root.addView(text);
        setContentView(root);
        header.setup(this, this);
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = "余额增值";
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer && (Integer) tag == 0) {
            finish();
            return true;
        }
        return false;
    }
}
