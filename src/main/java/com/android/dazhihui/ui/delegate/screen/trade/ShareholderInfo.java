/*
 * Lists the user's shareholder accounts as plain rows that cannot be clicked. init sets up the
 * header, turns TradeSession.accounts into one label per account through loadAccounts, and hands
 * that array to AccountAdapter, which builds a centred TextView for each row. When there are no
 * accounts no adapter is attached, so the list stays empty. The header's back button closes the
 * screen, and the layout is the same one the protocol-signing screen uses.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

/**
 * Display-only list of shareholder accounts from TradeSession.accounts, one row per account.
 */
public class ShareholderInfo extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private DzhHeader header;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_signprotocol);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        String[] accounts = loadAccounts();
        ListView menuList = (ListView) findViewById(R.id.TradeMenu_ListView);
        // Disabling the ListView stops rows from reacting to taps, in line with the list only
        // being shown.
        menuList.setEnabled(false);
        // loadAccounts returns null for both a null and a zero-length account table, so both cases
        // leave the list without an adapter.
        if (accounts != null) {
            menuList.setAdapter(new AccountAdapter(accounts));
        }
    }

    private String[] loadAccounts() {
        String[] result = null;
        if (TradeSession.accounts != null && TradeSession.accounts.length > 0) {
            result = new String[TradeSession.accounts.length];
            for (int i = 0; i < TradeSession.accounts.length; i++) {
                // Each session row holds a market code at index 0 and a value at index 1. For
                // example, row {"3","A123"} becomes getMarketName("3") followed by " A123". Output
                // order follows the session table.
                result[i] = TradeSession.getMarketName(TradeSession.accounts[i][0]) + " " + TradeSession.accounts[i][1];
            }
        }
        return result;
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        int tag = (Integer) v.getTag();
        if (tag == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = getString(R.string.TradeQueryMenu_GDZL);
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {

    }

    public class AccountAdapter extends BaseAdapter {
        private String[] accounts;

        public AccountAdapter(String[] accounts) {
            this.accounts = accounts;
        }

        @Override
        public int getCount() {
            // The adapter is only built with a non-null array from loadAccounts, so the length
            // here is at least 1.
            return accounts.length;
        }

        @Override
        public Object getItem(int position) {
            return accounts[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is a bare TextView that also serves as its holder's label. The holder is
            // stored in the view's tag, so recycled rows skip the layout setup and only get new
            // text.
            if (convertView == null) {
                holder = new ViewHolder();
                holder.label = new TextView(ShareholderInfo.this);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.dip45));
                holder.label.setLayoutParams(params);
                holder.label.setGravity(Gravity.CENTER);
                holder.label.setTextColor(Color.BLACK);
                // A plain float size is in scaled pixels, the TextView default unit.
                holder.label.setTextSize(18);
                convertView = holder.label;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.label.setText(accounts[position]);
            return convertView;
        }

        private class ViewHolder {
            TextView label;
        }
    }
}
