/*
 * Settings screen for offer-repurchase trading, with three tappable rows and a header. initViews
 * binds the header and the three rows. onClick starts a different screen for each row, chosen by
 * view id: agreement signing, auto-balance setting, or authority logoff. The header's back button
 * finishes the activity, and applyTheme refreshes the header after the base theme change.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

/**
 * 报价回购交易-设置
 *
 */
public class OfferRepurchaseSetting extends DelegateBaseActivity implements View.OnClickListener,
        DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

    private RelativeLayout agreementSignLayout;
    private RelativeLayout autoBalanceLayout;
    private RelativeLayout agreementCancelLayout;
    private DzhHeader header;

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.offerrepurchase_setting_layout);
        initViews();
    }

    /**
     * The header is set up before the rows are bound. All three rows share this activity as their
     * click listener.
     */
    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        agreementSignLayout = (RelativeLayout) findViewById(R.id.rlAgreementSign);
        autoBalanceLayout = (RelativeLayout) findViewById(R.id.rlAutoBalance);
        agreementCancelLayout = (RelativeLayout) findViewById(R.id.rlAgreementCancel);
        agreementSignLayout.setOnClickListener(this);
        autoBalanceLayout.setOnClickListener(this);
        agreementCancelLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views with any other id do nothing.
        if (view.getId() == R.id.rlAgreementSign) {
            startScreen(OfferRepurchaseAgreementSign.class);
        } else if (view.getId() == R.id.rlAutoBalance) {
            startScreen(OfferRepurchaseAutoBalanceSetting.class);
        } else if (view.getId() == R.id.rlAgreementCancel) {
            startScreen(OfferRepurchaseAuthorityLogoff.class);
        }
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Tag 0 finishes the screen. The method returns false in every case.
        int tag = (Integer) v.getTag();
        switch (tag) {
            case 0:
                this.finish();
                break;
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // The title is fixed text, and this activity is registered as the header's item listener.
        config.title = "设置";
        config.style = 40;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        // Refreshes whichever header was last stored by initViews or setHeader.
        super.applyTheme(screenState);
        this.header.refresh();
    }
}
