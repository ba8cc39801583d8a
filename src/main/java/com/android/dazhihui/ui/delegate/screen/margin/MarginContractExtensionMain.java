/*
 * Builds the tabbed contract-extension screen: the header title comes from a string resource and
 * the tab titles from an array resource. initFragments then creates one fragment per title that
 * matches the extension or the query title. Market flag 8627 both enables the tab indicator and
 * selects the MarginContractExtensionEntrustXC variant for the extension tab.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * 平台名称：Android 任务：合约展期
 */
public class MarginContractExtensionMain extends TradeTabBaseActivity {

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// The indicator is shown only under market flag 8627. Every other flag hides it.
		if(AppConfig.getMarketFlag() == 8627){
			this.setIndicatorEnabled(true);
		}else{
			this.setIndicatorEnabled(false);
		}
	}

	@Override
	public String getHeaderTitle() {
		return getResources().getString(
				R.string.MarginMenuMain_HYZQ);
	}

	@Override
	public int getTabArrayResId() {
	  return R.array.MarginContractExtensionMenu;
	}

	@Override
	public void initFragments(ArrayList<Fragment> fragments) {
		Resources res = getResources();
		String[] titles = getTabTitles();
		// A title that equals neither resource string adds no fragment, so the list can end up
		// shorter than the title array.
		for ( String s : titles) {
			if (s.equals(res.getString(R.string.MarginContractExtensionMenu_Extension))) {
				if(AppConfig.getMarketFlag() == 8627){
					fragments.add(new MarginContractExtensionEntrustXC());
				}else{
					fragments.add(new MarginContractExtensionEntrust());
				}
			} else if (s.equals(res.getString(R.string.MarginContractExtensionMenu_Query))) {
				Fragment f = new MarginQueryFragment();
				Bundle b = new Bundle();
				// The query tab reuses the generic margin query fragment. It passes category 12958
				// in its arguments to choose what that fragment queries.
				b.putInt("category", 12958);
				f.setArguments(b);
				fragments.add(f);
			}
		}
	}

}
