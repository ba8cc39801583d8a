/*
 * Shows a numbered menu of electronic-contract entries from a string array. Tapping an entry
 * strips the number and compares the remaining text with string resources to pick the target
 * screen and the mark id passed in its bundle. The first entry's target also depends on the app's
 * market flag.
 */
package com.android.dazhihui.ui.delegate.screen.electroncontract;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.trade.FundsCommitment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class ElectronContractMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	private DzhHeader header;

	private String[] menuItems;

	/**
	 * Loads the array once and caches it; init then adds the number prefixes to the cached array
	 * in place.
	 */
	private String[] loadMenuItems() {
		if (menuItems == null) {
			menuItems = getResources().getStringArray(R.array.ElectronContractMenu);
		}
		return menuItems;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_fundmenu);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
		loadMenuItems();
		// Prefix each entry with its 1-based position, e.g. "1.xxx"
		for (int i = 0; i < menuItems.length; i++) {
			menuItems[i] = i + 1 + "." + menuItems[i];
		}
		listView.setAdapter(new ChildTextAdapter(this, menuItems));
		listView.setOnItemClickListener(new ItemClickListener());
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String name = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
			// Drops everything up to the first dot, so "2.name" becomes "name" and can be compared
			// with the unprefixed resource strings.
			name = name.substring(name.indexOf(".") + 1);
			openMenuItem(name);
		}
	}

	/**
	 * Text that matches none of the four resource strings starts no screen.
	 */
	public void openMenuItem(String name) {
		Bundle bundle = new Bundle();
		if (name.equals(getString(R.string.ElectronContractMenu_GNDZQYCX))) {
			// With market flag 8646 this entry opens FundsCommitment with only a title; any other
			// flag opens CashBaoQuirys with mark 12382.
			if (AppConfig.getMarketFlag() == 8646) {
				bundle.putString("title", getString(R.string.ElectronContractMenu_GNDZQYCX));
				startScreen(FundsCommitment.class, bundle);
			} else {
				bundle.putInt("id_Mark", 12382);
				bundle.putString("name_Mark", name);
				if (AppConfig.getMarketFlag() == 8646) {
					bundle.putBoolean("Code_query_Mark", true);
				}
				startScreen(CashBaoQuirys.class, bundle);
			}
		} else if (name.equals(getString(R.string.ElectronContractMenu_DZHTZTCX))) {
			bundle.putInt("id_Mark", 12436);
			bundle.putString("name_Mark", name);
			startScreen(ElectronContractQuiry.class, bundle);
		} else if (name.equals(getString(R.string.ElectronContractMenu_DZHTLSCX))) {
			bundle.putInt("id_Mark", 12438);
			bundle.putString("name_Mark", name);
			startScreen(ElectronContractQuiry.class, bundle);
		} else if (name.equals(getString(R.string.ElectronContractMenu_DZHTKCDCX))) {
			bundle.putInt("id_Mark", 12440);
			bundle.putString("name_Mark", name);
			// Only this entry sets cancel_Mark, which the shared query screen receives along with
			// mark 12440.
			bundle.putBoolean("cancel_Mark", true);
			startScreen(ElectronContractQuiry.class, bundle);
		}
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		// Expects the header button's tag to be an Integer; tag 0 closes the screen, and false is
		// returned for every tag.
		int id = (Integer) v.getTag();
		switch (id) {
			case 0:
				finish();
				break;
		}
		return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig conf) {
		String code = getString(R.string.TradeMenu_ElectronContract);
		conf.style = 40;
		conf.title = code;
		conf.listener = this;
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
