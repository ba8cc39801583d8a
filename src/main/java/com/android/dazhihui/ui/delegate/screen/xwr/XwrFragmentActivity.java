/*
 * Hosts the xwr trade screens. readExtras keeps gotoFlag and code, and createFragment maps a
 * fragment type number to a new fragment. Each fragment gets the inherited category in its
 * arguments; only the 4001 entrust screen also gets code, and only the query screen also gets
 * gotoFlag.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class XwrFragmentActivity extends TradeBaseFragmentActivity {
	private boolean gotoFlag = false;
	private String code;

	@Override
	public void readExtras(Bundle bundle) {
		gotoFlag = bundle.getBoolean("gotoFlag", false);
		code = bundle.getString("code");
	}

	@Override
	public BaseFragment createFragment(int fragmentType) {
		BaseFragment fragment;
		Bundle args;
		switch (fragmentType) {
			case 1:
				fragment = new XwrQueryFragment();
				args = new Bundle();
				args.putInt("category", category);
				args.putBoolean("gotoFlag", gotoFlag);
				fragment.setArguments(args);
				break;
			// The code from the extras becomes XwrEntrustZyrz's initialCode, which its holdings
			// query needs.
			case 4001:
				fragment = new XwrEntrustZyrz();
				args = new Bundle();
				args.putInt("category", category);
				args.putString("code", code);
				fragment.setArguments(args);
				break;
			case 4002:
				fragment = new XwrEntrustBczy();
				args = new Bundle();
				args.putInt("category", category);
				fragment.setArguments(args);
				break;
			case 4003:
				fragment = new XwrEntrustGhsq();
				args = new Bundle();
				args.putInt("category", category);
				fragment.setArguments(args);
				break;
			case 4007:
				fragment = new XwrQueryEdxx();
				args = new Bundle();
				args.putInt("category", category);
				fragment.setArguments(args);
				break;
			default:
				// An unknown type returns null, which the caller receives unchanged.
				fragment = null;
				break;
		}
		return fragment;
	}
}
