/*
 * Maps a tab id to the fragment shown in this activity. Only 4097 is handled: it creates
 * OtcInstitution and passes the inherited category value in its arguments.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.os.Bundle;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class OtcFragmentActivity extends TradeBaseFragmentActivity {
	@Override
	public BaseFragment createFragment(int firstInTab) {
		BaseFragment fragment = null;
		Bundle args = new Bundle();
		switch (firstInTab) {
		case 4097:
			fragment = new OtcInstitution();
			args.putInt("category", category);
			break;
		}
		fragment.setArguments(args);
		return fragment;
	}
}
