/*
 * Hosts the bank query list: page position 1 gets a BankQueryFragment that carries the inherited
 * category code.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 银证转账 >> 账户查询列表
 *
 */
public class BankQueryActivity extends TradeBaseFragmentActivity {

    @Override
    public BaseFragment createFragment(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 1:
                fragment = new BankQueryFragment();
                Bundle extra = new Bundle();
                extra.putInt("category", category);
                fragment.setArguments(extra);
                break;
            // Any other position yields a null fragment.
            default:
                break;
        }
        return fragment;
    }

}
