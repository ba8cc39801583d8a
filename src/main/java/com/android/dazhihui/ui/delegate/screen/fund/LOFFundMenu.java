/*
 * Shows a numbered list of LOF fund actions and, when one is tapped, opens the screen that handles
 * it with extras that pick that screen's mode. init loads the labels, prefixes each with its
 * position and wires a click listener. The listener strips the prefix and passes the bare label to
 * handleMenuSelection, which matches it against string resources. Every action is refused with a
 * warning dialog while the session has no shareholder account. The header is set up through the
 * HeaderCallback methods and refreshed when the theme changes.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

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
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundQuery;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class LOFFundMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * Cached label array, loaded once from resources; init writes the numbering prefixes into this
     * same array.
     */
    private String[] menuItems;
    private DzhHeader header;

    private String[] getMenuItems() {
        if (this.menuItems == null) {
            this.menuItems = getResources().getStringArray(R.array.LOFFundMenu);
        }
        return this.menuItems;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_fundmenu);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        ListView menuList = (ListView) findViewById(R.id.FundMenu_ListView);
        String[] menuItems = getMenuItems();
        // Prefixes each label with its 1-based position, so a first item "X" becomes "1.X"; the
        // click handler relies on this first dot to recover the bare label.
        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i] = (i + 1) + "." + menuItems[i];
        }
        menuList.setAdapter(new ChildTextAdapter(this, menuItems));
        menuList.setOnItemClickListener(new MenuItemClickListener());
    }

    class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the label from the tapped row's view, so it is exactly the text the adapter
            // displayed; for "3.ABC", indexOf returns 1 and substring(2) yields "ABC", and any
            // later dots in the label are kept.
            String menuStr = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            // Strip the "N." numbering prefix
            String item = menuStr.substring(menuStr.indexOf(".") + 1);
            LOFFundMenu.this.handleMenuSelection(item);
        }
    }

    /**
     * Matching uses exact string equality against resource labels, so a label with no matching
     * branch opens nothing; name_Mark always carries the label, while entrust screens also get
     * id_Mark, FundMS gets mark and the query screen gets category.
     */
    public void handleMenuSelection(String menuItem) {
        // The account check runs before any matching, so no screen opens without a shareholder
        // account.
        if (!TradeSession.hasShareholderAccount()) {
            final CommonDialog dialog = new CommonDialog();
            dialog.setMessage(getString(R.string.warn));
            dialog.setContentText("\u6ca1\u6709\u80a1\u4e1c\u8d26\u53f7\u4e0d\u80fd\u4ea4\u6613\u6216\u67e5\u8be2\u3002");
            dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    dialog.dismiss();
                }
            });
            dialog.showDialog(this);
            return;
        }
        Bundle bl = new Bundle();
        Resources res = getResources();
        bl.putString("name_Mark", menuItem);
        // The id_Mark values do not follow menu order: buy is 0, sell 1 and the call entry 2.
        if (menuItem.equals(res.getString(R.string.LOFFundMenu_SingleMarketBuy))) {
            bl.putInt("id_Mark", 0);
            startScreen(LOFFundEntrust.class, bl);
        } else if (menuItem.equals(res.getString(R.string.LOFFundMenu_SingleMarketCall))) {
            bl.putInt("id_Mark", 2);
            startScreen(LOFFundEntrust.class, bl);
        } else if (menuItem.equals(res.getString(R.string.LOFFundMenu_SingleMarketSell))) {
            bl.putInt("id_Mark", 1);
            startScreen(LOFFundEntrust.class, bl);
        } else if (menuItem.equals(res.getString(R.string.HZ_JJFC)) || menuItem.equals(res.getString(R.string.LOFFundMenu_JJFC))) {
            bl.putInt("mark", 70);
            startScreen(FundMS.class, bl);
        } else if (menuItem.equals(res.getString(R.string.HZ_JJHB)) || menuItem.equals(res.getString(R.string.LOFFundMenu_JJHB))) {
            bl.putInt("mark", 71);
            startScreen(FundMS.class, bl);
        } else if (menuItem.equals(res.getString(R.string.LOFFundMenu_WTCX))) {
            bl.putInt("category", 12912);
            startScreen(StructuredFundQuery.class, bl);
        } else if (menuItem.equals(res.getString(R.string.LOFFundMenu_CJCX))) {
            bl.putInt("category", 12914);
            startScreen(StructuredFundQuery.class, bl);
        } else if (menuItem.equals(res.getString(R.string.LOFFundMenu_LSCJCX))) {
            bl.putInt("category", 12920);
            startScreen(StructuredFundQuery.class, bl);
        }
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // The view tag must be an Integer; tag 0 closes the screen, any other tag is ignored, and
        // false is returned either way.
        if (((Integer) view.getTag()).intValue() != 0) {
            return false;
        }
        finish();
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.title = getResources().getString(R.string.TradeMenu_LOFFund);
        headerConfig.style = 40;
        // Routes header button clicks back to onHeaderButtonClick.
        headerConfig.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        // Needs header to have been set by init or setHeader before the theme is applied.
        this.header.refresh();
    }
}
