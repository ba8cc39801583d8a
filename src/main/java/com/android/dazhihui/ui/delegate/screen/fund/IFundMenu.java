/*
 * Shows a numbered list of fund trading entries and opens the matching trade screen when one is
 * tapped. init reads the title and a branch flag from the intent extras. initView then loads one
 * of two string-array menus, prefixes each entry with its position and binds the list. A tap first
 * checks that the session has a shareholder account, then strips the position prefix and compares
 * the remaining text with string resources to pick the target screen and its extras. The header
 * shows the passed title or a fixed default, and closes the screen from the item tagged 0.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.tianfufund.TianfuFundEntrust;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

public class IFundMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private DzhHeader mHeader;
    private String mTitle;
    /**
     * Filled lazily by getMenuItems, then rewritten in place with position prefixes by initView.
     */
    private String[] menuItems = null;
    /**
     * Chooses between the two menu arrays; it is set only from the "isbranch" extra and defaults
     * to false.
     */
    private boolean isBranch = false;

    /**
     * Loads the array on the first call only; later calls return that same array, possibly already
     * prefixed, so the branch flag must be set before the first call.
     */
    private String[] getMenuItems() {
        Resources res = getResources();
        if (this.menuItems == null) {
            if (this.isBranch) {
                this.menuItems = res.getStringArray(R.array.TradeCnjjBranch);
            } else {
                this.menuItems = res.getStringArray(R.array.TradeCnjj);
            }
        }
        return this.menuItems;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // With no extras the title stays null, which configureHeader replaces with its default,
        // and the non-branch menu is used.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.mTitle = bundle.getString("title");
            this.isBranch = bundle.getBoolean("isbranch", false);
        }
        initView();
    }

    public void initView() {
        setContentView(R.layout.trade_fundmenu);
        this.mHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.mHeader.setup(this, this);
        ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
        this.menuItems = getMenuItems();
        // Prefix each entry with its 1-based position
        for (int i = 0; i < this.menuItems.length; i++) {
            // Index 2 holding "X" becomes "3.X"; onItemClick cuts everything up to the first dot
            // back off.
            this.menuItems[i] = (i + 1) + "." + this.menuItems[i];
        }
        // The click handler reads the shown text back from each row's child_tv view, so the
        // adapter's rows must contain that view.
        listView.setAdapter(new ChildTextAdapter(this, this.menuItems));
        listView.setOnItemClickListener(new MenuItemClickListener());
    }

    public void onPageSelected(int position) {
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Only the header item tagged 0 acts, by finishing the screen; both paths return false.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
            return false;
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // An absent or empty title from the extras falls back to a fixed default caption.
        String title = TextUtils.isEmpty(this.mTitle) ? "场内基金" : this.mTitle;
        config.style = 40;
        config.title = title;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.mHeader = header;
    }

    @Override
    protected void applyTheme(ScreenState type) {
        super.applyTheme(type);
        this.mHeader.refresh();
    }

    /**
     * Routes a tap by the entry's displayed text rather than by its position, so the order of the
     * menu arrays does not affect which screen opens.
     */
    class MenuItemClickListener implements AdapterView.OnItemClickListener {
        MenuItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Without a shareholder account no entry opens; a dialog explains this, and its
            // confirm button only dismisses it.
            if (!TradeSession.hasShareholderAccount()) {
                CommonDialog dialog = new CommonDialog();
                dialog.setMessage(IFundMenu.this.getString(R.string.warn));
                dialog.setContentText("没有股东账号不能交易。");
                dialog.setConfirmButton(IFundMenu.this.getString(R.string.confirm), new CommonDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        dialog.dismiss();
                    }
                });
                dialog.showDialog(IFundMenu.this);
                return;
            }
            Intent intent = new Intent();
            Resources res = IFundMenu.this.getResources();
            // The name is taken from the tapped row's text, not from menuItems.
            TextView tv = (TextView) view.findViewById(R.id.child_tv);
            String tvName = tv.getText().toString();
            // Strip the "n." position prefix added in initView
            String name = tvName.substring(tvName.indexOf(".") + 1);
            // Each branch compares against a resource string; a name that matches none of them
            // opens nothing.
            if (name.equals(res.getString(R.string.HZ_CNRG))) {
                Bundle bundle = new Bundle();
                // The two IFundEntrust entries differ only in screenId: 2 here and 0 in the next
                // branch.
                bundle.putInt("screenId", 2);
                intent.putExtras(bundle);
                intent.setClass(IFundMenu.this, IFundEntrust.class);
                IFundMenu.this.startActivity(intent);
            } else if (name.equals(res.getString(R.string.HZ_CNSG))) {
                Bundle bundle = new Bundle();
                bundle.putInt("screenId", 0);
                intent.putExtras(bundle);
                intent.setClass(IFundMenu.this, IFundEntrust.class);
                IFundMenu.this.startActivity(intent);
            } else if (name.equals(res.getString(R.string.HZ_CNSH))) {
                intent.setClass(IFundMenu.this, IFundAtone.class);
                IFundMenu.this.startActivity(intent);
            } else if (name.equals(res.getString(R.string.HZ_CNCF))) {
                Bundle bundle = new Bundle();
                bundle.putInt("mark", 70);
                intent.putExtras(bundle);
                // Either gt flag 30 or market flag 8647 selects FundMSNew; every other
                // configuration uses FundMS, with mark 70 here and 71 in the next branch.
                if (AppConfig.getGtFlag() == 30) {
                    intent.setClass(IFundMenu.this, FundMSNew.class);
                } else if (AppConfig.getMarketFlag() == 8647) {
                    intent.setClass(IFundMenu.this, FundMSNew.class);
                } else {
                    intent.setClass(IFundMenu.this, FundMS.class);
                }
                IFundMenu.this.startActivity(intent);
            } else if (name.equals(res.getString(R.string.HZ_CNHB))) {
                Bundle bundle = new Bundle();
                bundle.putInt("mark", 71);
                intent.putExtras(bundle);
                if (AppConfig.getGtFlag() == 30) {
                    intent.setClass(IFundMenu.this, FundMSNew.class);
                } else if (AppConfig.getMarketFlag() == 8647) {
                    intent.setClass(IFundMenu.this, FundMSNew.class);
                } else {
                    intent.setClass(IFundMenu.this, FundMS.class);
                }
                IFundMenu.this.startActivity(intent);
            } else if (name.equals(res.getString(R.string.HZ_HBJJSG))) {
                // Both TianfuFundEntrust entries pass mark_id 0 or 1, together with their own
                // resource caption as mark_name.
                Bundle bundle = new Bundle();
                bundle.putInt("mark_id", 0);
                bundle.putString("mark_name", res.getString(R.string.HZ_HBJJSG));
                IFundMenu.this.startScreen(TianfuFundEntrust.class, bundle);
            } else if (name.equals(res.getString(R.string.HZ_HBJJSH))) {
                Bundle bundle = new Bundle();
                bundle.putInt("mark_id", 1);
                bundle.putString("mark_name", res.getString(R.string.HZ_HBJJSH));
                IFundMenu.this.startScreen(TianfuFundEntrust.class, bundle);
            } else if (name.equals(res.getString(R.string.HZ_WTCX))) {
                Bundle bundle = new Bundle();
                // List show mode 0 passes the query id with mark_type and the caption, then
                // returns; any other mode passes the same id under "category" alone.
                if (AppConfig.getListShowMode() == 0) {
                    bundle.putInt("id_Mark", 11134);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", name);
                    IFundMenu.this.startScreen(TradeQueryActivity.class, bundle);
                    return;
                }
                bundle.putInt("category", 11134);
                IFundMenu.this.startScreen(TradeQueryActivity.class, bundle);
            } else if (name.equals(res.getString(R.string.HZ_JJCD))) {
                Bundle bundle = new Bundle();
                // Uses the same two bundle layouts as the branch above, with query id 11132.
                if (AppConfig.getListShowMode() == 0) {
                    bundle.putInt("id_Mark", 11132);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", name);
                    IFundMenu.this.startScreen(TradeQueryActivity.class, bundle);
                    return;
                }
                bundle.putInt("category", 11132);
                IFundMenu.this.startScreen(TradeQueryActivity.class, bundle);
            } else if (name.equals(res.getString(R.string.ETFFundMenu_SingleMarketBuy))) {
                // The six ETFFundEntrust entries differ only in id_Mark: 0, 1, 7, 8, 2 and 3, in
                // the order of these branches. Each passes the displayed name as name_Mark.
                Bundle bundle = new Bundle();
                bundle.putInt("id_Mark", 0);
                bundle.putString("name_Mark", name);
                IFundMenu.this.startScreen(ETFFundEntrust.class, bundle);
            } else if (name.equals(res.getString(R.string.ETFFundMenu_SingleMarketSell))) {
                Bundle bundle = new Bundle();
                bundle.putInt("id_Mark", 1);
                bundle.putString("name_Mark", name);
                IFundMenu.this.startScreen(ETFFundEntrust.class, bundle);
            } else if (name.equals(res.getString(R.string.ETFFundMenu_CurrencyBuy))) {
                Bundle bundle = new Bundle();
                bundle.putInt("id_Mark", 7);
                bundle.putString("name_Mark", name);
                IFundMenu.this.startScreen(ETFFundEntrust.class, bundle);
            } else if (name.equals(res.getString(R.string.ETFFundMenu_CurrencySell))) {
                Bundle bundle = new Bundle();
                bundle.putInt("id_Mark", 8);
                bundle.putString("name_Mark", name);
                IFundMenu.this.startScreen(ETFFundEntrust.class, bundle);
            } else if (name.equals(res.getString(R.string.ETFFundMenu_CrossMarketBuy))) {
                Bundle bundle = new Bundle();
                bundle.putInt("id_Mark", 2);
                bundle.putString("name_Mark", name);
                IFundMenu.this.startScreen(ETFFundEntrust.class, bundle);
            } else if (name.equals(res.getString(R.string.ETFFundMenu_CrossMarketSell))) {
                Bundle bundle = new Bundle();
                bundle.putInt("id_Mark", 3);
                bundle.putString("name_Mark", name);
                IFundMenu.this.startScreen(ETFFundEntrust.class, bundle);
            }
        }
    }
}
