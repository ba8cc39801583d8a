/*
 * Shows a numbered list of bond business actions read from a string array. When an item is tapped,
 * the number prefix is stripped and the bond fragment activity is opened with extras chosen by the
 * item's text. Four items open the entrust form with mark_type 2 and a type from 0 to 3. One item
 * opens the query list with mark_type 1 and category 12458. The header's button with tag 0 closes
 * the screen.
 */
package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import android.content.Context;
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

public class BondBusinessMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	
	private DzhHeader header;
	private String[] menuItems;

	/**
	 * Loads the array once and caches it. Because init then rewrites the entries in place, the
	 * cached array holds the numbered text from then on.
	 */
	private String[] getMenuItems() {
		if (menuItems == null)
			menuItems = getResources().getStringArray(R.array.BondBusinessMenu);
		return menuItems;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		this.setContentView(R.layout.trade_fundmenu);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		ListView fundmenu = (ListView) findViewById(R.id.FundMenu_ListView);
		String[] items = getMenuItems();
		for (int i = 0; i < items.length; i++) {// 设置菜单项编号
			// For example, entry 0 "X" becomes "1.X". The click listener depends on this prefix
			// when it recovers the plain name.
			items[i] = (i + 1) + "." + items[i];
		}
		ChildTextAdapter bfMainmenuAdapter = new ChildTextAdapter(this, items);
		fundmenu.setAdapter(bfMainmenuAdapter);
		fundmenu.setOnItemClickListener(new MenuItemClickListener());
	}
	class MenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {
			int id2=R.id.child_tv;
			
			TextView txt = (TextView) itemView.findViewById(id2);
			String text = txt.getText().toString();
			// Cuts at the first '.', which is the one init added, so a dot inside the name itself
			// survives. If there is no dot, indexOf gives -1 and the whole text is kept.
			String menuname = text.substring(text.indexOf(".") + 1);
			openMenuItem(menuname);
		}
	}

	/**
	 * Compares the plain name with string resources. A name that matches none opens nothing.
	 * BondEntrust reads "type" as its entrust type: 0 financing, 1 deposit, 2 withdrawal, 3
	 * lending.
	 */
	public void openMenuItem(String name) {
		Bundle formIDBundle = new Bundle();
		Resources res = getResources();
		formIDBundle.putString("name_Mark", name);
		if (name.equals(res.getString(R.string.BondBusinessMenu_ZQHG))) {
			formIDBundle.putInt("type", 0);
			formIDBundle.putInt("mark_type", 2);
			this.startScreen(BondBusinessFragmentActivity.class, formIDBundle);
		} else if (name.equals(res.getString(R.string.BondBusinessMenu_ZYRK))) {
			formIDBundle.putInt("type", 1);
			formIDBundle.putInt("mark_type", 2);
			this.startScreen(BondBusinessFragmentActivity.class, formIDBundle);
		} else if (name.equals(res.getString(R.string.BondBusinessMenu_ZYCK))) {
			formIDBundle.putInt("type", 2);
			formIDBundle.putInt("mark_type", 2);
			this.startScreen(BondBusinessFragmentActivity.class, formIDBundle);
		} else if (name.equals(res.getString(R.string.BondBusinessMenu_ZYNHG))) {
			formIDBundle.putInt("type", 3);
			formIDBundle.putInt("mark_type", 2);
			this.startScreen(BondBusinessFragmentActivity.class, formIDBundle);
		} else if (name.equals(res.getString(R.string.BondBusinessMenu_ZYKCX))) {
			formIDBundle.putInt("mark_type", 1);
			formIDBundle.putInt("category", 12458);
			this.startScreen(BondBusinessFragmentActivity.class, formIDBundle);
		}
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		// The tag must hold an Integer. Button 0 finishes the activity, other buttons are ignored,
		// and false is returned in every case.
		int btnNo = (Integer) v.getTag();
		if (btnNo == 0) {
			this.finish();
		}
		return false;
	}

	@Override
	public void configureHeader(Context context , DzhHeader.HeaderConfig config) {
		
		int name = R.string.TradeMenu_BondBusiness;
		config.title = getResources().getString(name);
		config.style = 40;
		config.listener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;

	}

	@Override
	protected void applyTheme(ScreenState state) {
		super.applyTheme(state);
		// Refreshes the header so it picks up the new theme. This relies on header having already
		// been assigned by init or setHeader.
		header.refresh();
	}
}
