/*
 * Lists the numbered entries of the R.array.TradeYZZZ resource and opens the screen for whichever
 * entry is tapped. initMenu prefixes each entry with its position, and the click listener strips
 * that prefix. openMenuItem then matches the bare name against string resources, so menu text and
 * resource strings must be identical for a tap to do anything. Query entries open
 * BankQueryActivity with a request code in "id_Mark". The reservation entry picks a handler class
 * and query code from AppConfig.getMarketFlag().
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
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoAppointment;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoHandler;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoHandlerReservation;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

/**
 * 银证转账>>更多
 *
 */
public class BankMoreMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    public static Integer defaultMenuType = 1;
    public static boolean menuEnabled = false;
    private String[] menuItems;

    /**
     * The array is read once and cached in menuItems, so later calls return the same array object.
     */
    private String[] loadMenuItems() {
        Resources res = getResources();
        if (menuItems == null) {
            menuItems = res.getStringArray(R.array.TradeYZZZ);
        }
        return menuItems;
    }

    private DzhHeader header;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initMenu();
    }

    public void initMenu() {
        setContentView(R.layout.trade_fundmenu);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
        String[] childMenuNames = loadMenuItems();
        // Each entry is prefixed in place with its 1-based position, so the first entry X becomes
        // "1.X". The cached array itself is changed.
        for (int i = 0; i < childMenuNames.length; i++) {
            childMenuNames[i] = (i + 1) + "." + childMenuNames[i];
        }
        listView.setAdapter(new ChildTextAdapter(this, childMenuNames));
        listView.setOnItemClickListener(new MenuItemClickListener());
    }

    /**
     * 菜单点击监听器
     *
     */
    class MenuItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView tv = (TextView) view.findViewById(R.id.child_tv);
            String menuName = tv.getText().toString();
            // Everything up to and including the first dot is dropped, so "3.X" becomes "X". Dots
            // later in the name are kept.
            menuName = menuName.substring(menuName.indexOf(".") + 1);
            openMenuItem(menuName);
        }
    }

    /**
     * A name that matches no resource string falls through every branch and opens nothing.
     */
    public void openMenuItem(String menuName) {
        Bundle extra = new Bundle();
        Resources res = getResources();
        if (menuName.equals(res.getString(R.string.HZ_ZJZHMX))) {//资金账户明细
            // The codes 12092, 12098 and 12096 passed here are the same category codes
            // BankQueryFragment switches on.
            extra.putInt("id_Mark", 12092);
            extra.putInt("mark_type", 1);
            extra.putString("name_Mark", res.getString(R.string.HZ_ZJZHMX));
            this.startScreen(BankQueryActivity.class, extra);

        } else if (menuName.equals(res.getString(R.string.HZ_ZJGJ))) {// 资金归集
            this.startScreen(BankCapitalMerge.class);

        } else if (menuName.equals(res.getString(R.string.HZ_ZJDB))) {//资金调拨
            this.startScreen(BankCapitalTransfer.class);

        } else if (menuName.equals(res.getString(R.string.HZ_DRDBLS))) {
            extra.putInt("id_Mark", 12098);
            extra.putInt("mark_type", 1);
            extra.putString("name_Mark", res.getString(R.string.HZ_DRDBLS));
            this.startScreen(BankQueryActivity.class, extra);

        } else if (menuName.equals(res.getString(R.string.HZ_LSDBLS))) {
            extra.putInt("id_Mark", 12096);
            extra.putInt("mark_type", 1);
            extra.putString("name_Mark", res.getString(R.string.HZ_LSDBLS));
            this.startScreen(BankQueryActivity.class, extra);

        } else if (menuName.equals(res.getString(R.string.CashBaoMenu_YYQK))) {
            // Flags 8601 and 8662 use CashBaoHandler with query code 12318. Flag 8624 uses
            // CashBaoHandlerReservation with 12318. Flags 8659, 8660, 8665, 8675 and 8626 use
            // CashBaoHandler with 12300. Any other flag opens CashBaoAppointment with no extras.
            if (AppConfig.getMarketFlag() == 8601
                    || AppConfig.getMarketFlag() == 8662) {
                extra.putInt("id_Mark", 12312);
                extra.putInt("query_Mark", 12318);
                extra.putString("name_Mark", menuName);
                this.startScreen(CashBaoHandler.class, extra);

            } else if (AppConfig.getMarketFlag() == 8624) {
                extra.putInt("id_Mark", 12312);
                extra.putInt("query_Mark", 12318);
                extra.putString("name_Mark", menuName);
                this.startScreen(CashBaoHandlerReservation.class, extra);

            } else if (AppConfig.getMarketFlag() == 8659
                    || AppConfig.getMarketFlag() == 8660
                    || AppConfig.getMarketFlag() == 8665
                    || AppConfig.getMarketFlag() == 8675
                    || AppConfig.getMarketFlag() == 8626) {
                extra.putInt("id_Mark", 12312);
                extra.putInt("query_Mark", 12300);
                extra.putString("name_Mark", menuName);
                this.startScreen(CashBaoHandler.class, extra);

            } else {
                this.startScreen(CashBaoAppointment.class);
            }

        } else if (menuName.equals(res.getString(R.string.CashBaoMenu_YYQKCX))) {
            // This query is opened with mark_type 0, while the bank query entries above pass 1.
            extra.putInt("id_Mark", 12314);
            extra.putString("name_Mark", menuName);
            extra.putInt("mark_type", 0);
            this.startScreen(CashBaoQuirys.class, extra);
        }
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // The header button's tag is its index: only index 0 acts, and it closes the menu.
        int index = (Integer) v.getTag();
        switch (index) {
            case 0:
                finish();
                break;
            case 1:
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        String title = "银证转账-更多";
        config.style = 40;
        config.title = title;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState data) {
        super.applyTheme(data);
        // The header is refreshed after the superclass applies the theme, so it picks up the new
        // colours.
        header.refresh();
    }

}
