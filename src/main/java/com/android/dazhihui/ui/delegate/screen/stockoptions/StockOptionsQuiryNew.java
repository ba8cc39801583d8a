/*
 * Maps a numeric screen id to a fragment: 4097 to StockOptionsQueryFragment, 4098 to
 * StockOptionsWarrantNew, 4099 to StockOptionsSearchFragment and 4100 to
 * StockOptionsHoldPosFragment. Each of these fragments receives the inherited category value under
 * the "category" argument.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.os.Bundle;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class StockOptionsQuiryNew extends TradeBaseFragmentActivity{

	@Override
	public BaseFragment createFragment(int name) {
		BaseFragment fragment = null;
		Bundle arguments = new Bundle();
		switch (name) {
		case 4098:
			fragment = new StockOptionsWarrantNew() ;
			// 参数传递 交易标识
			arguments.putInt("category", category);
			break;
		case 4097:
			fragment = new StockOptionsQueryFragment() ;
			arguments.putInt("category", category);
			break;
		case 4100: 
			fragment = new StockOptionsHoldPosFragment();
			arguments.putInt("category", category);
			break;
		case 4099:
			fragment = new StockOptionsSearchFragment();
			arguments.putInt("category", category);
			break;
		default:
			break;
		}
		fragment.setArguments(arguments);
		return fragment;
	}
}
