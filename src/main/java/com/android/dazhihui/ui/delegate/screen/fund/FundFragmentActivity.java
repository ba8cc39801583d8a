/*
 * Hosts the fund trade screens as fragments, picking one by trade type and passing the inherited
 * category in its arguments. The last created fragment is kept so back presses and lifecycle
 * callbacks can act on it. FundAtone gets its keyboard closed before back leaves. A FundTransfer
 * host works with the shared FundEntrust.resultState under one market flag.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.util.AppConfig;

public class FundFragmentActivity extends TradeBaseFragmentActivity {

    private BaseFragment currentFragment;
    
    @Override
    public BaseFragment createFragment(int tradeType) {
        BaseFragment fragment = null;
        Bundle bundle = new Bundle();
        
        // Types 1, 3, 5 and 6 map to table, FundAtone, FundDividend and FundTransfer fragments,
        // and each gets "category" from this activity.
        switch (tradeType) {
            case 1:
                fragment = new FundTableFragment();
                bundle.putInt("category", this.category);
                break;
            case 3:
                fragment = new FundAtone();
                bundle.putInt("category", this.category);
                break;
            case 5:
                fragment = new FundDividend();
                bundle.putInt("category", this.category);
                break;
            case 6:
                fragment = new FundTransfer();
                bundle.putInt("category", this.category);
                break;
        }
        
        fragment.setArguments(bundle);
        // Stored so onBackPressed, onResume and finish can check which fragment is showing.
        currentFragment = fragment;
        return fragment;
    }
    
    @Override
    public void onBackPressed() {
        // For FundAtone, back first hides its open keyboard; every other fragment gets the default
        // back handling.
        if (currentFragment instanceof FundAtone) {
            FundAtone fundAtone = (FundAtone) currentFragment;
            if (fundAtone.isKeyboardShowing()) {
                fundAtone.hideKeyboard();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        if (currentFragment instanceof FundTransfer) {
            int marketFlag = AppConfig.getMarketFlag();
            // Only under market flag 8647 does a FundEntrust.resultState of 1 close a FundTransfer
            // host on resume.
            if (marketFlag == 8647) {
                switch (FundEntrust.resultState) {
                    case 1:
                        finish();
                        break;
                }
            }
        }
    }
    
    @Override
    public void finish() {
        super.finish();
        
        if (currentFragment instanceof FundTransfer) {
            int marketFlag = AppConfig.getMarketFlag();
            if (marketFlag == 8647) {
                // Resetting after super.finish() means a later FundTransfer host no longer sees
                // the value 1 and is not closed as soon as it resumes.
                FundEntrust.resultState = 0;
            }
        }
    }
}
