/*
 * Fragment that lists query entries from a string array and opens a ThreeTradeFragmentActivity
 * query for the tapped one. readArguments stores the "type" argument, and onCreateView builds the
 * list from getQueryNames, which loads the array only when the type is 0.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.res.Resources;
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

public class ThreeTradeQueryMenu extends DelegateBaseFragment {
	public ListView listView;
	public ChildText4Adapter adapter;
	
	private View rootView;
	private String[] queryNames;
	private int queryType;
	
	/**
	 * 加载查询的Menu信息
	 */
	private String[] getQueryNames() {
		// The array is loaded once and only for type 0. Any other type leaves queryNames null, and
		// that null goes straight to the adapter.
		if(queryNames == null && queryType == 0)
			queryNames = getResources().getStringArray(R.array.ThreeTradePurchaseQuery);
		
		return queryNames;
	}
	
	@Override
	public void readArguments(){
		Bundle bd = getArguments();
		if(bd != null){
			// A missing bundle or key leaves queryType at 0.
			queryType = bd.getInt("type", 0);
		}
		
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.trade_query_menu_layout, container , false);
		listView = (ListView) rootView.findViewById(R.id.lv);
		// The adapter shows the query names as rows whose text sits in child_tv.
		adapter = new ChildText4Adapter(getActivity(), getQueryNames());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
		return rootView;
	}

	class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The label is not trimmed here, so it must equal the resource string exactly to
			// match.
			String menu = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
			Bundle bd = new Bundle();
			Resources res = getResources();
			// Each of the four entries sends its own id_Mark with mark_type 1 and the label as
			// name_Mark. A label matching none of them does nothing.
			if (menu.equals(res.getString(R.string.ThreeTradeMenu_DRXJCX))) {
				Bundle pushBundle = new Bundle();
				pushBundle.putInt("id_Mark", 22078);
				pushBundle.putInt("mark_type", 1);
				pushBundle.putString("name_Mark", menu);
				startScreen(ThreeTradeFragmentActivity.class, pushBundle);
			}  else if (menu.equals(res
					.getString(R.string.ThreeTradeMenu_LSXJCX))) {
				Bundle pushBundle = new Bundle();
				pushBundle.putInt("id_Mark", 22079);
				pushBundle.putInt("mark_type", 1);
				pushBundle.putString("name_Mark", menu);
				startScreen(ThreeTradeFragmentActivity.class, pushBundle);
			}
			else if (menu.equals(res
					.getString(R.string.ThreeTradeMenu_DRZQCX))) {
				Bundle pushBundle = new Bundle();
				pushBundle.putInt("id_Mark", 22096);
				pushBundle.putInt("mark_type", 1);
				pushBundle.putString("name_Mark", menu);
				startScreen(ThreeTradeFragmentActivity.class, pushBundle);
			}
			else if (menu.equals(res
					.getString(R.string.ThreeTradeMenu_LSZQCX))) {
				Bundle pushBundle = new Bundle();
				pushBundle.putInt("id_Mark", 22097);
				pushBundle.putInt("mark_type", 1);
				pushBundle.putString("name_Mark", menu);
				startScreen(ThreeTradeFragmentActivity.class, pushBundle);
			}
		}

	}

	
}
