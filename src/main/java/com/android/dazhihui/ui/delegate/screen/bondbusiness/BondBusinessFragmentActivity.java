/*
 * Builds the fragment for a mark number: 1 gives the bond query list and 2 gives the bond entrust
 * form. Each fragment receives the launching intent's extras, such as type or category, as its
 * arguments.
 */
package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class BondBusinessFragmentActivity extends TradeBaseFragmentActivity {
	

	@Override
	public BaseFragment createFragment(int markNo) {
		BaseFragment fragment=null;
		
		Bundle bundle = this.getIntent().getExtras();
		switch (markNo) {
		case 1:
			fragment=new BondQueryFragment();
			break;
		case 2:
			fragment=new BondEntrust();
			break;
		}
		fragment.setArguments(bundle);
		return fragment;
	}

}
