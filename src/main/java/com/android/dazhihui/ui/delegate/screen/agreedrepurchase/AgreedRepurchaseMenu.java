/*
 * Shows a numbered list of agreed-repurchase query screens and opens the one chosen. init prefixes
 * each entry with its position, the click listener strips that prefix again, and openMenuItem maps
 * the bare name to a window id. The id and the name are passed in a Bundle to
 * AgreedRepurchaseQuirys. The header supplies the title and a back button that closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.agreedrepurchase;

import android.content.Context;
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

public class AgreedRepurchaseMenu extends DelegateBaseActivity implements
		DzhHeader.OnHeaderItemListener,DzhHeader.HeaderCallback {

	private DzhHeader header;
	/**
	 * The entries serve both as labels and as the keys matched in openMenuItem, so renaming one
	 * needs the same change there.
	 */
	private String[] menuItems = { "标的证券查询", "品种信息查询", "待购回合约查询",
			"购回合约查询", "延期合约查询", "场外结算合约查询" };

	@Override
	public void init(Bundle bundle) {
		super.init(bundle);
		setContentView(R.layout.trade_fundmenu);
		header=(DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
		// 菜单项前加上序号
		for (int i = 0; i < menuItems.length; i++) {
			// Mutates the array in place; for example, entry 0 becomes "1.标的证券查询".
			menuItems[i] = (i + 1) + "." + menuItems[i];
		}

		listView.setAdapter(new ChildTextAdapter(this, menuItems));
		listView.setOnItemClickListener(new MenuItemClickListener());
	}

	class MenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String menuName = ((TextView) view.findViewById(R.id.child_tv))
					.getText().toString();
			// Cutting at the first "." recovers the bare name, e.g. "3.待购回合约查询" gives "待购回合约查询";
			// this works because no entry name contains a dot.
			menuName = menuName.substring(menuName.indexOf(".") + 1);
			openMenuItem(menuName);
		}
	}

	private void openMenuItem(String itemName) {
		// A name matching no branch opens nothing. Only the first entry goes through openQuery,
		// without the history flag; the others pass mark_history true.
		if (itemName.equals("标的证券查询")) {
			openQuery(this, 12388, itemName);
		} else if (itemName.equals("品种信息查询")) {
			openHistoryQuery(this, 12390, itemName, true);
		} else if (itemName.equals("待购回合约查询")) {
			openHistoryQuery(this, 12394, itemName, true);
		} else if (itemName.equals("购回合约查询")) {
			openHistoryQuery(this, 12396, itemName, true);
		} else if (itemName.equals("延期合约查询")) {
			openHistoryQuery(this, 12398, itemName, true);
		} else if (itemName.equals("场外结算合约查询")) {
			openHistoryQuery(this, 12400, itemName, true);
		}
	}

	public void openQuery(DelegateBaseActivity activity, int winid,
			String winName) {
		Bundle bundle = new Bundle();
		bundle.putInt("mark_id", winid);
		bundle.putString("mark_name", winName);
		activity.startScreen(AgreedRepurchaseQuirys.class, bundle);
	}

	public void openHistoryQuery(DelegateBaseActivity activity, int winid,
			String winName, boolean time) {
		Bundle bundle = new Bundle();
		bundle.putInt("mark_id", winid);
		bundle.putString("mark_name", winName);
		bundle.putBoolean("mark_history", time);
		activity.startScreen(AgreedRepurchaseQuirys.class, bundle);
	}
	@Override
	public boolean onHeaderButtonClick(View v) {
		// Tag 0 marks the back button; the method returns false in every case.
		if((Integer)v.getTag()==0)
		{
			finish();
		}
		return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig c) {
		c.style=40;
		c.title="约定购回";
		c.listener=this;
	}

	@Override
	public void setHeader(DzhHeader mHeader) {
		this.header=mHeader;
	}

	@Override
	protected void applyTheme(ScreenState mState) {
		super.applyTheme(mState);
		// Refreshes the header after the base class has applied the theme.
		header.refresh();
	}
}
