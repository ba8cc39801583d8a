/*
 * Hosts the set-plan query: createFragment returns a SetPlanQueryFragment carrying the inherited
 * category only for position 1, and null for any other position.
 */
package com.android.dazhihui.ui.delegate.screen.setplan;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class SetPlanQueryActivity extends TradeBaseFragmentActivity {

	@Override
	public BaseFragment createFragment(int position) {
		BaseFragment fragment = null;
		switch (position) {
		case 1: {
			fragment = new SetPlanQueryFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("category", category);
			fragment.setArguments(bundle);
			break;
		}
		}
		return fragment;
	}

}
