/*
 * Builds the fragment for a screen number, 1 for the info page and 2 for the entrust form, and
 * passes this activity's intent extras as its arguments, which is how TenderOfferEntrust receives
 * its "type" value.
 */
package com.android.dazhihui.ui.delegate.screen.tenderoffer;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class TenderOfferFragmentActivity extends TradeBaseFragmentActivity{
	/**
	 * 根据页面类型创建对应的Fragment对象
	 */
	@Override
	public BaseFragment createFragment(int fScreen) {
		BaseFragment fragment = null;
		Bundle bundle = getIntent().getExtras();
		switch (fScreen) {
		case 1:
			fragment = new TenderOfferInfo();
			break;
		case 2:
			//委托
			fragment = new TenderOfferEntrust();
			break;
		}
		fragment.setArguments(bundle);
		return fragment;
	}

}
