/*
 * Builds a numbered menu from the SetPlanMenu string array and, when a row is tapped, turns its
 * label back into a screen choice plus a bundle of extras. init sets up the header, list, adapter
 * and click listener. The header callbacks give the title and style and close the screen on button
 * tag 0. Dispatch matches the tapped text against string resources, so the array entries and those
 * strings must stay identical or the tap does nothing.
 */
package com.android.dazhihui.ui.delegate.screen.setplan;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractQuiry;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class SetPlanMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener,DzhHeader.HeaderCallback{

	/**
	 * Filled in init from the resource array, with the numbered labels written back into the same
	 * array before it goes to the adapter.
	 */
	private String[] menuItems;
	private DzhHeader header;
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_fundmenu);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		// The activity is passed both as context and as the callback whose configureHeader and
		// setHeader fill in the header.
		header.setup(this, this);
		ListView menuList = (ListView) findViewById(R.id.FundMenu_ListView);
		menuItems = getResources().getStringArray(R.array.SetPlanMenu);
		// Prefix each entry with its 1-based position, e.g. "1.xxx"
		for (int i = 0; i < menuItems.length; i++) {
			menuItems[i] = (i + 1) + "." + menuItems[i];
		}
		ChildTextAdapter menuAdapter = new ChildTextAdapter(this, menuItems);
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(new MenuItemClickListener());
	}

	
	@Override
	public boolean onHeaderButtonClick(View v) {
		// The tag must be an Integer: a missing tag or one of another type throws here. Only tag 0
		// acts, closing the screen, and the method returns false in every case.
		int index = ((Integer) v.getTag()).intValue();
		switch (index) {
		case 0:
			finish();
			break;
		default:
			break;
		}
		return false;
	}


	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.style = 40;
		config.title = getString(R.string.TradeMenu_SetPlan);
		// Routes header button clicks to onHeaderButtonClick.
		config.listener = this;
	}


	@Override
	public void setHeader(DzhHeader header) {
		// Replaces the field set in init, so applyTheme refreshes whichever header was stored
		// last.
		this.header = header;
	}


	@Override
	protected void applyTheme(ScreenState state) {
		super.applyTheme(state);
		// Needs header to be assigned first, by init or setHeader.
		header.refresh();
	}

	class MenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The label is read from the tapped row's child_tv view, not from menuItems, so it
			// still carries the number prefix. Only text up to the first dot is dropped: "3.abc"
			// gives indexOf 1 and "abc", and "12.a.b" gives "a.b".
			String menuText = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
			// Strip the "n." prefix added in onInit
			menuText = menuText.substring(menuText.indexOf(".") + 1);
			Bundle bundle = new Bundle();
			bundle.putString("name_Mark", menuText);
			// The first matching label wins, and an unmatched label starts nothing. Query entries
			// open SetPlanQueryActivity with id_Mark and mark_type 1. The three entrust entries
			// differ only in screenId (20481, 20482, 20483). The share entry passes only
			// name_Mark.
			if (menuText.equals(getString(R.string.SP_CPXXCX))) {
				bundle.putInt("id_Mark", 12848);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", menuText);
				startScreen(SetPlanQueryActivity.class, bundle);
			} else if (menuText.equals(getString(R.string.SP_RG))){
				bundle.putInt("screenId", 20481);
				startScreen(SetPlanEntrust.class, bundle);
			} else if (menuText.equals(getString(R.string.SP_SG))){
				bundle.putInt("screenId", 20482);
				startScreen(SetPlanEntrust.class, bundle);
			} else if (menuText.equals(getString(R.string.SP_SH))){
				bundle.putInt("screenId", 20483);
				startScreen(SetPlanEntrust.class, bundle);
			} else if (menuText.equals(getString(R.string.SP_FECX))){
				startScreen(SetPlanCaptialShare.class, bundle);
			} else if (menuText.equals(getString(R.string.SP_DRWTCX))){
				bundle.putInt("id_Mark", 12858);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", menuText);
				startScreen(SetPlanQueryActivity.class, bundle);
			} else if (menuText.equals(getString(R.string.SP_LSWTCX))){
				bundle.putInt("id_Mark", 12862);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", menuText);
				startScreen(SetPlanQueryActivity.class, bundle);
			} else if (menuText.equals(getString(R.string.SP_WTCJCX))){
				bundle.putInt("id_Mark", 12864);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", menuText);
				startScreen(SetPlanQueryActivity.class, bundle);
			} else if (menuText.equals(getString(R.string.SP_CD))){
				bundle.putInt("id_Mark", 12860);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", menuText);
				startScreen(SetPlanQueryActivity.class, bundle);
			} else if (menuText.equals(getString(R.string.ElectronContractMenu_DZHTKCDCX))) {
				bundle.putInt("id_Mark", 12440);
				bundle.putString("name_Mark", menuText);
				bundle.putBoolean("cancel_Mark", true);
				startScreen(ElectronContractQuiry.class, bundle);
			} else if (menuText.equals(getResources().getString(
					R.string.ElectronContractMenu_DZHTLSCX))) {
				bundle.putInt("id_Mark", 12438);
				bundle.putString("name_Mark", menuText);
				startScreen(ElectronContractQuiry.class, bundle);
			} else if (menuText.equals(getResources().getString(R.string.CashBaoMenu_DZQMHDS))) {
				bundle.putInt("id_Mark", 12376);
				bundle.putString("str1026", "0");
				bundle.putString("name_Mark", menuText);
				startScreen(CashBaoQuirys.class, bundle);
			} else if (menuText.equals(getResources().getString(R.string.ElectronContractMenu_GNDZQYCX))) {
				bundle.putInt("id_Mark", 12382);
				bundle.putString("str1026", "5");
				bundle.putString("name_Mark", menuText);
				startScreen(CashBaoQuirys.class, bundle);
			}
		}
	}

}
