/*
 * Shows the trade security-settings screen. It fills six text fields from public static strings,
 * links one row to the AccountVerify screen, and keeps a checkbox in step with a stored flag. init
 * inflates the layout, then initViews binds the views and listeners, and only then does fillViews
 * copy the static values. The static fields therefore need their values before the screen starts,
 * and afterwards only infoText is read again, on each resume. The header's back button closes the
 * screen.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.R;

public class Security extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    public static int protocolFlag;
    /**
     * These are only read here. fillViews copies them once into the views and onResume copies
     * infoText again, so later changes to the other five stay hidden until the screen is rebuilt.
     */
    public static String machineName, timeText, addressText, ipText, macText, infoText;
    private RelativeLayout changeLayout, checkLayout;
    private DzhHeader header;
    private TextView machineView, infoView, timeView, addressView, ipView, macView;
    private CheckBox agreeCheck;

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.security);
        initViews();
        fillViews();
    }

    private void initViews() {
        ipView = (TextView) findViewById(R.id.tv_ip);
        macView = (TextView) findViewById(R.id.tv_mac);
        timeView = (TextView) findViewById(R.id.tv_time);
        addressView = (TextView) findViewById(R.id.tv_address);
        machineView = (TextView) findViewById(R.id.tv_machine);
        infoView = (TextView) findViewById(R.id.tv_infomation);
        changeLayout = (RelativeLayout) findViewById(R.id.rel_change);
        checkLayout = (RelativeLayout) findViewById(R.id.relCheck);
        agreeCheck = (CheckBox) findViewById(R.id.btnCheck);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        changeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScreen(AccountVerify.class);
            }
        });
        // For this market flag the relCheck row is hidden, but the checkbox below is still set up
        // and listened to either way.
        if (AppConfig.getMarketFlag() == 8654) {
            checkLayout.setVisibility(View.GONE);
        }
        final SettingsStore store = SettingsStore.getInstance(this);
        // The flag defaults to true, so the box starts checked until the user has once unchecked
        // it. Each later toggle writes straight back under the same key.
        if (store.getYyzBoolean("YLXX", true)) {
            agreeCheck.setChecked(true);
        } else {
            agreeCheck.setChecked(false);
        }
        agreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                store.putYyzBoolean("YLXX", isChecked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads infoText again so that a value changed while another screen was on top shows on
        // return. The other five fields are not refreshed here.
        infoView.setText(infoText);
    }

    private void fillViews() {
        infoView.setText(infoText);
        machineView.setText(machineName);
        timeView.setText(timeText);
        addressView.setText(addressText);
        ipView.setText(ipText);
        macView.setText(macText);
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.title = getString(R.string.TradeStockMoreMenu_SecuritySetting);
        config.style = 40;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {

    }

    @Override
    public boolean onHeaderButtonClick(final View v) {
        int tag = (Integer) v.getTag();
        // Tag 0 is the header's back button. The method returns false for every tag, including
        // after finish.
        if (tag == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        header.refresh();
    }
}
