/*
 * Creates the fragment for an instruction code: code 1 gives a GgtQueryFragment and code 2 gives a
 * CaptialHoldingFragment. Each one gets the category and the market type read from the
 * "sh_sz_type" extra, and any other code yields null.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.R;

public class GgtQuiryActivity extends TradeBaseFragmentActivity {
    /**
     * Passed to the fragments under "type", where GgtQueryFragment reads it as its queryType.
     */
    private int marketType;

    @Override
    public BaseFragment createFragment(int instructionCode) {
        BaseFragment fragment = null;
        switch (instructionCode) {
            case 1:
                // Vote and behaviour result screens also receive their title.
                if (this.title.equals(getResources().getString(R.string.SH_AND_HK_VOTE_RESULT_TODAY)) || this.title.equals(getResources().getString(R.string.SH_AND_HK_VOTE_RESULT_DEADLINE)) || this.title.equals(getResources().getString(R.string.SH_AND_HK_VOTE_RESULT_TODAY_HISTORY)) || this.title.equals(getResources().getString(R.string.SH_AND_HK_VOTE_RESULT_DEADLINE_HISTORY)) || this.title.equals(getResources().getString(R.string.SH_AND_HK_BEHAVIOR_RESULT)) || this.title.equals(getResources().getString(R.string.SH_AND_HK_BEHAVIOR_RESULT_HISTORY)) || this.title.equals(getResources().getString(R.string.SH_AND_HK_BEHAVIOR_CANCEL))) {
                    fragment = new GgtQueryFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("category", this.category);
                    bundle.putString("title", this.title);
                    bundle.putInt("type", this.marketType);
                    fragment.setArguments(bundle);
                    break;
                }
                // Other titles get no "title" key, so the fragment's readArguments sets its title
                // to null.
                fragment = new GgtQueryFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putInt("category", this.category);
                bundle2.putInt("type", this.marketType);
                fragment.setArguments(bundle2);
                break;
            case 2:
                fragment = new CaptialHoldingFragment();
                Bundle bundle3 = new Bundle();
                bundle3.putInt("category", this.category);
                bundle3.putInt("type", this.marketType);
                fragment.setArguments(bundle3);
                break;
            // Any other instruction code returns null.
            default:
                break;
        }
        return fragment;
    }

    @Override
    public void readExtras(Bundle bundle) {
        // Bundle.getInt returns 0 when the key is absent, so a missing extra means market type 0.
        this.marketType = bundle.getInt("sh_sz_type");
    }
}
