/*
 * Shows a numbered list of fund trading actions and routes each tap to the matching screen. The
 * list comes from a cached string array that is numbered in place and passed to the adapter; a tap
 * reads the row text back, strips the number and compares the rest with resource strings. Order
 * actions open TianfuFundEntrust with a mode id and the action's title, and query and cancel
 * actions open TianfuFundQuiry with their own ids. Nothing opens while there is no shareholder
 * account.
 */
package com.android.dazhihui.ui.delegate.screen.tianfufund;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

/**
 * 基金交易菜单（认购/申购/赎回/当日委托查询/历史委托查询/撤单）
 */
public class TianfuFundMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

    private DzhHeader header;
    private String[] menuItems;

    /**
     * Loaded from resources on the first call and cached; later calls return the same array,
     * including the numbering that init writes into it.
     */
    private String[] getMenuItems() {
        if (menuItems == null) {
            menuItems = getResources().getStringArray(R.array.TradeExFundMenu);
        }
        return menuItems;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_fundmenu);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        ListView fundMenu = (ListView) findViewById(R.id.FundMenu_ListView);

        menuItems = getMenuItems();
        // Each entry gets its one-based position and a dot, e.g. a second item "abc" becomes
        // "2.abc"; the click handler strips this prefix again.
        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i] = (i + 1) + "." + menuItems[i];
        }
        fundMenu.setAdapter(new ChildTextAdapter(TianfuFundMenu.this, menuItems));
        fundMenu.setOnItemClickListener(new MenuItemClickListener());
    }

    class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView txv = (TextView) view.findViewById(R.id.child_tv);
            String itemName = txv.getText().toString();
            // Cuts through the first dot only, so "2.abc" yields "abc" and any later dots in the
            // name are kept.
            itemName = itemName.substring(itemName.indexOf(".") + 1);
            onMenuItemSelected(itemName);
        }
    }

    public void onMenuItemSelected(String item) {
        // 没有股东账号时提示
        if (!TradeSession.hasShareholderAccount()) {
            final CommonDialog dialog = new CommonDialog();
            dialog.setMessage(getString(R.string.warn));
            dialog.setContentText("没有股东账号不能交易或查询。");
            dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    dialog.dismiss();
                }
            });
            dialog.showDialog(this);
        } else {
            Bundle bundle = new Bundle();
            Resources res = getResources();
            // Mark ids 2, 0 and 1 become the entrust screen's subscription, purchase and
            // redemption modes, and the title passed along becomes its header title and dialog
            // heading. A name matching none of these strings does nothing.
            if (item.equals(res.getString(R.string.HZ_HBJJRG))) {//认购
                bundle.putInt("mark_id", 2);
                bundle.putString("mark_name", res.getString(R.string.HZ_HBJJRG));
                startScreen(TianfuFundEntrust.class, bundle);
            } else if (item.equals(res.getString(R.string.HZ_HBJJSG))) {//申购
                bundle.putInt("mark_id", 0);
                bundle.putString("mark_name", res.getString(R.string.HZ_HBJJSG));
                startScreen(TianfuFundEntrust.class, bundle);
            } else if (item.equals(res.getString(R.string.HZ_HBJJSH))) {//赎回
                bundle.putInt("mark_id", 1);
                bundle.putString("mark_name", res.getString(R.string.HZ_HBJJSH));
                startScreen(TianfuFundEntrust.class, bundle);
            } else if (item.equals(res.getString(R.string.HZ_DRWTCX))) {//当日委托查询
                bundle.putInt("mark_id", 12344);
                bundle.putString("mark_name", res.getString(R.string.HZ_DRWTCX));
                startScreen(TianfuFundQuiry.class, bundle);
            } else if (item.equals(res.getString(R.string.HZ_LSWTCX))) {//历史委托查询
                bundle.putInt("mark_id", 12346);
                bundle.putString("mark_name", res.getString(R.string.HZ_LSWTCX));
                startScreen(TianfuFundQuiry.class, bundle);
            } else if (item.equals(res.getString(R.string.HZ_CD))) {//撤单
                // Cancel reuses the same-day query id 12344 and differs from that query only by
                // the mark_Cancel flag.
                bundle.putInt("mark_id", 12344);
                bundle.putString("mark_name", res.getString(R.string.HZ_CD));
                bundle.putBoolean("mark_Cancel", true);
                startScreen(TianfuFundQuiry.class, bundle);
            }
        }
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // Tag 0 closes the menu, and false is returned for every tag.
        int i = ((Integer) view.getTag()).intValue();
        if (i == 0) {
            TianfuFundMenu.this.finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        String name = getResources().getString(R.string.TradeMenu_MoneyFund);
        config.style = 40;
        config.title = name;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        header.refresh();
    }
}
