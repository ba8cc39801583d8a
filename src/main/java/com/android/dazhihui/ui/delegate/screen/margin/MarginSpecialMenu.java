/*
 * Activity showing a fixed menu of special margin actions. Each tap launches the margin entrust
 * screen with a mode/type pair, or the margin query screen with a query id. Every launch carries
 * "special_flag" true. The tapped row is chosen by comparing its displayed text with string
 * resources.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.ChildText4Adapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

/**
 * 专项融资融券
 */
public class MarginSpecialMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	
	private DzhHeader header;
	/**
	 * Loaded from the string array only when still null, so values set earlier are kept.
	 */
	private String[] menuItems;
	private ListView listView;

	/**
	 * The layout must be set before findViews, and findViews must run before setupList, which uses
	 * both header and listView.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_margin_special_menu);
		findViews();
		setupList();
	}

	private void findViews() {
		header = (DzhHeader) findViewById(R.id.header);
		listView = (ListView) findViewById(R.id.listview);
	}

	private void setupList() {
		header.setup(this, this);
		if (menuItems == null) {
			menuItems = getResources().getStringArray(R.array.MarginSprcialMenu);
		}
		listView.setAdapter(new ChildText4Adapter(this, menuItems));
		listView.setOnItemClickListener(new MenuItemClickListener());
	}

	/**
	 * The tag must be an Integer; tag 0 closes the screen. The method returns false in every case.
	 */
	@Override
	public boolean onHeaderButtonClick(View v) {
		int item = (Integer) v.getTag();
		switch (item) {
		case 0:
			finish();
			break;
		}
		return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
		headerConfig.style = 40;
		headerConfig.title = "专项融资融券";
		headerConfig.listener = this;
	}

	/**
	 * Replaces the header found by findViews with the one the header component supplies.
	 */
	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}
	
	/**
	 * Matches on the exact text of child_tv, so item order in the array does not matter, and text
	 * matching no resource launches nothing. The query items pass ids 22016 and 22018, the same
	 * numbers that MarginQueryFragment.buildRequest handles as categories.
	 */
	class MenuItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView tv = (TextView) view.findViewById(R.id.child_tv);
			String menu = tv.getText().toString();
			Bundle bundle = new Bundle();
			bundle.putBoolean("special_flag", true);
			if (menu.equals(getResources().getString(R.string.MarginSprcialMenu_RZMR))) { //融资买入
				bundle.putInt("mode", 0);
				bundle.putInt("type", 0);
				startScreen(MarginCommonScreen2.class, bundle);
			} else if (menu.equals(getResources().getString(R.string.MarginSprcialMenu_RQMC))) {//融券卖出
				bundle.putInt("mode", 1);
				bundle.putInt("type", 0);
				startScreen(MarginCommonScreen2.class, bundle);
			} else if (menu.equals(getResources().getString(R.string.MarginSprcialMenu_MQHQ))) {//买券还券
				bundle.putInt("mode", 3);
				bundle.putInt("type", 1);
				startScreen(MarginCommonScreen2.class,bundle);
			} else if (menu.equals(getResources().getString(R.string.MarginSprcialMenu_XQHQ))) {//现券还券 
				bundle.putInt("mode", 3);
				bundle.putInt("type", 0);
				startScreen(MarginCommonScreen2.class, bundle);
			}else if(menu.equals(getResources().getString(R.string.MarginSprcialMenu_XJHK))){//现金还款 
				bundle.putInt("mode", 2);
				bundle.putInt("type", 0);
				startScreen(MarginCommonScreen2.class, bundle);
			}else if(menu.equals(getResources().getString(R.string.MarginSprcialMenu_MQHK))){//卖券还款
				bundle.putInt("mode", 2);
				bundle.putInt("type", 1);
				startScreen(MarginCommonScreen2.class, bundle);
			}else if(menu.equals(getResources().getString(R.string.MarginSprcialMenu_GFCX))){//股份查询 
				bundle.putString("name_Mark", menu);
				bundle.putInt("id_Mark",22016);
				bundle.putInt("mark_type",1);
				startScreen(MarginQueryActivity.class, bundle);
			}else if(menu.equals(getResources().getString(R.string.MarginSprcialMenu_ZJCX))){//资金查询 
				bundle.putString("name_Mark", menu);
				bundle.putInt("id_Mark",22018);
				bundle.putInt("mark_type",1);
				startScreen(MarginQueryActivity.class, bundle);
			}
		}
	}
	
}
