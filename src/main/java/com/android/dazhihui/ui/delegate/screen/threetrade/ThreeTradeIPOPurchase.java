/*
 * Tab screen whose tabs come from the ThreeTradeSharePurchaseMenu array. Two tab titles map to a
 * ThreeTradeIPOPurchaseFragment with category 22076 and type 4097 or 4098, and a third maps to a
 * ThreeTradeQueryMenu with type 0. initViews reads first_show_position and an optional
 * ThreeTradeNewStock from the launch extras. getDefaultTabIndex returns that position, and only
 * the matching purchase fragment is given the stock.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class ThreeTradeIPOPurchase extends TradeTabBaseActivity implements View.OnClickListener {
    private ThreeTradeNewStock newStock;
    private int firstShowPosition = 0;

    @Override
    protected void initViews() {
        super.initViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, firstShowPosition stays 0 and newStock stays null. getInt also gives
            // 0 when the key is absent.
            this.firstShowPosition = extras.getInt("first_show_position");
            this.newStock = (ThreeTradeNewStock) extras.getParcelable("new_stock");
        }
    }

    @Override
    public String getHeaderTitle() {
        return "";
    }

    @Override
    public int getTabArrayResId() {
        return R.array.ThreeTradeSharePurchaseMenu;
    }

    @Override
    public int getDefaultTabIndex() {
        return this.firstShowPosition;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void initFragments(ArrayList<Fragment> arrayList) {
        Resources resources = getResources();
        // A title that matches none of the three resources adds no fragment.
        for (String title : getTabTitles()) {
            Bundle bundle;
            if (title.equals(resources.getString(R.string.ThreeTradeSharePurchaseMenu_SG))) {
                Fragment threeTradeIPOPurchaseFragment = new ThreeTradeIPOPurchaseFragment();
                bundle = new Bundle();
                bundle.putInt("category", 22076);
                bundle.putInt("type", 4097);
                // This fragment receives new_stock only when firstShowPosition is 0, and the next
                // one only when it is 1. For example, first_show_position 1 leaves this fragment
                // without the stock.
                if (this.firstShowPosition == 0) {
                    bundle.putParcelable("new_stock", this.newStock);
                }
                threeTradeIPOPurchaseFragment.setArguments(bundle);
                arrayList.add(threeTradeIPOPurchaseFragment);
            } else if (title.equals(resources.getString(R.string.ThreeTradeSharePurchaseMenu_XJ))) {
                Fragment threeTradeIPOPurchaseFragment = new ThreeTradeIPOPurchaseFragment();
                bundle = new Bundle();
                bundle.putInt("category", 22076);
                bundle.putInt("type", 4098);
                if (this.firstShowPosition == 1) {
                    bundle.putParcelable("new_stock", this.newStock);
                }
                threeTradeIPOPurchaseFragment.setArguments(bundle);
                arrayList.add(threeTradeIPOPurchaseFragment);
            } else if (title.equals(resources.getString(R.string.ThreeTradeSharePurchaseMenu_CX))) {
                Fragment threeTradeIPOQueryFragment = new ThreeTradeQueryMenu();
                bundle = new Bundle();
                bundle.putInt("type", 0);
                threeTradeIPOQueryFragment.setArguments(bundle);
                arrayList.add(threeTradeIPOQueryFragment);
            }
        }
    }
}
