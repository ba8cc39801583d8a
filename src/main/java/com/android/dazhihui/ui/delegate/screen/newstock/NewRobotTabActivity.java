/*
 * Builds the tabs of the new-stock robot screen from a string array of titles, pairing each known
 * title with a fragment and its arguments. The header title and the tab array come from resources,
 * and initFragments reads the titles back through the base class.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class NewRobotTabActivity extends TradeTabBaseActivity {
    @Override
    public String getHeaderTitle() {
        return getResources().getString(R.string.TradeMenu_NewRobot);
    }

    @Override
    public int getTabArrayResId() {
        return R.array.TradeNewRobotMenu;
    }

    @Override
    public void initFragments(ArrayList<Fragment> outFragments) {
        Resources res = getResources();
        // Fragments are appended in title order. A title that matches none of the three strings
        // adds nothing, so outFragments can end up shorter than the title list.
        for (String menu : getTabTitles()) {
            Bundle bundle;
            if (menu.equals(res.getString(R.string.TradeNewRobotMenu_PayBill))) {
                bundle = new Bundle();
                // The entrust tab gets "type" 0, while the cancel tab below gets 1.
                bundle.putInt("type", 0);
                NewRobotEntrust fragment = new NewRobotEntrust();
                fragment.setArguments(bundle);
                outFragments.add(fragment);
            } else if (menu.equals(res.getString(R.string.TradeNewRobotMenu_Cancel))) {
                bundle = new Bundle();
                bundle.putInt("type", 1);
                NewRobotCancel fragment = new NewRobotCancel();
                fragment.setArguments(bundle);
                outFragments.add(fragment);
            } else if (menu.equals(res.getString(R.string.TradeNewRobotMenu_Detail))) {
                bundle = new Bundle();
                // The detail tab uses the generic query fragment, chosen by category 18006.
                bundle.putInt("category", 18006);
                NewStockQueryFragment fragment = new NewStockQueryFragment();
                fragment.setArguments(bundle);
                outFragments.add(fragment);
            }
        }
    }
}
