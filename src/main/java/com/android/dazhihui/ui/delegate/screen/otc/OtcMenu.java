/*
 * Builds the numbered menu of over-the-counter trade functions and opens the screen each entry
 * stands for. initView loads titles from the OTCMenu string array, prefixes each with its
 * position, and sets them on the list with ChildTextAdapter. On a tap, MenuItemClickListener reads
 * the shown text back, strips the number, and compares the bare title against string resources to
 * pick a target activity and its extras. Most entries open OtcQuery or OtcEntrustGuoSheng with a
 * numeric "screenId"; others use "id_Mark", "category" or "mark_type" keys for their own screens.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractQuiry;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

public class OtcMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback{
	private DzhHeader header;
	
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		initView();
	}
	
	public void initView() {
		setContentView(R.layout.trade_fundmenu);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		ListView listview = (ListView) findViewById(R.id.FundMenu_ListView);
		// The array is changed in place, so each entry keeps its number prefix, e.g. the third
		// item becomes "3.title".
		String[] items = getResources().getStringArray(R.array.OTCMenu);
		for (int i = 0; i < items.length; i++) {
			items[i] = i+1+"."+items[i];
		}
		listview.setAdapter(new ChildTextAdapter(this , items));
		listview.setOnItemClickListener(new MenuItemClickListener());
	}
	
	/**
	 * Routes by displayed title rather than position, so the menu order in the array can change
	 * without touching this code as long as the titles match the resources.
	 */
	class MenuItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Relies on the row layout from ChildTextAdapter having a child_tv text view.
			String str = ((TextView)view.findViewById(R.id.child_tv)).getText().toString();
			// Cuts at the first ".", which is the one added in initView: "12.title" gives "title",
			// even if the title has dots of its own.
			String title = str.substring(str.indexOf(".")+1);
			Bundle extras = new Bundle();
			// The first matching branch wins; a title matching no branch does nothing and the
			// empty Bundle is dropped.
			if (title.equals(getResources().getString(R.string.HZ_OTCCPCX)))
			{
				// The same OtcQuery screen serves many entries; only the "screenId" value differs
				// between them.
				extras.putInt("screenId", 12692);
				startScreen(OtcQuery.class, extras);
			}
			else if (title.equals(getResources().getString(R.string.HZ_OTCRG)))
			{
				// Entrust entries share OtcEntrustGuoSheng and differ only by screenId, 16385 to
				// 16391.
				extras.putInt("screenId", 16385);
				startScreen(OtcEntrustGuoSheng.class, extras);
			}
			else if (title.equals(getResources().getString(R.string.HZ_OTCSG)))
			{
				extras.putInt("screenId", 16386);
				startScreen(OtcEntrustGuoSheng.class, extras);
			}	
			else if (title.equals(getResources().getString(R.string.HZ_OTCSH)))
			{
				extras.putInt("screenId", 16387);
				startScreen(OtcEntrustGuoSheng.class, extras);
			}
			else if (title.equals(getResources().getString(R.string.HZ_OTCCD)))
			{
				extras.putInt("screenId", 12698);
				startScreen(OtcQuery.class, extras);
			}
			else if (title.equals(getResources().getString(R.string.HZ_OTCZJFE)))
			{
				extras.putInt("screenId", 16388);
				startScreen(OtcCaptialShare.class, extras);
			}
			else if (title.equals(getResources().getString(R.string.HZ_OTCDRWT)))
			{
				extras.putInt("screenId", 12702);
				startScreen(OtcQuery.class, extras);
			}
			else if (title.equals(getResources().getString(R.string.HZ_OTCDRCJ)))
			{
				extras.putInt("screenId", 12704);
				startScreen(OtcQuery.class, extras);
			}
			else if (title.equals(getResources().getString(R.string.HZ_OTCLSCJ)))
			{
				extras.putInt("screenId", 12708);
				startScreen(OtcQuery.class, extras);
			}	
			else if (title.equals(getResources().getString(R.string.HZ_OTCLSWT)))
			{
				extras.putInt("screenId", 12706);
				startScreen(OtcQuery.class, extras);
			}
			else if (title.equals(getResources().getString(R.string.HZ_OTCKH)))
			{
				// For any market flag other than 8646, 8606 and 8662 the plain account screen
				// opens with no extras; those three flags use OtcFragmentActivity with mark_type,
				// name_Mark and id_Mark instead.
				if (AppConfig.getMarketFlag() != 8646 && AppConfig.getMarketFlag() != 8606 && AppConfig.getMarketFlag() != 8662) {
					startScreen(OtcAccountGuoSheng.class);
				} else {
					extras.putInt("mark_type", 4097);
					extras.putString("name_Mark", title);
					extras.putInt("id_Mark", 12898);
					startScreen(OtcFragmentActivity.class, extras);
				}
			}
			else if (title.equals(getResources().getString(R.string.HZ_OTCYYRG)))
			{
				extras.putInt("screenId", 16389);
				startScreen(OtcEntrustGuoSheng.class, extras);
			}
			else if (title.equals(getResources().getString(R.string.HZ_OTCYYSG)))
			{
				extras.putInt("screenId", 16390);
				startScreen(OtcEntrustGuoSheng.class, extras);
			}
			else if (title.equals(getResources().getString(R.string.HZ_OTCYYSH)))
			{
				extras.putInt("screenId", 16391);
				startScreen(OtcEntrustGuoSheng.class, extras);
			}
			else if (title.equals(getResources().getString(R.string.HZ_OTCYYCD)))
			{
				extras.putInt("screenId", 12714);
				startScreen(OtcQuery.class, extras);
			}
			else if (title.equals(getResources().getString(R.string.HZ_OTCDRYYWT)))
			{
				extras.putInt("screenId", 12718);
				startScreen(OtcQuery.class, extras);
			}
			else if (title.equals(getResources().getString(R.string.HZ_OTCLSYYWT)))
			{
				extras.putInt("screenId", 12720);
				startScreen(OtcQuery.class, extras);
			}
			else if(title.equals(getResources().getString(R.string.HZ_OTCLCFXCP))){
				// Opens with an empty Bundle; OtcInstitutionList reads no extras.
				startScreen(OtcInstitutionList.class, extras);
			}
			else if (title.equals(getResources().getString(R.string.HZ_OTCFXCPCX)))
			{
				extras.putInt("screenId", 12996);
				startScreen(OtcQuery.class, extras);
			}
			else if (title.equals(getResources().getString(R.string.HZ_OTCSDXXXCX)))
			{
				// Uses the "category" key instead of "screenId", as RiskAbilityQuery is a
				// different screen.
				extras.putInt("category", 7);
				startScreen(RiskAbilityQuery.class, extras);
			}
			else if(title.equals(getResources().getString(R.string.CashBaoMenu_DZQMHDS))){
				// These screens take an "id_Mark" code plus the title as "name_Mark", so the title
				// shown is the menu text without its number.
				extras.putInt("id_Mark", 12376);
				extras.putString("name_Mark", title);
				startScreen(CashBaoQuirys.class, extras);
			}
			else if(title.equals(getResources().getString(R.string.ElectronContractMenu_GNDZQYCX))){
				extras.putInt("id_Mark", 12382);
				extras.putString("name_Mark", title);
				startScreen(CashBaoQuirys.class, extras);
			}
			else if(title.equals(getResources().getString(R.string.ElectronContractMenu_DZHTZTCX))){
				extras.putInt("id_Mark", 12436);
				extras.putString("name_Mark", title);
				startScreen(ElectronContractQuiry.class, extras);
			}
			else if(title.equals(getResources().getString(R.string.ElectronContractMenu_DZHTLSCX))){
				extras.putInt("id_Mark", 12438);
				extras.putString("name_Mark", title);
				startScreen(ElectronContractQuiry.class, extras);
			}
			else if(title.equals(getString(R.string.ElectronContractMenu_DZHTKCDCX))){
				extras.putInt("id_Mark", 12440);
				extras.putString("name_Mark", title);
				// cancel_Mark is set only for this entry; the other ElectronContractQuiry entry
				// leaves it out.
				extras.putBoolean("cancel_Mark", true);
				startScreen(ElectronContractQuiry.class, extras);
			}
		}
	}
	
	public void onMenuItemSelected(int tag) {
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		int tag = (Integer) v.getTag();
		// Tag 0 closes the menu; false is returned whatever the tag.
		if (tag == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
		// style 40 and this listener match OtcInstitutionList, so both screens get the same header
		// setup.
		String title = getString(R.string.TradeMenu_Otc);
		config.style = 40;
		config.title = title;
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
