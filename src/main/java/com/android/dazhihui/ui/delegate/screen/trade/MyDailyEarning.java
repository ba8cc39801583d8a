/*
 * Shows a fixed layout under a header titled 余额增值, where header button 0 closes the screen and a
 * theme change refreshes the header.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class MyDailyEarning extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private DzhHeader header;

    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.daily_earning_mine);
        // The header can be looked up only after setContentView has inflated the layout.
        this.header = (DzhHeader) findViewById(R.id.title);
        this.header.setup(this, this);
    }

    public boolean onHeaderButtonClick(View v) {
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                finish();
                break;
        }
        return false;
    }

    public void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = "余额增值";
        config.listener = this;
    }

    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    /**
     * The header is refreshed after the base class applies the new theme, so it redraws with that
     * theme's state.
     */
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        this.header.refresh();
    }
}
