/*
 * Shows a single block of text handed over in the launching intent's extras, under a DzhHeader
 * whose callbacks this activity supplies. init inflates the layout, binds the header and text
 * view, then reads the text, so the views exist before loadContent touches them. Header button 0
 * closes the screen, and applyTheme refreshes the header after the base theme is applied.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class XwrKhcn extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private TextView contentView;
    private String content;
    private DzhHeader header;

    @Override
    public void init(Bundle bundle) {
        setContentView(R.layout.xwr_khcn);
        initViews();
        loadContent();
    }

    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        this.contentView = (TextView) findViewById(R.id.tv_khcn);
    }

    private void loadContent() {
        Bundle bundle = getIntent().getExtras();

        this.content = bundle.getString("str1867");
        // If the key is absent, the text view keeps the text set by the layout.
        if (this.content != null) {
            this.contentView.setText(this.content);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // Buttons carry their index as an Integer tag, and false is returned whatever was clicked.
        int id = ((Integer) view.getTag()).intValue();
        if (id == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = "";
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header2) {
        this.header = header2;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        this.header.refresh();
    }

}
