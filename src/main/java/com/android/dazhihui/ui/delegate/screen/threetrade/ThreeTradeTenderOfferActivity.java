/*
 * Tab screen holding two ThreeTradeTenderOffer fragments, one for declaration (type 4099) and one
 * for release (type 4100). Each is created when its tab title from the menu array matches a string
 * resource, and the header title follows the selected tab.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class ThreeTradeTenderOfferActivity extends TradeTabBaseActivity {
    /**
     * 默认选择的位置
     */
    private int firstShowPosition = 0;

    /**
     * The first tab comes from the "first_show_position" extra and defaults to 0; it is stored
     * before super.init runs.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            firstShowPosition = extra.getInt("first_show_position");
        }
        super.init(savedInstanceState);
    }

    @Override
    public String getHeaderTitle() {
        return getString(R.string.ThreeTradeMenu_YYSB);
    }

    @Override
    public int getDefaultTabIndex() {
        return firstShowPosition;
    }

    /**
     * Titles matching neither string add no fragment, so the fragment list follows the array's
     * order.
     */
    @Override
    public void initFragments(ArrayList<Fragment> fragmentList) {
        Resources res = getResources();
        for (String item : getTabTitles()) {
            if (item.equals(res.getString(R.string.ThreeTradeMenu_YYSB))) {
                Fragment f = new ThreeTradeTenderOffer();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 4099);
                f.setArguments(bundle);
                fragmentList.add(f);
            } else if (item.equals(res.getString(R.string.ThreeTradeMenu_YYJC))) {
                Fragment f = new ThreeTradeTenderOffer();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 4100);
                f.setArguments(bundle);
                fragmentList.add(f);
            }
        }
    }

    @Override
    public void onTabChanged() {
        Resources res = getResources();
        // Assumes declaration is tab 0 and release is tab 1; any other index keeps the current
        // title.
        switch (getCurrentIndex()) {
            case 0:
                getHeader().setTitle(res.getString(R.string.ThreeTradeMenu_YYSB));
                break;
            case 1:
                getHeader().setTitle(res.getString(R.string.ThreeTradeMenu_YYJC));
                break;
            default:
                break;
        }
    }

    @Override
    public int getTabArrayResId() {
        return R.array.ThreeTradeTenderOfferMenu;
    }
}
