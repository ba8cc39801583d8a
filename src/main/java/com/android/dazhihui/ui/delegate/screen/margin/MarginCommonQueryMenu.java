/*
 * Shows a menu of margin-trading queries and opens a query screen when a row is tapped. The
 * fragment inflates a layout, fills its ListView from a string-array resource through
 * ChildText4Adapter, and hands clicks to an inner listener. The listener reads the tapped row's
 * text, compares it with string resources in order, and starts the first matching screen. Generic
 * query screens get a Bundle holding the text under "name_Mark" plus a numeric code, either as
 * "id_Mark" with "mark_type" 1 or as "category", depending on the branch and on AppConfig's list
 * show mode.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.ChildText4Adapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockPhcx;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockZqcx;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

/**
 * 融资融券常用查询菜单
 * 
 */
public class MarginCommonQueryMenu extends DelegateBaseFragment {

	public ListView listView;
	public ChildText4Adapter adapter;
	/**
	 * Cached menu labels; null until getMenuItems first loads them, and a non-null value set
	 * before onCreateView is used instead of the resource array.
	 */
	public String[] menuItems;
	private View rootView;

	/**
	 * Loads the MarginCommonQueryMenu string array once; later calls return the same array
	 * instance, and the call needs the fragment attached so getResources works.
	 */
	private String[] getMenuItems() {
		if (menuItems == null) {
			menuItems = getResources().getStringArray(
					R.array.MarginCommonQueryMenu);
		}

		return menuItems;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's host adds the returned view to the
		// container itself.
		rootView = inflater.inflate(
				R.layout.trade_query_menu_layout, container,
				false);
		
		// The layout must contain a ListView with id lv; otherwise the lookup returns null and
		// setAdapter throws.
		listView = ((ListView) rootView.findViewById(R.id.lv));
		adapter = new ChildText4Adapter(getActivity(), getMenuItems());
		listView.setAdapter(adapter);
		// The listener reads the label from the clicked row view, not from menuItems, so each
		// label must equal one of the compared resource strings to do anything.
		listView.setOnItemClickListener(new QueryMenuItemClickListener());
		return rootView;
	}

	/**
	 * Inner, non-static class so it can call getString, getResources and startScreen on the
	 * enclosing fragment.
	 */
	class QueryMenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The text comes from the row's child_tv TextView, so matching depends on the adapter
			// showing the exact resource text there.
			String name_Mark = ((TextView) view
					.findViewById(R.id.child_tv)).getText()
					.toString();
			Bundle bundle = new Bundle();
			bundle.putString("name_Mark", name_Mark);

