/*
 * Lists the entries of a string array resource as a numbered menu and turns a tap into a screen
 * launch. initViews prefixes each entry with its position. The click listener strips that prefix
 * and matches the rest against string resources. Each match builds a Bundle and starts
 * XwrFragmentActivity with id_Mark, mark_type and name_Mark, except the ZXSX item, which starts
 * XwrZxsx and only for personal customers. Text that matches no resource does nothing.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class XwrTradeMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private DzhHeader header;
    /**
     * Cached menu entries; after initViews they hold the numbered labels shown in the list.
     */
    private String[] items;

    private String[] loadItems() {
        // The array is loaded once, and later calls return the same instance.
        if (this.items == null) {
            this.items = getResources().getStringArray(R.array.TradeXWRMenu);
        }
        return this.items;
    }

    @Override
    public void init(Bundle bundle) {
        initViews();
    }

    public void initViews() {
        setContentView(R.layout.trade_fundmenu);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        ListView lsv = (ListView) findViewById(R.id.FundMenu_ListView);
        this.items = loadItems();
        // 给每个菜单项加上序号
        for (int i = 0; i < this.items.length; i++) {
            // names is the same array as items, so the prefix is written into the cached entries;
            // with three entries they read "1.A", "2.B" and "3.C".
            String[] names = this.items;
            names[i] = (i + 1) + "." + this.items[i];
        }
        lsv.setAdapter(new ChildTextAdapter(this, this.items));
        // The listener reads the shown text back instead of using the position, so matching
        // depends on the prefix format written above.
        lsv.setOnItemClickListener(new MenuItemClickListener());
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        int id = ((Integer) view.getTag()).intValue();
        // Only the button tagged 0 acts, closing the menu; false is returned for every button.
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

    class MenuItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
            new Intent();
            Resources res = XwrTradeMenu.this.getResources();
            // The text comes back from the row's child_tv view. For an entry shown as "10.X",
            // indexOf(".") is 2, so act is "X", the original array entry that is compared with the
            // string resources below.
            String str = ((TextView) itemView.findViewById(R.id.child_tv)).getText().toString();
            // 去掉序号前缀
            String act = str.substring(str.indexOf(".") + 1);
            Bundle bundle;
            if (act.equals(res.getString(R.string.XWRMenu_ZXSX))) {
            	// isPersonalCustomer is a static flag on XwrHelper, read at tap time; other
            	// customers get a message and no screen.
            	if(XwrHelper.isPersonalCustomer){
            		bundle = new Bundle();
                    bundle.putInt("type", 2);
                    XwrTradeMenu.this.startScreen(XwrZxsx.class,bundle);
            	}else{
            		String message = "非个人客户，需柜台办理授信操作！ ";
            		XwrTradeMenu.this.showMessage(message);
				}
            	
    		}else if(act.equals(res.getString(R.string.XWRMenu_ZYRZ))){
                // Opens the 12730 list with gotoFlag true under the PZXXCX title. In
                // XwrQueryFragment that selects mode 3, and tapping a row shows the detail dialog
                // that leads to the 12770 screen.
                bundle = new Bundle();
                bundle.putInt("id_Mark", 12730);
                bundle.putBoolean("gotoFlag", true);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", res.getString(R.string.XWRMenu_PZXXCX));
                XwrTradeMenu.this.startScreen(XwrFragmentActivity.class,bundle);
            }else if(act.equals(res.getString(R.string.XWRMenu_BCZY))){
            	// Uses the same function id 12770 as the detail dialog's follow-up screen, but
            	// with mark_type 4002 instead of 4001.
            	bundle = new Bundle();
                bundle.putInt("id_Mark", 12770);
                bundle.putInt("mark_type", 4002);
                bundle.putString("name_Mark", act);
                XwrTradeMenu.this.startScreen(XwrFragmentActivity.class,bundle);
            }else if(act.equals(res.getString(R.string.XWRMenu_GHSQ))){
            	bundle = new Bundle();
                bundle.putInt("id_Mark", 12742);
                bundle.putInt("mark_type", 4003);
                bundle.putString("name_Mark", act);
                XwrTradeMenu.this.startScreen(XwrFragmentActivity.class,bundle);
            }else if (act.equals(res.getString(R.string.XWRMenu_BDZQCX))) {
    			// These six query entries use mark_type 1 and differ only in id_Mark; name_Mark
    			// carries the stripped menu text.
    			bundle = new Bundle();
                bundle.putInt("id_Mark", 12732);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", act);
                XwrTradeMenu.this.startScreen(XwrFragmentActivity.class,bundle);
    		}else if (act.equals(res.getString(R.string.XWRMenu_DRRZSQCX))) {
    			bundle = new Bundle();
                bundle.putInt("id_Mark", 12734);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", act);
                XwrTradeMenu.this.startScreen(XwrFragmentActivity.class,bundle);
    		}else if (act.equals(res.getString(R.string.XWRMenu_PZXXCX))) {
    			bundle = new Bundle();
                bundle.putInt("id_Mark", 12730);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", act);
                XwrTradeMenu.this.startScreen(XwrFragmentActivity.class,bundle);
    		}else if (act.equals(res.getString(R.string.XWRMenu_RZHYCX))) {
    			bundle = new Bundle();
                bundle.putInt("id_Mark", 12738);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", act);
                XwrTradeMenu.this.startScreen(XwrFragmentActivity.class,bundle);
    		}else if (act.equals(res.getString(R.string.XWRMenu_YLJRZHYCX))) {
    			bundle = new Bundle();
                bundle.putInt("id_Mark", 12736);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", act);
                XwrTradeMenu.this.startScreen(XwrFragmentActivity.class,bundle);
    		}else if (act.equals(res.getString(R.string.XWRMenu_ZYMXCX))) {
    			bundle = new Bundle();
                bundle.putInt("id_Mark", 12740);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", act);
                XwrTradeMenu.this.startScreen(XwrFragmentActivity.class,bundle);
    		}else if (act.equals(res.getString(R.string.XWRMenu_EDXXCX))) {
    			// This entry uses function 12728 with mark_type 4007 rather than 1.
    			bundle = new Bundle();
                bundle.putInt("id_Mark", 12728);
                bundle.putInt("mark_type", 4007);
                bundle.putString("name_Mark", act);
                XwrTradeMenu.this.startScreen(XwrFragmentActivity.class,bundle);
    		}
        }
    }
}
