/*
 * Builds a numbered four-item list from string resources and handles a tap by the item's text, not
 * by its position. Each shown name gets an "n." prefix, which the click handler strips off again.
 * openMenuItem compares what remains with the same resources to pick the screen, and any text that
 * matches none of them falls through to the more menu.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 银证转账: the bank-transfer main menu the trade menus open. It lists the transfers between the
 * customer's own fund accounts and the same-day statement, and "更多" opens BankMoreMenu.
 */
public class TransferMenuNew extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private DzhHeader header;
    private String[] menuItems;

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.trade_fundmenu);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        Resources res = getResources();
        String[] names = {res.getString(R.string.HZ_ZJDB), res.getString(R.string.HZ_ZJGJ),
                res.getString(R.string.HZ_DRDBLS), "更多"};
        this.menuItems = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            // Numbers are 1-based, so the fourth entry shows as "4.更多".
            this.menuItems[i] = (i + 1) + "." + names[i];
        }
        ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
        listView.setAdapter(new ChildTextAdapter(this, this.menuItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text is read back from the row's child_tv view, and everything after the
                // first "." is kept. The first dot always belongs to the added number prefix, so a
                // name that itself contains a dot stays whole.
                String name = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
                openMenuItem(name.substring(name.indexOf(".") + 1));
            }
        });
    }

    private void openMenuItem(String name) {
        Resources res = getResources();
        if (name.equals(res.getString(R.string.HZ_ZJDB))) {
            startScreen(BankCapitalTransfer.class);
        } else if (name.equals(res.getString(R.string.HZ_ZJGJ))) {
            startScreen(BankCapitalMerge.class);
        } else if (name.equals(res.getString(R.string.HZ_DRDBLS))) {
            Bundle extra = new Bundle();
            // The statement screen receives fixed id_Mark and mark_type values, and gets the
            // stripped menu name as name_Mark.
            extra.putInt("id_Mark", 12098);
            extra.putInt("mark_type", 1);
            extra.putString("name_Mark", name);
            startScreen(BankQueryActivity.class, extra);
        } else {
            startScreen(BankMoreMenu.class);
        }
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Tag 0 closes the screen. The method returns false in every case, including after
        // finish().
        if ((Integer) v.getTag() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = "银证转账";
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        // The null check keeps a theme change from failing while no header has been assigned.
        if (this.header != null) {
            this.header.refresh();
        }
    }
}