			// Branches are tested top to bottom and the first equal label wins; for example, the
			// DRCJ row in list mode 0 starts MarginQueryActivity with id_Mark 12142 and mark_type
			// 1, while any other mode starts MarginQuery with category 12142.
			if (name_Mark
					.equals(getString(R.string.MarginCommonQueryMenu_DRCJ))) {
				// Mode 0 selects MarginQueryActivity keyed by id_Mark; every other mode value
				// selects MarginQuery keyed by category with the same code.
				if (AppConfig.getListShowMode() == 0) {
					bundle.putInt("id_Mark", 12142);
					bundle.putInt("mark_type", 1);
					startScreen(MarginQueryActivity.class, bundle);
				} else {
					bundle.putInt("category", 12142);
					startScreen(MarginQuery.class, bundle);
				}
			} else if (name_Mark
					.equals(getString(R.string.MarginCommonQueryMenu_DRWT))) {
				if (AppConfig.getListShowMode() == 0) {
					bundle.putInt("id_Mark", 12138);
					bundle.putInt("mark_type", 1);
					startScreen(MarginQueryActivity.class, bundle);
				} else {
					bundle.putInt("category", 12138);
					startScreen(MarginQuery.class, bundle);
				}
			} else if (name_Mark
					.equals(getString(R.string.MarginMenuMain_ZCFZCX))) {
				// Started without the bundle, so no name_Mark or code reaches this screen.
				startScreen(MarginCaptialDebtQuiry.class);
			} else if (name_Mark
					.equals(getString(R.string.MarginCommonQueryMenu_LSCJ))) {
				if (AppConfig.getListShowMode() == 0) {
					bundle.putInt("id_Mark", 12146);
					bundle.putInt("mark_type", 1);
					startScreen(MarginQueryActivity.class, bundle);
				} else {
					bundle.putInt("category", 12146);
					startScreen(MarginQuery.class, bundle);
				}
			} else if (name_Mark
					.equals(getString(R.string.MarginCommonQueryMenu_LSWT))) {
				if (AppConfig.getListShowMode() == 0) {
					bundle.putInt("id_Mark", 12144);
					bundle.putInt("mark_type", 1);
					startScreen(MarginQueryActivity.class, bundle);
				} else {
					bundle.putInt("category", 12144);
					startScreen(MarginQuery.class, bundle);
				}
			} else if (name_Mark
					.equals(getString(R.string.MarginCommonQueryMenu_XGPH))) {
				// The SUPPORT_NEW_NEWSTOCK flag takes precedence over the list mode: when true,
				// NewStockPhcx opens with no extras.
				if (getResources().getBoolean(
						R.bool.SUPPORT_NEW_NEWSTOCK)) {
					startScreen(NewStockPhcx.class);
				} else if (AppConfig.getListShowMode() == 0) {
					bundle.putInt("id_Mark", 12510);
					bundle.putInt("mark_type", 1);
					startScreen(MarginQueryActivity.class, bundle);
				} else {
					bundle.putInt("category", 12510);
					startScreen(MarginQuery.class, bundle);
				}
			} else if (name_Mark
					.equals(getString(R.string.MarginCommonQueryMenu_XGZQ))) {
				// Same precedence as above, opening NewStockZqcx when the flag is true.
				if (getResources().getBoolean(
						R.bool.SUPPORT_NEW_NEWSTOCK)) {
					startScreen(NewStockZqcx.class);
				} else if (AppConfig.getListShowMode() == 0) {
					bundle.putInt("id_Mark", 12522);
					bundle.putInt("mark_type", 1);
					bundle.putString("name_Mark", name_Mark);
					startScreen(MarginQueryActivity.class, bundle);
				} else {
					bundle.putInt("category", 12522);
					startScreen(MarginQuery.class, bundle);
				}
			} else if (name_Mark
					.equals(getString(R.string.MarginCommonQueryMenu_ZJLS))) {
				// This row ignores the list mode and always opens MarginQueryActivity.
				bundle.putInt("id_Mark", 12148);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			} else if (name_Mark
					.equals(getString(R.string.MarginCommonQueryMenu_JGD))) {
				// This row ignores the list mode and always opens MarginQuery keyed by category.
				bundle.putInt("category", 12412);
				startScreen(MarginQuery.class, bundle);
			} else if (name_Mark
					.equals(getString(R.string.MarginCommonQueryMenu_HYCX))) {
				// Opens MarginDebtQueryMenu without extras.
				startScreen(MarginDebtQueryMenu.class);
			} else if (name_Mark
					.equals(getString(R.string.MarginDebtQueryMenu_WLJRZFZ))) {
				// These four labels come from MarginDebtQueryMenu string resources, so they match
				// only if the same texts appear in this menu's rows; each opens
				// MarginQueryActivity.
				bundle.putInt("id_Mark", 12126);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			} else if (name_Mark
					.equals(getString(R.string.MarginDebtQueryMenu_WLJRQFZ))) {
				bundle.putInt("id_Mark", 12028);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			} else if (name_Mark
					.equals(getString(R.string.MarginDebtQueryMenu_YLJRZFZ))) {
				bundle.putInt("id_Mark", 12322);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			} else if (name_Mark
					.equals(getString(R.string.MarginDebtQueryMenu_YLJRQFZ))) {
				bundle.putInt("id_Mark", 12324);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			}

			else if (name_Mark
					.equals(getString(R.string.MarginCommonQueryMenu_DBPZQCX))) {
				// From here on, id_Mark branches ignore the list mode and open MarginQueryActivity
				// with mark_type 1.
				bundle.putInt("id_Mark", 12152);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			} else if (name_Mark
					.equals(getString(R.string.MarginCommonQueryMenu_RQQYCX))) {
				bundle.putInt("id_Mark", 12154);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			} 
			else if (name_Mark
					.equals(getString(R.string.MarginCommonQueryMenu_KRQBD))) {
				bundle.putInt("id_Mark", 12254);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			} 
			else if (name_Mark
					.equals(getString(R.string.MarginCommonQueryMenu_FZBDLS))) {
				bundle.putInt("id_Mark", 12320);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			} 
			else if (name_Mark
					.equals(getString(R.string.MarginCommonQueryMenu_PTGFCX))) {
				bundle.putInt("id_Mark", 12972);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			}
			else if (name_Mark
					.equals(getString(R.string.MarginCommonQueryMenu_XYGFCX))) {
				bundle.putInt("id_Mark", 12974);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			}
			else if (name_Mark
					.equals(getString(R.string.MarginCommonQueryMenu_XYSXCX))) {
				// Opens CreditLimitQuiry without the bundle.
				startScreen(CreditLimitQuiry.class);
			}else if (name_Mark
					.equals(getString(R.string.MarginCommonQueryMenu_BDZQCX))) {
				bundle.putString("name_Mark", name_Mark);
				// MarginBdzqQuery receives only name_Mark, with no numeric code.
				startScreen(MarginBdzqQuery.class, bundle);
			}else if (name_Mark
					.equals(getString(R.string.MarginMenuMain_ZCFZCX))) {
				startScreen(MarginCaptialDebtQuiry.class);
			}
			else if (name_Mark
					.equals(getString(R.string.MarginCommonQueryMenu_HTCX))) {
				// Last branch; a label matching none of the branches starts no screen.
				bundle.putInt("id_Mark", 12242);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			}
		}
	}
}
