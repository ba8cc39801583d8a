/*
 * Tabbed cancel screen for offer repurchase. The tab titles come from an array resource, and
 * initFragments adds one OfferRepurchaseQueryFragment per recognised title. SBCD gets category
 * 12286 and YYCX gets 12406, and both categories open a confirm-then-send dialog when a row is
 * tapped. Titles matching neither resource add no fragment.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * 报价回购_撤单
 */
public class OfferRepurchaseTabCancelActivity extends
        TradeTabBaseActivity {

    @Override
    public String getHeaderTitle() {
        return getResources().getString(R.string.OfferRepurchaseMenu_CD);
    }

    @Override
    public int getTabArrayResId() {
        return R.array.OfferRepurchaseMenuCancelMenu;
    }

    @Override
    public void initFragments(ArrayList<Fragment> mFragments) {
        Resources resources = getResources();
        for (String title : getTabTitles()) {
            if (title.equals(resources.getString(R.string.OfferRepurchaseMenu_SBCD))) {// 申报撤单
                // Neither bundle carries "name_Mark", so the fragment reads the default "" and
                // none of its title-dependent branches apply.
                Bundle bundle = new Bundle();
                bundle.putInt("category", 12286);
                Fragment fragment = new OfferRepurchaseQueryFragment();
                fragment.setArguments(bundle);
                mFragments.add(fragment);
            } else if (title.equals(resources.getString(R.string.OfferRepurchaseMenu_YYCX))) {// 预约撤销
                Bundle bundle = new Bundle();
                bundle.putInt("category", 12406);
                Fragment fragment = new OfferRepurchaseQueryFragment();
                fragment.setArguments(bundle);
                mFragments.add(fragment);
            }
        }

    }
}
