/*
 * Lists the menu entries from a string-array resource and opens StructuredFundQuery with the
 * category code that matches the tapped entry.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.ChildText4Adapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.R;

// 分级基金查询
public class StructuredFundQueryMenu extends DelegateBaseFragment {

	private View rootView;
	public ListView menuList;
	public String[] menuItems;
	public ChildText4Adapter menuAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.trade_query_menu_layout, container, false);
		menuList = (ListView) rootView.findViewById(R.id.lv);
		// The entries come from resources, and the adapter shows them in the list that the click
		// listener reads from.
		menuItems = getResources().getStringArray(R.array.TradeFjjj);
		menuAdapter = new ChildText4Adapter(getActivity(), menuItems);
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(new MenuItemClickListener());
		return rootView;
	}

	class MenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {
			// Matches on the text shown in child_tv, not on the position, so text that matches
			// none of the five strings does nothing. Each branch passes its code under "category",
			// which StructuredFundQuery reads in initViews.
			String itemType = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
			Bundle bundle = new Bundle();
			if (itemType.equals(getResources().getString(R.string.FJJJMENU_DRCJ))) {
				bundle.putInt("category", 12914);
				startScreen(StructuredFundQuery.class, bundle);
			} else if (itemType.equals(getResources().getString(R.string.FJJJMENU_DRWT))) {
				bundle.putInt("category", 12912);
				startScreen(StructuredFundQuery.class, bundle);
			}else if(itemType.equals(getResources().getString(R.string.FJJJMENU_LSCJ))){
				bundle.putInt("category", 12920);
				startScreen(StructuredFundQuery.class, bundle);
			}else if(itemType.equals(getResources().getString(R.string.FJJJMENU_LSWT))){
				bundle.putInt("category", 12918);
				startScreen(StructuredFundQuery.class, bundle);
			}else if(itemType.equals(getResources().getString(R.string.FJJJMENU_LSJG))){
				bundle.putInt("category", 12916);
				startScreen(StructuredFundQuery.class, bundle);
			}
		}
	}
}
