/*
 * Reads the "type" extra into a field and passes it, with the inherited category, to the
 * ReSaleEntrust it creates as its page.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ReSaleEntrust;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 可转债转股/回售 (ConBondOtherMenu): hosts ReSaleEntrust with the "type" extra (0 转股, 1 回售).
 */
public class ReSaleActivity extends TradeBaseFragmentActivity {
    private int type;

    @Override
    public void readExtras(Bundle bundle) {
        // A missing extra counts as 0, that is 转股; any nonzero value is titled 回售.
        this.type = bundle.getInt("type", 0);
        if (this.title.length() == 0) {
            this.title = this.type == 0 ? "转股" : "回售";
        }
    }

    @Override
    public BaseFragment createFragment(int markType) {
        ReSaleEntrust fragment = new ReSaleEntrust();
        Bundle args = new Bundle();
        args.putInt("type", this.type);
        // createFragment relies on readExtras having filled type first; otherwise the fragment
        // gets 0.
        args.putInt("category", this.category);
        fragment.setArguments(args);
        return fragment;
    }
}
