package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConBondEntrust;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConBondEntrustOneKey;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * The convertible-bond subscription page of the new-stock tabs: the one-key batch page
 * (ConBondEntrustOneKey) where the new new-stock screens are configured (SUPPORT_NEW_NEWSTOCK, the
 * flag that also picks NewStockTwoMainActivity's one-key pages), else the single form
 * (ConBondEntrust).
 */
public final class ConBondFragmentFactory {
    private ConBondFragmentFactory() {
    }

    public static BaseFragment create() {
        if (DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
            return new ConBondEntrustOneKey();
        }
        return new ConBondEntrust();
    }
}
