/*
 * Shows a numbered menu of account-opening entries and opens the matching screen when one is
 * tapped. initViews loads the labels from a string-array resource and prefixes each with its
 * position and a dot. It then binds them to a ListView whose click listener uses
 * MenuItemClickListener. The listener strips that prefix and compares the rest with two string
 * resources. One match opens CashBaoQuirys with a bundle, and the other opens
 * OtcInstitutionGuoSheng. The header's button with tag 0 closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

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
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

/**
 * 开户菜单界面
 */
public class OtcAccountGuoSheng extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	/**
	 * Filled lazily by getMenuItems and then overwritten in place by initViews with the numbered
	 * labels.
	 */
	private String[] menuItems;

	class MenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			Resources r = getResources();

			String title = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
			// Drops everything up to and including the first dot, so "2.Name" becomes "Name".
			// Without a dot, indexOf returns -1 and the whole text is kept. Labels that fail both
			// comparisons do nothing.
			title = title.substring(title.indexOf(".") + 1);
			if (title.equals(r.getString(R.string.HZ_OTCSCKH))) {
				Bundle bundle = new Bundle();
				bundle.putInt("id_Mark", 12376);
				bundle.putString("name_Mark", "");
				bundle.putString("id_type", "1");
				startScreen(CashBaoQuirys.class, bundle);
			}
			else if (title.equals(r.getString(R.string.HZ_OTCDJJGKH))) {
				startScreen(OtcInstitutionGuoSheng.class);
			}
		}
	}

	private DzhHeader header;

	private String[] getMenuItems() {
		if (menuItems == null) {
			menuItems = getResources().getStringArray(R.array.TradeOTCAccount);
		}
		return menuItems;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		initViews();
	}

	public void initViews() {
		setContentView(R.layout.trade_otcaccount_menu);

		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		ListView lv = (ListView) findViewById(R.id.OTCAccountMenu_ListView);
		menuItems = getMenuItems();
		// 菜单项加上序号前缀
		for (int i = 0; i < menuItems.length; i++) {
			// For example, the first item "X" becomes "1.X". The click handler relies on this
			// prefix ending at the first dot.
			menuItems[i] = (i + 1) + "." + menuItems[i];
		}
		ChildTextAdapter adapter = new ChildTextAdapter(this, menuItems);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new MenuItemClickListener());
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		// The tapped header view must carry an Integer tag, or the cast throws. Only tag 0 is
		// handled, and it finishes the activity.
		int id = ((Integer) v.getTag()).intValue();
		switch (id) {
		case 0:
			this.finish();
			break;
		}
		return false;
	}

	@Override
	public void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
		config.style = 40;
		config.title = "";
		config.listener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void applyTheme(ScreenState state) {
		super.applyTheme(state);
		header.refresh();
	}

}
