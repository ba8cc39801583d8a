/*
 * Maps the menu title inherited from the base activity to a quote-repurchase fragment and the
 * query category passed in its arguments. Holdings use a dedicated fragment, and all other titles
 * share the query fragment with different category codes. The trade and order lists also receive
 * name_Mark, so the fragment knows which list it shows. A title that matches no menu string leaves
 * the result null. The same title is used for the header, and button tag 0 closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

// 按菜单名创建对应的报价回购Fragment
public class OfferRepurchaseFragmentActivity extends TradeBaseFragmentActivity {

	@Override
	public BaseFragment createFragment(int position) {
		// A single Bundle is built here and attached to whichever fragment the branch chain
		// creates.
		BaseFragment vFragment=null;
		Bundle args=new Bundle();
        if (title.equals(getResources().getString(R.string.OfferRepurchaseMenu_CC))){
            vFragment = new OfferRepurchaseHoldFragment(); // 持仓查询
            args.putInt("category", 12410);
            vFragment.setArguments(args);
        } else if (title.equals(getResources().getString(R.string.OfferRepurchaseMenu_CD))) {
            vFragment = new OfferRepurchaseQueryFragment();
            args.putInt("category", 12286);
            vFragment.setArguments(args);
        } else if (title.equals(getResources().getString(R.string.OfferRepurchaseMenu_ZYQMXCX))) {
            vFragment = new OfferRepurchaseQueryFragment(); // 质押券明细查询
            args.putInt("category", 12210);
            vFragment.setArguments(args);
        } else if (title.equals(getResources().getString(R.string.OfferRepurchaseMenu_ZDZQHYCX))) {
            vFragment = new OfferRepurchaseQueryFragment();
            args.putInt("category", 12194);
            vFragment.setArguments(args);
        } else if (title.equals(getResources().getString(R.string.OfferRepurchaseMenu_YYTQZZCX))) {
            vFragment = new OfferRepurchaseQueryFragment();
            args.putInt("category", 12418);
            vFragment.setArguments(args);
        }else if (title.equals(getResources().getString(R.string.OfferRepurchaseMenu_DRCJ))) {
            vFragment = new OfferRepurchaseQueryFragment(); // 当日成交
            args.putInt("category", 12290);
            args.putString("name_Mark", title);
            vFragment.setArguments(args);
        } else if (title.equals(getResources().getString(R.string.OfferRepurchaseMenu_DRWT))) {
            vFragment = new OfferRepurchaseQueryFragment();//当日委托
            args.putInt("category", 12284);
            args.putString("name_Mark", title);
            vFragment.setArguments(args);
        } else if (title.equals(getResources().getString(R.string.OfferRepurchaseMenu_LSCJ))) {
            vFragment = new OfferRepurchaseQueryFragment();//历史成交
            args.putInt("category", 12290);
            args.putString("name_Mark", title);
            vFragment.setArguments(args);
        } else if (title.equals(getResources().getString(R.string.OfferRepurchaseMenu_LSWT))) {
            vFragment = new OfferRepurchaseQueryFragment();//历史委托
            args.putInt("category", 12340);
            args.putString("name_Mark", title);
            vFragment.setArguments(args);
        }
		return vFragment;
	}

	@Override
	public void configureHeader(Context paramContext, DzhHeader.HeaderConfig paramHeaderConfig) {
		paramHeaderConfig.style = 40;
		paramHeaderConfig.title = title;
		paramHeaderConfig.listener = this;

	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		if(((Integer) v.getTag()).intValue() == 0) {
			finish();
		}
		return false;
	}
}
