/*
 * Chooses the fragment for the new-stock trade screen from a category code. Where needed, it
 * passes the fragment the "type" and "gotoFlag" extras of the launching intent. The fragment it
 * creates is remembered so that Back can first close an on-screen keyboard. That applies to an
 * entrust page inside either of the two tabbed main fragments, and only after that does Back leave
 * the screen.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConBondEntrust;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConBondFragmentMain;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ReSaleEntrust;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.ZqQueryFragment;
import com.android.dazhihui.ui.screen.BaseFragment;

public class NewStockFragmentActivity extends TradeBaseFragmentActivity {
    /**
     * Last fragment returned by createFragment; onBackPressed inspects it.
     */
    private BaseFragment currentFragment;

    @Override
    public BaseFragment createFragment(int category) {
        BaseFragment fragment = null;
        // Defaults used when the intent has no extras: type -1 and gotoFlag false.
        int type = -1;
        boolean gotoFlag = false;
        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras().getInt("type", -1);
            gotoFlag = getIntent().getExtras().getBoolean("gotoFlag", false);
        }
        // Unlisted categories, such as 3, 6 or 7, leave fragment null, and null is then stored and
        // returned.
        switch (category) {
            case 1:
                fragment = new NewStockQueryFragment();
                Bundle bundle = new Bundle();
                // The arguments carry the activity's category field, not the category parameter.
                bundle.putInt("category", this.category);
                bundle.putInt("type", type);
                fragment.setArguments(bundle);
                break;
            case 2:
                fragment = new NewStockPrioritySetting();
                bundle = new Bundle();
                bundle.putInt("type", type);
                fragment.setArguments(bundle);
                break;
            case 4:
                fragment = new NewStockGiveup();
                bundle = new Bundle();
                bundle.putInt("category", this.category);
                fragment.setArguments(bundle);
                break;
            case 5:
                fragment = new ZqQueryFragment();
                bundle = new Bundle();
                bundle.putBoolean("gotoFlag", gotoFlag);
                fragment.setArguments(bundle);
                break;
            case 8:
                fragment = new ReSaleEntrust();
                bundle = new Bundle();
                bundle.putInt("type", type);
                bundle.putInt("category", this.category);
                fragment.setArguments(bundle);
                break;
            // The three large codes select the two tabbed main fragments and the newer query page,
            // none of which get arguments.
            case 4660:
                fragment = new NewStockFragmentMain();
                break;
            case 4661:
                fragment = new ConBondFragmentMain();
                break;
            case 4662:
                fragment = new NewStockZqcxNew();
                break;
        }
        this.currentFragment = fragment;
        return fragment;
    }

    @Override
    public void onBackPressed() {
        // When the main fragment's current tab is an entrust page with its keyboard up, Back only
        // hides the keyboard. In every other case the default Back runs.
        if (this.currentFragment instanceof NewStockFragmentMain) {
            NewStockFragmentMain newStockFragmentMain = (NewStockFragmentMain) this.currentFragment;
            if (!(newStockFragmentMain.getCurrentFragment() instanceof NewStockEntrust)) {
                super.onBackPressed();
                return;
            } else if (((NewStockEntrust) newStockFragmentMain.getCurrentFragment()).isKeyboardShown()) {
                ((NewStockEntrust) newStockFragmentMain.getCurrentFragment()).hideKeyboard();
                return;
            } else {
                super.onBackPressed();
                return;
            }
        } else if (this.currentFragment instanceof ConBondFragmentMain) {
            ConBondFragmentMain conBondFragmentMain = (ConBondFragmentMain) this.currentFragment;
            if (!(conBondFragmentMain.getCurrentFragment() instanceof ConBondEntrust)) {
                super.onBackPressed();
                return;
            } else if (((ConBondEntrust) conBondFragmentMain.getCurrentFragment()).isKeyboardShown()) {
                ((ConBondEntrust) conBondFragmentMain.getCurrentFragment()).hideKeyboard();
                return;
            } else {
                super.onBackPressed();
                return;
            }
        } else {
            super.onBackPressed();
            return;
        }
    }
}
