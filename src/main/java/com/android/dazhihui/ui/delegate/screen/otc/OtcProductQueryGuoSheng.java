/*
 * Sets up a tabbed product query screen whose tab titles come from the OTCProductMenu array.
 * initFragments walks those titles and, for each of two known ones, adds a TradeQueryFragment with
 * category 12692 and a "filter" string. The two tabs share the query category and differ only in
 * filter, "1" or "3".
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class OtcProductQueryGuoSheng extends TradeTabBaseActivity {
	@Override
	public String getHeaderTitle() {
		return getResources().getString(R.string.HZ_OTCCPCX);
	}

	@Override
	public int getTabArrayResId() {
		return R.array.OTCProductMenu;
	}

	@Override
	public void initFragments(ArrayList<Fragment> fragmentList) {
		Resources res = getResources();
		// Fragments are added in tab-title order; a title matching neither string adds no
		// fragment.
		for (String menuName : getTabTitles()) {
			Bundle bundle = new Bundle();
			if(menuName.equals(res.getString(R.string.OTC_YSCPXX))) {
				// A fresh fragment and Bundle per tab, since each holds its own arguments.
				Fragment fragment = new TradeQueryFragment();
				bundle.putInt("category", 12692);
				bundle.putString("filter", "1");
				fragment.setArguments(bundle);
				fragmentList.add(fragment);
			} else if(menuName.equals(res.getString(R.string.OTC_LSCPXX))) {
				Fragment fragment = new TradeQueryFragment();
				bundle.putInt("category", 12692);
				bundle.putString("filter", "3");
				fragment.setArguments(bundle);
				fragmentList.add(fragment);
			}
		}
	}
	
}
