/*
 * Builds the tabs of the credit-limit adjustment screen by matching each tab title against string
 * resources and creating a fragment for it. The tab order follows getTabTitles, and a title that
 * matches none of the four resources adds no fragment.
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
 * 信用额度调整菜单
 */
public class MarginCreditChangeMain extends TradeTabBaseActivity {

    @Override
    public String getHeaderTitle() {
        return getResources().getString(R.string.MarginMenuMain_SXBG);
    }

    @Override
    public int getTabArrayResId() {
        return R.array.MarginCreditChangeMenu;
    }

    @Override
    public void initFragments(ArrayList<Fragment> list) {
        Fragment fragment;
        Resources res = getResources();
        // Strings are compared by value, so each title must equal the resource text exactly to get
        // a fragment.
        for (String s : getTabTitles()) {
            if (s.equals(res.getString(R.string.MarginCreditChangeMenu_ChangeAll))) { // 额度调整
                // Only this market flag uses the combined adjustment fragment. Every other market
                // reuses MarginCreditChangeEntrust with type 3.
                if (AppConfig.getMarketFlag() == 8661) {
                    fragment = new MarginCreditChangeEntrustAll_GY();
                }
                else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 3);
                    fragment = new MarginCreditChangeEntrust();
                    fragment.setArguments(bundle);
                }
                list.add(fragment);
            }
            else if (s.equals(res.getString(R.string.MarginCreditChangeMenu_ChangeFund))) {
                // The fund and stock tabs share one fragment class and differ only by the "type"
                // argument, 0 or 1.
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                fragment = new MarginCreditChangeEntrust();
                fragment.setArguments(bundle);
                list.add(fragment);
            }
            else if (s.equals(res.getString(R.string.MarginCreditChangeMenu_ChangeStock))) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                fragment = new MarginCreditChangeEntrust();
                fragment.setArguments(bundle);
                list.add(fragment);
            }
            else if (s.equals(res.getString(R.string.MarginCreditChangeMenu_Query))) { // 额度调整查询
                // The query tab is a generic query fragment driven by the category number in its
                // arguments.
                fragment = new MarginQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 12422);
                fragment.setArguments(bundle);
                list.add(fragment);
            }
        }
    }

}
